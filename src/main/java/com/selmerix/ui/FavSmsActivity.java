/*
 * Lists the locked (favourite) message conversations on the shared expandable-list screen, with a
 * context menu to unstar, forward or delete each one. refreshCount reloads the locked
 * conversations from MessageStore into the adapter and the title count. The handler is registered
 * with MessageStore only between onResume and onPause. onCreateContextMenu records the pressed
 * row's position from its view tag, and onContextItemSelected acts on that row.
 */
package com.selmerix.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import com.selmerix.R;
import com.selmerix.contacts.ContactRepository;
import com.selmerix.contacts.DataEvent;
import com.selmerix.contacts.MessageStore;
import com.selmerix.data.BaseMessage;
import com.selmerix.util.AppUtils;
import com.selmerix.util.CommonUtils;

import java.util.ArrayList;

public class FavSmsActivity extends SmsExpandListActivity
{

	MessageStore manager;

	View.OnClickListener itemClickListener = new FavSmsClickListener(this);

	int selectedPosition = -1;

	Handler handler = new FavSmsHandler(this);

	/********************************* MASKED LAYER ***********************************************/
	
	/**
	 * 消息会话上下文菜单上的操作
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// The position comes from onCreateContextMenu, and item ids 0 to 2 match the entries added
		// there.
		BaseMessage prpt = (BaseMessage) items.get(selectedPosition);

		switch (item.getItemId())
		{
		case 0:
			unstarMessage(prpt);
			break;
		case 1:
			forwardMessage(prpt);
			break;
		case 2:
			// Deletion asks for confirmation first; the callback receives the conversation to act
			// on.
			CommonUtils.showConfirmDialog(this, R.string.cmenu_delete_prpt, new FavSmsCallback(this, prpt));
			break;
		}

		return true;
	}

	/********************************* Activity生命周期 ***********************************************/

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		manager = MessageStore.getInstance(this);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		// Each row view carries its adapter position as an Integer tag.
		selectedPosition = (Integer) v.getTag();
		menu.setHeaderTitle(R.string.cmenu_cvsn_title);
		menu.add(0, 0, 0, R.string.cmenu_sms_unstar);
		menu.add(0, 1, 0, R.string.cmenu_cvsn_forward);
		menu.add(0, 2, 0, R.string.cmenu_cl_del);
	}

	@Override
	protected void onDestroy()
	{
		manager.clearLocked();
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MessageStore.resetHandler();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Store updates reach this screen only while it is visible, and the count is refreshed on
		// every resume.
		MessageStore.setHandler(handler);
		refreshCount();
	}

	/********************************* Activity生命周期 ***********************************************/

	/**
	 * 取消这条消息的收藏
	 * 
	 * @param prpt
	 *            接收到或发送出的消息
	 */
	void unstarMessage(BaseMessage prpt)
	{
		manager.setLocked(handler, 4,
				prpt.getUri(), false);
	}

	/**
	 * 转发这条消息
	 * 
	 * @param prpt
	 *            接收到或发送出的消息
	 */
	void forwardMessage(BaseMessage prpt)
	{
		// Only transport 1 is forwarded, by opening an SMS composer with the message text and an
		// empty recipient; any other transport shows a toast instead.
		if (prpt.getTransport() != 1)
			CommonUtils.showToast(this, R.string.mms_forward_unsupported);
		else
		{
			AppUtils.sendSms(this, prpt.getText(), "");
		}
	}

	/**
	 * A tap on a row shows its control strip, or hides it when that row is already open.
	 */
	final void handleItemClick(int position)
	{
		selectedPosition = selectedPosition == position ? -1 : position;
		expandItem(position);
	}

	/**
	 * 更新标题上显示的计数
	 */
	final void refreshCount()
	{
		// Replaces messages with a fresh list of the locked conversations and puts their count
		// into the formatted title.
		items = manager.getLockedConversations();
		adapter.setItems(items);
		String title = String.format(getString(R.string.fav_message_count),
				items.size());
		titleView.setText(title);
	}

	@Override
	protected final void setItemExpanded(int pos, boolean visible)
	{
		// pos must be a visible row, because getChildAt returns only on-screen children.
		View parent = listView.getChildAt(pos - listView.getFirstVisiblePosition());
		parent = parent.findViewById(R.id.ctrl_area);
		parent.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * 收藏短信没有此监听
	 */
	@Override
	public final void onDataChanged(ContactRepository manager, DataEvent event)
	{
		// 收藏短信没有此监听
	}

	@Override
	protected final int measureItemHeight(int pos)
	{
		View area = listView.getChildAt(pos
				- listView.getFirstVisiblePosition());
		area = area.findViewById(R.id.ctrl_area);
		area.setVisibility(View.VISIBLE);
		// Makes the control area visible and measures it with a width of at most 1000 pixels and
		// an unbounded height, so the caller gets its expanded height.
		area.measure(View.MeasureSpec.makeMeasureSpec(1000,
				View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED));
		return area.getMeasuredHeight();
	}

	@Override
	protected final void initAdapter()
	{
		// Starts empty; refreshCount fills it on every resume.
		items = new ArrayList();
		adapter = new FavSmsAdapter(this, this, R.layout.fav_sms_entry,
				items);
	}
}
