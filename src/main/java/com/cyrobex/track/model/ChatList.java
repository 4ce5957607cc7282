/*
 * Eight getter-only fields describing one chat list entry: id, label, type, thumb, count, name,
 * last-seen and last-message. With no setters or constructor arguments, count and type start at 0
 * and the strings at null unless filled by other means.
 */
package com.cyrobex.track.model;

public class ChatList {

    private String id;
    private String label;
    private int type;
    private String thumb;
    private int count;
    private String name;
    private String lastSeen;
    private String lastMessage;


    public int getCount() {
        return count;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public String getLastSeen() {
        return lastSeen;
    }

    public String getName() {
        return name;
    }

    public String getThumb() {
        return thumb;
    }

    public int getType() {
        return type;
    }

}
