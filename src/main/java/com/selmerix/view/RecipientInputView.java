/*
 * Manages a recipient entry box: a RelativeLayout inside a scroll view shows each chosen recipient
 * as a hand-positioned chip (a DeleteAwareTextView), followed by a single-line input field that
 * stays the last child. Recipients live in the receivers list as StringPair values, with the shown
 * name in first and the number in second. setReceivers merges new pairs, skipping duplicate
 * numbers, then rebuilds every chip and repositions the input field. Most add and remove paths end
 * in it; addReceiverConfirmed alone only updates the list. After a rebuild, child indices below
 * the last one match positions in receivers, which the focus and key-routing methods rely on, and
 * resizeScrollView caps the visible height at three rows.
 */
package com.selmerix.view;

import android.content.Context;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.selmerix.R;
import com.selmerix.data.ContactLookup;
import com.selmerix.data.ContactMatch;
import com.selmerix.data.StringPair;
import com.selmerix.skin.SkinFactory;
import com.selmerix.util.CommonUtils;

import java.util.ArrayList;

public final class RecipientInputView
{
  /**
   * Height of one layout row in pixels, taken from the input field's measured height the first
   * time a row wraps; -1 means not yet known, and resizeScrollView ignores it until it is
   * positive.
   */
  int rowHeight;
  private Context context;
  Handler handler;
  /**
   * When true the input field gets input type 0 (TYPE_NULL) instead of 1 (TYPE_CLASS_TEXT).
   */
  private boolean inputHidden;
  SelectionListener callback;
  /**
   * Recipients in display order as StringPair: first is the shown name, second is the number used
   * for duplicate checks and by getPhoneNumbers.
   */
  private ArrayList receivers;
  private TextWatcher textWatcher;
  ScrollView scrollView;
  /**
   * Holds the chips at indices 0 to count-2 and the input field as the last child.
   */
  RelativeLayout receiverArea;
  InputEditText inputField;

  public RecipientInputView()
  {
  }

  public RecipientInputView(Context paramContext, ScrollView paramScrollView, SelectionListener paramSelectionListener)
  {
    this.inputHidden = false;
    this.rowHeight = -1;
    this.handler = new MainHandler(this);
    this.textWatcher = new SearchTextWatcher(this);
    this.context = paramContext;
    this.scrollView = paramScrollView;
    this.receiverArea = ((RelativeLayout)this.scrollView.findViewById(R.id.receiver_area));
    String str1 = "mScrollView area width = " + this.scrollView.getWidth();
    String str2 = "mScrollView area height = " + this.scrollView.getHeight();
    String str3 = "receiver area width = " + this.receiverArea.getWidth();
    String str4 = "receiver area height = " + this.receiverArea.getHeight();
    this.receivers = new ArrayList();
    this.callback = paramSelectionListener;
    this.inputField = new InputEditText(this, this.context);
    this.inputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    this.inputField.setSingleLine();
    this.inputField.setFocusable(true);
    this.inputField.setBackgroundDrawable(null);
    this.inputField.setFocusableInTouchMode(true);
    this.inputField.addTextChangedListener(this.textWatcher);
    // Replaces the input type set above, using the same hidden/visible choice as setInputHidden.
    this.inputField.setInputType(this.inputHidden ? 0 : 1);
    this.inputField.setText("");
    this.inputField.setTextColor(SkinFactory.get(this.context).getSkinResources().getColor(3));
    this.inputField.setTextSize(16.0F);
    this.inputField.setCompoundDrawables(null, null, null, null);
    this.inputField.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    // Appended as the last child; every later rebuild inserts chips before it, so it stays last.
    this.receiverArea.addView(this.inputField, this.receiverArea.getChildCount(), localLayoutParams);
    localLayoutParams.leftMargin = 0;
    this.inputField.setOnClickListener(new ViewClickListener(this));
    this.inputField.setOnFocusChangeListener(new FocusChangeListener(this));
    String str5 = "mScrollView area width = " + this.scrollView.getWidth();
    String str6 = "mScrollView area height = " + this.scrollView.getHeight();
    String str7 = "receiver area width = " + this.receiverArea.getWidth();
    String str8 = "receiver area height = " + this.receiverArea.getHeight();
  }

