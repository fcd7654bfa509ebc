/*
 * Handles the update dialog's Ok button. It runs the callback before clearing
 * UpdateChecker.updateDialogShowing, so a fetchLatestVersion call made inside the callback starts
 * no task, then dismisses the dialog.
 */
package com.elranor.support;

import android.content.DialogInterface;

final class UpdatePositiveListener implements DialogInterface.OnClickListener
{
	final Runnable callback;
	
	UpdatePositiveListener(Runnable callback)
	{
		this.callback = callback;
	}
	
	public void onClick(DialogInterface dialog, int which)
	{
		callback.run();
		UpdateChecker.updateDialogShowing = false;
		dialog.dismiss();
	}
}
