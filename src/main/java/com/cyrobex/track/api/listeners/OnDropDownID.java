/*
 * Passes a dropdown's chosen value and its type back under an identifier.
 */
package com.cyrobex.track.api.listeners;

public interface OnDropDownID {
    void getDropDownId(String identifier, String value, String type);
}
