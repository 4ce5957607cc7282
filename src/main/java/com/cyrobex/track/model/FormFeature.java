package com.cyrobex.track.model;

/**
 * A form feature of the customer config. The app reads none of its fields.
 */
public class FormFeature {
}
