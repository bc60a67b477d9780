/*
 * Shows the starred contacts as a grid that ends in an "add" cell with no contact. Pressing a cell
 * opens a quick-action overlay, and a long press followed by a drag reorders the cells.
 * sortByFavOrder builds the FavItem list from the repository's contacts, ordered by the
 * comma-separated id list that onPause saves under "fav_order". onTouch drives the gestures: a
 * press arms longPressHandler; once dragging is set, moves build and then move a floating copy in
 * the decor view; and release opens the overlay, launches the picker, or calls animateShift. When
 * the drop cell's animation ends, onAnimationEnd moves the item in items and posts a grid update
 * through animHandler.
 */
package com.selmerix.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmerix.R;
import com.selmerix.skin.SkinFactory;
import com.selmerix.util.BitmapUtils;
import com.selmerix.contacts.ContactRepository;
import com.selmerix.contacts.DataEvent;
import com.selmerix.data.Contact;
import com.selmerix.util.AppUtils;
import com.selmerix.util.CallHelper;
import com.selmerix.util.ContactFilter;
import com.selmerix.util.SystemUtils;

import java.util.ArrayList;
import java.util.List;

public class FavActivity extends ContactActivity implements View.OnClickListener, View.OnTouchListener,
		Animation.AnimationListener
{

	/**
	 * The delay after a press before the message on longPressHandler fires; it matches the
	 * platform's long-press timing.
	 */
	private static final int LONG_PRESS_TIMEOUT = ViewConfiguration
			.getLongPressTimeout();

	private LayoutInflater inflater;
	private ViewGroup rootView;
	
	private ImageView callButton;
	private ImageView smsButton;
	private ImageView deleteButton;

	/** 收藏列表的联系人 */
	private List contacts;

	/**
	 * startX/startY keep the raw press point for the 20-pixel movement test in onTouch.
	 * downX/downY hold the last raw point seen, so each drag move can shift the floating copy by a
	 * delta.
	 */
	private int startX;
	private int startY;
	private int downX;
	private int downY;

	/** 保存显示的联系人 */
	ArrayList items;

	FavGridAdapter adapter;
	GridView grid;

	/**
	 * pressedPosition is the grid index under the ACTION_DOWN point and dropPosition the index
	 * under ACTION_UP; each is -1 when no cell was hit.
	 */
	int pressedPosition = -1;
	int dropPosition = -1;
	/**
	 * Cleared once the finger leaves the pressed cell or moves past the slop distance; after that,
	 * ACTION_UP and ACTION_MOVE return false for the rest of the gesture.
	 */
	boolean clickEnabled = true;
	boolean dragging = false;

	private Handler longPressHandler = new FavLongPressHandler(this);

	/**
	 * Set by each contacts load; the message on refreshHandler then re-sorts the grid once, however
	 * many loads came before it.
	 */
	boolean pendingRefresh = false;
	private Handler refreshHandler = new FavRefreshHandler(this);

	/** 当执行拖动时，显示的view */
	private View dragView = null;
	/** 移动动画的时间 */
	private int animDuration = 300;
	/** 这个Handler用来动态更新列表 */
	private Handler animHandler = new FavUpdateHandler(this);

	/**
	 * Added hidden to the decor view in initViews; its visibility alone records whether the
	 * overlay is open.
	 */
	private RelativeLayout maskLayer = null;
	
	/** photo selected */
	private int selectedPosition = 0;
	private ImageView photoView = null;
	private TextView nameView = null;
	
	/**
	 * 联系人数据变化时的回调
	 */
	@Override
	public final void onDataChanged(ContactRepository manager, DataEvent event)
	{

		// A full load re-sorts the contacts and rebuilds the grid items, while a photo load only
		// needs the grid redrawn.
		if (event == DataEvent.LOAD_CONTACTS)
		{
			pendingRefresh = true;
			refreshHandler.sendEmptyMessage(0);
		} else if (event == DataEvent.LOAD_PHOTO)
		{
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 刷新
	 */
	@Override
	public final void onSkinChanged()
	{
		// initViews replaces the layout and the adapter, so onResume is called to re-sort the
		// contacts into the new adapter and resume it.
		this.initViews();
		this.onResume();
	}


	/**
	 * 联系人选择页面返回的结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode != Activity.RESULT_OK)
			return;

		switch (requestCode)
		{
		// Request code 1 is the ContactPickActivity launch from onTouch; the "sel" extra carries
		// the chosen ids, which are all starred.
		case 1:
			long[] values = data.getLongArrayExtra("sel");
			contactManager.setStarred(values, true);
			break;
		}
	}

	@Override
	public void onAnimationEnd(Animation animation)
	{
		// Only the drop cell's animation has this listener, so this runs once per shift. The
		// pressed item is removed and a copy with the same contact and column is inserted at the
		// drop index. For example, pressed 4 and drop 1 turn 0,1,2,3,4 into 0,4,1,2,3.
		FavItem item = (FavItem) items.get(pressedPosition);

		FavItem item2 = new FavItem(item.contact, item.column);
		items.remove(pressedPosition);
		items.add(dropPosition, item2);

		// The grid update is posted 10 ms later through animHandler instead of being done inside
		// the animation callback.
		updateVisibleRange();
		animHandler.sendEmptyMessageDelayed(0, 10);
	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{
	}

	@Override
	public void onAnimationStart(Animation animation)
	{
	}

	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		Window window = getWindow();
		window.setFormat(PixelFormat.RGBA_8888);
	}

	/**
	 * 按下back是，首先隐藏对话框
	 */
	@Override
	public void onBackPressed()
	{
		// Back closes an open overlay first and only leaves the screen when none is shown.
		if (this.isMaskShown())
			this.hideMask();
		else
			super.onBackPressed();
	}
	
	/********************************* MASKED LAYER ***********************************************/

	/**
	 * 联系人快速活动
	 */
	@Override
	public void onClick(View view)
	{
		// Every overlay button acts on selectedPosition, which onTouch sets when it opens the
		// overlay. If that item is the add cell, its contact is null and no button does anything.
		FavItem item = (FavItem) adapter.getItem(selectedPosition);
		Contact c = item.contact;
		
		if (c != null)
			switch (view.getId())
			{
			case R.id.grid_overlay:
				this.hideMask();
				break;
			case R.id.gal_img:
				AppUtils.openContact(this, c);
				break;
			case R.id.gal_call_img:
				CallHelper.callContact(this, c);
				break;
			case R.id.gal_sms_img:
				CallHelper.smsContact(this, c);
				break;
			case R.id.gal_del_img:
				contactManager.setStarred(new long[]
				{ c.getId() }, false);
				contactManager.getContacts(true);
				this.hideMask();
				break;
			}
	}

	/********************************* MASKED LAYER ***********************************************/

	/********************************* Activity生命周期 ***********************************************/

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Starts with empty lists so initViews can build the adapter before any contacts have
		// loaded.
		contacts = new ArrayList();
		items = new ArrayList();
		initViews();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.fav_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case R.id.menu_setting:
			AppUtils.openSettings(this);
			break;
		}
		return true;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Saves the current order as contact ids joined by commas, for example "12,7,30", which
		// sortByFavOrder reads back. The loop stops at contacts.size(), which leaves out the
		// trailing add cell in items.
		SharedPreferences preferences = this
				.getSharedPreferences("fav_order", Activity.MODE_PRIVATE);
		Editor editor = preferences.edit();

		String val = "";
		int listLen = contacts.size();
		
		for (int index = 0; index < listLen; index++)
		{
			FavItem item = (FavItem) items.get(index);
			val += Long.toString(item.contact.getId());

			if (index < listLen - 1)
				val += ",";
		}

		editor.putString("fav_order_key", val);
		editor.commit();

		// Closes the overlay so it is not still showing when the user comes back.
		this.hideMask();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Rebuilds the grid from the repository on every resume, so changes to starred contacts
		// made elsewhere appear.
		sortByFavOrder(contactManager.getFavorites());
		adapter.resume();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		adapter.pause();
	}

	/********************************* Activity生命周期 ***********************************************/

	private AbsListView.OnScrollListener scrollListener = new FavScrollListener(this);

	/**
	 * 根据收藏联系人的排序对所有联系人进行排序
	 * 
	 * @param all
	 *            所有联系人
	 */
	private void sortByFavOrder(List all)
	{
		// contacts becomes the very list the caller passed in, so the moves below reorder that
		// list in place.
		contacts = all;

		boolean userDefinedSort = false;

		SharedPreferences preference = getSharedPreferences("fav_order", Activity.MODE_PRIVATE);
		// "not found" is the default returned when no order has been saved yet; in that case the
		// contacts fall back to ContactFilter.sortContacts.
		String val = preference.getString("fav_order_key", "not found");

		if (val != "not found")
		{
			if (!TextUtils.isEmpty(val))
			{
				// Each saved id in turn moves its matching contact, searched from inserts onward,
				// to position inserts, which then advances. For example, saved "7,3" applied to
				// contacts with ids 3,5,7 gives 7,3,5. Saved ids with no matching contact are
				// skipped, and unsaved contacts keep their relative order after the saved ones.
				String[] favOrder = val.split(",");
				int inserts = 0;

				for (int index = 0; index < favOrder.length; index++)
					for (int k = inserts; k < contacts.size(); k++)
					{
						Contact c3 = (Contact) contacts.get(k);
						// A saved entry that is not a number makes Long.parseLong throw
						// NumberFormatException.
						long cid = Long.parseLong(favOrder[index]);

						if (c3.getId() == cid)
						{
							Contact c = (Contact) contacts.get(k);
							contacts.remove(k);
							contacts.add(inserts++, c);
						}
					}
			}
			// Any saved value, including an empty one, counts as a user-defined order and skips
			// the default sort.
			userDefinedSort = true;
		}

		if (!userDefinedSort)
		{
			ContactFilter.sortContacts(contacts, 1);
		}

		// Builds a fresh list each time, with column equal to the index, and appends the
		// null-contact add cell last.
		items = new ArrayList();
		for (int j = 0; j < contacts.size(); j++)
		{
			items.add(new FavItem((Contact) contacts.get(j), j));
		}
		items.add(new FavItem(null, contacts.size()));
		adapter.setItems(items);
	}
	
	Bitmap defaultPhoto;
	Bitmap newFavPhoto;

	private void initViews() {
		// setContentView replaces the whole layout, so on a reload the grid and adapter are new
		// objects; the adapter receives the current items.
		setContentView(R.layout.favorite);
        // 联系人列表
        adapter = new FavGridAdapter(this, this, items);
		grid = (GridView) this.findViewById(R.id.grid);
		grid.setAdapter(adapter);
		grid.setOnScrollListener(scrollListener);
		grid.setOnTouchListener(this);

		defaultPhoto = BitmapUtils.getBitmap(this, 114);
		newFavPhoto = BitmapUtils.getBitmap(this, 111);

		Bitmap bitFavMask = BitmapFactory.decodeResource(
				this.getResources(),
				R.drawable.cvsn_thumbnail_mask);

		// 用来显示（如拖动）
		inflater = LayoutInflater.from(this);
		// When this activity is embedded in a parent, the parent's decor view is used, so the drag
		// copy and the overlay are placed over the parent's whole window.
		if (getParent() != null)
			rootView = (ViewGroup) getParent().getWindow().getDecorView();
		else
			rootView = (ViewGroup) getWindow().getDecorView();

		ViewGroup bottomView;
		if (getParent() != null)
			bottomView = (ViewGroup) getParent().getWindow().getDecorView();
		else
			bottomView = (ViewGroup) getWindow().getDecorView();

		// 点击联系人或快捷列表中的联系人是的遮罩背景
		if (maskLayer != null)
			bottomView.removeView(maskLayer);
		maskLayer = (RelativeLayout) inflater.inflate(R.layout.favorite_mask, null);
		maskLayer.setOnClickListener(this);
		photoView = (ImageView) maskLayer.findViewById(R.id.gal_img);
		photoView.setOnClickListener(this);
		
		nameView = (TextView) maskLayer.findViewById(R.id.gallery_name);
		
		callButton = (ImageView) maskLayer.findViewById(R.id.gal_call_img);
		callButton.setOnClickListener(this);
		
		smsButton = (ImageView) maskLayer.findViewById(R.id.gal_sms_img);
		smsButton.setOnClickListener(this);
		
		deleteButton = (ImageView) maskLayer.findViewById(R.id.gal_del_img);
		deleteButton.setOnClickListener(this);

		// The overlay is attached and then hidden; onTouch makes it visible when a contact cell is
		// tapped.
		bottomView.addView(maskLayer);
		maskLayer.setVisibility(View.GONE);
	}

	/**
	 * 返回当前评估点的位置
	 * 
	 * @param x
	 * @param y
	 * @return 列表索引(positionIndex)
	 */
	private int positionAt(int x, int y)
	{
		// Only visible children are tested. Raw screen coordinates are compared with the rectangle
		// between each child's corner points from AvatarLoader, and the first hit, or -1, is
		// returned as an adapter position.
		int firstItem = grid.getFirstVisiblePosition();
		int lastItem = grid.getLastVisiblePosition();

		int result = -1;
		for (int index = firstItem; index <= lastItem; index++)
		{
			if (result != -1)
				break;

			// The child index is the adapter position minus the first visible position; every grid
			// lookup in this class uses the same mapping.
			View itemView = grid.getChildAt(index - grid.getFirstVisiblePosition());
			if (itemView == null)
				continue;

			Point a = BitmapUtils.getCornerPoint(itemView, 0);
			Point b = BitmapUtils.getCornerPoint(itemView, 1);
			Rect rect = new Rect(a.x, a.y, b.x, b.y);

			if (rect.contains(x, y))
				result = index;
		}

		return result;
	}

	/**
	 * 显示指定位置的View
	 * 
	 * @param item
	 *            列表中的索引
	 */
	private void showItem(int item)
	{
		// Shows a cell again after it was hidden when its drag copy was created.
		View itemView = grid.getChildAt(item - grid.getFirstVisiblePosition());
		if (itemView != null)
			itemView.setVisibility(View.VISIBLE);
	}

	/**
	 * 处理按下、拖动排序和点击
	 */
	@Override
	public boolean onTouch(View v, MotionEvent ev)
	{
		boolean consumed = false;

		// Every touch is swallowed while the drop animation runs, so a new gesture cannot change
		// items before onAnimationEnd has run.
		if (isAnimating())
			return true;

		// Raw screen coordinates, the same space that positionAt and the drag copy's placement
		// use.
		int relativeX = (int) ev.getRawX();
		int relativeY = (int) ev.getRawY();

		switch (ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			downX = relativeX;
			downY = relativeY;
			startX = relativeX;
			startY = relativeY;
			this.pressedPosition = positionAt(downX, downY);

			dragging = false;
			clickEnabled = true;

			// The long-press timer is armed only for contact cells, never for the add cell or
			// empty space.
			if (pressedPosition != -1 && pressedPosition != items.size() - 1)
			{
				clickEnabled = true;
				longPressHandler.removeMessages(0);
				longPressHandler.sendEmptyMessageDelayed(0, LONG_PRESS_TIMEOUT);
			}
			break;

		case MotionEvent.ACTION_UP:
			longPressHandler.removeMessages(0);

			// A press that moved away is treated neither as a click nor as a drop.
			if (!clickEnabled)
				return false;

			if (!dragging)
			{
				// 不在拖动并且没有显示遮罩时，执行点击事件
				if (!this.isMaskShown() && this.pressedPosition >= 0
						&& this.pressedPosition < this.items.size())
				{

					// A null contact marks the add cell, which opens the contact picker; its
					// result comes back to onActivityResult with code 1.
					Contact contact = ((FavItem) this.adapter.getItem(this.pressedPosition)).contact;
					if (contact == null)
					{
						Intent intent = new Intent(FavActivity.this,
								ContactPickActivity.class);

						intent.putExtra("group_id", -2L);
						intent.setAction(Intent.ACTION_PICK);
						startActivityForResult(intent, 1);
					} else
					{
						int p = this.pressedPosition;
						View v1 = grid.getChildAt(p - grid.getFirstVisiblePosition());

						if (v1 != null)
						{
							this.selectedPosition = p;

							Contact c = ((FavItem) items.get(p)).contact;

							Bitmap photoBit = contactManager.loadPhoto(c.getPhotoId());
							if (photoBit == null)
								this.photoView.setImageResource(R.drawable.gallery_photo);
							else
								this.photoView.setImageBitmap(photoBit);
								
							this.nameView.setText(c.getName());
							this.maskLayer.setVisibility(View.VISIBLE);
						}
					}

				}
				break;
			}

			// A drop is accepted only on a different contact cell. Any other release removes the
			// drag copy and shows the hidden cells again.
			dropPosition = positionAt(relativeX, relativeY);

			if (dropPosition != pressedPosition && dropPosition != -1
					&& this.pressedPosition != -1 && dropPosition != items.size() - 1)
			{
				animateShift();
			} else
			{
				removeDragView();
			}
			break;

		case MotionEvent.ACTION_MOVE:
			if (!clickEnabled)
				return false;

			if (dragging)
			{
				if (pressedPosition == -1)
					return true;

				// The first move after dragging begins builds the floating copy. It is a
				// fav_drag_item view filled with the contact's photo and name, placed over the
				// original cell and given its size, while the original cell is hidden.
				if (dragView == null)
				{
					if (this.pressedPosition >= 0
							|| this.pressedPosition < items.size())
					{
						removeDragView();
						SystemUtils.vibrate(this, 30L);

						View view = grid.getChildAt(this.pressedPosition
								- grid.getFirstVisiblePosition());
						if (view == null)
							return true;

						dragView = inflater.inflate(R.layout.fav_drag_item, null);
						dragView.setBackgroundDrawable(SkinFactory.get(this).getSkinResources().getDrawable(113));

						Contact contact = ((FavItem) this.items.get(this.pressedPosition)).contact;

						ImageView thumnail = (ImageView) dragView
								.findViewById(R.id.fav_thumnail);
						TextView textName = (TextView) dragView
								.findViewById(R.id.fav_name);

						if (contact == null)
						{
							thumnail.setImageBitmap(newFavPhoto);
							textName.setText(R.string.new_fav);

						} else
						{
							if (thumnail.getVisibility() == View.GONE)
							{
								thumnail.setVisibility(View.VISIBLE);
							}
							if (textName.getVisibility() == View.GONE)
							{
								textName.setVisibility(View.VISIBLE);
							}
							adapter.setImage(thumnail, contact.getPhotoId(),
									defaultPhoto);
							textName.setText(contact.getName());
						}

						Point pointItem = BitmapUtils.getCornerPoint(view, 0);
						Point pointRoot = BitmapUtils.getCornerPoint(maskLayer, 0);
						FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.NO_GRAVITY);

						// The margins are the cell's corner offset from the mask layer's corner,
						// so the copy lands over the cell it replaces.
						lp.topMargin = pointItem.y - pointRoot.y;
						lp.leftMargin = pointItem.x - pointRoot.x;
						lp.height = view.getHeight();
						lp.width = view.getWidth();
						rootView.addView(dragView, lp);
						view.setVisibility(View.GONE);
					}

				} else
				{
					FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) dragView
					.getLayoutParams();
					// Each later move shifts the copy by the distance since the previous event,
					// then stores the current point as the new reference.
					lp.topMargin += relativeY - downY;
					lp.leftMargin += relativeX - downX;
					rootView.updateViewLayout(dragView, lp);
					downX = relativeX;
					downY = relativeY;
				}

				return true;
			}

			// Before dragging starts, the press stays a click while the finger is within 20 pixels
			// of the press point on both axes and still over the pressed cell. For example, a
			// press at (100,200) moved to (115,190) on the same cell is still a click. Moving to
			// another cell or past 20 pixels cancels the click.
			if (Math.abs(startX - relativeX) <= 20
					&& Math.abs(startY - relativeY) <= 20)
			{
				int newPositionIndex = positionAt(relativeX, relativeY);
				if (newPositionIndex == pressedPosition || newPositionIndex == -1
						|| pressedPosition == -1)
					break;

				clickEnabled = false;

			} else
			{
				clickEnabled = false;
			}

			break;
		}

		return consumed;
	}

	/**
	 * 判断动画是否正在播放
	 * 
	 * @return
	 */
	private boolean isAnimating()
	{
		// Counts as animating only while a drag copy exists and the cell at dropPosition has an
		// initialized animation.
		if (dragView == null)
			return false;

		boolean animating = false;
		View v = grid.getChildAt(dropPosition - grid.getFirstVisiblePosition());
		if (v != null)
		{
			Animation anim = v.getAnimation();
			if (anim != null)
			{
				if (anim.isInitialized())
					animating = true;
			}
		}

		return animating;
	}

	final void removeDragView()
	{
		rootView.removeView(dragView);
		dragView = null;
		showItem(dropPosition);
		showItem(pressedPosition);
	}

	/**
	 * 重新排序时的动画
	 */
	final private void animateShift()
	{
		if (pressedPosition == dropPosition || pressedPosition == -1
				|| dropPosition == -1)
			return;

		if (isAnimating())
			return;

		// Assumes three columns. Cells between the two positions each slide one slot toward the
		// gap. Moving earlier (forward), cells drop..pressed-1 move one column right, and a
		// last-column cell jumps two widths left and one row down. Otherwise cells pressed+1..drop
		// move one column left, and a first-column cell jumps two widths right and one row up. For
		// example, pressed 4 and drop 1: cell 1 moves right, cell 2 goes to column 0 of the next
		// row, and cell 3 moves right.
		boolean forward = pressedPosition > dropPosition;
		int start = forward ? dropPosition : pressedPosition + 1;
		int end = forward ? pressedPosition - 1 : dropPosition;

		View itemView = grid.getChildAt(dropPosition - grid.getFirstVisiblePosition());
		// The cell size is read from the drop cell, which is visible because positionAt returns
		// only visible cells.
		int height = itemView.getHeight();
		int width = itemView.getWidth();

		for (int index = start; index <= end; index++)
		{
			itemView = grid.getChildAt(index - grid.getFirstVisiblePosition());
			if (itemView != null)
			{
				int update;
				int edge;
				if (forward)
				{
					boolean newColumn = index % 3 == 2;
					update = newColumn ? height : 0;
					edge = newColumn ? width * -2 : width;
				} else
				{
					boolean newColumn = index % 3 == 0;
					update = newColumn ? -height : 0;
					edge = newColumn ? width * 2 : -width;
				}

				TranslateAnimation anim = new TranslateAnimation(0, edge, 0, update);
				anim.setDuration(animDuration);
				anim.setInterpolator(new AccelerateDecelerateInterpolator());

				// Only the drop cell's animation reports back, so the list is reordered once.
				if (index == dropPosition)
					anim.setAnimationListener(this);

				itemView.startAnimation(anim);
			}
		}
	}

	private void hideMask()
	{
		maskLayer.setVisibility(View.GONE);
	}

	/** First and last grid positions on screen, the rows that FavUpdateHandler binds again. */
	int rangeStart;
	int rangeEnd;

	final void updateVisibleRange()
	{
		rangeStart = grid.getFirstVisiblePosition();
		rangeEnd = grid.getLastVisiblePosition();
	}

	static void applyRefresh(FavActivity activity)
	{
		activity.pendingRefresh = false;
		activity.sortByFavOrder(activity.contactManager.getFavorites());
	}

	final boolean isMaskShown()
	{
		return maskLayer.getVisibility() == View.VISIBLE;
	}
}
