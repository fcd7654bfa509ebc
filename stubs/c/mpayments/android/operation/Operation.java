// Stand-in for the mobile billing SDK (c.mpayments): one step of a flow.
package c.mpayments.android.operation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import c.mpayments.android.session.SubscriptionSession;

/**
 * A step runs once and reports once to its callback; a stopped step reports nothing. Steps that
 * ask the user show a plain dialog, which pause hides, resume shows again and restore rebuilds on
 * the session's current activity.
 */
public abstract class Operation {
	protected static final int SUCCESS = 0, FAILURE = 1, CANCEL = 2;

	protected OperationCallback callback;
	protected final SubscriptionSession session;
	protected Dialog dialog;
	private boolean stopped, paused;

	protected Operation(OperationCallback callback, SubscriptionSession session) {
		this.callback = callback;
		this.session = session;
	}

	/** Starts the step; a step that asks the user shows its dialog. */
	public void run() {
		show();
	}

	/** Builds and shows this step's dialog; steps without one have nothing to show. */
	protected void show() {
	}

	/**
	 * Shows a dialog: OK confirms, Cancel (when offered) reports cancel and back reports onBack.
	 */
	protected void ask(String title, String message, View view, boolean withCancel, int onBack) {
		AlertDialog.Builder b = new AlertDialog.Builder(getContext()).setTitle(title).setMessage(message).setView(view)
				.setPositiveButton(android.R.string.ok, (d, w) -> confirmed())
				.setOnCancelListener(d -> finish(onBack));
		if (withCancel)
			b.setNegativeButton(android.R.string.cancel, (d, w) -> finish(CANCEL));
		dialog = b.show();
	}

	/** OK in the dialog: the step succeeds. */
	protected void confirmed() {
		finish(SUCCESS);
	}

	/** Ends the step and reports the outcome, once. */
	protected void finish(int outcome) {
		if (stopped)
			return;
		stop();
		OperationCallback cb = callback;
		if (cb == null)
			return;
		if (outcome == SUCCESS)
			cb.onSuccess();
		else if (outcome == FAILURE)
			cb.onFailure();
		else
			cb.onCancel();
	}

	protected Context getContext() {
		return session.getContext();
	}

	public void stop() {
		stopped = true;
		if (dialog != null)
			dialog.dismiss();
	}

	public void cancel() {
		stop();
	}

	public void destroy() {
		stop();
	}

	public void interrupt() {
		stop();
	}

	public void pause() {
		if (!stopped && dialog != null && dialog.isShowing()) {
			dialog.hide();
			paused = true;
		}
	}

	public void resume() {
		if (paused && !stopped)
			dialog.show();
		paused = false;
	}

	public void restore() {
		if (!stopped && dialog != null) {
			dialog.dismiss();
			show();
		}
	}

	public void onConfigurationChanged() {
		restore();
	}

	public OperationCallback getCallback() {
		return callback;
	}

	public void setCallback(OperationCallback callback) {
		this.callback = callback;
	}

	public void setListener(OperationCallback callback) {
		setCallback(callback);
	}
}
