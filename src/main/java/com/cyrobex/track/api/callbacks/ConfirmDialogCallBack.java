/*
 * Two-way answer from a confirmation dialog: onYes for accept, onNo for decline.
 */
package com.cyrobex.track.api.callbacks;

public interface ConfirmDialogCallBack {
    void onYes();
    void onNo();
}
