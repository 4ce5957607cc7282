/*
 * Single no-argument callback signalling that an operation succeeded.
 */
package com.cyrobex.track.api.listeners;

public interface OnSuccess {
    void success();
}
