/*
 * Provides a message editor that mixes plain text with inline media markers written as
 * "[image/...]" and "[audio/...]". It keeps its own copy of the text in content, which insertText
 * and key-driven deletion rewrite before calling setText. SmsTextWatcher listens to edits, and
 * applyTagSpans lays icon ImageSpans over every TextFormatUtil tag found in content. getResultUri
 * turns activity results into appended contacts or media markers, and parseSlides splits finished
 * text into SlideItem entries, each holding text plus at most one media URI.
 */
package com.selmerix.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.FileUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.selmerix.R;
import com.selmerix.file.StorageUtils;
import com.selmerix.util.ConversationUtils;
import com.selmerix.util.TextFormatUtil;
import com.selmerix.yms.media.MediaFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class SmsEditText extends EditText {
    /**
     * Both prefixes are 7 characters long, which parseSlides relies on when it strips either one.
     */
    public static String[] mediaPrefixes = { "[image/", "[audio/" };
    /**
     * Static, so each new instance's constructor replaces the shared icon.
     */
    public static Bitmap audioIcon = null;
    String content = "";
    int maxLength = 100;
    ArrayList spans = new ArrayList();
    ArrayList tagList = new ArrayList();
    private BackKeyListener backKeyListener;

    // Puts an image span over every occurrence of each tag in the current content
    static void applyTagSpans(SmsEditText view, Editable editable) {
        for (int i = 0; i < view.tagList.size(); i++) {
            String tag = ((MediaTag) view.tagList.get(i)).text;
            int start = 0;
            int index = 0;
            // Each match moves start past the tag, so occurrences are spanned one after another
            // without overlap. The scan stops when no match remains or the rest of content is
            // shorter than the tag.
            while (index != -1 && tag.length() + start <= view.content.length()) {
                index = view.content.indexOf(tag, start);
                if (index != -1) {
                    // The icon is chosen by the tag's index, so TextFormatUtil.iconIds must line
                    // up with the order initTags gives tagList.
                    ImageSpan span = new ImageSpan(view.mContext, TextFormatUtil.iconIds[i]);
                    String spanInfo = "span: (" + index + ", " + (tag.length() + index) + ")";
                    // Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE, so text typed at either edge of a tag
                    // does not join the span.
                    editable.setSpan(span, index, tag.length() + index, 33);
                    view.spans.add(span);
                    start = tag.length() + index;
                    String startInfo = "start = " + start;
                }
            }
        }
    }

    public SmsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        audioIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.attach_audio);
        addTextChangedListener(textWatcher);
        initTags();
    }

    public final void setBackKeyListener(BackKeyListener l) {
        backKeyListener = l;
    }

    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        if (backKeyListener != null) {
            // The listener hears both the down and up events of the back key, and normal dispatch
            // still continues afterwards.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                backKeyListener.onBackKey();
            }
        }

        return super.dispatchKeyEventPreIme(event);
    }

    private void initTags() {
        tagList = new ArrayList();

        // The loop is bounded by keys but reads texts, so texts must have at least as many entries
        // as keys.
        for (int i = 0; i < TextFormatUtil.keys.length; i++) {
            tagList.add(new MediaTag(TextFormatUtil.texts[i]));
        }
    }

    public final void limitLength() {
        maxLength = 40;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean deleted = false;

        if (keyCode == KeyEvent.KEYCODE_DEL) {
            int selectionStart = getSelectionStart();
            int selectionEnd = getSelectionEnd();
            int startIndex = Math.min(selectionStart, selectionEnd);
            int endIndex = Math.max(selectionStart, selectionEnd);
            // Both substrings index into content by the widget's selection, so content must stay
            // as long as the displayed text or substring throws.
            String text = content.substring(0, startIndex);
            String endText = content.substring(endIndex, content.length());
            if (startIndex == endIndex) {
                if (content.endsWith("]")) {
                    int m = -1;
                    for (int i = 0; i < mediaPrefixes.length; i++) {
                        m = Math.max(text.lastIndexOf(mediaPrefixes[i], m), m);
                    }

                    if (m != -1) {
                        text = text.substring(0, m);
                        deleted = true;
                    }
                } else {
                    // If the text before the cursor ends with a tag, the whole tag is cut, and the
                    // first match in tagList order wins. For example, a 3-character tag ending at
                    // cursor 5 leaves the first 2 characters.
                    int i = 0;
                    do {
                        if (i >= tagList.size())
                            break;

                        String templeText = ((MediaTag) tagList.get(i)).text;
                        if (!text.endsWith(templeText)) {
                            i++;
                        } else {
                            deleted = true;
                            text = text.substring(0, text.length() - templeText.length());
                            break;
                        }
                    } while (true);
                }
            } else if (startIndex != endIndex) {
                // If the selection contains any tag, the selection is removed as a whole: text
                // stops at the selection start and endText resumes after it.
                int i = 0;
                String selectText = content.substring(startIndex, endIndex);
                do {
                    if (i >= tagList.size())
                        break;
                    String templeText = ((MediaTag) tagList.get(i)).text;
                    if (!selectText.contains(templeText)) {
                        i++;
                    } else {
                        deleted = true;
                        break;
                    }
                } while (true);
            }

            if (deleted) {
                // Returning true keeps the default handler from deleting another character after
                // the tag or selection has been removed.
                content = text + endText;
                setText(content);
                setSelection(text.length());
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    public final void insertText(String s) {
        int selectionStart = getSelectionStart();
        int selectionEnd = getSelectionEnd();
        int startIndex = Math.min(selectionStart, selectionEnd);
        int endIndex = Math.max(selectionStart, selectionEnd);
        // Replaces the selection with s, e.g. "hello" with selection 1..3 and s = "XY" becomes
        // "hXYlo" with the cursor at 3.
        content = content.substring(0, startIndex) + s + content.substring(endIndex, content.length());
        setText(content);
        setSelection(startIndex + s.length());
    }

    public final void appendImage(String s) {
        // For example, appendImage("a.jpg") appends "[image/a.jpg]".
        String result = mediaPrefixes[0] + s + "]";
        append(result);
    }

    public final void appendAudio(String s) {
        String result = mediaPrefixes[1] + s + "]";
        append(result);
    }

    public final Uri getResultUri(Context context, int requestType, int resultCode, Intent data) {
        return getResultUri(context, requestType, resultCode, data, 0);
    }

    /**
     * Types 2 and 7 need resultCode -1 (RESULT_OK), and every other type needs non-null data.
     * Types 3 and 8 append formatted contacts. Types 4 and 9 return the data URI, and type 4 also
     * appends an audio marker when a filename extra is present. Other types parse the data string
     * and append an image marker for 0 or an audio marker for 1.
     */
    public final Uri getResultUri(Context context, int requestType, int resultCode, Intent data, long time) {
        Uri result = null;
        if (requestType == 2 || requestType == 7) {
            if (resultCode != -1) {
                return null;
            }
        } else if (data == null) {
            return null;
        }

        if (requestType == 3 || requestType == 8) {
            long[] contactIds = data.getLongArrayExtra("sel");
            if (contactIds != null) {
                append("" + ConversationUtils.formatContacts(context, contactIds));
                requestFocus();
                setSelection(getText().length());
            }
        } else if (requestType != 2 && requestType != 7) {
            if (requestType == 4 || requestType == 9) {
                result = data.getData();
                String l = (String) data.getExtra("filename_extra");
                if (requestType == 4) {
                    if (l != null) {
                        appendAudio(result.toString());
                    }
                }
            } else {
                Uri uri;
                String calendarFileName = data.getDataString();
                uri = Uri.parse(calendarFileName);
                if (requestType == 1 || requestType == 0 || requestType == 4) {
                    if (requestType == 0) {
                        appendImage(calendarFileName);
                    } else {
                        appendAudio(calendarFileName);
                    }
                }

                result = uri;
            }
        } else {
            // For types 2 and 7, a tmp.jpg already on disk is renamed to a timestamped file.
            // Otherwise the picked picture is copied to one, and any exception leaves uri null.
            // Only type 2 appends the image marker.
            File tmpFile = new File(StorageUtils.getFilePath(context, time, "tmp.jpg"));
            Uri uri = null;
            if (tmpFile.exists()) {
                String cameraFileName = StorageUtils.getFilePath(context, time, System.currentTimeMillis() + ".jpg");
                File cameraFile = new File(cameraFileName);
                tmpFile.renameTo(cameraFile);
                uri = Uri.fromFile(cameraFile);
            } else {
                if (data != null && data.getData() != null) {
                    try {
                        MediaFile pic = new MediaFile(context, data.getData());
                        String targetFilePath = StorageUtils.getFilePath(context, time, System.currentTimeMillis() + ".jpg");
                        File targetFile = new File(targetFilePath);
                        boolean success = FileUtils.copyFile(new File(pic.getPath()), targetFile);
                        if (success) {
                            uri = Uri.fromFile(targetFile);
                        }
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }
            }

            if (requestType == 2 && uri != null) {
                appendImage(uri.toString());
            }

            result = uri;
        }

        return result;
    }

    /**
     * Field initialisers run before the constructor body, so this watcher exists when the
     * constructor registers it, even though it is declared lower down.
     */
    private TextWatcher textWatcher = new SmsTextWatcher(this);

    public static ArrayList parseSlides(String value) {
        ArrayList<SlideItem> slides = new ArrayList<SlideItem>();
        ArrayList<Point> info = new ArrayList<Point>();
        int lastIndex;
        for (int i = 0; i < mediaPrefixes.length; i++) {
            int firstIndex = 0;
            lastIndex = 0;
            // For each prefix, finds its start and the next "]" after it, and records the
            // half-open range [start, end + 1). For example, "hi[image/a.jpg]yo" gives (2, 15).
            while (firstIndex < value.length() && firstIndex != -1 && lastIndex != -1) {
                String curMediaPrefixe = mediaPrefixes[i];
                firstIndex = value.indexOf(curMediaPrefixe, (int) firstIndex);
                if (firstIndex != -1) {
                    firstIndex += curMediaPrefixe.length();
                    lastIndex = value.indexOf("]", firstIndex);
                    if (lastIndex != -1) {
                        String range = "first = " + (firstIndex - curMediaPrefixe.length()) + ", last = " + lastIndex;
                        info.add(new Point(firstIndex - curMediaPrefixe.length(), lastIndex + 1));
                        firstIndex = lastIndex + 1;
                    }
                }
            }
        }

        int count = info.size();
        // Text with no markers yields an empty list, even when the text itself is not empty.
        if (count != 0) {
            // The ranges are found prefix by prefix, so sorting puts image and audio markers back
            // into text order.
            Collections.sort(info, new PointComparator());
            int curStartPosition = 0;
            for (Point point : info) {
                Point localPoint = (Point) point;
                int first = localPoint.x;
                int last = localPoint.y;
                String subject = "";
                if (first > curStartPosition + 1) {
                    subject = value.substring(curStartPosition, first);
                }

                String content = value.substring(first, last);
                // Stripping the image prefix length works for audio markers too, because both
                // prefixes are 7 characters. In the example, "[image/a.jpg]" gives the url "a.jpg"
                // and the subject "hi".
                String url = content.substring("[image/".length(), content.length() - 1);
                int playType = 0;
                if (content.startsWith(mediaPrefixes[1])) {
                    playType = 1;
                }

                Uri presentationUri = Uri.parse(url);
                String slideInfo = "----slide text = " + subject + ",uri =" + presentationUri.toString();
                // One trailing newline is trimmed, so the text before a marker does not end with a
                // line break.
                if (subject.endsWith("\n")) {
                    subject = subject.substring(0, subject.length() - 1);
                }

                slides.add(new SlideItem(subject, presentationUri, playType));
                curStartPosition = last;
            }

            // Text after the last marker becomes a final slide with no URI, such as "yo" in the
            // example above.
            if (curStartPosition < value.length()) {
                String subject = value.substring(curStartPosition, value.length());
                slides.add(new SlideItem(subject, null, 0));
            }
        }

        return slides;
    }

    public final boolean containsMediaTag() {
        // This checks the displayed text, whereas hasMediaTag checks the content copy.
        String originalText = getText().toString();
        String[] curMediaPrefixes = mediaPrefixes;
        boolean found = false;
        int prefixCount = curMediaPrefixes.length;
        int i = 0;
        while (i < prefixCount) {
            if (originalText.contains(curMediaPrefixes[i])) {
                found = true;
                break;
            }

            ++i;
        }

        return found;
    }

    public final boolean hasMediaTag() {
        return this.content.contains(mediaPrefixes[0]) || this.content.contains(mediaPrefixes[1]);
    }
}
