/*
 * Exposes one document as read-only data: title, comment, an optional expiry, its DocTypeSearch
 * type, thumbnail strings and DocFile entries. No field has a setter or initializer, so on a new
 * instance every getter returns null.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.DocFile;
import com.cyrobex.track.model.DocTypeSearch;

import java.util.List;

public class DocGetResponse extends GenericResponse {
	private String title, comment;
	private Long expireDate;
	private DocTypeSearch type;
	private List<String> thumb;
	private List<DocFile> docs;

	public String getComment() {
		return comment;
	}

	public List<DocFile> getDocs() {
		return docs;
	}

	public Long getExpireDate() {
		return expireDate;
	}

	public List<String> getThumb() {
		return thumb;
	}

	public String getTitle() {
		return title;
	}

	public DocTypeSearch getType() {
		return type;
	}

}
