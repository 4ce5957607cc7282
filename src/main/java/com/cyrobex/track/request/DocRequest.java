/*
 * Collects a did, comment, expiry string, entity id, title and a list of DocFile entries. All of
 * them are filled through setters only.
 */
package com.cyrobex.track.request;

import com.cyrobex.track.model.DocFile;

import java.util.List;

public class DocRequest {

    private String did;

    private String comment;

    private String expire;

    private String entityId;

    private String title;

    /**
     * Unlike the list fields in other classes here, this one has no initializer, so it is null
     * until setDocs runs. The setter keeps the caller's reference.
     */
    private List<DocFile> docs;

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public void setDocs(List<DocFile> docs) {
        this.docs = docs;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public void setExpire(String expire) {
        this.expire = expire;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
