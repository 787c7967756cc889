/*
 * Lets the user pick an amount from a grid of fixed values plus a cell for a custom amount, pick a
 * pay method from a list, and then start payment through GalvaFenPayActivity. The pay methods come
 * from the host intent, and the amounts are built in code. onCreateView runs initView and then
 * initData, which sets up both adapters. On pay, getPayAmount reads the grid's selection and -1
 * stops the flow. Otherwise the scaled amount is put on the intent before the progress dialog is
 * shown and pay() is called.
 */
package com.galvafen.sdk.p.view.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.galvafen.sdk.common.GalvaFenToast;
import com.galvafen.sdk.common.utils.DeviceUtils;
import com.galvafen.sdk.common.utils.GalvaFenResourceUtils;
import com.galvafen.sdk.p.model.PayAmountModel;
import com.galvafen.sdk.p.model.PayMethodType;
import com.galvafen.sdk.p.view.GalvaFenBaseFragment;
import com.galvafen.sdk.p.view.activity.GalvaFenPayActivity;
import com.galvafen.sdk.p.view.adapter.GalvaFenPayAdapter;
import com.galvafen.sdk.p.view.adapter.GalvaFenPayAmountGridAdapter;
import com.galvafen.sdk.p.view.control.AmountGridView;
import com.galvafen.sdk.proxy.GameDataProxy;

import java.util.ArrayList;

/**
 * Pay screen with a selectable amount. The chosen amount is multiplied by 100 and written to the
 * activity intent as "galvafen_key_money" before pay(). This is the same scale GalvaFenPayFragment
 * divides by for display.
 */
public class GalvaFenPayUnFixedFragment extends GalvaFenBaseFragment implements View.OnClickListener {

	private View mianView;

	// Gridview 选择金额
	private AmountGridView amoutGrid;
	/**
	 * Holds the amount selection: the grid click listener and the input listener both change it,
	 * and getPayAmount reads it.
	 */
	private GalvaFenPayAmountGridAdapter adapter;
	/**
	 * Order matters here, because the input listener selects index size() - 1, so the
	 * custom-amount entry must stay last.
	 */
	private ArrayList<PayAmountModel> payAmountArr;

	// 选择渠道
	private ArrayList<PayMethodType> payMethods;
	private ListView payMethodList;
	private GalvaFenPayAdapter payListAdpater;

	private Button gotoPay_bt;
	private ImageButton payBack_bt;

	private EditText inputAmount_et;
	private View inputAmount_rl;
	private TextView inputAmount_symbol_tv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// This uses a different layout from GalvaFenPayFragment, but the pay method list and the
		// pay and back buttons are looked up under the same id names.
		final int mainViewId = GalvaFenResourceUtils.getLayout(getActivity(), "xy_fragment_pay_layout2");
		mianView = inflater.inflate(mainViewId, container, false);

        // Same event code as in GalvaFenPayFragment.
        GameDataProxy.getInstance().add(614);

