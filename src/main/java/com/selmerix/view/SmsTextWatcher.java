/*
 * After each edit of an SmsEditText, rebuilds the image spans. Old spans are removed, and the text
 * is scanned for bracketed references that start with a known prefix. Each reference gets an
 * ImageSpan over its bracket range, and then the editor applies its own spans. The editor's spans
 * list records what was added, so the next edit can remove it.
 */
package com.selmerix.view;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.ImageSpan;

import com.selmerix.util.SystemUtils;

final class SmsTextWatcher implements TextWatcher {
	private SmsEditText editText;

	SmsTextWatcher(SmsEditText editText) {
		this.editText = editText;
	}

	private void refreshText(Editable s) {
		editText.text = s.toString();
		// Removing and forgetting the previous pass's spans keeps them from piling up across
		// edits.
		for (Object span : editText.spans) {
			s.removeSpan(span);
		}
		editText.spans.clear();
		String message = "text = " + editText.text;
	}

	private void insertImageSpans(Editable s) {
		int start = -1, end = -1, prefixPos = -1;
		while ((start = editText.text.indexOf('[', start + 1)) >= 0) {
			end = editText.text.indexOf(']', start + 1);
			if (end < 0)
				break;
			int tmpPos;
			// Moves start to the last '[' before the ']'. For example, in ab[c[x] the outer search
			// finds index 2, this loop moves start to 4, and only [x] is examined.
			while ((tmpPos = editText.text.indexOf('[', start + 1)) > 0
					&& tmpPos < end) {
				start = tmpPos;
			}

			prefixPos = -1;
			// A prefix must begin exactly at the bracket, and the first matching index decides
			// which kind of image is used.
			for (int i = 0; i < editText.MIME_PREFIXES.length; i++) {
				if (editText.text.startsWith(editText.MIME_PREFIXES[i], start)) {
					prefixPos = i;
					break;
				}
			}
			if (prefixPos > -1) {
				String imgSrc = editText.text.substring(start
						+ editText.MIME_PREFIXES[prefixPos].length(), end);
				Uri uri = Uri.parse(imgSrc);
				String imgPath = null;
				// With no scheme or the file scheme, the path is read from the URI; any other
				// scheme is resolved through SystemUtils.
				if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
					// Takes the path part of the URI.
					imgPath = uri.getPath();
				} else {
					imgPath = SystemUtils.getPathFromUri(editText.mContext, uri);
				}
				Bitmap bmpSrc = null;
				ImageSpan spanImage = null;
				switch (prefixPos) {
				case -1:
				case 1:
				case 2:
					spanImage = new ImageSpan(editText.mContext,
							editText.placeholderBitmap);
					break;
				// Prefix 0 decodes the real image scaled against maxLength; prefixes 1 and 2 show
				// the shared placeholder bitmap.
				case 0:
					bmpSrc = SystemUtils.decodeSampledBitmap(imgPath,
							editText.maxLength);
					spanImage = new ImageSpan(editText.mContext, bmpSrc);
				}

				editText.spans.add(spanImage);
				// The span covers the '[' through the ']' inclusive, which is why end + 1 is used.
				s.setSpan(spanImage, start, end + 1, 33);
			}
		}
	}

	public final void afterTextChanged(Editable s) {
		String before = "whole text1 = " + s.toString();
		refreshText(s);
		String refreshed = "whole text2 = " + s.toString();
		insertImageSpans(s);
		String spanned = "whole text3 = " + s.toString();
		SmsEditText.applySpans(editText, s);
	}

	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
	}
}
