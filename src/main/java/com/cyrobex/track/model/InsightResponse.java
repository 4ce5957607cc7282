/*
 * Extends GenericResponse with insight content: ChartData and ChartDataTab maps keyed by string, a
 * UtilizationData list, and a tabular report made of header strings and rows of string cells.
 */
package com.cyrobex.track.model;

import com.cyrobex.track.response.GenericResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InsightResponse extends GenericResponse {
    /**
     * Every collection starts empty and no method here replaces one, so an unfilled response gives
     * empty collections.
     */
    private Map<String, ChartData> chart = new HashMap<>();
    private Map<String, com.cyrobex.track.model.ChartDataTab> data = new HashMap<>();
    private List<UtilizationData> utilzation = new ArrayList<>();
    private List<String> headers = new ArrayList<>();
    /**
     * Each inner list is one row, and nothing here checks that a row has as many cells as headers
     * has entries.
     */
    private List<List<String>> dataReport = new ArrayList<>();

    public Map<String, com.cyrobex.track.model.ChartData> getChart() {
        return chart;
    }

    public Map<String, com.cyrobex.track.model.ChartDataTab> getData() {
        return data;
    }

    public List<List<String>> getDataReport() {
        return dataReport;
    }

    public List<String> getHeaders() {
        return headers;
    }

    public List<com.cyrobex.track.model.UtilizationData> getUtilzation() {
        return utilzation;
    }
}
