/*
 * Opens a customer chat page in the in-app web view activity, but only when one of four listed
 * chat app packages is installed; otherwise a toast asks the user to install one. The page address
 * is the built-in default unless the global SDK setting's support JSON holds a customerChatUrl.
 */
package com.galvafen.sdk.p.view.widget;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galvafen.sdk.GalvaFenGameSDK;
import com.galvafen.sdk.common.utils.GalvaFenResourceUtils;
import com.galvafen.sdk.model.bean.SDKSetting;
import com.galvafen.sdk.widget.SDKSettingMgr;

import java.util.List;

public class Tencent {

	private static final String PACKAGE_NAME_QQ       = "com.tencent.mobileqq";
	private static final String PACKAGE_NAME_TIM      = "com.tencent.tim";
	private static final String PACKAGE_NAME_QQ_TINY  = "com.tencent.qqlite";
	private static final String PACKAGE_NAME_QQ_INTER = "com.tencent.mobileqqi";

	public static final String URL_CUSTOMER_CHAT_HINT = "http://q.url.cn/cdXhFS?_type=wpa&qidian=true";

	/**
	 * Scans every installed package and returns true at the first name equal to any of the four
	 * constants.
	 */
	private static boolean hasTencentIMInstalled() {
		PackageManager pm = GalvaFenGameSDK.getInstance().getContext().getPackageManager();
		List<PackageInfo> pinfo = pm.getInstalledPackages(0);
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				if (pn.equals(PACKAGE_NAME_QQ) || pn.equals(PACKAGE_NAME_TIM)
					|| pn.equals(PACKAGE_NAME_QQ_TINY)
					|| pn.equals(PACKAGE_NAME_QQ_INTER)) {
					return true;
				}
			}
		}
		return false;
	}

	public static void openIM() {
		if (!hasTencentIMInstalled()) {
			Toast.makeText(GalvaFenGameSDK.getInstance().getContext(), GalvaFenResourceUtils.getString(GalvaFenGameSDK.getInstance().getContext(), "xy_toast_hit_install_qq_or_tim"), Toast.LENGTH_LONG)
				.show();
		} else {

			String customerChatUrl = URL_CUSTOMER_CHAT_HINT;
			// 取出客服聊天接口获取到的地址
			SDKSetting sdkSetting = SDKSettingMgr.getInstance().getGlobalSDKSetting();
			// A null setting, a null or empty support string, or JSON without the key all keep the
			// default; e.g. support text whose customerChatUrl is X makes X the address.
			if (sdkSetting != null) {
				String support = sdkSetting.getSupport();
				// 若有自定义地址，则取自定义，否则取默认地址
				if (support != null && !"".equals(support)) {
					// Parsed with fastjson.
					JSONObject supportJson = JSON.parseObject(support);
					if (supportJson.containsKey("customerChatUrl")) {
						customerChatUrl = supportJson.getString("customerChatUrl");
					}
				}
			}

			// Started from the SDK context, with the chosen address carried in the
			// KEY_WEB_VIEW_URL extra.
			Intent intent = new Intent(GalvaFenGameSDK.getInstance().getContext(), XYSafeWebViewActivity.class);
			intent.putExtra(XYSafeWebViewActivity.KEY_WEB_VIEW_URL, customerChatUrl);
			GalvaFenGameSDK.getInstance().getContext().startActivity(intent);
		}
	}
}
