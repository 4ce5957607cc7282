package com.cyrobex.track.model;

/**
 * A document type offered in the document dialog. expire says whether the type takes an
 * expiry date.
 */
public class DocTypeSearch {
    private String key;
    private String value;
    private boolean expire;

    public DocTypeSearch(String key, String value, boolean expire) {
        this.key = key;
        this.value = value;
        this.expire = expire;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public boolean isExpire() {
        return expire;
    }
}
