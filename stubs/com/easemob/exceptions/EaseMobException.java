// Stand-in for the IM client library (2.x): the checked error its calls throw.
package com.easemob.exceptions;

public class EaseMobException extends Exception {
	public EaseMobException(String message) {
		super(message);
	}
}
