/*
 * Updates a form field at a position, or removes a child field, in each case for a given screen
 * type.
 */
package com.cyrobex.track.api.listeners;

import com.cyrobex.track.model.AddFormField;

public interface OnSetFormField {
    void updateFormField(AddFormField addFormField, Integer position, String screenType);
    void removeChild(String usedField, String screenType, String uniqueId);
}
