/*
 * Static helpers that build and show platform dialogs. They cover plain Dialogs themed with a
 * style looked up by the name xy_dialog, AlertDialogs with OK, OK/Cancel or custom buttons, and
 * indeterminate ProgressDialogs. Each show helper calls show() before returning, so the caller
 * gets a dialog already on screen, and dismiss and cancel listeners are attached after show(). One
 * instance method rewrites the dialog's mShowing flag through reflection. No state is kept between
 * calls.
 */
package com.galvafen.sdk.p.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.view.WindowManager;

import com.galvafen.sdk.common.utils.GalvaFenResourceUtils;

import java.lang.reflect.Field;

public class GalvaFenDialogUtil {

    /**
     * Returns the themed dialog with no content and not yet shown; the caller must set a content
     * view and call show().
     */
    public static Dialog getCustomDialog(Activity context) {
        return new Dialog(context, GalvaFenResourceUtils.getStyle(context, "xy_dialog"));
    }

    /**
     * Uses the same theme with the given layout resource set as content, and still leaves showing
     * to the caller.
     */
    public static Dialog getCustomDialog(Activity context, int dialogLayout) {
        Dialog dialog = new Dialog(context, GalvaFenResourceUtils.getStyle(context, "xy_dialog"));
        dialog.setContentView(dialogLayout);
        return dialog;
    }

    /**
     * Takes any Context rather than an Activity because the window type is switched to a system
     * alert window, which is not tied to an activity's window token; on Android this window type
     * needs the system alert window permission.
     */
    public static Dialog getWinDialog(Context context) {
        Dialog dialog = new Dialog(context, GalvaFenResourceUtils.getStyle(context, "xy_dialog"));
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

        return dialog;
    }

    /**
     * 通过反射修改对话框的mShowing字段，用于控制对话框是否关闭
     */
    public void setAlertDialogIsClose(DialogInterface pDialog, Boolean pIsClose) {
        // The field is looked up on the superclass of the runtime class, so it is only found when
        // that direct superclass declares mShowing (for a plain AlertDialog, that is Dialog). Any
        // lookup or access failure is printed and swallowed, leaving the dialog unchanged. The
        // method is not static, so it needs an instance of this class.
        try {
            Field field = pDialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            // 将mShowing变量设为pIsClose
            field.set(pDialog, pIsClose);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With no buttons, only cancelling, such as pressing back, closes this dialog.
     */
    public static AlertDialog showAlertDialog(Context context, String title, String message) {
        return new AlertDialog.Builder(context).setTitle(title)
                .setMessage(message).show();
    }

    /**
     * setCancelable(false) blocks back, so the OK button is the only way to close it;
     * pOkClickListener runs when OK is pressed.
     */
    public static AlertDialog showAlertDialog(Context context, String title, String pMessage,
                                              OnClickListener pOkClickListener) {
        return new AlertDialog.Builder(context).setTitle(title)
                .setMessage(pMessage).setCancelable(false)
                .setPositiveButton(android.R.string.ok, pOkClickListener).show();
    }

    /**
     * The title comes from a string resource, and unlike the String-title overload with one
     * listener, this dialog stays cancelable.
     */
    public static AlertDialog showAlertDialog(Context context, int pTitelResID, String pMessage,
            OnClickListener pOkClickListener) {
        // An id that is not a string resource makes getString throw Resources.NotFoundException.
        String title = context.getResources().getString(pTitelResID);
        return new AlertDialog.Builder(context).setTitle(title)
                .setMessage(pMessage).setPositiveButton(android.R.string.ok, pOkClickListener).show();
    }

    public static AlertDialog showAlertDialog(Context context, String pTitle, String pMessage,
            OnClickListener pOkClickListener, OnClickListener pCancelClickListener,
            DialogInterface.OnDismissListener pDismissListener) {

        AlertDialog mAlertDialog = new AlertDialog.Builder(context).setTitle(pTitle)
                .setMessage(pMessage).setPositiveButton(android.R.string.ok, pOkClickListener)
                .setNegativeButton(android.R.string.cancel, pCancelClickListener).show();
        // Attached after show(), the listener still fires on each later dismissal, whether from
        // either button or from a cancel; null leaves no dismiss listener.
        if (pDismissListener != null) {
            mAlertDialog.setOnDismissListener(pDismissListener);
        }
        return mAlertDialog;
    }

    /**
     * Same as the OK/Cancel variant, but the two button labels are supplied by the caller.
     */
    public static AlertDialog showAlertDialog(Context context, String pTitle, String pMessage,
            String pPositiveButtonLabel, String pNegativeButtonLabel, OnClickListener pOkClickListener,
            OnClickListener pCancelClickListener, DialogInterface.OnDismissListener pDismissListener) {

        AlertDialog mAlertDialog = new AlertDialog.Builder(context).setTitle(pTitle)
                .setMessage(pMessage)
                .setPositiveButton(pPositiveButtonLabel, pOkClickListener)
                .setNegativeButton(pNegativeButtonLabel, pCancelClickListener).show();
        if (pDismissListener != null) {
            mAlertDialog.setOnDismissListener(pDismissListener);
        }
        return mAlertDialog;
    }

    public static ProgressDialog showProgressDialog(Context context, int pTitelResID, String pMessage,
            DialogInterface.OnCancelListener pCancelClickListener) {
        String title = context.getResources().getString(pTitelResID);
        // Resolves the title resource, then delegates to the String overload.
        return showProgressDialog(context, title, pMessage, pCancelClickListener);
    }

    public static ProgressDialog showProgressDialog(Context context, String pTitle, String pMessage,
            DialogInterface.OnCancelListener pCancelClickListener) {
        // indeterminate=true shows a spinner with no progress value, and cancelable=true lets back
        // cancel it, which invokes the listener set on the next line; a null listener means
        // nothing is called.
        ProgressDialog mAlertDialog = ProgressDialog.show(context, pTitle, pMessage, true, true);
        mAlertDialog.setOnCancelListener(pCancelClickListener);
        return mAlertDialog;
    }
}
