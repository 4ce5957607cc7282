/*
 * Groups the menu, header and common color sets. Each starts as a new instance, so the getters
 * return non-null objects unless a setter is passed null.
 */
package com.cyrobex.track.response;

public class Colors {
	private MenuColor menu = new MenuColor();
	private HeaderColor header = new HeaderColor();
	private CommonColor common = new CommonColor();

	public CommonColor getCommon() {
		return common;
	}

	public HeaderColor getHeader() {
		return header;
	}

	public MenuColor getMenu() {
		return menu;
	}

	public void setCommon(CommonColor common) {
		this.common = common;
	}

	public void setHeader(HeaderColor header) {
		this.header = header;
	}

	public void setMenu(MenuColor menu) {
		this.menu = menu;
	}
}
