// Stand-in for the IM client library (2.x): the callback through which login, logout and
// sending answer.
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
