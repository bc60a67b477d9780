/*
 * Collects the size, local path, file name, MD5 and a media type code for a file or content Uri,
 * computing them all once in the constructor. The type code is 1 for image, 2 for video, 3 for
 * audio and 0 otherwise. File Uris get it from the path's extension, and content Uris get it from
 * the MIME type prefix. openStream and closeStream share one lazily opened stream, so a caller
 * opens it, reads it and closes it before opening again.
 */
package com.selmerix.yms.model;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.selmerix.util.CommonUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.TreeMap;

/**
 * 读取Uri类型文件信息
 */

public final class UriFileInfo {

	/**
	 * Order matters: the index plus one is the type code, so the order must stay image, video,
	 * audio to agree with the extension table.
	 */
	private final String[] mediaTypes = new String[] { "image", "video",
			"audio" };

	private Context context;
	private Uri uri;
	private long length = 0;
	private String path = "";
	private String name = "";
	private String md5 = "";
	private int type = 0;

	private InputStream stream = null;

	public UriFileInfo(Context ctx, Uri localUri) throws Exception {

		context = ctx;
		uri = localUri;
		AssetFileDescriptor fd = context.getContentResolver()
				.openAssetFileDescriptor(uri, "r");
		// Length comes from the descriptor, so it is known for both schemes even when no path is
		// found.
		length = fd.getLength();
		try {
			if (fd != null)
				fd.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (uri.getScheme().equals("file")) {
			path = uri.getPath();
			// A dot at index 0 is not taken as an extension; a dot in a directory name, as in
			// /a.b/c, yields .b/c and so type 0.
			int indx = path.lastIndexOf('.');
			if (indx > 0) {
				String ext = path.substring(indx);
				TreeMap<String, Integer> map = new TreeMap<String, Integer>();
				map.put(".gif", 1);
				map.put(".jpeg", 1);
				map.put(".jpg", 1);
				map.put(".bmp", 1);
				map.put(".png", 1);

				map.put(".3gp", 2);
				map.put(".asf", 2);
				map.put(".avi", 2);
				map.put(".m4u", 2);
				map.put(".m4v", 2);
				map.put(".mov", 2);
				map.put(".mp4", 2);
				map.put(".mpe", 2);
				map.put(".mpeg", 2);
				map.put(".mpg", 2);
				map.put(".mpg4", 2);

				map.put(".m3u", 3);
				map.put(".m4a", 3);
				map.put(".m4b", 3);
				map.put(".m4p", 3);
				map.put(".mp2", 3);
				map.put(".mp3", 3);
				map.put(".mpga", 3);
				map.put(".ogg", 3);
				map.put(".rmvb", 2);
				map.put(".wav", 3);
				map.put(".wma", 3);
				map.put(".wmv", 2);

				// Lookup is case-sensitive, so .JPG maps to 0 while .jpg maps to 1.
				Integer t = map.get(ext);
				type = (t == null ? 0 : t.intValue());
			}
		} else if (uri.getScheme().equals("content")) {
			String columns[] = new String[] { MediaStore.MediaColumns.DATA,
					MediaStore.MediaColumns.MIME_TYPE };
			// When the query gives no cursor or no row, path stays empty and type stays 0.
			Cursor cursor = context.getContentResolver().query(uri, columns,
					null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				path = cursor.getString(0);
				String mimeType = cursor.getString(1);
				if (mimeType != null) {
					try {
						// For video/mp4 this keeps video, which matches index 1 and gives type 2;
						// a value without a slash makes substring throw, the empty catch absorbs
						// it, and type stays 0.
						mimeType = mimeType.substring(0, mimeType.indexOf('/'));
						if (mimeType != null) {
							for (int indx = mediaTypes.length - 1; indx >= 0; indx--) {
								if (mediaTypes[indx]
										.equalsIgnoreCase(mimeType)) {
									type = indx + 1;
									break;
								}
							}
						}
					} catch (Exception e) {
					}
				}
			}
			if (cursor != null)
				cursor.close();
		} else {
			// Any other scheme aborts construction.
			throw new Exception("file type not support");
		}

		int indx = 0;
		if (!TextUtils.isEmpty(path)) {
			// For /sdcard/DCIM/a.jpg the name is a.jpg; a path ending in a slash keeps the whole
			// path as its name, and an empty path leaves the name empty.
			indx = path.lastIndexOf('/');
			if (indx >= 0 && path.length() > indx + 1)
				name = path.substring(indx + 1);
			else
				name = path;
		}
		md5 = CommonUtils.fileMd5(path);

		StringBuffer sb = new StringBuffer();
		sb.append("send file:");
		sb.append(" path :");
		sb.append(path);
		sb.append("\n");
		sb.append("name: ");
		sb.append(name);
		sb.append("\n");
		sb.append("length: ");
		sb.append(length);
		sb.append("\n");
		sb.append("type: ");
		sb.append(type);
		sb.append("\n");
		sb.append("MD5: ");
		sb.append(md5);
	}

	public final InputStream openStream() throws FileNotFoundException {
		// Opened once and reused, so later calls return the same stream at whatever position
		// earlier reading left it.
		if (stream == null) {
			stream = context.getContentResolver().openInputStream(uri);
		}
		return stream;
	}

	public final void closeStream() {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Clearing the field lets the next openStream open a fresh stream.
			stream = null;
		}
	}

	public final String getMd5() {
		return md5;
	}

	public final long getLength() {
		return length;
	}

	public final String getPath() {
		return path;
	}

	public final String getName() {
		return name;
	}

	public final int getType() {
		return type;
	}

}
