/*
 * Callback for one backend request. process starts the request of a given type, and onResponse
 * receives either the reply or an APIError with that same type. isAvailable tells whether the
 * receiver is still usable.
 */
package com.cyrobex.track.api.listeners;

import android.content.Context;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.response.GenericResponse;

public interface APICallBack {
    void onResponse(GenericResponse response, APIError error, int requestType);
    void process(int requestType);
    Object getEntity(int requestType);
    Context getContext();
    boolean isAvailable();
    void onRequestTimeOut();
    void onNetworkErrorClose();
    void onLogOut(int requestType);
}
