package com.cyrobex.track.model;

/**
 * What a TableFilter filters on. Nothing in the app builds a TableFilter, so no value is used yet.
 */
public enum FilterType {
}
