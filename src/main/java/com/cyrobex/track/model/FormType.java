package com.cyrobex.track.model;

/**
 * A task form type. The app reads none of its fields.
 */
public class FormType {
}
