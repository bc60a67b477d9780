/*
 * Downloads an item's full image after its thumbnail: run first runs the superclass thumbnail
 * download, then fetches the item's remote URL into cacheDir and records the local path and a full
 * offset on the item. Progress codes 10, then 1 or 11, are pushed to the transfer item, and the
 * task is removed from the group store when done.
 */
package com.selmerix.yms.connection;

import android.content.Context;

import com.selmerix.yms.model.FileTransferItem;
import com.selmerix.yms.model.TransferFile;

import java.io.File;
import java.io.IOException;

/**
 * 下载原始图像
 */

public final class OriginalImageDownloader extends ThumbnailDownloader {
	private String remoteUrl = null;
	
	public OriginalImageDownloader(Context context, TransferFile item,
			FileTransferItem t, TransferListener client) {
		super(context, item, t, client);
		String remoteUrl = item.getRemoteUrl();
		if (remoteUrl.length() > 0) {
			this.remoteUrl = remoteUrl;
		}
	}

	/**
	 * Canonical paths resolve ".." and links before the prefix check, so a file name like "../x"
	 * is rejected.
	 */
	private static boolean isWithinDir(String dir, String path) {
		try {
			String base = new File(dir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base
					: base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	protected final void finish(boolean success) {
		if (success) {
			super.finish(success);
		}
		else {
			heartbeatCount = 0;
			retryCount = 7;
			client.getGroupStore().removeMessage(this);
			if (listener != null) {
				listener.onFailure();
			}
		}
	}

	@Override
	public final void run() {
		if (connection != null) {
			if (!client.getGroupStore().addMessage(this)) {
				// super.run calls the overridden finish(true), which reports onClose before the
				// original download begins.
				super.run();
				if (cacheDir == null) {
					heartbeatCount = 12;
					retryCount = 7;
					if (listener != null) {
						listener.onFailure();
					}
				}
				else {
					if (remoteUrl != null) {
						reportProgress(10);
						String cachefile = cacheDir + item.getFileName();
						if (isWithinDir(cacheDir, cachefile)
								&& downloadFile(remoteUrl, cachefile)) {
							reportProgress(1);
							item.setOffset(item.getSize());
							item.setLocalPath(cachefile);
							item.update(context);
						}
						else {
							reportProgress(11);
						}
					}
					// Always finishes with false, which removes this task from the group store and
					// reports failure to the listener.
					finish(false);
				}
			}
		}
	}
}
