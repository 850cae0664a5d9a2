/*
 * Shows a bottom popup with camera, album and cancel buttons. Each button is wired through bind,
 * which dismisses the popup before running the caller's listener.
 */
package cn.quamelio.guide.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.quamelio.guide.R;

/**
 * 选择图片的底部弹出框：拍照、从相册选择、取消
 */
public class PoupWindowPicture {

	/**
	 * 在 parent 所在窗口底部弹出；点击任一按钮先关闭弹出框再回调对应监听（cancelListener 可为空）
	 */
	public static void ShowPoupWindowPicture(Activity context, View parent,
			final View.OnClickListener cancelListener,
			final View.OnClickListener photosListener,
			final View.OnClickListener camaraListener) {
		View view = context.getLayoutInflater().inflate(R.layout.poup03_poupwindowpicture, null);
		// Focusable popup: it takes touches and key events, so the back key closes it.
		final PopupWindow popupWindow = new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 设置背景后点击外部可关闭
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		bind(view, R.id.button_camara, popupWindow, camaraListener);
		bind(view, R.id.button_photos_photo, popupWindow, photosListener);
		bind(view, R.id.button_cancel_photo, popupWindow, cancelListener);
		// parent supplies the window to show in, so it must already be attached when this is
		// called.
		popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	private static void bind(View view, int id, final PopupWindow popupWindow,
			final View.OnClickListener listener) {
		view.findViewById(id).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
				// Any listener may be null; the button then only closes the popup.
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
	}
}
