/*
 * Shows the pay screen for a fixed price. The host activity's intent supplies the list of pay
 * methods and a bundle with the amount, product name and description. onCreateView inflates the
 * layout, then initView looks up the widgets and initData binds the data and listeners, so
 * initView has to run first or the widget fields are still null. The pay button passes the method
 * selected in GalvaFenPayAdapter to GalvaFenPayActivity.pay(), so the host must be that activity.
 */
package com.galvafen.sdk.p.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.galvafen.sdk.common.GalvaFenToast;
import com.galvafen.sdk.common.utils.DeviceUtils;
import com.galvafen.sdk.common.utils.GalvaFenResourceUtils;
import com.galvafen.sdk.p.model.PayMethodType;
import com.galvafen.sdk.p.view.GalvaFenBaseFragment;
import com.galvafen.sdk.p.view.activity.GalvaFenPayActivity;
import com.galvafen.sdk.p.view.adapter.GalvaFenPayAdapter;
import com.galvafen.sdk.proxy.GameDataProxy;

import java.util.ArrayList;

/**
 * activity中的fragment，用于显示固定金额列表
 *
 */
public class GalvaFenPayFragment extends GalvaFenBaseFragment implements View.OnClickListener {

	/**
	 * Root of the inflated layout; every findViewById in initView searches it, so it must be
	 * assigned before initView runs.
	 */
	private View mianView;

	private ListView payMethodList;
	private TextView amount_tv, gameName_tv, gameDes_tv;

	private Button gotoPay_bt;

	private ImageButton payBack_bt;

	// 渠道集合
	private ArrayList<PayMethodType> payMethods;
	/**
	 * Holds the selected pay method: the list's item listener writes the selection and the pay
	 * button reads it back through onSeleted().
	 */
	private GalvaFenPayAdapter payListAdpater;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable
	ViewGroup container, @Nullable
	Bundle savedInstanceState) {
		// The layout and every view id are resolved by name at runtime through
		// GalvaFenResourceUtils.
		final int mianViewId = GalvaFenResourceUtils.getLayout(getActivity(), "xy_fragment_charge2");
		mianView = inflater.inflate(mianViewId, container, false);

		// Records event 614 with GameDataProxy every time the view is created.
		// GalvaFenPayUnFixedFragment records the same code.
		GameDataProxy.getInstance().add(614);
		initView();
		initData();
		return mianView;
	}

	// 初始化页面控件
	private void initView() {
		final int payMethodListId = GalvaFenResourceUtils.getId(getActivity(), "xy_pay_method_list");
		payMethodList = (ListView) mianView.findViewById(payMethodListId);

		final int payAmountId = GalvaFenResourceUtils.getId(getActivity(), "xy_pay_amount");
		amount_tv = (TextView) mianView.findViewById(payAmountId);

		final int daGameNameId = GalvaFenResourceUtils.getId(getActivity(), "xy_pay_game_name");
		gameName_tv = (TextView) mianView.findViewById(daGameNameId);

		final int daGameDesId = GalvaFenResourceUtils.getId(getActivity(), "xy_pay_game_des");
		gameDes_tv = (TextView) mianView.findViewById(daGameDesId);

		final int gotoPayId = GalvaFenResourceUtils.getId(getActivity(), "xy_pay_goto_pay");
		gotoPay_bt = (Button) mianView.findViewById(gotoPayId);

		final int payBackId = GalvaFenResourceUtils.getId(getActivity(), "xy_pay_back");
		payBack_bt = (ImageButton) mianView.findViewById(payBackId);
	}

	private void initData() {

		Intent intent = getActivity().getIntent();
		// Only the ArrayList type is checked by this cast at runtime; because of erasure, the
		// element type PayMethodType is not checked here.
		payMethods = (ArrayList<PayMethodType>) intent.getSerializableExtra("galvafen_key_pay_methods");

		// The list adapter is created before the button listeners are attached, so a pay click
		// never finds payListAdpater unset.
		initPayMethodList();

		initPayInfo(intent.getExtras());

		gotoPay_bt.setOnClickListener(this);

		payBack_bt.setOnClickListener(this);
	}

	/**
	 * 初始化支付详情
	 */
	public void initPayInfo(Bundle dataBundle) {
		// The amount is in hundredths of the displayed unit, and multiplying by 1f makes the
		// division floating point so the decimals are kept. For example, 1999 gives 19.99 and the
		// text "¥ 19.99". A missing key gives 0 and the text "¥ 0.0".
		int amount = dataBundle.getInt("galvafen_key_money", 0);
		amount_tv.setText("¥ " + amount * 1f / 100);

		String gameName = dataBundle.getString("galvafen_key_product_name");
		gameName_tv.setText(gameName);

		String gameDes = dataBundle.getString("galvafen_key_product_desc");
		gameDes_tv.setText(gameDes);
	}

	/**
	 * 初始化支付渠道
	 */
	public void initPayMethodList() {
		payListAdpater = new GalvaFenPayAdapter(payMethods, getActivity());

		payMethodList.setAdapter(payListAdpater);

		// 监听选中的支付渠道
		payMethodList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Passes true and the clicked position to the adapter, which keeps the choice that
				// onSeleted() returns when pay is pressed.
				payListAdpater.changeItemSeleted(true, position);
			}
		});

	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// The ids are resolved by name on every click and compared with the id of the clicked
		// view.
		if (viewId == GalvaFenResourceUtils.getId(getActivity(), "xy_pay_goto_pay")) {
            // 615 is recorded on every pay press before the network check, so presses that end in
            // the offline toast are counted too.
            GameDataProxy.getInstance().add(615);
			// 针对网络的监听
			if (!DeviceUtils.isNetworkAvailable(getActivity())) {
				// When there is no network only the error toast is shown; no progress dialog
				// appears and pay() is not called.
				GalvaFenToast.showToastShort(getActivity(), GalvaFenResourceUtils.getString(getActivity(), "xy_code_network_err"));
			} else {
				((GalvaFenPayActivity) getActivity()).showProgressDialog(false);
				((GalvaFenPayActivity) getActivity()).pay(payListAdpater.onSeleted());
			}
		} else if (viewId == GalvaFenResourceUtils.getId(getActivity(), "xy_pay_back")) {
			// Back is handed to the host activity's own back handling.
			getActivity().onBackPressed();
		}

	}

}
