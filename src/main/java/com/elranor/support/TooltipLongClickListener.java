/*
 * Long-click handler that shows the pressed toolbar button's background image and content
 * description in the shared overlay text view, then fades it in.
 */
package com.elranor.support;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.elranor.app.R;

final class TooltipLongClickListener implements View.OnLongClickListener {
	final Activity activity;
	
	TooltipLongClickListener(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onLongClick(View v) {
		TextView tooltip = (TextView)activity.findViewById(R.id.mainToolbarOverlay);
		// The button's background drawable is placed above the text.
		tooltip.setCompoundDrawables(null, v.getBackground(), null, null);
		tooltip.setText(v.getContentDescription());
		tooltip.setVisibility(View.VISIBLE);
		Animation fadeInTooltip = AnimationUtils.loadAnimation(activity, R.anim.tooltip_in);
		tooltip.startAnimation(fadeInTooltip);
		// Returning true consumes the long press, so no click fires when the finger lifts.
		return true;
	}
}
