/*
 * Shows a centred popup for changing an order's price or accepting a refund, and hands the amount
 * over through the static money field. Status "0" reads the typed price; status "3" hides the
 * input and uses the refund amount. The caller's listener runs after dismissal and reads the value
 * with getMoney.
 */
package cn.quamelio.guide.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.quamelio.guide.R;
import cn.quamelio.guide.common.StringUtils;
import cn.quamelio.guide.common.UIHelper;

/**
 * 修改订单价格／同意退款弹窗
 * status 为 "0" 时输入新价格，为 "3" 时显示退款金额并确认退款；确定后关闭弹窗再回调
 */
public class UpdateMoneyDialog {

	/** 输入的新价格（退款时为退款金额） */
	private static String money = "";

	public static void ShowPoupWindowPicture(Activity activity, View view, String orderNumber, String refTitle,
			String amount, String refundAmount, final String status, final View.OnClickListener listener) {
		View layout = LayoutInflater.from(activity).inflate(R.layout.updatemoney_dialog, null);
		final PopupWindow popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 有背景时点击外部可关闭
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		// Resize mode lets the soft keyboard shrink the window instead of covering the price
		// input.
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		((TextView) layout.findViewById(R.id.update_money_ordernumber)).setText("订单编号:" + orderNumber);
		((TextView) layout.findViewById(R.id.update_money_title))
				.setText("".equals(StringUtils.cutOut2(refTitle)) ? refTitle : StringUtils.cutOut2(refTitle));
		((TextView) layout.findViewById(R.id.update_money_ordermoney)).setText("订单金额:" + amount + "元");
		final EditText upmoney = (EditText) layout.findViewById(R.id.update_money_upmoney);
		TextView type = (TextView) layout.findViewById(R.id.update_money_type);
		TextView surebtn = (TextView) layout.findViewById(R.id.update_money_surebtn);
		// Reset on every open so a value from an earlier popup is never reused; for statuses other
		// than "0" and "3", the listener sees this empty string.
		money = "";
		if ("3".equals(status)) {
			upmoney.setVisibility(View.GONE);
			type.setText("退款金额:" + refundAmount + "元");
			surebtn.setText("同意退款");
			money = refundAmount;
		}
		surebtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Empty input keeps the popup open with a toast; any other text is accepted
				// without a number check.
				if ("0".equals(status)) {
					String price = upmoney.getText().toString().trim();
					if ("".equals(price)) {
						UIHelper.ToastMessage(v.getContext(), "请输入修改后的价格");
						return;
					}
					money = price;
				}
				popupWindow.dismiss();
				// listener must be non-null and should read getMoney now, since the next open
				// resets the value.
				listener.onClick(v);
			}
		});
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
	}

	/**
	 * One static value shared by all popups, so it holds only the most recent popup's amount.
	 */
	public static String getMoney() {
		return money;
	}
}
