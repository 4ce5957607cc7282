/*
 * Describes one menu channel, typed by ChannelType, that can nest further channels in subChannel
 * to form a tree. Identity and ordering use different fields. equals and hashCode look only at
 * channelType and name, while compareTo looks only at order, so sorting a list of channels
 * arranges it by ascending order.
 */
package com.cyrobex.track.response;

import java.util.ArrayList;
import java.util.List;

public class AppChannel implements Comparable<AppChannel> {
	private String action;
	private ChannelType channelType;
	private boolean cookie;
	private String domain;
	private String id;
	private String name;
	private int order;
	private String thumb;
	private List<AppChannel> subChannel = new ArrayList<AppChannel>();

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The exact class is compared, so an instance of a subclass never equals a plain
		// AppChannel.
		if (AppChannel.class != obj.getClass())
			return false;
		AppChannel other = (AppChannel) obj;
		if (channelType != other.channelType)
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		return true;
	}

	public String getAction() {
		return action;
	}

	public ChannelType getChannelType() {
		return channelType;
	}

	public String getDomain() {
		return domain;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getOrder() {
		return order;
	}

	public List<AppChannel> getSubChannels() {
		return subChannel;
	}

	public String getThumb() {
		return thumb;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Mixes the same two fields that equals compares, and a null field adds 0; with both null
		// the result is 31 * (31 * 1 + 0) + 0 = 961.
		result = prime * result + ((channelType == null) ? 0 : channelType.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	public boolean isCookie() {
		return cookie;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setChannelType(ChannelType channelType) {
		this.channelType = channelType;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public void setSubChannel(List<AppChannel> subChannel) {
		this.subChannel = subChannel;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	@Override
	public int compareTo(AppChannel o) {
		// Returns -1, 0 or 1 by order alone; for orders 2 and 5 it gives -1, and a null argument
		// throws NullPointerException.
		return (this.order > o.getOrder()) ? 1 : (this.order < o.getOrder()) ? -1 : 0;
	}
}
