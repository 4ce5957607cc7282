/*
 * One student at a stop: identity, thumbnail, class, section and group strings, and two flags.
 * Only tick can be changed through a method; within this class punchIn stays false.
 */
package com.cyrobex.track.response;

public class EduStopStudent {
	private String id;
	private String name;
	private String thumb;
	private String className, section, group;
	private boolean punchIn;
	private boolean tick;

	public String getClassName() {
		return className;
	}

	public String getGroup() {
		return group;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getSection() {
		return section;
	}

	public String getThumb() {
		return thumb;
	}

	public boolean isPunchIn() {
		return punchIn;
	}

	public boolean isTick() {
		return tick;
	}
	public void setTick(boolean tick) {
	   this.tick=tick;
	}
}
