/*
 * Binds conversation messages into list rows. Views with left-side ids serve outgoing messages and
 * right-side ids serve incoming ones. createViewHolder finds the ten views of a row once. bindView
 * gets the status text and preview, builds a thumbnail from the first MMS part or a file
 * transfer's preview, and sets visibilities. It then fills the visible side with its skin
 * background, text, tags and click listeners, and registers context menus on the owning activity.
 */
package com.selmerix.ui.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmerix.R;
import com.selmerix.data.BaseMessage;
import com.selmerix.data.MmsMessage;
import com.selmerix.mms.model.MmsPackage;
import com.selmerix.mms.model.MmsPart;
import com.selmerix.skin.SkinManager;
import com.selmerix.util.AppUtils;
import com.selmerix.util.BitmapUtils;
import com.selmerix.util.CallHelper;
import com.selmerix.view.ItemAdapter;
import com.selmerix.yms.model.FileTransferItem;

import java.util.List;

/**
 * 会话消息列表适配器
 *
 */
final class MessageListAdapter extends ItemAdapter {
	/*** 成员变量 ***/
	private MessageActivity activity;
	
	/**
	 * Each row shows an outgoing or an incoming bubble; the other side's views are hidden.
	 */
	public MessageListAdapter(MessageActivity activity, Context context, int resource, List data) {
		super(
				context, 
				resource, 
				data);
		
		// Kept as MessageActivity rather than Context because bindView reads its
		// messageClickListener and contactType, and calls bindCheckBox on it.
		this.activity = activity;
	}

	@Override
	public Object createViewHolder(View view) {
		// The fields hold views from both sides of the row, and bindView's visibility rules decide
		// which side a message uses.
		ContactItemHolder holder = new ContactItemHolder();
		holder.rootView = (View) 
				view.findViewById(R.id.body_left);
		holder.callImage = (ImageView) 
				view.findViewById(R.id.mms_thumbnail_left);
		holder.numberText = (TextView) 
				view.findViewById(R.id.sms_time_left);
		holder.nameText = (TextView) 
				view.findViewById(R.id.sms_body_left);
		holder.avatarImage = (ImageView) 
				view.findViewById(R.id.unread_fav_icon_left);
		
		holder.actionArea = (View) 
				view.findViewById(R.id.body_right);
		holder.moreImage = (ImageView) 
				view.findViewById(R.id.mms_thumbnail_right);
		holder.countText = (TextView) 
				view.findViewById(R.id.sms_time_right);
		holder.timeText = (TextView) 
				view.findViewById(R.id.sms_body_right);
		holder.arrowImage = (ImageView) 
				view.findViewById(R.id.unread_fav_icon_right);
		
		// The holder is returned as a plain Object, and bindView casts what getViewHolder gives
		// back to ContactItemHolder.
		return holder;
	}

	@Override
	public void bindView(Object itemData, int position, View convertView) {
		BaseMessage message = (BaseMessage)itemData;
		MessageActivity activity = this.activity;
		
		ContactItemHolder holder = (ContactItemHolder)
				this.getViewHolder(convertView, itemData);
		// The status text is the date line on both sides.
		String dateFmt = AppUtils.getMessageStatusText(
			activity,
			message);
		// The length of this preview decides whether the body TextView shows at all.
		SpannableString searchKeyword = CallHelper
			.getMessagePreview(activity, message);
		// An outbox message uses the left-id views and every other message uses the right-id
		// views.
		boolean fromMe = message.isOutbox();
		// Transport 2 is MMS; transport 3 is a file transfer whose preview fills the thumbnail.
		boolean hasMultimedia = message.getTransport() == 2;
		// This stays null when there is no thumbnail source, which hides both thumbnail views
		// below.
		Bitmap multimedia = null;
		Context context = this.activity;
		if(hasMultimedia){
			// The return value is discarded, so this call changes nothing here.
			BitmapUtils.dipToPixels(context, 100.0F);
	
			if (message.getTransport() == 2) {
				MmsPackage pkg = 
					((MmsMessage)message).getMmsPackage();
				
				// A null package leaves multimedia null, so an MMS with an empty preview falls
				// through to the error text below.
				if(pkg!=null){
					// Only the first part is used for the thumbnail; images show themselves, audio
					// and video show a fixed icon.
					MmsPart part = pkg.get(0);
					if(part.isImage())
					{
						multimedia = part.getImage()
			 				 .getBitmap(BitmapUtils.dipToPixels(context, 100.0F));
						 
					}else if(part.isAudio()){
						multimedia = BitmapFactory.decodeResource
								(context.getResources(), R.drawable.mms_audio);
					}else if(part.isVideo()){
						multimedia = BitmapFactory.decodeResource
								(context.getResources(), R.drawable.mms_video);
					}
				}
			}
		} else if (message.getTransport() == 3){
			// hasMultimedia is false for a file transfer, so a file transfer never gets the MMS
			// error text.
			multimedia = ((FileTransferItem)message).getPreview();
		}
		
		// 彩信内容为空且没有附件时显示错误提示
		if (hasMultimedia && searchKeyword.length() == 0 && multimedia == null) {
			// The error string replaces the empty preview, so the body TextView shows it instead
			// of hiding.
			searchKeyword = new SpannableString(
					this.activity.getString(R.string.mms_error));
		}
		
		// select mode: the check box marks the message
		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.msg_check);
		// The tag tells the shared messageClickListener which message this box belongs to, since
		// rows are reused.
		checkBox.setTag(message);
		checkBox.setOnClickListener(activity.messageClickListener);
		activity.bindCheckBox(checkBox, message);

