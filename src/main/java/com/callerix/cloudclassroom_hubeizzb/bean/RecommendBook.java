package com.callerix.cloudclassroom_hubeizzb.bean;

/**
 * A recommended book (books.xml).
 */
public class RecommendBook {
	private String press;
	private String name;
	private String author;
	private String publication_time;
	private String price;
	private String logo;
	private String url;

	/**
	 * Arguments go in the order press, name, author, publication_time, price, logo, url. All seven
	 * are Strings, so two swapped arguments still compile. Price stays text rather than a number,
	 * and the fields cannot be changed after construction because there are no setters.
	 */
	public RecommendBook(String press, String name, String author, String publication_time, String price, String logo,
			String url) {
		this.press = press;
		this.name = name;
		this.author = author;
		this.publication_time = publication_time;
		this.price = price;
		this.logo = logo;
		this.url = url;
	}

	public String getAuthor() {
		return author;
	}

	public String getLogo() {
		return logo;
	}

	public String getName() {
		return name;
	}

	public String getPress() {
		return press;
	}

	public String getPrice() {
		return price;
	}

	public String getPublication_time() {
		return publication_time;
	}

	public String getUrl() {
		return url;
	}

}
