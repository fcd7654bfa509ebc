// Stand-in for the mobile billing SDK (c.mpayments): how an operation reports its outcome.
package c.mpayments.android.operation;

public interface OperationCallback {
	void onSuccess();
	void onFailure();
	void onCancel();
}
