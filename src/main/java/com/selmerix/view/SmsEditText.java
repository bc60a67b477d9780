/*
 * Message editor that mirrors its content in the text field, marks emoticon codes with image
 * spans, and stores image and audio attachments inline as "[image/...]" and "[audio/...]" tags.
 * parseSlides splits such a string into text-and-uri slides, handleActivityResult appends tags or
 * contact info from picker results, and backspace removes a whole tag or emoticon code at once.
 * insertText and onKeyDown edit the text field instead of getText(), so they rely on it matching
 * the visible content.
 */
package com.selmerix.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.selmerix.R;
import com.selmerix.util.FileUtil;
import com.selmerix.util.AppUtils;
import com.selmerix.util.Emoticons;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class SmsEditText extends EditText {

    
    /**
     * parseSlides treats index 1 as audio, and both prefixes are 7 characters long, which the
     * substring(7) in parseSlides relies on.
     */
    public static String[] MIME_PREFIXES = {
      "[image/",
      "[audio/",
    };
    /**
     * Static, so all instances share it, and each constructor decodes it again.
     */
    public static Bitmap placeholderBitmap = null;
    private Refreshable listener;
    Context mContext;
    ArrayList attachments;
    String text;
    ArrayList spans;
    int maxLength;
    private TextWatcher watcher;

    public SmsEditText(Context context, AttributeSet attributeset) {
        super(context, attributeset);
        text = "";
        spans = new ArrayList();
        // isOverLimit compares against this; setShortMaxLength lowers it to 40.
        maxLength = 100;
        watcher = new SmsTextWatcher(this);
        mContext = context;
        placeholderBitmap = BitmapFactory.decodeResource(
                context.getResources(), R.drawable.attach_audio);
        addTextChangedListener(watcher);
        initAttachments();
    }

    // Replaces every emoticon code in the text with its image span.
    static void applySpans(SmsEditText editText, Editable editable) {
        // Attachment i uses Emoticons.faceIcons[i], so both arrays must stay in the same order.
        for (int i = 0; i < editText.attachments.size(); i++) {
            // Attachment i uses faceIcons[i], so attachments must be in the order initAttachments
            // builds.
            String prefix = ((MimeTag) editText.attachments.get(i)).prefix;
            int start = 0;
            int found = 0;
            // Non-overlapping scan: for code "xy" in "xyAxy", spans cover 0 to 2 and 3 to 5, then
            // start is 5 and 2 + 5 exceeds 5, which ends the loop.
            while (found != -1 && prefix.length() + start <= editText.text.length()) {
                // Positions come from the text field but are applied to editable, so the two must
                // match.
                found = editText.text.indexOf(prefix, start);
                if (found != -1) {
                    ImageSpan span = new ImageSpan(editText.mContext, Emoticons.faceIcons[i]);
                    String spanInfo = "span: (" + found + ", " + (prefix.length() + found) + ")";
                    // 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text typed at either edge stays
                    // outside the image.
                    editable.setSpan(span, found, prefix.length() + found, 33);
                    editText.spans.add(span);
                    start = prefix.length() + found;
                    String startInfo = "start = " + start;
                }
            }
        }
    }

    public final void init() {
        initAttachments();
    }

    private void initAttachments() {
        attachments = new ArrayList();
        // faceCodes must be at least as long as faceIcons.
        for (int i = 0; i < Emoticons.faceIcons.length; i++)
            attachments.add(new MimeTag(Emoticons.faceCodes[i]));

    }

    public static ArrayList parseSlides(String string) {
        ArrayList slides;
        ArrayList ranges;
        int i;
        int j;
        int k;
        int l;
        slides = new ArrayList();
        ranges = new ArrayList();
        for (k = 0; k < MIME_PREFIXES.length; k++) {
            // First pass: for each prefix, record the range from '[' to just past the next ']',
            // resuming after that ']'; the scan stops at the first prefix without a following ']'.
            for (i = 0, j = 0, l = 0; l < string.length() && j != -1 && i != -1; l = i + 1) {
                String prefix = MIME_PREFIXES[k];
                j = string.indexOf(prefix, l);
                if (j != -1) {
                    l = j + prefix.length();
                    i = string.indexOf("]", l);
                    if (i != -1) {
                        String rangeInfo = (new StringBuilder()).append("first = ")
                        .append(j).append(", last = ").append(i)
                        .toString();
                        ranges.add(new Point(j, i + 1));
                    }
                }
            }

        }

        // Text with no tags gives an empty list, not a single text slide.
        if (ranges.size() == 0)
            return slides;
        // Needed because the prefixes are scanned one after another, so "[audio/a][image/b]" would
        // otherwise list the image range first.
        Collections.sort(ranges, new PointXComparator());
        l = 0;
        // l becomes the end of each tag, so the text between two tags belongs to the later one and
        // adjacent tags get empty text.
        for (Iterator iterator = ranges.iterator(); iterator.hasNext(); l = j) {
            Point point = (Point) iterator.next();
            i = point.x;
            j = point.y;
            String s = "";
            if (i > l)
                s = string.substring(l, i);
            String tag = string.substring(i, j);
            // For "hi\n[image/p]bye" the range is 3 to 12, giving the slide ("hi", "p", 0) and
            // then the remaining ("bye", null, 0).
            String path = tag.substring(7, tag.length() - 1);
            int type = tag.startsWith(MIME_PREFIXES[1]) ? 1 : 0;
            Uri uri = Uri.parse(path);
            String slideInfo = (new StringBuilder()).append("----slide text = ").append(s).append(",uri =").append(uri.toString()).toString();
            // Only one trailing newline is dropped.
            if (s.endsWith("\n"))
                s = s.substring(0, s.length() - 1);
            slides.add(new DialCode(s, uri, type));
        }

        if (l < string.length()) {
            String rest = string.substring(l);
            slides.add(new DialCode(rest, null, 0));
        }
        return slides;
    }

    public final Uri handleActivityResult(Context context, int requestCode, int resultCode,
            Intent intent) {
        // For the camera requests 2 and 6 a non-OK result is rejected (the camera hands back no
        // intent, only the file); for other codes only a null intent is.
        if (requestCode != 2 && requestCode != 6) {
            if (intent == null)
                return null;
        } else if (resultCode != Activity.RESULT_OK) {
            return null;
        }
        Uri uri;
        // Codes 3 and 7 carry selected contacts, 2 and 6 a camera capture, 0 and 1 a picked image
        // or audio that gets appended, and any other code only returns its data uri.
        if (requestCode != 3 && requestCode != 7) {
            if (requestCode != 2 && requestCode != 6) {
                String dataString = intent.getDataString();
                uri = Uri.parse(dataString);
                if (requestCode == 1 || requestCode == 0) {
                    if (requestCode == 1)
                        appendAudio(dataString);
                    else
                        appendImage(dataString);
                }
            } else {
                String tempPath = FileUtil.buildPath(context,
                        "snapshot/",
                        "tmp.jpg");
                File tempFile = new File(tempPath);
                if (tempFile.exists()) {
                    // Each capture is moved to a millisecond-time name, leaving tmp.jpg free for
                    // the next capture.
                    String newPath = FileUtil.buildPath(context,
                            "snapshot/",
                            (new StringBuilder()).append(System.currentTimeMillis())
                                    .append(".jpg").toString());
                    File newFile = new File(newPath);
                    tempFile.renameTo(newFile);
                    uri = Uri.fromFile(newFile);
                } else {
                    uri = null;
                }
                // Code 6 only returns the uri; code 2 also appends it as an image tag.
                if (requestCode == 2 && uri != null) {
                    appendImage(uri.toString());
                }
            }
        } else {
            long along[] = intent.getLongArrayExtra("sel");
            if (along != null) {
                append("" + AppUtils.getContactsInfo(context, along));
                requestFocus();
                // Cursor goes to the end, after the appended contact info.
                setSelection(getText().length());
            }
            uri = null;
        }
        return uri;
    }

    public final void setShortMaxLength() {
        maxLength = 40;
    }

    public final void setListener(Refreshable refreshable) {
        listener = refreshable;
    }

    public final void insertText(String insn) {
        int first, last, seltemp;
        first = getSelectionStart();
        last = getSelectionEnd();
        // A backwards selection is put in order before slicing.
        if (first > last) {
            seltemp = first;
            first = last;
            last = seltemp;
        }
        // Replaces the selection: "abcd" with 1 to 3 selected and "X" gives "aXd" with the cursor
        // at 2.
        text = (new StringBuilder()).append(text.substring(0, first)).append(insn).
                append(text.substring(last, text.length())).
                toString();
        setText(text);
        setSelection(insn.length() + first);
    }

    public final void appendImage(String s) {
        append("[image/" + s + "]");
    }

    /**
     * The slides of a message when at least one of them carries an image or audio uri; an empty
     * list for plain text.
     */
    public static ArrayList extractAttachments(String string) {
        ArrayList slides = parseSlides(string);
        for (int i = 0; i < slides.size(); i++) {
            if (((DialCode) slides.get(i)).uri != null)
                return slides;
        }
        return new ArrayList();
    }

    public static ArrayList parseAttachments(String string) {
        return extractAttachments(string);
    }

    public final boolean hasAttachments() {
        return containsAttachment();
    }

    public final boolean isBlank() {
        return getText().toString().trim().length() == 0;
    }

    public final boolean isOverLimit() {
        // Counts every character of inline tags and codes, so a long attachment path alone can
        // pass the limit.
        return getText().length() > maxLength;
    }

    public final void limitLength() {
        setShortMaxLength();
    }

    public final void setBackKeyListener(Refreshable refreshable) {
        setListener(refreshable);
    }

    public final Uri getResultUri(Context context, int requestCode, int resultCode, Intent intent) {
        return handleActivityResult(context, requestCode, resultCode, intent);
    }

    /**
     * Looks only for the two attachment prefixes, not emoticon codes.
     */
    public final boolean containsAttachment() {
        boolean ret = false;
        String s;
        s = getText().toString();
        String mime_prefixes[] = MIME_PREFIXES;
        for (int i = 0; i < mime_prefixes.length; i++)
            if (s.contains(mime_prefixes[i])) {
                ret = true;
                break;
            }

        return ret;
    }

    public final void appendAudio(String s) {
        append("[audio/" + s + "]");
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent keyevent) {
        // Runs on both the down and up events of the back key, so refresh is called twice per
        // press; the key still goes on to default handling.
        if (listener != null && keyevent.getKeyCode() == KeyEvent.KEYCODE_BACK)
            listener.refresh();
        return super.dispatchKeyEventPreIme(keyevent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyevent) {
        boolean deleteMimeTag = false;
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            String before;
            String after;
            int selstart, selend, seltemp;
            selstart = getSelectionStart();
            selend = getSelectionEnd();
            if (selstart > selend) {
                seltemp = selend;
                selend = selstart;
                selstart = seltemp;
            }
            before = text.substring(0, selstart);
            after = text.substring(selend, text.length());
            // With a bare cursor, emoticon codes are removed whole only while the full text does
            // not end with ']'; otherwise only the tag rule below applies.
            if (selstart == selend) {
                if (!text.endsWith("]")) {
                    for (int j = 0; j < attachments.size(); j++) {
                        String prefix = ((MimeTag) attachments.get(j)).prefix;
                        // For "abxy" with code "xy" and the cursor at 4, before becomes "ab",
                        // leaving "ab" with the cursor at 2.
                        if (before.endsWith(prefix)) {
                            deleteMimeTag = true;
                            before = before.substring(0, before.length() - prefix.length());
                            break;
                        }
                    }

                } else {
                    // If the text ends with ']', backspace right after a tag's ']' removes the
                    // whole tag from its prefix onwards.
                    int lastIndexOfStart = -1;
                    for (int j = 0; j < MIME_PREFIXES.length; j++) {
                        lastIndexOfStart = Math.max(lastIndexOfStart, before.lastIndexOf(MIME_PREFIXES[j]));
                    }
                    // For "hi[image/p]" with the cursor at 11, the last prefix is at 2 and the
                    // first ']' after it is the final character, so before becomes "hi".
                    if (lastIndexOfStart != -1 && before.endsWith("]")
                            && before.indexOf("]", lastIndexOfStart) == before.length() - 1) {
                        deleteMimeTag = true;
                        before = before.substring(0, lastIndexOfStart);
                    }

                }
            } else if (selstart != selend) {
                for (int j = 0; j < attachments.size(); j++) {
                    String prefix = ((MimeTag) attachments.get(j)).prefix;
                    // A selection holding any emoticon code is removed here as before + after
                    // rather than by the default handler.
                    if (text.substring(selstart, selend).contains(prefix)) {
                        deleteMimeTag = true;
                        break;
                    }
                }

            }
            if (deleteMimeTag) {
                text = before + after;
                setText(text);
                setSelection(before.length());
                // Consumed so the default handler does not delete a further character.
                return true;
            }
        }
        return super.onKeyDown(keyCode, keyevent);
    }

    static {
        int attachIcons[] = { R.drawable.attach_image, R.drawable.attach_audio };
        // Stays null until a constructor decodes it.
        placeholderBitmap = null;
    }
}
