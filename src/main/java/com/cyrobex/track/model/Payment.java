/*
 * Read-only record of one payment: recordedBy, employee, date, paidThrough, reference id, an
 * Integer amount and a currency icon string.
 */
package com.cyrobex.track.model;

public class Payment {

    private String recordedBy;
    private String id;
    private String employee;
    private String date;
    private String paidThrough;
    private String referenceId;
    /**
     * A boxed Integer that may be null and holds whole numbers only, so a value such as 12.5
     * cannot be stored here.
     */
    private Integer amount;
    private String currencyIcon;

    public Integer getAmount() {
        return amount;
    }

    public String getCurrencyIcon() {
        return currencyIcon;
    }

    public String getDate() {
        return date;
    }

    public String getEmployee() {
        return employee;
    }

    public String getId() {
        return id;
    }

    public String getPaidThrough() {
        return paidThrough;
    }

    public String getRecordedBy() {
        return recordedBy;
    }

    public String getReferenceId() {
        return referenceId;
    }
}
