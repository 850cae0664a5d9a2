/*
 * Shows a toast with a custom layout and can play a sound with it. makeText builds the toast and
 * its view, and the constructor prepares the MediaPlayer when playSound is true. show displays the
 * toast and starts playback.
 */
package cn.quamelio.guide.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.quamelio.guide.R;

/**
 * 新数据提示，可带提示音
 */
public class NewDataToast extends Toast {

	private MediaPlayer player;

	public NewDataToast(Context context, boolean playSound) {
		super(context);
		if (playSound) {
			// Created only when a sound is requested; otherwise player stays null and show plays
			// nothing.
			player = MediaPlayer.create(context, R.raw.newdatatoast);
		}
	}

	public static NewDataToast makeText(Context context, CharSequence text,
			boolean playSound) {
		NewDataToast toast = new NewDataToast(context, playSound);
		View view = LayoutInflater.from(context).inflate(
				R.layout.new_data_toast, null);
		((TextView) view.findViewById(R.id.new_data_toast_message))
				.setText(text);
		// The view must be set before show, since the plain Toast constructor gives the toast no
		// view of its own.
		toast.setView(view);
		toast.setDuration(Toast.LENGTH_SHORT);
		return toast;
	}

	@Override
	public void show() {
		super.show();
		// MediaPlayer.create 失败时返回 null，此时不播放
		if (player != null) {
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					// Frees the player once the sound finishes.
					mp.release();
				}
			});
			player.start();
		}
	}
}
