/*
 * Runs on the UI thread from postAnimationStart and animates the button's Percentage property from
 * its current value up by 20000 / loopTime over 200 ms.
 */
package com.elranor.widgets;

import android.animation.ObjectAnimator;

class AnimationStarter implements Runnable {
	final ProgressHoldButton button;

	AnimationStarter(ProgressHoldButton holdbutton) {
		this.button = holdbutton;
	}

	public void run() {
		button.animator = ObjectAnimator.ofFloat(button, "Percentage", button.percentage);
		button.animator.setFloatValues(button.percentage + 20000.0f / button.loopTime);
		button.animator.setDuration(200);
		button.animator.start();
	}

}
