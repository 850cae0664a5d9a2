/*
 * Stand-in for the ruking library's AnimationButton: a Button that shrinks a little while pressed.
 */
package com.ruking.library.view.animation;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class AnimationButton extends Button {
	public AnimationButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		setScaleX(pressed ? 0.95f : 1f);
		setScaleY(pressed ? 0.95f : 1f);
	}
}
