/*
 * Single no-argument callback named getFormFields; the receiver decides what it triggers.
 */
package com.cyrobex.track.api.listeners;

public interface OnFormFields {
    void getFormFields();
}
