/*
 * Shows a non-cancellable payment result dialog. The constructor inflates the layout and wires the
 * button. setReslut fills the icon and two texts from a result code. The button dismisses the
 * dialog, reports the stored code and message through GalvaFenGameSDK.onResult, and then finishes
 * the host activity. setReslut has to run before the button is pressed; otherwise onResult
 * receives the field defaults 0 and null.
 */
package com.galvafen.sdk.p.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvafen.sdk.GalvaFenGameSDK;
import com.galvafen.sdk.common.utils.GalvaFenResourceUtils;

public class PayReslutDialog extends Dialog {
    private View mianView;
    private Activity mActivity;
    private ImageView reslut_icon;
    private TextView reslut_stau_tv;
    private TextView reslut_msg_tv;
    private Button reslut_bt;
    private int payResltCode;
    private String payResltMsg;

    /**
     * Order matters here. initView must inflate mianView before initData attaches the listener to
     * the button found in it, and setContentView needs the inflated view. Back-key and
     * outside-touch cancel are both off, so the user leaves only through the button, which runs
     * onResult and finish.
     */
    public PayReslutDialog(@NonNull Activity activity, @StyleRes int themeResId) {
        super(activity, themeResId);
        this.mActivity=activity;
        initView();
        initData();
        setContentView(mianView);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public void initView() {
        int mianViewId= GalvaFenResourceUtils.getLayout(getContext(),"xyw_dialog_pay_reslut");
        // The view is inflated with a null root because setContentView later attaches it to the
        // dialog window.
        mianView = LayoutInflater.from(getContext()).inflate(mianViewId, null);
        reslut_icon=(ImageView)mianView.findViewById(GalvaFenResourceUtils.getId(getContext(),"xyw_pay_reslut_iv"));
        reslut_stau_tv=(TextView) mianView.findViewById(GalvaFenResourceUtils.getId(getContext(),"xyw_pay_reslut_statu_tv"));
        reslut_msg_tv=(TextView) mianView.findViewById(GalvaFenResourceUtils.getId(getContext(),"xyw_pay_reslut_msg_tv"));
        reslut_bt=(Button)mianView.findViewById(GalvaFenResourceUtils.getId(getContext(),"xy_pay_reslut_bt"));
    }

    public void initData() {
        reslut_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed first, then the result is reported, then the activity
                // hosting the dialog is finished.
                dismiss();
                GalvaFenGameSDK.getInstance().onResult(payResltCode,payResltMsg);
                mActivity.finish();
            }
        });
    }

    /**
     * Stores the code and message for the button callback, then picks an icon and two texts.
     * 100009 gives the success set and 1000011 the pending set. Any other value, such as 0 or -1,
     * falls to the failure set. Call it only after construction, because it writes into the views
     * found in initView.
     */
    public void setReslut(int reslut,String msg){
        this.payResltCode=reslut;
        this.payResltMsg=msg;
        // The initial 0 and empty strings are always overwritten, because every switch branch,
        // including default, assigns all three.
        int resourceId=0;
        String reslut_statuStr="";
        String reslut_msgStr="";
        switch (reslut){
            case 100009:
                resourceId= GalvaFenResourceUtils.getDrawable(getContext(),"xyw_success_icon");
                reslut_statuStr="交易成功";
                reslut_msgStr="您已经成功支付，请返回游戏查收";
                break;
            case 1000011:
                resourceId= GalvaFenResourceUtils.getDrawable(getContext(),"xyw_ld_icon");
                reslut_statuStr="交易正在处理中";
                reslut_msgStr="可能是网络传输延时造成，请您耐心等待";
                break;
            default:
                resourceId= GalvaFenResourceUtils.getDrawable(getContext(),"xyw_defeated_icon");
                reslut_statuStr="交易失败";
                reslut_msgStr="操作已经取消";
                break;
        }
        reslut_icon.setImageResource(resourceId);
        reslut_stau_tv.setText(reslut_statuStr);
        reslut_msg_tv.setText(reslut_msgStr);
    }

    @Override
    public void show() {
        super.show();
        System.out.println("show");
    }

    @Override
    public void dismiss() {
        super.dismiss();
        System.out.println("dismiss");
    }
}
