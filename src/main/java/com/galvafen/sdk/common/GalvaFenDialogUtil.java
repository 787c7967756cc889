/*
 * Static helpers that build SDK dialogs, either plain Dialogs themed with the xy_dialog style
 * looked up by name or AlertDialog and ProgressDialog variants that are already shown when
 * returned. One instance method changes a dialog's showing flag by reflection so that a button
 * press can keep it open.
 */
package com.galvafen.sdk.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;

import com.galvafen.sdk.common.utils.GalvaFenResourceUtils;

import java.lang.reflect.Field;

public class GalvaFenDialogUtil {

    /**
     * 获取Dialog
     *
     * @param context
     * @return dialog
     */
    public static Dialog getCustomDialog(Activity context) {
        return new Dialog(context, GalvaFenResourceUtils.getStyle(context,
                "xy_dialog"));
    }

    /**
     * 获取Dialog
     *
     * @param context
     * @param layoutId
     * @return dialog
     */
    public static Dialog getCustomDialog(Activity context, int layoutId) {
        Dialog dialog = new Dialog(context, GalvaFenResourceUtils.getStyle(context,
                "xy_dialog"));
        dialog.setContentView(layoutId);
        return dialog;
    }

    /**
     * 给dialog添加Type
     *
     * @param context
     * @return dialog
     */
    public static Dialog getWinDialog(Context context) {
        Dialog dialog = new Dialog(context, GalvaFenResourceUtils.getStyle(context,
                "xy_dialog"));
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        return dialog;
    }

    /**
     * 自定义样式dialog
     *
     * @param context
     * @param titleId
     * @param msg
     * @param listener
     * @return AlertDialog
     */
    public static AlertDialog showAlertDialog(Context context, int titleId, String msg, DialogInterface.OnClickListener listener) {
        String title = context.getResources().getString(titleId);
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, listener)
                .show();
    }

    /**
     * 自定义dialog
     *
     * @param context
     * @param title
     * @param msg
     * @return AlertDialog
     */
    public static AlertDialog showAlertDialog(Context context, String title, String msg) {
        return new AlertDialog.Builder(context).setTitle(title).setMessage(msg).show();
    }

    /**
     * 自定义样式dialog
     *
     * @param context
     * @param title
     * @param msg
     * @param listener
     * @return AlertDialog
     */
    public static AlertDialog showAlertDialog(Context context, String title, String msg, DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, listener)
                .show();
    }

    /**
     * 自定义样式dialog
     *
     * @param context
     * @param title
     * @param msg
     * @param positiveBtnListener
     * @param negativeBtnListener
     * @param onDismissListener
     * @return AlertDialog
     */
    public static AlertDialog showAlertDialog(Context context, String title, String msg,
                                              DialogInterface.OnClickListener positiveBtnListener,
                                              DialogInterface.OnClickListener negativeBtnListener,
                                              DialogInterface.OnDismissListener onDismissListener) {
        // The dismiss listener is set after show(), so it covers later dismissals only; a null
        // listener leaves none set.
        AlertDialog dia = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, positiveBtnListener)
                .setNegativeButton(android.R.string.cancel, negativeBtnListener)
                .show();
        if (onDismissListener != null) {
            dia.setOnDismissListener(onDismissListener);
        }
        return dia;
    }

    /**
     * 自定义样式dialog
     *
     * @param context
     * @param title
     * @param msg
     * @param positiveButton
     * @param negativeButton
     * @param positiveBtnListener
     * @param negativeBtnListener
     * @param onDismissListener
     * @return AlertDialog
     */
    public static AlertDialog showAlertDialog(Context context, String title, String msg,
                                              String positiveButton, String negativeButton,
                                              DialogInterface.OnClickListener positiveBtnListener,
                                              DialogInterface.OnClickListener negativeBtnListener,
                                              DialogInterface.OnDismissListener onDismissListener) {
        AlertDialog dia = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(positiveButton, positiveBtnListener)
                .setNegativeButton(negativeButton, negativeBtnListener)
                .show();
        if (onDismissListener != null) {
            dia.setOnDismissListener(onDismissListener);
        }
        return dia;
    }

    /**
     * 显示dialog
     *
     * @param context
     * @param titleId
     * @param msg
     * @param listener
     * @return ProgressDialog
     */
    public static ProgressDialog showProgressDialog(Context context,
                                                    int titleId,
                                                    String msg,
                                                    DialogInterface.OnCancelListener listener) {
        String title = context.getResources().getString(titleId);
        return showProgressDialog(context, title, msg, listener);
    }

    public static ProgressDialog showProgressDialog(Context context,
                                                    String title,
                                                    String msg,
                                                    DialogInterface.OnCancelListener listener) {
        // The two true flags make the spinner indeterminate and the dialog cancelable, so back
        // fires the cancel listener passed in.
        ProgressDialog dia = ProgressDialog.show(context, title, msg, true, true);
        dia.setOnCancelListener(listener);
        return dia;
    }


    /**
     * Not static, unlike the other helpers, so it needs an instance of this class. It writes
     * mShowing, declared in the superclass of the dialog's runtime class; the superclass must
     * declare that field, and any reflection failure is only printed, leaving the dialog
     * unchanged.
     */
    public void setAlertDialogIsClose(DialogInterface dialogInterface, Boolean close) {
        try {
            Field field = dialogInterface.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            //当close为true的时候可以关闭，为false时对话框保持显示
            field.set(dialogInterface, close);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
