/*
 * Reports whether a download finished successfully or failed.
 */
package com.cyrobex.track.commons;

public interface DownloadCallBack {
    void onSuccess();
    void onFailed();
}
