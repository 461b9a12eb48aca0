/*
 * Single-method callback taking no arguments and returning nothing.
 */
package com.jalbemex.frm.nmap.listener;

public interface OnClearListener {
    public void onClear();
}
