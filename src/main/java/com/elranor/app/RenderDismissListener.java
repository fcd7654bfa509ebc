/*
 * Dialog listener that only dismisses its dialog; Render uses it for the upgrade notice.
 */
package com.elranor.app;

import android.content.DialogInterface;

class RenderDismissListener implements DialogInterface.OnClickListener {
	final Render render;
	
	RenderDismissListener(Render render){
		this.render = render;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
