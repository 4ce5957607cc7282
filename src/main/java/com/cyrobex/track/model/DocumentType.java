package com.cyrobex.track.model;

/**
 * A document type of the customer config. The app reads none of its fields.
 */
public class DocumentType {
}
