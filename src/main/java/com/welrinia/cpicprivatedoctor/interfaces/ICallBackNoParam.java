/*
 * Single-method callback used to notify a listener, passing no data.
 */
package com.welrinia.cpicprivatedoctor.interfaces;

public interface ICallBackNoParam {
    void callBack();
}
