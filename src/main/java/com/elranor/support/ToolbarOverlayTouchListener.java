/*
 * Spins a touched toolbar button once on press. On release, it resets the rotation and hides the
 * mainToolbarOverlay text view. Returning false leaves the event unconsumed, so the button's own
 * click handling still runs.
 */
package com.elranor.support;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.elranor.app.R;

final class ToolbarOverlayTouchListener implements View.OnTouchListener
{
	final Activity activity;
	
	ToolbarOverlayTouchListener(Activity activity)
	{
		this.activity = activity;
	}

	public boolean onTouch(View button, MotionEvent event)
	{
		TextView overlay = (TextView) activity.findViewById(R.id.mainToolbarOverlay);
		switch (event.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			// Resetting to 0 first makes each press spin a full turn from rest, because rotationBy
			// is relative to the current angle.
			button.setRotation(0);
			button.animate().rotationBy(360);
			break;
		case MotionEvent.ACTION_UP:
			button.setRotation(0);
			overlay.clearAnimation();
			overlay.setVisibility(View.INVISIBLE);
			break;
		}
		return false;
	}
}
