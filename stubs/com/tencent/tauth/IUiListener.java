// Stand-in for the QQ (Tencent) share SDK: only the members this app calls.
package com.tencent.tauth;

/** Result of a QQ request. */
public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
