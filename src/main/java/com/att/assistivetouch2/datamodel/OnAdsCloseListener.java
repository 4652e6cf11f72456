/*
 * Single-method callback that implementers fill in to react to a close event.
 */
package com.att.assistivetouch2.datamodel;

public interface OnAdsCloseListener {
    void onClose();
}
