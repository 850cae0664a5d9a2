/*
 * Shows the about screen; its back button finishes the activity and returns to whichever screen
 * opened it.
 */
package cn.quamelio.guide.personal_activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import cn.quamelio.guide.R;

/**
 * 关于我们界面
 */
public class AboutFragment extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_layout);
		// The layout must contain btn_back, because the listener is set on the view found here.
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
