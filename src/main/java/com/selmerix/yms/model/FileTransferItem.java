/*
 * Holds a chat message that carries a file. It adds to BaseMessage a server message id, extra
 * text, a reference to a TransferFile record and a preview flag, and it acts as the
 * TransferListener for that file's transfer. The cursor constructor copies the row's columns,
 * resolves the attachment and registers itself on a RequestThread fetched from YmsClient's group
 * store; startTransfer instead creates a new OriginalImageDownloader. The attachment is looked up
 * lazily and cached, and a failed lookup zeroes fileRefId, so hasFileRef reports false afterwards.
 * Transfer callbacks only broadcast intents, so the item keeps no transfer state beyond its task
 * reference.
 */
package com.selmerix.yms.model;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.selmerix.R;
import com.selmerix.data.BaseMessage;
import com.selmerix.data.ColumnIndex;
import com.selmerix.yms.YmsClient;
import com.selmerix.yms.connection.OriginalImageDownloader;
import com.selmerix.yms.connection.RequestThread;
import com.selmerix.yms.connection.TransferListener;
import com.selmerix.yms.social.LoginHelper;

/**
 * 带附件的消息
 * 
 */
public abstract class FileTransferItem extends BaseMessage implements
		TransferListener {

	/**
	 * Server-side id of the message; queryRowId matches rows on it to find the local row id.
	 */
	protected int serverMsgId = 0;

	protected String extraText = "";

	/**
	 * Id of the TransferFile record; 0 or below means no attachment, and loadAttachment resets it
	 * to 0 when the record cannot be found.
	 */
	protected int fileRefId = 0;

	/**
	 * Only the value 1 lets getPreview decode a thumbnail.
	 */
	protected int previewFlag = 0;

	private TransferFile attachment = null;

	/**
	 * Filled on first successful decode; while it stays null, every getPreview call tries again.
	 */
	private Bitmap preview = null;

	/**
	 * Transfer for this item, or null; getProgress reports 100 while it is null.
	 */
	private RequestThread transferTask = null;

	public FileTransferItem(Context context, int boxType) {
		super(context, boxType);
	}

	/**
	 * 从数据库中读取数据时
	 * 
	 */
	public FileTransferItem(Context context, int boxType, Cursor cursor,
			ColumnIndex columnIndex) {
		super(context, boxType, cursor, columnIndex);

		address = cursor.getString(columnIndex.code3);
		date = cursor.getLong(columnIndex.code5);
		read = cursor.getInt(columnIndex.code6);
		this.boxType = cursor.getInt(columnIndex.code7);
		body = cursor.getString(columnIndex.code4);
		locked = cursor.getInt(columnIndex.code10);
		serverMsgId = cursor.getInt(columnIndex.code8);
		extraText = cursor.getString(columnIndex.code9);

		fileRefId = cursor.getInt(columnIndex.code11);
		previewFlag = cursor.getInt(columnIndex.code12);
		// Loading before fileRefId is tested below means a missing record has already zeroed
		// fileRefId, so no task is looked up for it.
		loadAttachment();

		if (fileRefId > 0 && YmsClient.getInstance() != null) {
			transferTask = YmsClient.getInstance().getGroupStore()
					.getMessage(getTotalSize());
			if (transferTask != null) {
				// Routes the task's open, close and failure callbacks to this item.
				transferTask.setListener(this);
			}
		}
	}

	/**
	 * 
	 * abstract方法
	 */
	public abstract void refresh();

	public abstract long getSize();

	public abstract long getTotalSize();

	/**
	 * 设置附件引用
	 * 
	 */
	public final void setFileRefId(int fileRefId) {
		this.fileRefId = fileRefId;
	}

	public final void setRowId(int rowId) {
		messageId = rowId;
	}

	public final void setServerMsgId(int serverMsgId) {
		this.serverMsgId = serverMsgId;
	}

	public final void setExtraText(String text) {
		extraText = text;
	}

	/**
	 * 判断有没有附件
	 */
	public final boolean hasFileRef() {
		return fileRefId > 0;
	}

	/** The file this message carries, or null. */
	public final TransferFile getAttachment() {
		return loadAttachment();
	}

	private TransferFile loadAttachment() {
		// Queries only while nothing is cached; on a miss fileRefId drops to 0, so later calls
		// skip the lookup and hasFileRef turns false.
		if (fileRefId > 0 && attachment == null) {
			attachment = TransferFile.findById(context, fileRefId);
			if (attachment == null) {
				fileRefId = 0;
			}
		}
		return attachment;
	}

	/**
	 * 判断附件是否缺失
	 * 
	 */
	public final boolean isAttachmentMissing() {
		// True when there is no record, or when the record exists but its file is not present.
		return loadAttachment() == null || loadAttachment() != null
				&& !loadAttachment().exists();
	}

	public final void setPreviewFlag(int flag) {
		previewFlag = flag;
	}

	@Override
	public final String getText() {
		return body;
	}

	public final Bitmap getPreview() {
		// Any flag other than 1, such as the initial 0, yields null without touching the disk.
		if (previewFlag != 1) {
			return null;
		}

		if (preview == null && loadAttachment() != null) {
			String imagePath = attachment.getLocalThumbnailPath();
			if (!TextUtils.isEmpty(imagePath)) {
				// decodeFile returns null for an unreadable file, leaving preview null so the next
				// call tries again.
				preview = BitmapFactory.decodeFile(imagePath);
			}
		}
		return preview;
	}

	public final long getProgress() {
		long progress = 100;
		if (transferTask != null) {
			// Divides by the value execute() returns and skips the division when that is 0; for
			// example 250 over 1000 gives 100 * 250 / 1000 = 25.
			long totalSize = transferTask.execute();
			if (totalSize != 0)
				progress = 100 * transferTask.getLastActiveTime() / totalSize;
		}
		return progress;
	}

	/**
	 * 获取显示信息
	 */
	@Override
	public String getDisplayName() {

		// Messages from this fixed address show a resource string instead of the name BaseMessage
		// would resolve.
		if ("9527".equals(address)) {
			return this.context.getString(R.string.selmerix_secretary_num);
		}
		return super.getDisplayName();
	}

	public final int getServerMsgId() {
		return serverMsgId;
	}

	public final void startTransfer() {
		if (fileRefId <= 0) {
			return;
		}
		TransferFile transferFile = loadAttachment();
		if (transferFile != null) {
			// Replaces any earlier task reference; the new downloader receives this item as both
			// arguments after the file.
			transferTask = new OriginalImageDownloader(context, transferFile,
					this, this);
			transferTask.start();
		}
	}

	/**
	 * 要求实现TransferListener的抽象方法
	 * 
	 */
	@Override
	public final void onOpen() {
		// Open and close both send the same state-change action, while onFailure sends a distinct
		// finish action.
		context.sendBroadcast(new Intent(
				"action.file.transfer.state.change"));
	}

	@Override
	public final void onClose() {
		context.sendBroadcast(new Intent(
				"action.file.transfer.state.change"));
	}

	@Override
	public final void onFailure() {
		context.sendBroadcast(new Intent(
				"action.file.transfer.state.finish"));
	}

	protected final boolean queryRowId(Uri uri) {
		// The id is formatted inside quotes and joined with LoginHelper's account clause, so only
		// rows of type 1 for the current account match.
		String condition = String.format(
				"server_msg_id='%d' and type='1' and %s", serverMsgId,
				LoginHelper.getAccountClause());
		String[] selectionArgs = null;
		try {
			Cursor cursor = context.getContentResolver().query(uri,
					new String[] { "_id" },
					condition, selectionArgs, null);
			boolean queryed = false;
			// Only the first matching row is used; messageId is set as a side effect, and with no
			// match it stays unchanged and false is returned.
			if (cursor.moveToFirst()) {
				messageId = cursor.getInt(0);
				queryed = true;
			}
			cursor.close();
			return queryed;
		} catch (Exception e) {
			Log.e("FileTransferItem", "queryRowId failed", e);
		}
		return false;
	}

}
