/*
 * Holds one request's type, bitwise flags, XML tree, URL, serialised body, response text, retry
 * count and optional download file.
 */
package com.selmerix.request;

import com.selmerix.util.Iks;

import java.io.File;

public final class RequestTask {

	// request flags, combined bitwise
	public static final int FLAG_SHOW_WAITDLG = 1;
	public static final int FLAG_SHOW_SUCCESS = 2;
	public static final int FLAG_NEED_TIC = 4;
	public static final int FLAG_SHOW_ERROR = 8;
	public static final int FLAG_NEED_UID = 16;
	public static final int FLAG_BACKGROUND = 32;
	public static final int FLAG_SYNC = 64;
	public static final int FLAG_SILENCE = 128;
	
	private RequestType type;
	private File cacheDir;
	private String response;
	private Iks tree;
	private String url;
	private int flags;
	private int retryCount = 0;
	private String body;
	
	public RequestTask() {}
	
	public RequestTask(Iks xml, RequestType requestType, int flags) {
		this.type = requestType;
		this.tree = xml;
		this.flags = flags;	
	}
	
	/**
	 * Returns true if any bit of the mask is set, so hasFlag(FLAG_SYNC | FLAG_NEED_TIC) holds when
	 * either flag is present.
	 */
	public final boolean hasFlag(int flag) {
		return (flags & flag) > 0;
	}
	public final void setUrl(String url) {
		this.url = url;
	}
	
	public final String getUrl() {
		return url;
	}
	
	/**
	 * Adds i to the count that handleResult() passes to the callback; nothing here bounds it.
	 */
	public final void addRetry(int i) {
		retryCount += i;
	}

	public final Iks getTree() {
		return tree;
	}

	public final File getCacheDir() {
		return cacheDir;
	}

	public final RequestType getType() {
		return type;
	}

	/**
	 * A non-null cache file is what makes handleResult() treat the request as a download instead
	 * of an XML exchange.
	 */
	public final void setCacheDir(String cacheDir) {
		this.cacheDir = new File(cacheDir);
		if (!this.cacheDir.exists())
		{
			Boolean b = this.cacheDir.mkdirs();
		}
	}

	public final void setResponse(String res) {
		this.response = res;
	}

	/**
	 * Returns "" when no response was set, so callers can log and parse it without a null check.
	 */
	public final String getResponse() {		
		if (response == null)
			return "";
		else
			return response;
	}

	public final int getRetryCount() {
		return this.retryCount;
	}

	public final int getFlags() {
		return flags;
	}

	public final void setBody(String body) {
		this.body = body;
	}	

	public final String getBody() {
		return body;
	}
}
