/*
 * Holds a support query, comment, name, mobile and email, all set through the constructor.
 */
package com.cyrobex.track.request;

public class SupportRequest {

    private String query;

    private  String comment;

    private String name;

    private String mobile;

    /**
     * Email is assigned only in the constructor and has no getter or setter, unlike the other four
     * fields.
     */
    private String email;

    /**
     * The only constructor takes all five values in order: query, comment, name, mobile, email.
     * Since no no-argument constructor exists, each instance needs all five values at creation.
     */
    public SupportRequest(String query, String comment, String name, String mobile, String email) {
        this.query = query;
        this.comment = comment;
        this.name = name;
        this.mobile = mobile;
        this.email = email;
    }

    public String getComment() {
        return comment;
    }

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }

    public String getQuery() {
        return query;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setQuery(String query) {
        this.query = query;
    }
    
}
