package com.cyrobex.track.response;

/**
 * Reply of the route asset list call. No screen issues that call.
 */
public class AssetListForRouteResponse extends GenericResponse {
}