  // Splits a distance into 50 cumulative, decelerating steps; the last step is the full distance.
  public static ArrayList buildSmoothedSteps(int paramInt1, int paramInt2)
  {
    ArrayList localArrayList1 = new ArrayList();
    int m = Math.abs(paramInt1);
    if (m == 0)
    {
      int k = 0;
      while (k < 50)
      {
        localArrayList1.add(Integer.valueOf(0));
        k += 1;
      }
    }
    else
    {
      int sign = paramInt1 / m;
      if (m == 0)
      {
        localArrayList1.add(Integer.valueOf(0));
      }
      else
      {
        // Per-unit increment chosen so that the 50 odd multiples 1, 3, ..., 99 of it add up to
        // about the distance, since those odd numbers sum to 2500.
        float f2 = (float)m / 2499;
        ArrayList localArrayList2 = new ArrayList();
        int n = 0;
        while (n < 50)
        {
          // Inserting at the front reverses the order, so index k holds (99 - 2k) units and the
          // biggest increment comes first, which gives the deceleration.
          localArrayList2.add(0, Float.valueOf((2.0F * f2 * n + f2) * sign));
          localArrayList1.add(0, Integer.valueOf(0));
          n += 1;
        }
        n = 48;
        while (n >= 0)
        {
          float f1 = ((Float)localArrayList2.get(n)).floatValue();
          int i1 = n - 1;
          while (i1 >= 0)
          {
            f1 = ((Float)localArrayList2.get(i1)).floatValue() + f1;
            i1 -= 1;
          }
          // Entry n is the running total of increments 0..n; adding 0.6 before the int cast rounds
          // a positive total up when its fraction is 0.4 or more. For a distance of 2499 each unit
          // is 1, so the entries are 99, 196, 291, ... and entry 48 is 2499.
          localArrayList1.set(n, Integer.valueOf((int)(0.6F + f1)));
          n -= 1;
        }
        // Forces the final entry to the exact signed distance so rounding cannot leave the total
        // short or long.
        localArrayList1.set(49, Integer.valueOf(paramInt1));
      }
    }
    return localArrayList1;
  }

  /**
   * Indices outside the children, including -1, fall back to focusing the input field.
   */
  private void focusChildAt(int paramInt)
  {
    if ((paramInt >= 0) && (paramInt < this.receiverArea.getChildCount()))
    {
      this.receiverArea.getChildAt(paramInt).requestFocus();
      return;
    }
    this.inputField.requestFocus();
  }

  /**
   * Index of the input field, which is also the number of chips.
   */
  private int getLastIndex()
  {
    return this.receiverArea.getChildCount() - 1;
  }

  public final ArrayList getPhoneNumbers()
  {
    ArrayList localArrayList = new ArrayList();
    int i = 0;
    while (i < this.receivers.size())
    {
      String str = ((StringPair)this.receivers.get(i)).second;
      // Returns the network portion of the number, dropping formatting characters and any
      // post-dial part.
      localArrayList.add(PhoneNumberUtils.extractNetworkPortion(str));
      i += 1;
    }
    return localArrayList;
  }

  public final void removeReceiver(int paramInt)
  {
    // Only indices of existing chips are accepted, meaning indices below the input field's index;
    // the chips are then rebuilt from the shortened list.
    if ((paramInt >= 0) && (paramInt < getLastIndex()))
    {
      this.receivers.remove(paramInt);
      refreshViews();
    }
  }

  public final void addReceiver(StringPair paramStringPair)
  {
    ArrayList localArrayList = new ArrayList();
    localArrayList.add(paramStringPair);
    // Going through setReceivers applies its duplicate-number check and rebuilds the chips.
    setReceivers(localArrayList);
  }

  public final void addRecipient(String paramString)
  {
    // Typed text serves as both name and number; empty or invalid text is dropped, but the field
    // is still refocused and cleared either way.
    if ((!TextUtils.isEmpty(paramString)) && (!CommonUtils.isInvalidPhoneNumber(paramString)))
      addReceiver(new StringPair(paramString, paramString));
    this.inputField.requestFocus();
    this.inputField.setText("");
  }

  /**
   * Appends without duplicate checks and without touching the views, so callers that need the
   * chips updated use addReceivers. A null or empty list changes nothing.
   */
  public final void addReceiverConfirmed(ArrayList paramArrayList)
  {
    if ((paramArrayList != null) && (paramArrayList.size() > 0))
    {
      ArrayList localArrayList = new ArrayList();
      int i = 0;
      while (i < paramArrayList.size())
      {
        String str = (String)paramArrayList.get(i);
        // A contact match supplies the display name, otherwise the raw number is used; the second
        // loop pairs each name with the number at the same index.
        ContactMatch localContactMatch = ContactLookup.lookup(str);
        if (localContactMatch != null)
          localArrayList.add(localContactMatch.getDisplayName());
        else
          localArrayList.add(str);
        i += 1;
      }
      i = 0;
      while (i < paramArrayList.size())
      {
        StringPair localStringPair = new StringPair((String)localArrayList.get(i), (String)paramArrayList.get(i));
        this.receivers.add(localStringPair);
        i += 1;
      }
    }
  }

