package com.cyrobex.track.model;

/**
 * How a TableFilter compares. Nothing in the app builds a TableFilter, so no value is used yet.
 */
public enum FilterOperation {
}
