/*
 * Contract for components that reload their data when refreshData is called.
 */
package com.welrinia.cpicprivatedoctor.interfaces;

public interface IRefresh {
    public void refreshData();
}
