/*
 * A Dialog used as the loading indicator. createDialog builds it with the style xy_progress_dialog
 * and the layout xy_proress_dialog_layout, both looked up by name.
 */
package com.galvafen.sdk.p.view;

import android.app.Dialog;
import android.content.Context;

import com.galvafen.sdk.common.utils.GalvaFenResourceUtils;

public class GalvaFenProgressDialog extends Dialog {

	public GalvaFenProgressDialog(Context context) {
		super(context);
	}
	
	public GalvaFenProgressDialog(Context context, int theme) {  
        super(context, theme);  
    }  
	
	public static GalvaFenProgressDialog createDialog(Context context) { 
		GalvaFenProgressDialog dialog = new GalvaFenProgressDialog(context, GalvaFenResourceUtils.getStyle(context, "xy_progress_dialog"));
		dialog.setContentView(GalvaFenResourceUtils.getLayout(context, "xy_proress_dialog_layout")); 
		return dialog;
	}

}