  public final void addReceivers(ArrayList paramArrayList)
  {
    addReceiverConfirmed(paramArrayList);
    refreshViews();
  }

  public final ArrayList getReceiverNames()
  {
    return getReceivers();
  }

  public final void setInputHidden(boolean paramBoolean)
  {
    this.inputHidden = paramBoolean;
    this.inputField.setInputType(this.inputHidden ? 0 : 1);
  }

  public final ArrayList getReceivers()
  {
    ArrayList localArrayList = new ArrayList();
    int i = 0;
    while (i < this.receivers.size())
    {
      localArrayList.add(((StringPair)this.receivers.get(i)).first);
      i += 1;
    }
    return localArrayList;
  }

  public final void sendKeyEvent(int paramInt)
  {
    // If the input field has focus, the key goes to it as a down event then an up event. A focused
    // chip gets the same pair, and with nothing focused (-1) the key is dropped.
    int i = getFocusedIndex();
    if (i == this.receiverArea.getChildCount() - 1)
    {
      this.inputField.onKeyDown(paramInt, new KeyEvent(0, paramInt));
      this.inputField.onKeyUp(paramInt, new KeyEvent(1, paramInt));
      return;
    }
    DeleteAwareTextView localDeleteAwareTextView;
    if ((i >= 0) && (i < getLastIndex()))
      localDeleteAwareTextView = (DeleteAwareTextView)this.receiverArea.getChildAt(i);
    else
      localDeleteAwareTextView = null;
    if (localDeleteAwareTextView != null)
    {
      localDeleteAwareTextView.onKeyDown(paramInt, new KeyEvent(0, paramInt));
      localDeleteAwareTextView.onKeyUp(paramInt, new KeyEvent(1, paramInt));
    }
  }