		initView();
		initData();
		return mianView;
	}

	/**
	 * 初始化页面控件
	 */
	public void initView() {
		final int amoutGridId = GalvaFenResourceUtils.getId(getActivity(), "xyw_pay_grid");
		amoutGrid = (AmountGridView) mianView.findViewById(amoutGridId);

		final int payMethodListId = GalvaFenResourceUtils.getId(getActivity(), "xy_pay_method_list");
		payMethodList = (ListView) mianView.findViewById(payMethodListId);

		final int gotoPayId = GalvaFenResourceUtils.getId(getActivity(), "xy_pay_goto_pay");
		gotoPay_bt = (Button) mianView.findViewById(gotoPayId);

		final int payBackId = GalvaFenResourceUtils.getId(getActivity(), "xy_pay_back");
		payBack_bt = (ImageButton) mianView.findViewById(payBackId);
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		Intent intent = getActivity().getIntent();
		// Uses the same extra key as GalvaFenPayFragment; only the ArrayList type is checked by
		// this cast at runtime.
		payMethods = (ArrayList<PayMethodType>) intent.getSerializableExtra("galvafen_key_pay_methods");

		initPayMethodList();

		// Both adapters are set up before the click listeners are attached, so onClick can rely on
		// adapter and payListAdpater.
		initPayAmount();
		
		gotoPay_bt.setOnClickListener(this);
		payBack_bt.setOnClickListener(this);
	}

	/**
	 * 初始化支付金额列表
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void initPayAmount() {

		payAmountArr = new ArrayList<PayAmountModel>();
		// There are six fixed amounts in whole units. Only the first entry passes true as the
		// second argument, and only the last entry passes true as the third.
		payAmountArr.add(new PayAmountModel(10, true, false));
		payAmountArr.add(new PayAmountModel(30, false, false));
		payAmountArr.add(new PayAmountModel(50, false, false));
		payAmountArr.add(new PayAmountModel(100, false, false));
		payAmountArr.add(new PayAmountModel(300, false, false));
		payAmountArr.add(new PayAmountModel(500, false, false));
		// The last entry is built with -1 as its amount, the same value getPayAmount returns when
		// nothing is selected. The input listener below selects this position.
		payAmountArr.add(new PayAmountModel(-1, false, true));

		adapter = new GalvaFenPayAmountGridAdapter(payAmountArr, getActivity());
		amoutGrid.setAdapter(adapter);
		amoutGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapter.setItmeSeleted(position);
				// After the adapter selection changes, the grid is notified so that its display
				// follows the new position.
				amoutGrid.onItemSeleteChange();
			}
		});

		// 输入金额时选中最后一项（自定义金额）
		adapter.setOnInputAmountListener(new GalvaFenPayAmountGridAdapter.OnInputAmountListener() {

			@Override
			public void onInputAmount() {
				// Typing into the custom cell selects the last position (index 6 of the seven
				// entries above) without the user tapping that cell.
				adapter.setItmeSeleted(payAmountArr.size() - 1);
				amoutGrid.onItemSeleteChange();
			}
		});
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
				payListAdpater.changeItemSeleted(true, position);
			}
		});

	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == GalvaFenResourceUtils.getId(getActivity(), "xy_pay_goto_pay")) {
            GameDataProxy.getInstance().add(615);
			// 针对网络的监听
			if (!DeviceUtils.isNetworkAvailable(getActivity())) {
				GalvaFenToast.showToastShort(getActivity(), GalvaFenResourceUtils.getString(getActivity(), "xy_code_network_err"));

			} else {

				// A result of -1 covers two cases: nothing is selected, or the selected model's
				// amount is -1.
				int amount = getPayAmount();
				if (amount == -1) {
					// The message asks the user to select or enter an amount; the progress dialog
					// and pay() are skipped.
					GalvaFenToast.showToastShort(getActivity(), "请您选择或者输入一个金额");
				} else {
					// For example, choosing 30 stores 3000. putExtra replaces any earlier value
					// under the key, and because it runs before pay(), the new amount is on the
					// intent by the time pay() runs.
					amount = amount * 100;
					getActivity().getIntent().putExtra("galvafen_key_money", amount);

					((GalvaFenPayActivity) getActivity()).showProgressDialog(false);
					((GalvaFenPayActivity) getActivity()).pay(payListAdpater.onSeleted());
				}
			}
		} else if (viewId == GalvaFenResourceUtils.getId(getActivity(), "xy_pay_back")) {
			((GalvaFenPayActivity) getActivity()).onBackPressed();
		}
	}

	/**
	 * 返回选择的金额，未选择时返回 -1
	 */
	public int getPayAmount() {
		// Returns the model's amount unchanged; onClick does the scaling by 100.
		PayAmountModel payAmountModel = adapter.onSeleted();
		if (payAmountModel != null) {
			return payAmountModel.getAmount();
		} else {
			return -1;
		}
	}

}
