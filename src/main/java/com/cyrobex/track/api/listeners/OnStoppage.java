/*
 * Delivers a list of Stoppage entries to the receiver.
 */
package com.cyrobex.track.api.listeners;

import com.cyrobex.track.model.Stoppage;
import java.util.List;

public interface OnStoppage {
    void getStoppage(List<Stoppage> stoppages);
}
