package com.cyrobex.track.model;

import com.cyrobex.track.response.GenericResponse;

/**
 * Reply of the vehicle list call. No screen issues that call.
 */
public class VehicleListingResponse extends GenericResponse {
}
