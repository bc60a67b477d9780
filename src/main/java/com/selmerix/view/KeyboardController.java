/*
 * Drives a dial pad: key views feed key events into a PhoneEditor with optional vibration and
 * tones, and long presses clear the number, type a plus, or dial a stored quick-dial number. The
 * controller registers itself as the editor's listener, so the editor's watcher can push the
 * current number to the ComposeCallback host through dismiss. One backspace button also opens the
 * keyboard when the soft keyboard is hidden. The SIM state sets the editor background and the
 * switcher image, and a switcher choice is stored as the default slot.
 */
package com.selmerix.view;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;

import com.selmerix.R;
import com.selmerix.data.AccountPrefs;
import com.selmerix.data.PrefKey;
import com.selmerix.skin.SkinFactory;
import com.selmerix.ui.activity.QuickDialActivity;
import com.selmerix.util.AppUtils;
import com.selmerix.util.CommonUtils;
import com.selmerix.util.DualSimOption;

public final class KeyboardController implements View.OnClickListener,
		View.OnLongClickListener, Dismissable {
	/**
	 * Index-aligned with keyTags: the view at index i gets keyTags[i] as its tag. Indices 1
	 * through 8 are keys 2 to 9, and the long-press quick-dial loop relies on this.
	 */
	private static final int[] keyViewIds = new int[] { R.id.keyboard_1,
			R.id.keyboard_2, R.id.keyboard_3, R.id.keyboard_4, R.id.keyboard_5,
			R.id.keyboard_6, R.id.keyboard_7, R.id.keyboard_8, R.id.keyboard_9,
			R.id.keyboard_0, R.id.keyboard_star, R.id.keyboard_hash };
	/**
	 * Each tag is passed to sendKey as a KeyEvent key code, so each entry must match its key in
	 * KeyEvent numbering; the tone check also needs it to be non-zero.
	 */
	private static final int[] keyTags = new int[] { 8, 9, 10, 11, 12, 13, 14,
			15, 16, 7, 17, 18 };
	ComposeCallback host;
	View rootView;
	protected PhoneEditor numberEditor;
	private ImageView hideButton;
	private ImageView backspaceButton;
	private TableLayout softKeyboard;
	private Vibrator vibrator;
	private boolean vibrateEnabled;
	private boolean toneEnabled;
	private ToneGenerator toneGenerator;
	private AudioManager audioManager;
	/**
	 * Bounds the star-cycling window: onClick schedules message 0 on this handler 750 ms after
	 * each star press.
	 */
	private Handler delayHandler = new RefreshHandler(this);
	private SkinFactory contactManager;
	ImageView simSwitcher;
	DualSimOption simState = DualSimOption.DCDS_NULL;
	/**
	 * True while another star press should cycle the last character instead of typing a new star.
	 */
	boolean starPressed = false;

	public KeyboardController(View rootView, ComposeCallback host) {
		this.rootView = rootView;
		this.host = host;
		this.contactManager = SkinFactory.get(this.rootView.getContext());
		this.numberEditor = ((PhoneEditor) rootView
				.findViewById(R.id.db_number));
		this.numberEditor.setListener(this);
		this.numberEditor.setOnClickListener(new SubmitClickListener(this));
		this.softKeyboard = ((TableLayout) rootView
				.findViewById(R.id.softkeyboard));

		this.hideButton = ((ImageView) rootView.findViewById(R.id.keyboard_hide));
		this.hideButton.setOnClickListener(this);
		this.hideButton.setFocusable(false);

		this.backspaceButton = ((ImageView) rootView
				.findViewById(R.id.keyboard_backspace));
		this.backspaceButton.setOnClickListener(this);
		this.backspaceButton.setOnLongClickListener(this);
		// The backspace tag is also a key code; it is sent through sendKey only while the soft
		// keyboard is showing.
		this.backspaceButton.setTag(Integer.valueOf(67));
		this.backspaceButton.setFocusable(false);
		for (int i = 0; i < keyViewIds.length; i++) {
			ImageView v = (ImageView) rootView.findViewById(keyViewIds[i]);
			v.setOnClickListener(this);
			v.setTag(Integer.valueOf(keyTags[i]));
			v.setFocusable(false);

			// The pound key gets no long-press action; every other key is routed to onLongClick.
			if (keyViewIds[i] != R.id.keyboard_hash) {

				v.setOnLongClickListener(this);
			}

		}

		this.vibrator = ((Vibrator) rootView.getContext().getSystemService(
				Context.VIBRATOR_SERVICE));
		this.audioManager = ((AudioManager) rootView.getContext()
				.getSystemService(Context.AUDIO_SERVICE));

		simSwitcher = (ImageView) rootView.findViewById(R.id.dcds_switcher);
		simSwitcher.setOnClickListener(new SimToggleClickListener(this));

	}

	/**
	 * Feeds a down event and then an up event for the key code straight into the editor, then
	 * requests focus for the editor.
	 */
	private void sendKey(int keyCode) {
		this.numberEditor.onKeyDown(keyCode, new KeyEvent(0, keyCode));
		this.numberEditor.onKeyUp(keyCode, new KeyEvent(1, keyCode));
		this.numberEditor.requestFocus();
	}

	// Switches the selected SIM and stores it as the default
	static void selectSim(KeyboardController controller,
			DualSimOption option) {
		controller.simState = option;
		if (option == DualSimOption.DCDS_GSM_SELECTED) {
			controller.simSwitcher
					.setBackgroundResource(R.drawable.dcds_switcher_g);
		} else if (option == DualSimOption.DCDS_CDMA_SELECTED) {
			controller.simSwitcher
					.setBackgroundResource(R.drawable.dcds_switcher_c);
		}
		// Any option other than GSM selected, including CDMA selected, stores slot 2, while the
		// switcher image changes only for the two selected states.
		int slot = option == DualSimOption.DCDS_GSM_SELECTED ? 1 : 2;
		AccountPrefs.putInt(controller.rootView.getContext(),
				PrefKey.DCDS_DEFAULT, slot);
	}

	// Ends the window in which a repeated star press cycles the character
	final void refresh() {
		this.starPressed = false;
	}

	@Override
	public final void dismiss() {
		// Runs when the editor's listener is notified, which PhoneNumberWatcher does on each
		// change in text length.
		host.setText(numberEditor.getNumber());
	}

	public final void setSimState(DualSimOption dcdsSimState) {
		simState = dcdsSimState;
		// Unknown and single-SIM states use a skin drawable and hide the switcher, and the two
		// selected states show the switcher with the matching image. Any other value only updates
		// the field, and unlike selectSim nothing is stored.
		if (simState.equals(DualSimOption.DCDS_NULL)
				|| simState.equals(DualSimOption.DCDS_GSM_ONLY)
				|| simState.equals(DualSimOption.DCDS_CDMA_ONLY)) {
			numberEditor.setBackgroundDrawable(contactManager
					.getSkinResources().getDrawable(100));
			simSwitcher.setVisibility(View.GONE);
		} else if (simState.equals(DualSimOption.DCDS_GSM_SELECTED)) {
			numberEditor.setBackgroundResource((R.drawable.dcds_dial_s));
			simSwitcher.setVisibility(View.VISIBLE);
			simSwitcher.setBackgroundResource((R.drawable.dcds_switcher_g));
		} else if (simState.equals(DualSimOption.DCDS_CDMA_SELECTED)) {
			numberEditor.setBackgroundResource((R.drawable.dcds_dial_s));
			simSwitcher.setVisibility(View.VISIBLE);
			simSwitcher.setBackgroundResource((R.drawable.dcds_switcher_c));
		}
	}

	public final void setNumber(String number) {
		this.numberEditor.setNumber(number);
	}

	public final void setHideButtonVisible(boolean visible) {
		this.hideButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		if (visible)
			this.hideButton.setOnClickListener(this);
	}

	public final void setFeedback(boolean vibrate, boolean tone) {
		this.vibrateEnabled = vibrate;
		this.toneEnabled = tone;
	}

	public final DualSimOption getSimState() {
		return simState;
	}

	public final void setSoftKeyboardVisible(boolean visible) {
		if (visible) {
			this.softKeyboard.setVisibility(View.VISIBLE);
			this.hideButton.setImageDrawable(contactManager.getSkinResources()
					.getDrawable(93));
			this.numberEditor.requestFocus();
		} else {
			this.softKeyboard.setVisibility(View.GONE);
			this.hideButton.setImageDrawable(contactManager.getSkinResources()
					.getDrawable(94));
		}
	}

	public final PhoneEditor getEditor() {
		return this.numberEditor;
	}

	public final String getNumber() {
		return this.numberEditor.getNumber();
	}

	public final boolean isVisible() {
		return this.rootView.getVisibility() == View.VISIBLE;

	}

	@Override
	public final void onClick(View v) {
		// Vibrator patterns alternate off and on durations in milliseconds: here a 1 ms pulse, a
		// 20 ms gap and a 21 ms pulse, played once because of -1. The cancel call stops any pulse
		// still running.
		if (this.vibrateEnabled) {
			this.vibrator.cancel();
			this.vibrator.vibrate(new long[] { 0L, 1L, 20L, 21L }, -1);
		}

		// Tones play only for views with a non-zero tag while the music stream is audible; the
		// hide button has no tag, so it only vibrates.
		if ((this.toneEnabled) && (v != null) && (v.getTag() != null)
				&& (((Integer) v.getTag()).intValue() != 0)
				&& (this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != 0)) {
			// The tone generator is created on first use, at volume 80 on the music stream, and
			// reused afterward.
			if (this.toneGenerator == null)
				this.toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
			int toneType = AppUtils.toSlotIndex(((Integer) v.getTag())
					.intValue());
			this.toneGenerator.startTone(toneType, 150);
		}

		// The text is read before any key is sent, so the star case checks the last character as
		// it was before this press.
		String oldText = this.numberEditor.getNumber();
		// Any other key ends star cycling at once, so a star pressed after a digit always types a
		// new star.
		if (v.getId() != R.id.keyboard_star) {
			starPressed = false;
		}
		switch (v.getId()) {
		case R.id.keyboard_hide:
			if (softKeyboard.getVisibility() == View.GONE) {
				host.setHideButtonVisible(true);
			} else {
				host.setHideButtonVisible(false);
			}
			break;
		case R.id.keyboard_backspace:
			// 咱现在只有一个按钮，隐藏和回删.所以这里需要判断，这个按钮代表啥
			if (softKeyboard.getVisibility() == View.GONE) {
				// 点击后，显示键盘
				this.numberEditor.setNumber("");
				setSoftKeyboardVisible(true);
			} else {
				sendKey(((Integer) v.getTag()).intValue());
			}
			break;
		case R.id.keyboard_star:
			// On a repeat press within the window, a trailing * sends P and a trailing p sends W.
			// For example, two quick presses on empty text send the star key and then P; a third
			// press with the text ending in p sends W. A trailing w sends nothing but renews the
			// window.
			if (starPressed) {
				if (oldText.endsWith("*")) {
					sendKey(KeyEvent.KEYCODE_P);
				} else if (oldText.endsWith("p")) {
					sendKey(KeyEvent.KEYCODE_W);
				}
			} else {
				sendKey(KeyEvent.KEYCODE_STAR);
			}
			starPressed = true;
			// Dropping the pending message and rescheduling restarts the 750 ms window on each
			// press, so quick presses keep cycling.
			delayHandler.removeMessages(0);
			delayHandler.sendEmptyMessageDelayed(0, 750);
			break;
		case R.id.keyboard_hash:
			sendKey(KeyEvent.KEYCODE_POUND);
			break;
		default:
			sendKey(((Integer) v.getTag()).intValue());
		}
	}

	@Override
	public final boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.keyboard_backspace:
			// A long press on backspace clears the whole number.
			this.numberEditor.setNumber("");
			break;
		case R.id.keyboard_0:
			// A long press on 0 types a plus.
			sendKey(KeyEvent.KEYCODE_PLUS);
			break;
		case R.id.keyboard_1:
			CommonUtils.showMessageDialog(rootView.getContext(),
					R.string.dialog_title, R.string.one_not_support_quick_dial);
			break;
		default: {
			int id = v.getId();
			// Only indices 1 through 8 are checked, so the number for key i+1 is read from
			// quickDialKeys[i]; for example, key 5 uses i = 4. A long press on star finds no match
			// and does nothing.
			for (int i = 1; i < 9; i++) {
				if (keyViewIds[i] == id) {
					// 看看设置过了没有。设置了吧，就拨打设置的号码。没设置吧。就提示去设置。
					Context context = rootView.getContext();
					String number = AccountPrefs.getString(context,
							QuickDialActivity.quickDialKeys[i], "");
					// With no stored number, the user is asked to open quick-dial settings, with
					// the key digit filled into the message. Otherwise the number and the current
					// SIM state go to the host.
					if (TextUtils.isEmpty(number)) {
						CommonUtils.showConfirmDialog(
								context,
								String.format(
										context.getString(R.string.goto_quick_dial),
										i + 1), new QuickDialListener(context));
					} else {
						this.host.setTextWithSim(number, simState);
					}
					break;
				}
			}
		}
		}

		// Returning true in every case consumes the long press, so no click follows it.
		return true;
	}

}
