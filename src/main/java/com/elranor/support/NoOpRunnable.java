/*
 * Provides a Runnable whose run does nothing, used by UpdateChecker.noOpAction as a default
 * callback.
 */
package com.elranor.support;

final class NoOpRunnable implements Runnable
{
	public void run()
	{
	}
}
