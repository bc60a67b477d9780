/*
 * Downloads an item's thumbnail over HTTP into the thumb subdirectory of the thumbnail cache and
 * records the local path on the item. downloadFile is shared with subclasses: it streams into a
 * ".tmp" file and renames it into place, sleeping 50 ms per read while a listener is attached.
 * finish reports onClose, and run always ends through finish(true) unless no cache directory is
 * available.
 */
package com.selmerix.yms.connection;

import android.content.Context;

import com.selmerix.util.AppUtils;
import com.selmerix.yms.YmsClient;
import com.selmerix.yms.model.FileTransferItem;
import com.selmerix.yms.model.TransferFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 下载缩略图
 */

public class ThumbnailDownloader extends RequestThread {

	protected Context context;
	protected TransferFile item = null;
	private String remoteUrl = null;
	protected String cacheDir = "";
	private long size = 0;
	
	public ThumbnailDownloader(Context context, TransferFile item,
			FileTransferItem t, TransferListener client) {
		super(YmsClient.getInstance(), client, "Download Thumbnail Thread");
		this.context = context;
		this.item = item;
		this.connection = t;
		size = item.getSize();
		String remoteUrl = item.getRemoteThumbnailUrl();
		// An empty thumbnail URL leaves remoteUrl null, which makes run skip the download.
		if (remoteUrl.length() > 0) {
			this.remoteUrl = remoteUrl;
		}
		cacheDir = AppUtils.getThumbDir(context);
	}

	protected final void reportProgress(int p) {
		if (connection != null) {
			connection.setBoxType(p);
			connection.refresh();
		}
	}
	
	protected void finish(boolean success) {
		if (success) {
			heartbeatCount = 0;
			retryCount = 7;
		}
		if (listener != null) {
			listener.onClose();
		}
	}
	
	protected final boolean downloadFile(String url, String filepath) {
		boolean ret = false;
		// lastActiveTime serves as a byte counter here, reset to 0 and raised by each read's
		// length.
		lastActiveTime = 0;
		File f = new File(filepath);
		if (f.exists()) {
			f.delete();
		}
		File tmpfile = new File(filepath + ".tmp");
		tmpfile.delete();
		String diag = ("GET " + url + " save to: " + filepath);
		HttpURLConnection con = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			URL src = new URL(url);
			con = (HttpURLConnection) src.openConnection();
			con.setConnectTimeout(30000);
			con.setReadTimeout(30000);
			is = con.getInputStream();
			con.connect();
			int sc = con.getResponseCode();
			if (sc == HttpURLConnection.HTTP_OK) {
				byte [] buff = new byte[32768];
				fos = new FileOutputStream(tmpfile, false);
				int rc = 0;
				// Example: a 1 MiB body read in 32 KiB chunks takes at least 32 reads, adding at
				// least 1.6 s of sleep when a listener exists.
				do {
					rc = is.read(buff);
					if (rc > 0) {
						fos.write(buff, 0, rc);
						lastActiveTime += rc;
						if (listener != null) {
							listener.onOpen();
							try {
								Thread.sleep(50);
							} catch (InterruptedException e) {
							}
						}
					}
				} while(rc > 0);
				fos.flush();
				fos.close();
				// Writing under the .tmp name first means the target path only appears once the
				// whole body has been read.
				tmpfile.renameTo(new File(filepath));
			}
			is.close();
			if (con != null) {
				con.disconnect();
			}
			ret = true;
		}
		catch (MalformedURLException me) {
			me.printStackTrace();
		}
		catch (IOException ie) {
			ie.printStackTrace();
		}
		finally {
			if (fos != null) {
				try { fos.close(); } catch (IOException e) { }
			}
			if (is != null) {
				try { is.close(); } catch (IOException e) { }
			}
			if (con != null) {
				con.disconnect();
			}
		}
		return ret;
	}

	private static boolean isWithinDir(String dir, String path) {
		try {
			String base = new File(dir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// The trailing separator stops a sibling such as ".../thumbx" from matching
			// ".../thumb".
			String prefix = base.endsWith(File.separator) ? base
					: base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public final long execute() {
		return size;
	}

	@Override
	public void run() {
		if (cacheDir == null) {
			heartbeatCount = 12;
			retryCount = 7;
			if (listener != null) {
				listener.onClose();
			}
		}
		else {
			if (remoteUrl != null) {
				String thumbDir = cacheDir + "thumb/";
				String cachefile = thumbDir
						+ item.getFileName();
				if (isWithinDir(thumbDir, cachefile)
						&& downloadFile(remoteUrl, cachefile)) {
					reportProgress(9);
					item.setLocalThumbnailPath(cachefile);
					item.update(context);
				}
			}
			finish(true);
		}
	}
}
