/*
 * Handles the update dialog's Maybe later button. It clears UpdateChecker.updateDialogShowing
 * before running the callback, so a check started from the callback proceeds, then dismisses the
 * dialog.
 */
package com.elranor.support;

import android.content.DialogInterface;

final class UpdateNegativeListener implements DialogInterface.OnClickListener
{
	final Runnable callback;
	
	UpdateNegativeListener(Runnable callback)
	{
		this.callback = callback;
	}

	public void onClick(DialogInterface dialog, int which)
	{
		UpdateChecker.updateDialogShowing = false;
		callback.run();
		dialog.dismiss();
	}
}
