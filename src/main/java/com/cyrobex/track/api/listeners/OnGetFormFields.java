/*
 * Delivers a chosen Place to the receiver through getPlace, not a list of form fields.
 */
package com.cyrobex.track.api.listeners;

import com.cyrobex.track.model.Place;

public interface OnGetFormFields {
    void getPlace(Place place);
}
