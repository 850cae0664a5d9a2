/*
 * A title-less loading dialog that sets its message and shows itself in the constructor, so
 * callers only keep the reference in order to dismiss it later.
 */
package cn.quamelio.guide.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import cn.quamelio.guide.R;

/**
 * 加载中对话框，创建后即显示
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context, String message, boolean cancelable) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loadinglayout);
		((TextView) findViewById(R.id.temp_tipTextView)).setText(message);
		setCancelable(cancelable);
		// Because show() runs here, the dialog must be built on a thread that can show windows,
		// normally the UI thread.
		show();
	}
}