  public final void setReceivers(ArrayList paramArrayList)
  {
    if (paramArrayList.size() > 0)
    {
      paramArrayList.size();
      // Alias of the live list, so incoming pairs are also compared against ones added earlier in
      // this same call; PhoneNumberUtils.compare matches numbers despite formatting differences.
      ArrayList localArrayList = this.receivers;
      int i = 0;
      while (i < paramArrayList.size())
      {
        StringPair localStringPair = (StringPair)paramArrayList.get(i);
        int k = 0;
        int j = 0;
        while (j < localArrayList.size())
        {
          if (PhoneNumberUtils.compare(localStringPair.second, ((StringPair)localArrayList.get(j)).second))
            k = 1;
          j += 1;
        }
        if (k == 0)
          this.receivers.add(localStringPair);
        i += 1;
      }
    }
    // Removes every chip, keeping only the input field at the end.
    while (this.receiverArea.getChildCount() > 1)
      this.receiverArea.removeViewAt(0);
    // m is the current row's top offset and n the x offset within that row, both in pixels.
    int m = 0;
    int n = 0;
    int i1 = 0;
    while (i1 < this.receivers.size())
    {
      DeleteAwareTextView localDeleteAwareTextView = new DeleteAwareTextView(this, this.context);
      localDeleteAwareTextView.setSingleLine();
      localDeleteAwareTextView.setText(((StringPair)this.receivers.get(i1)).first);
      localDeleteAwareTextView.setTextSize(16.0F);
      localDeleteAwareTextView.setBackgroundDrawable(SkinFactory.get(this.context).getSkinResources().getDrawable(192));
      RelativeLayout.LayoutParams localLayoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
      localDeleteAwareTextView.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.UNSPECIFIED));
      String str1 = "area width0 = " + this.receiverArea.getWidth();
      // Names wider than three quarters of the area are cut to two thirds of it
      if (localDeleteAwareTextView.getMeasuredWidth() > this.receiverArea.getWidth() * 3 / 4)
      {
        // breakText counts how many leading characters fit in two thirds of the width. In a 400 px
        // area, a name wider than 300 px is cut to the characters that fit in 266 px plus an
        // ellipsis. A fresh chip is then built and measured with that text.
        int i4 = localDeleteAwareTextView.getPaint().breakText(((StringPair)this.receivers.get(i1)).first, false, 2 * this.receiverArea.getWidth() / 3, null);
        String str = ((StringPair)this.receivers.get(i1)).first.substring(0, i4) + "...";
        localDeleteAwareTextView = new DeleteAwareTextView(this, this.context);
        localDeleteAwareTextView.setSingleLine();
        localDeleteAwareTextView.setText(str);
        localDeleteAwareTextView.setTextSize(16.0F);
        localDeleteAwareTextView.setBackgroundDrawable(SkinFactory.get(this.context).getSkinResources().getDrawable(192));
        localDeleteAwareTextView.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.UNSPECIFIED));
      }
      localDeleteAwareTextView.setTextColor(SkinFactory.get(this.context).getSkinResources().getColor(191));
      localDeleteAwareTextView.setFocusable(true);
      localDeleteAwareTextView.setFocusableInTouchMode(true);
      // Wrap to the next row when the chip does not fit
      if (localDeleteAwareTextView.getMeasuredWidth() + n > this.receiverArea.getWidth())
      {
        // The row height is cached from the input field on the first wrap and reused for every
        // later row.
        if (this.rowHeight == -1)
          this.rowHeight = this.inputField.getMeasuredHeight();
        m += this.rowHeight;
        n = 0;
      }
      localLayoutParams1.leftMargin = n;
      // Centres the chip vertically against the input field's height within the current row.
      localLayoutParams1.topMargin = ((this.inputField.getMeasuredHeight() - localDeleteAwareTextView.getMeasuredHeight()) / 2 + m);
      // Inserting at count-1 keeps the input field last and the chips in receivers order.
      this.receiverArea.addView(localDeleteAwareTextView, this.receiverArea.getChildCount() - 1, localLayoutParams1);
      n += localDeleteAwareTextView.getMeasuredWidth();
      localDeleteAwareTextView.setOnClickListener(new FocusOnClickListener());
      i1 += 1;
    }
    String str2 = "area width1 = " + this.receiverArea.getWidth();
    this.inputField.setText("");
    RelativeLayout.LayoutParams localLayoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    // The input field follows the last chip on the same row unless less than a quarter of the
    // width is left. For example, in a 400 px area with chips ending at 320 px only 80 px remain,
    // so the field moves to a new row at x 0.
    if (this.receiverArea.getWidth() - n < this.receiverArea.getWidth() / 4)
    {
      if (this.rowHeight == -1)
        this.rowHeight = this.inputField.getMeasuredHeight();
      m = this.rowHeight + m;
      n = 0;
    }
    localLayoutParams2.leftMargin = n;
    localLayoutParams2.topMargin = m;
    this.receiverArea.updateViewLayout(this.inputField, localLayoutParams2);
    String str3 = "area width2 = " + this.receiverArea.getWidth();
    this.handler.sendEmptyMessageDelayed(2, 10L);
  }

  public final void refreshViews()
  {
    // An empty list skips the merge step, so this only rebuilds the chips and repositions the
    // input field from the current receivers.
    setReceivers(new ArrayList());
  }

  public final void resizeScrollView()
  {
    String str = "area width3 = " + this.receiverArea.getWidth();
    int i = this.receiverArea.getMeasuredHeight();
    LinearLayout localLinearLayout = (LinearLayout)this.scrollView.getParent();
    LinearLayout.LayoutParams localLayoutParams = (LinearLayout.LayoutParams)this.scrollView.getLayoutParams();
    localLayoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
    // Once the content reaches three rows and rowHeight is known, the height is fixed at three
    // rows; for example, rowHeight 60 with 200 px of content gives 180 px. Below that the scroll
    // view wraps its content, and its parent must be a LinearLayout.
    if ((this.rowHeight > 0) && (i >= this.rowHeight * 3))
      localLayoutParams.height = (this.rowHeight * 3);
    else
      localLayoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
    localLinearLayout.updateViewLayout(this.scrollView, localLayoutParams);
    this.receiverArea = ((RelativeLayout)this.scrollView.findViewById(R.id.receiver_area));
  }

  public final String getInputText()
  {
    return this.inputField.getText().toString();
  }

  /**
   * Returns the first focused child's index: a value equal to getLastIndex means the input field
   * has focus, and -1 means no child has.
   */
  public final int getFocusedIndex()
  {
    int i = 0;
    while (i < this.receiverArea.getChildCount())
    {
      if (this.receiverArea.getChildAt(i).isFocused())
        return i;
      i += 1;
    }
    return -1;
  }

  public final EditText getInputField()
  {
    return this.inputField;
  }

  public final void focusLastReceiver()
  {
    // With at least one chip, the last chip, just before the input field, gets focus; otherwise
    // the input field does.
    if (this.receiverArea.getChildCount() >= 2)
    {
      focusChildAt(this.receiverArea.getChildCount() - 2);
      return;
    }
    focusChildAt(this.receiverArea.getChildCount() - 1);
  }
}
