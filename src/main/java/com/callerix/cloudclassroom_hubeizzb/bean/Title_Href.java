package com.callerix.cloudclassroom_hubeizzb.bean;

/**
 * A resource of the imsmanifest: its identifier and href.
 */
public class Title_Href {
	private String identifier;
	private String href;

	public String getHref() {
		return href;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

}
