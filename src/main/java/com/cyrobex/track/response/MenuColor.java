/*
 * Plain holder for six menu color strings, each read and written through its own getter and setter
 * with no checks or defaults.
 */
package com.cyrobex.track.response;

public class MenuColor {

	 /**
	  * Every field starts null and each setter stores null or any string unchanged, so callers
	  * must handle a null from any getter.
	  */
	 private String bg ;
	 private String bg_sel ;
	 private String header ;
	 private String separator_txt  ;
	 private String title_sel ;
	 private String title_text ;

	public String getBg() {
		return bg;
	}

	public String getBg_sel() {
		return bg_sel;
	}

	public String getHeader() {
		return header;
	}

	public String getSeparator_txt() {
		return separator_txt;
	}

	public String getTitle_sel() {
		return title_sel;
	}

	public String getTitle_text() {
		return title_text;
	}

	public void setBg(String bg) {
		this.bg = bg;
	}

	public void setBg_sel(String bg_sel) {
		this.bg_sel = bg_sel;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public void setSeparator_txt(String separator_txt) {
		this.separator_txt = separator_txt;
	}

	public void setTitle_sel(String title_sel) {
		this.title_sel = title_sel;
	}

	public void setTitle_text(String title_text) {
		this.title_text = title_text;
	}
	
	

}
