package com.cyrobex.track.model;

import com.cyrobex.track.response.GenericResponse;

/**
 * Reply of reverse: the address at a position.
 */
public class Reverse extends GenericResponse {
    private String address;

    public String getAddress() {
        return address;
    }
}
