/*
 * Tracks one file transfer as a row of the file transfer table for the logged-in account. A local
 * file is inserted as soon as the UriFileInfo constructor wraps it; a remote one is inserted
 * through insert after its URLs are set. Both take their id from the inserted row's URI. findById
 * reloads a row by that id, update rewrites every column with a fresh last_active_time, and
 * makeThumbnail writes a thumbnail named after the id before updating.
 */
package com.selmerix.yms.model;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.selmerix.util.FileUtil;
import com.selmerix.util.AppUtils;
import com.selmerix.yms.provider.FileTransferTable;
import com.selmerix.yms.social.LoginHelper;

import java.io.File;

public final class TransferFile {
	private static final Uri uri;
	private static final String[] projection;
	
	private int id;
	private long insertTime;
	private String name;
	private long size;
	private String md5;
	private int fileType;
	private int state;
	private long offset;
	
	private String localThumbnailPath;
	private String remoteThumbnailUrl;
	private String localPath;
	private String remoteUrl;
	
	static {
		uri = FileTransferTable.CONTENT_URI;
		// findById reads columns by position, so this order must match its reads.
		projection = new String[] { "_id",
				"insert_time",
				"last_active_time",
				"name",
				"size",
				"md5", 
				"file_type",
				"state",
				"offset",
				"local_thumbnail_path",
				"remote_thumbnail_url",
				"local_path",
				"remote_url"
		};
	}
	
	public TransferFile() {
		id = 0;
		insertTime = 0;
		name = "";
		size = 0;
		md5 = "";
		fileType = 0;
		state = 0;
		offset = 0;
		
		localThumbnailPath = "";
		remoteThumbnailUrl = "";
		localPath = "";
		remoteUrl = "";
	}
	
	/**
	 * Inserts at once with the local path and md5; if the insert throws, id keeps its default.
	 */
	public TransferFile(Context context, UriFileInfo file) {
		this();
		insertTime = System.currentTimeMillis();
		name = file.getName();
		size = file.getLength();
		md5 = file.getMd5();
		fileType = file.getType();
		localPath = file.getPath();
		
		try {
			ContentResolver resolver = context.getContentResolver();
			
			ContentValues values = new ContentValues();
			values.put("account", Integer.valueOf(LoginHelper.getAccountId()));
			values.put("insert_time", Long.valueOf(insertTime));
			values.put("name", name);
			values.put("local_path", localPath);
			values.put("md5", md5);
			values.put("file_type", Integer.valueOf(fileType));
			values.put("size", Long.valueOf(size));
			
			Uri inserted = resolver.insert(uri, values);
			id = (int) ContentUris.parseId(inserted);
		} catch (Exception e) {
			e.getMessage();
		}
	}
	
	public int getId() {
		return id;
	}
	
	public void setFileType(int type) {
		fileType = type;
	}
	
	public void setSize(long size) {
		this.size = size;
	}
	
	public void update(Context context) {
		try {
			ContentResolver resolver = context.getContentResolver();
			ContentValues values = new ContentValues();
			
			values.put("account", Integer.valueOf(LoginHelper.getAccountId()));
			values.put("insert_time", Long.valueOf(insertTime));
			// last_active_time is stamped on every update but never kept in the object.
			values.put("last_active_time", Long.valueOf(System.currentTimeMillis()));
			values.put("name", name);
			values.put("size", Long.valueOf(size));
			values.put("md5", md5);
			values.put("file_type", Integer.valueOf(fileType));
			values.put("state", Integer.valueOf(state));
			values.put("offset", Long.valueOf(offset));
			values.put("local_thumbnail_path", localThumbnailPath);
			values.put("remote_thumbnail_url", remoteThumbnailUrl);
			values.put("local_path", localPath);
			values.put("remote_url", remoteUrl);
			
			String selection = "_id='" + id + "' and " + LoginHelper.getAccountClause();			
			resolver.update(uri, values, selection, null);
			
		} catch (Exception e) {
			e.getMessage();
		}
	}
	