		// bind view
		holder.numberText.setVisibility(fromMe ? View.VISIBLE : View.GONE);
		holder.nameText.setVisibility(fromMe && searchKeyword.length() > 0 ? View.VISIBLE : View.GONE);
		holder.avatarImage.setVisibility(fromMe ? View.VISIBLE : View.GONE);
		holder.rootView.setVisibility(fromMe ? View.VISIBLE : View.GONE);
		holder.callImage.setVisibility(fromMe && multimedia != null ? View.VISIBLE : View.GONE);
		
		holder.countText.setVisibility(fromMe ? View.GONE : View.VISIBLE);
		holder.timeText.setVisibility(!fromMe && searchKeyword.length() != 0 ? View.VISIBLE : View.GONE);
		holder.arrowImage.setVisibility(fromMe ? View.GONE : View.VISIBLE);
		holder.actionArea.setVisibility(fromMe ? View.GONE : View.VISIBLE);
		holder.moreImage.setVisibility(!fromMe && multimedia != null ? View.VISIBLE : View.GONE);
		
		// content
		if (fromMe) {
			// Skin drawables 117 and 118 are for file transfers, 115 and 116 for other messages,
			// outgoing and incoming.
			int rid = message.getTransport() == 3 ?
					117 : 115;
			// The background changes with the current skin, and the drawable is looked up on every
			// bind.
			holder.rootView.setBackgroundDrawable(SkinManager.getInstance().getDrawable(
					rid));
			// 多媒体
			if (holder.callImage.getVisibility() == View.VISIBLE) {
				// The tag carries the message to the shared item listener and to the activity's
				// context menu.
				holder.callImage.setImageBitmap(multimedia);
				holder.callImage.setTag(message);
				holder.callImage.setOnClickListener(MessageActivity.itemClickListenerOf(this.activity, message));
				this.activity.registerForContextMenu(holder.callImage);
			}
				
			// 发送日期
			holder.numberText.setText(dateFmt);
			
			// The body text is bound only when it is visible, which needs a non-empty preview or
			// the error string.
			if (holder.nameText.getVisibility() == View.VISIBLE) {
				holder.nameText.setText(searchKeyword);
				holder.nameText.setTag(message);
				holder.nameText.setOnClickListener(MessageActivity.itemClickListenerOf(this.activity, message));
				this.activity.registerForContextMenu(holder.nameText);
			}
			
			// 未读和星标图标
			holder.avatarImage.setImageResource(!message.isRead() ? R.drawable.sms_entry_unread
					: R.drawable.sms_entry_fav);
			
			// The icon shows when the message is unread or starred; the unread icon wins when both
			// hold.
			holder.avatarImage.setVisibility(message.isRead() && !message.isLocked() ? View.GONE : View.VISIBLE);
		} else {
			int rid = message.getTransport() == 3 ? 
					118 : 116;
			holder.actionArea.setBackgroundDrawable(SkinManager.getInstance().getDrawable(
					rid));
			// 多媒体
			if (holder.moreImage.getVisibility() == View.VISIBLE) {
				holder.moreImage.setImageBitmap(multimedia);
				holder.moreImage.setTag(message);
				holder.moreImage.setOnClickListener(MessageActivity.itemClickListenerOf(this.activity, message));
				this.activity.registerForContextMenu(holder.moreImage);
			}
				
			// 发送日期
			if (this.activity.contactType == -2L) {
				// When the activity's contactType is -2, the date line is the new_message_send_to
				// string, then the display name, then two spaces, then the status.
				holder.countText.setText(this.activity.getString(R.string.new_message_send_to) 
					+ message.getDisplayName() + "  " + dateFmt);
			} else {
				holder.countText.setText(dateFmt);
			}
			// Incoming body text follows the same rule as outgoing text, and the star icon uses
			// INVISIBLE rather than GONE, so its space is kept either way.
			if (holder.timeText.getVisibility() == View.VISIBLE) {
				holder.timeText.setText(searchKeyword);
				holder.timeText.setTag(message);
				holder.timeText.setOnClickListener(MessageActivity.itemClickListenerOf(this.activity, message));
				this.activity.registerForContextMenu(holder.timeText);
			}
			
			// 星标图标
			holder.arrowImage.setVisibility(message.isLocked() ? View.VISIBLE : View.INVISIBLE);
		}
	}
}
