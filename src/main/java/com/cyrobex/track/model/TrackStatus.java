package com.cyrobex.track.model;

/**
 * A task or expense status of the customer config. The app reads none of its fields.
 */
public class TrackStatus {
}