	/**
	 * Returns null when no row matches or the query throws; if several rows match, the last one
	 * wins.
	 */
	public static TransferFile findById(Context context, int id) {
		TransferFile instance = null;
		
		try {
			ContentResolver resolver = context.getContentResolver();
			String selection = "_id='" + id + "' and " + LoginHelper.getAccountClause();
			Cursor cursor = resolver.query(uri, projection, selection, null, null);
			
			while (cursor.moveToNext()) {
				int col = 0;
				instance = new TransferFile();
				instance.id = cursor.getInt(col++);
				instance.insertTime = cursor.getLong(col++);
				// Skips last_active_time, which is not kept in memory.
				cursor.getLong(col++);
				instance.name = cursor.getString(col++);
				instance.size = cursor.getLong(col++);
				instance.md5 = cursor.getString(col++);
				instance.fileType = cursor.getInt(col++);
				instance.state = cursor.getInt(col++);
				instance.offset = cursor.getLong(col++);
				instance.localThumbnailPath = cursor.getString(col++);
				instance.remoteThumbnailUrl = cursor.getString(col++);
				instance.localPath = cursor.getString(col++);
				instance.remoteUrl = cursor.getString(col);
			}
			
			cursor.close();
		} catch (Exception e) {
			e.getMessage();
		}
		
		return instance;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public int getFileType() {
		return fileType;
	}
	
	public void setOffset(long offset) {
		this.offset = offset;
	}
	
	/**
	 * Writes only metadata and the remote URLs, so the row has no local path, md5 or thumbnail
	 * path until a later update.
	 */
	public void insert(Context context) {
		insertTime = System.currentTimeMillis();
		
		try {
			ContentResolver resolver = context.getContentResolver();
			ContentValues values = new ContentValues();
			values.put("account", Integer.valueOf(LoginHelper.getAccountId()));
			values.put("insert_time", Long.valueOf(insertTime));
			values.put("name", name);
			values.put("file_type", Integer.valueOf(fileType));
			values.put("size", Long.valueOf(size));
			values.put("remote_thumbnail_url", remoteThumbnailUrl);
			values.put("remote_url", remoteUrl);
			
			Uri inserted = resolver.insert(uri, values);
			id = (int) ContentUris.parseId(inserted);
		} catch (Exception e) {
			e.getMessage();
		}
	}
	
	public void setLocalThumbnailPath(String path) {
		// Null or empty becomes "", as in the other path and URL setters, so these fields never
		// hold null through them.
		localThumbnailPath = TextUtils.isEmpty(path) ? "" : path;
	}
	
	public String getName() {
		return name;
	}
	
	public String getLocalPath() {
		return localPath;
	}
	
	public void setLocalPath(String path) {
		localPath = TextUtils.isEmpty(path) ? "" : path;
	}
	
	public long getSize() {
		return size;
	}
	
	/**
	 * Prefixes the row id so names stay distinct per row: id 42 and "a.jpg" give "42.a.jpg".
	 */
	public String getFileName() {
		return id + "." + name;
	}
	
	public void setRemoteUrl(String url) {
		remoteUrl = TextUtils.isEmpty(url) ? "" : url;
	}
	
	/**
	 * Builds the thumbnail under the app's thumb directory. The path is kept only on success, but
	 * the row is updated either way, which refreshes last_active_time.
	 */
	public void makeThumbnail(Context context) {
		File raw = new File(localPath);
		FileUtil fileUtil = new FileUtil(context, Uri.fromFile(raw));
		String thumbnailPath = AppUtils.getThumbDir(context) + "thumb/" + getFileName();
		if (fileUtil.createThumbnail(200, 200, 102400, thumbnailPath)) {
			localThumbnailPath = thumbnailPath;
		}
		
		update(context);
	}
	
	public void setRemoteThumbnailUrl(String url) {
		remoteThumbnailUrl = TextUtils.isEmpty(url) ? "" : url;
	}
	
	public String getLocalThumbnailPath() {
		return localThumbnailPath;
	}
	
	public String getRemoteThumbnailUrl() {
		return remoteThumbnailUrl;
	}
	
	public String getRemoteUrl() {
		return remoteUrl;
	}
	
	/**
	 * An empty path gives false without touching the file system; otherwise the path must name an
	 * existing regular file.
	 */
	public boolean exists() {
		boolean ok = false;
		
		if (localPath.length() > 0) {
			File file = new File(localPath);
			ok = file.isFile() && file.exists();
		}
		
		return ok;
	}
}
