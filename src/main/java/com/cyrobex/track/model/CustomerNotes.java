package com.cyrobex.track.model;

/**
 * One customer note. type is IMAGE, PDF, DOC or AUDIO when an attachment is present;
 * d tells whether the note may be deleted.
 */
public class CustomerNotes {
    private String id;
    private String note;
    private String created;
    private String attachment;
    private String type;
    private boolean d;

    public String getId() {
        return id;
    }

    public String getNote() {
        return note;
    }

    public String getCreated() {
        return created;
    }

    public String getAttachment() {
        return attachment;
    }

    public String getType() {
        return type;
    }

    public boolean isD() {
        return d;
    }
}
