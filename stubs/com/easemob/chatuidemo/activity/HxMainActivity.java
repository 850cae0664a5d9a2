/*
 * Stand-in for the Easemob chat UI's main screen: a plain screen for the messages tab, the chat
 * service is not rebuilt here.
 */
package com.easemob.chatuidemo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class HxMainActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		text.setText("消息");
		setContentView(text);
	}
}
