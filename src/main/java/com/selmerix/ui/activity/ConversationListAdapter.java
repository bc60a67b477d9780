/*
 * Fills each conversation row from a ContactLoader: recipient summary, message count, unread
 * count, draft or snippet text, contact image, last date, selection checkbox, message type marker,
 * SIM error badge and presence icon. createViewHolder finds each row's views, and bindView gets
 * them back through getViewHolder. Most checks set visibility on both branches, so a row keeps no
 * state from the conversation it showed before.
 */
package com.selmerix.ui.activity;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmerix.R;
import com.selmerix.data.BaseMessage;
import com.selmerix.data.ContactLoader;
import com.selmerix.data.MmsMessage;
import com.selmerix.skin.SkinManager;
import com.selmerix.util.AppUtils;
import com.selmerix.util.CommonUtils;
import com.selmerix.util.SimInfo;
import com.selmerix.util.TimeFormatter;
import com.selmerix.view.ImageListAdapter;

import java.util.Date;
import java.util.List;

/**
 * Adapter for ConversationActivity
 * 
 */
final class ConversationListAdapter extends ImageListAdapter {

	private ConversationActivity activity;

	public ConversationListAdapter(
            final ConversationActivity activity, final Context ctx,
            final int resource, final List objects) {
        super(ctx, resource, objects,R.dimen.image_size_cvsn_list);
        this.activity = activity;
    }

	@Override
	public final Object createViewHolder(final View view) {
	    // Holder names do not match the views bound to them: timeView holds the message count,
	    // deleteButton the unread count, callButton the date, replyButton the thumbnail, ctrlArea
	    // the SIM badge, ctrlImage the marker in the mms view, and unreadIcon the presence state.
	    ConversationViewHolder holder=new ConversationViewHolder();
	    holder.nameView=(TextView)view.findViewById(R.id.cvsn_displayname);
        holder.timeView =(TextView) view.findViewById(R.id.cvsn_count);
        holder.contentView=(TextView)view.findViewById(R.id.cvsn_snippet);
        holder.replyButton=(ImageView)view.findViewById(R.id.cvsn_thumbnail);
        holder.callButton=(TextView)view.findViewById(R.id.cvsn_time);
        holder.deleteButton=(TextView)view.findViewById(R.id.entry_unread_count);
        holder.checkBox=(CheckBox)view.findViewById(R.id.selection);
        holder.ctrlArea=(ImageView)view.findViewById(R.id.cg);
        holder.ctrlImage=(ImageView)view.findViewById(R.id.mms);
        holder.unreadIcon=(ImageView)view.findViewById(R.id.yms_state);
	    return holder;
    }
	
	@Override
	public final void bindView(final Object item, final int position, final View view) {
	    ConversationViewHolder holder;
	    ContactLoader conversation = (ContactLoader) item;
        holder = (ConversationViewHolder)getViewHolder(view, conversation);
        // The summary is fitted to a limit of 140 using the name view's paint, so it is measured
        // in the font it is drawn with.
        String summary=AppUtils.getRecipientsSummary(view.getContext(), conversation,140, holder.nameView.getPaint());
        holder.nameView.setText(summary);
        int count=conversation.getMessageCount();
        // A zero count hides the count text; e.g. 3 shows "(3)".
        if(count>0){
        	holder.timeView.setText("("+count+")");
        	holder.timeView.setVisibility(View.VISIBLE);
        }else{
        	holder.timeView.setVisibility(View.GONE);
        }
        int unread=conversation.getUnreadCount();
        if(unread>0){
        	holder.deleteButton.setVisibility(View.VISIBLE);
        	holder.deleteButton.setText(""+unread);
        }else{
        	holder.deleteButton.setVisibility(View.GONE);
        }
        BaseMessage draft=conversation.getDraft();
        if(draft!=null){
        	// The draft label goes in brackets in front of the draft text.
        	String label="["+activity.getResources().getString(R.string.cvsn_draft)+"]";
        	String body=label;
        	// Transport 2 drafts are cast to MmsMessage and show their subject; other drafts show
        	// their body.
        	if(draft.getTransport()==2){
        		body+=((MmsMessage) draft).getSubject();
        	}else{
        		body+=(draft.getBody());
        	}
        	ForegroundColorSpan draftColor=new ForegroundColorSpan(SkinManager.getInstance().getColor(6));
			SpannableString dshowDraft =new SpannableString(body);
			
			// only the draft label is colored
			dshowDraft.setSpan(draftColor, 0, 
					label.length(),SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        	holder.contentView.setText(dshowDraft);
        }else{
        	String content=conversation.getSnippet();
        	holder.contentView.setText(content);
        }
        
        // The thumbnail is loaded from the contact kind rather than from a photo id.
        loadImage(holder.replyButton, conversation.getContactKind());
        // getLastDate is taken as milliseconds, as the Date constructor expects.
        holder.callButton.setText(TimeFormatter.formatDate(view.getContext(), new Date(conversation.getLastDate())));
        // The checkbox appears only in multi-select mode, where the selection helper ties it to
        // this conversation's id.
        if(activity.listController.isMultiSelect()){
        	holder.checkBox.setVisibility(View.VISIBLE);
        	activity.listController.selectionHelper.bindCheckBox(conversation.getId(), holder.checkBox);
        }else{
        	holder.checkBox.setVisibility(View.GONE);
        }
        
    	// Last message type 2 shows the mms marker; any other type hides it.
    	if(conversation.getLastMessageType()==2){
    		holder.ctrlImage.setVisibility(View.VISIBLE);
    	}else{
    		holder.ctrlImage.setVisibility(View.GONE);
    	}
        // Error type 0 hides the SIM badge, and the GSM and CDMA types show the g or c drawable;
        // any other nonzero type leaves the badge's visibility and image as they were.
        switch(conversation.getErrorType()){
        case 0:
        	holder.ctrlArea.setVisibility(View.GONE);
        	break;
        default:
        	if(conversation.getErrorType()==SimInfo.typeGsm){
            	holder.ctrlArea.setVisibility(View.VISIBLE);
            	holder.ctrlArea.setImageResource(R.drawable.g);
        	}else  if(conversation.getErrorType()==SimInfo.typeCdma){
            	holder.ctrlArea.setVisibility(View.VISIBLE);
            	holder.ctrlArea.setImageResource(R.drawable.c);
        	}
        }
        int state=conversation.getPresenceState();
        // Group conversations never show the presence icon; otherwise a nonzero state gets its
        // drawable from CommonUtils.stateDrawable, and state 0 hides it.
        if(conversation.isGroup()){
        	holder.unreadIcon.setVisibility(View.GONE);
        }else{
        	
        		if(state!=0){
        	        holder.unreadIcon.setVisibility(View.VISIBLE);	
        	        holder.unreadIcon.setImageResource(CommonUtils.stateDrawable(state));
        		}else{
        			holder.unreadIcon.setVisibility(View.GONE);
        		}
        	
        }
    }
}
