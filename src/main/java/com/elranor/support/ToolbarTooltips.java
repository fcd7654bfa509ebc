/*
 * Gives each direct child of the main toolbar a tooltip long-click handler and a
 * ToolbarOverlayTouchListener, each built for that child with the activity.
 */
package com.elranor.support;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.elranor.app.R;

public class ToolbarTooltips {

	public static void attachTooltips(View rootView, Activity activity) {
		ViewGroup toolbar = (ViewGroup)rootView.findViewById(R.id.mainToolbar);
		for(int i = 0; i <  toolbar.getChildCount(); i++) {
			toolbar.getChildAt(i).setOnLongClickListener(new TooltipLongClickListener(activity));
			toolbar.getChildAt(i).setOnTouchListener(new ToolbarOverlayTouchListener(activity));
		}
	}
	
}
