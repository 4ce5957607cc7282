/*
 * Groups a Colors object, an Images object and a bg flag for the UI.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.Images;

public class MobileAppUI {

	private Colors colors;
	private Images images = new Images();
	/**
	 * No method here changes bg, so isBg reports false unless it is set from outside this class's
	 * methods.
	 */
	private boolean bg = false;

	public Colors getColors() {
		return colors;
	}

	public Images getImages() {
		return images;
	}

	public boolean isBg() {
		return bg;
	}

	public void setColors(Colors colors) {
		this.colors = colors;
	}

	public void setImages(Images images) {
		this.images = images;
	}

}
