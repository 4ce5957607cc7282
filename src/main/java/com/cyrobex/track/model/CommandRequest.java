/*
 * Adds a command, an asset id and a password, all plain strings set through setters and null until
 * set, to whatever GenericResponse carries.
 */
package com.cyrobex.track.model;

import com.cyrobex.track.response.GenericResponse;

public class CommandRequest extends GenericResponse {

    private String command;
    private String assetId;
    private String password;

    public String getAssetId() {
        return assetId;
    }

    public String getCommand() {
        return command;
    }

    public String getPassword() {
        return password;
    }

    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
