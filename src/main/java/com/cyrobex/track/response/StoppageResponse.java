/*
 * Carries Stoppage entries with count, total and the hm flag through getters only; nothing here
 * writes the fields, and getData hands back the stored list itself.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.Stoppage;

import java.util.ArrayList;
import java.util.List;

public class StoppageResponse extends GenericResponse {

    
    private List<Stoppage> data = new ArrayList<Stoppage>();
    private boolean hm;
    private int total;
    private int count;
    public int getCount() {
        return count;
    }
    public List<Stoppage> getData() {
        return data;
    }
    public int getTotal() {
        return total;
    }
    public boolean isHm() {
        return hm;
    }

    
    
}
