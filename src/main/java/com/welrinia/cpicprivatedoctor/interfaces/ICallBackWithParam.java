/*
 * Single-method callback that hands the listener one untyped Object argument.
 */
package com.welrinia.cpicprivatedoctor.interfaces;

public interface ICallBackWithParam {
    void callBack(Object param);
}
