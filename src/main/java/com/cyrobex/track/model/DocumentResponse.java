package com.cyrobex.track.model;

import com.cyrobex.track.response.GenericResponse;

/**
 * Reply of the documents call. No screen issues that call.
 */
public class DocumentResponse extends GenericResponse {
}
