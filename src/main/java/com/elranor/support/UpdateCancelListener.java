/*
 * Handles cancelling of the update dialog. It clears UpdateChecker.updateDialogShowing so that
 * fetchLatestVersion starts checks again, then runs the caller's callback.
 */
package com.elranor.support;

import android.content.DialogInterface;

final class UpdateCancelListener implements DialogInterface.OnCancelListener
{
	final Runnable callback;
	
	UpdateCancelListener(Runnable callback)
	{
		this.callback = callback;
	}

	public void onCancel(DialogInterface dialog)
	{
		UpdateChecker.updateDialogShowing = false;
		callback.run();
	}
}
