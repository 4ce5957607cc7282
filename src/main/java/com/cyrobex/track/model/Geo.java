package com.cyrobex.track.model;

/**
 * Where a picture was taken, sent with it. Nothing in the app sets it yet.
 */
public class Geo {
}
