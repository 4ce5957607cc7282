/*
 * Lets a started screen receive an in-app push's data as a map.
 */
package com.taldator.sdk;

import java.util.Map;

public interface InAppPushReceiver {
    void onMessageReceive(Map message);
}
