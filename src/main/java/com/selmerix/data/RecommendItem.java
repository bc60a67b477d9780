package com.selmerix.data;

/**
 * 推荐链接: a row of the recommend table, shown by title and opened by url.
 */
public final class RecommendItem {

	private String title;
	private String url;

	RecommendItem(String title, String url) {
		this.title = title;
		this.url = url;
	}

	public final String getTitle() {
		return title;
	}

	public final String getUrl() {
		return url;
	}
}
