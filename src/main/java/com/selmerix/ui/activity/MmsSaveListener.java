package com.selmerix.ui.activity;

import android.net.Uri;
import android.view.View;

import com.selmerix.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Long press on a part of the slideshow: saves it under the app's storage folder and shows the
 * result (0 saved, 2 failed, 3 source missing).
 */
class MmsSaveListener implements View.OnLongClickListener {
    private final MessageActivity activity;
    private final Uri uri;

    MmsSaveListener(MessageActivity activity, Uri uri) {
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    public boolean onLongClick(View view) {
        String path = FileUtil.buildPath(activity, "mms", System.currentTimeMillis() + "_" + uri.getLastPathSegment());
        int result;
        InputStream in = null;
        OutputStream out = null;
        try {
            in = activity.getContentResolver().openInputStream(uri);
            if (in == null) {
                result = 3;
            } else {
                out = new FileOutputStream(new File(path));
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                result = 0;
            }
        } catch (java.io.FileNotFoundException e) {
            result = 3;
        } catch (Exception e) {
            result = 2;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Exception e) {
            }
        }
        MessageActivity.showSaveResultOf(activity, result, path);
        return true;
    }
}
