/*
 * Builds and shows a title-less two-button confirm dialog whose message and button texts come from
 * the caller, and returns it so the caller can also dismiss it.
 */
package cn.quamelio.guide.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.quamelio.guide.R;

/**
 * 确认对话框：提示内容、取消按钮与确认按钮
 */
public class LoginOut_Dialog {

	/**
	 * cancelListener 为空时取消只关闭对话框；确认时先关闭对话框再回调 sureListener
	 */
	public static Dialog tuikuan_queren(Context context, String content,
			final View.OnClickListener cancelListener,
			final View.OnClickListener sureListener, String cancelText,
			String sureText) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.tuikuanqueren_dialog);
		((TextView) dialog.findViewById(R.id.querentuikuan_dialog_content)).setText(content);
		TextView cancel = (TextView) dialog.findViewById(R.id.querentuikuan_cancel);
		TextView sure = (TextView) dialog.findViewById(R.id.querentuikuan_sure);
		cancel.setText(cancelText);
		sure.setText(sureText);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				// A null cancel listener is allowed; sureListener has no such check and must be
				// non-null.
				if (cancelListener != null) {
					cancelListener.onClick(v);
				}
			}
		});
		sure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Dismissing first means the callback can open another dialog or finish the
				// activity without this dialog still on screen.
				dialog.dismiss();
				sureListener.onClick(v);
			}
		});
		dialog.show();
		return dialog;
	}
}
