/*
 * Turns text emoticon codes into inline images. initialize must run first: it stores the context
 * and decodes each face drawable into a bitmap, an ImageSpan and a scaled copy. replaceWithFaces
 * then scans a string for each code in faceCodes and covers every match with an ImageSpan built
 * from the bitmap at the same index. faceIcons, faceCodes and the per-face arrays are parallel, so
 * they must keep the same length and order.
 */
package com.selmerix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.selmerix.R;

public final class Emoticons {
	
    private static Context appContext;
  
	public static final int[] faceIcons = new int[] {
	    R.drawable.face1, R.drawable.face2, R.drawable.face3, R.drawable.face4, R.drawable.face5,
	    R.drawable.face6, R.drawable.face7, R.drawable.face8, R.drawable.face9, R.drawable.face10,
	    R.drawable.face11, R.drawable.face12, R.drawable.face13, R.drawable.face14, R.drawable.face15, 
	    R.drawable.face16, R.drawable.face17, R.drawable.face18 
	};
	
	/**
	 * Entry i pairs with faceIcons[i]; both arrays hold 18 entries.
	 */
	public static final String[] faceCodes = new String[] {
        ":)", "*_*", "@_@", ":(", "> <", ":X", ":P", ")_(", "XoX",
        "8o", ":D", "T_T", "&_&", "'-_-", ":-*", "T_o", ">b<", "$_$"
    };
    
    /**
     * Sized from faceIcons, so adding a face to one list without the other breaks the index
     * pairing.
     */
    private static ImageSpan[] faceSpans = new ImageSpan[faceIcons.length];
    
    public static final Bitmap[] faceBitmaps = new Bitmap[faceIcons.length];
    private static Bitmap[] scaledFaceBitmaps = new Bitmap[faceIcons.length];
	
    public static final SpannableString replaceWithFaces(String s)
    {
        Bitmap[] bitmaps = faceBitmaps;
        SpannableString text = new SpannableString(s);
        
        // Each code is searched independently across the whole string, so spans from different
        // codes may overlap the same characters.
        for (int faceIndex = 0; faceIndex < faceCodes.length; faceIndex++) {
            String code = faceCodes[faceIndex];
            int next = 0;
            int index = 0;
            // The scan stops when there are no more matches or when the remaining tail is shorter
            // than the code; for ":):)" and ":)", matches are found at 0 and 2, then next is 4 and
            // 2 + 4 > 4 ends the scan.
            while (index != -1 && (code.length() + next) <= s.length())
            {
                index = s.indexOf(code, next);
                if (index != -1) {
                    // This relies on initialize having already filled faceBitmaps and appContext.
                    text.setSpan(new ImageSpan(appContext, bitmaps[faceIndex]), 
                            index, index + code.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Resuming after the end of the match keeps the occurrences of one code from
                    // overlapping.
                    next = index + code.length();
                }
            }
        }
        return text;
    }
    
    public static void initialize(Context context) {
        
        appContext = context;
        for (int i = 0; i < faceIcons.length; i++) {
            faceSpans[i] = new ImageSpan(appContext, faceIcons[i]);
            faceBitmaps[i] = BitmapFactory.decodeResource(context.getResources(), faceIcons[i]);
            // Each dimension is scaled to two thirds with integer division, so a 30x30 bitmap
            // becomes 20x20, and filtering is off.
            scaledFaceBitmaps[i] = Bitmap.createScaledBitmap(faceBitmaps[i], 
                    faceBitmaps[i].getWidth() * 2 / 3, 
                    faceBitmaps[i].getHeight() * 2 / 3, 
                    false);
        }
    }
    
}
