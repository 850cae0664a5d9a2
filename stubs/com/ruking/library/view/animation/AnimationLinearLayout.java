/*
 * Stand-in for the ruking library's AnimationLinearLayout: a LinearLayout that shrinks a little while pressed.
 */
package com.ruking.library.view.animation;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AnimationLinearLayout extends LinearLayout {
	public AnimationLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		setScaleX(pressed ? 0.95f : 1f);
		setScaleY(pressed ? 0.95f : 1f);
	}
}
