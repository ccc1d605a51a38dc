package com.teltevex.necon.lockspeech;

/**
 * One headline of the lock screen's news ticker.
 */
public class NewsData {
	private int mIdx;
	private String mTitle, mLink, mPubDate;

	public NewsData(int idx, String title, String link, String pubDate) {
		mIdx = idx;
		mTitle = title;
		mLink = link;
		mPubDate = pubDate;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getLink() {
		return mLink;
	}
}
