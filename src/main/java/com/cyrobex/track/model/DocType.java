package com.cyrobex.track.model;

/**
 * A document type of the document type list. The app reads none of its fields.
 */
public class DocType {
}
