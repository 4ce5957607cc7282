package com.cyrobex.track.model;

/**
 * An authentication step of a workflow stage. The app reads none of its fields.
 */
public class Authentication {
}
