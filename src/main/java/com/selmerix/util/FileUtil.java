package com.selmerix.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.selmerix.R;

import java.io.File;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * The app's media files on external storage, the file picker of the message screens, and scaled
 * JPEG copies of a picked image.
 *
 * Request codes of the picker: 0 image, 1 audio, 2 camera attach a tag to the message text; 4
 * image, 5 audio, 6 camera hand the file to YMS as it is (see view.SmsEditText).
 */
public final class FileUtil {

	private static final int REQUEST_ATTACH = 0;
	private static final int REQUEST_UPLOAD = 4;

	private final Context context;
	private final Uri uri;

	public FileUtil(Context context, Uri uri) {
		this.context = context;
		this.uri = uri;
	}

	/** The app's folder on external storage, without a trailing slash. */
	public static String getStorageDir() {
		return Environment.getExternalStorageDirectory().toString() + "/examplesoft/files";
	}

	/** The path of a file in a folder of the storage folder; the folder is made when missing. */
	public static String buildPath(Context context, String dir, String name) {
		File folder = new File(getStorageDir() + "/" + dir);
		if (!folder.exists())
			folder.mkdirs();
		return new File(folder, name).getPath();
	}

	/** The path of a file in the folder of one message, keyed by its time. */
	public static String getFilePath(Context context, long time, String name) {
		return buildPath(context, "snapshot/" + time + "/", name);
	}

	public static boolean isUploadRequest(int requestCode) {
		return requestCode >= REQUEST_UPLOAD && requestCode <= REQUEST_UPLOAD + 2;
	}

	public static boolean isAttachRequest(int requestCode) {
		return isUploadRequest(requestCode);
	}

	/**
	 * Asks for an image, a sound or a camera shot and starts the picker; the result comes to the
	 * activity's onActivityResult with an upload code when upload is set, else an attach code.
	 */
	public static void chooseFile(final Activity activity, final boolean upload) {
		new AlertDialog.Builder(activity)
				.setTitle(R.string.choose_file)
				.setItems(R.array.choose_file_items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startPicker(activity, which, (upload ? REQUEST_UPLOAD : REQUEST_ATTACH) + which);
					}
				}).show();
	}

	public static void showUploadDialog(Activity activity, boolean upload) {
		chooseFile(activity, upload);
	}

	private static void startPicker(Activity activity, int kind, int requestCode) {
		Intent intent;
		if (kind == 2) {
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(buildPath(activity, "snapshot/", "tmp.jpg"))));
		} else {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType(kind == 0 ? "image/*" : "audio/*");
		}
		activity.startActivityForResult(intent, requestCode);
	}

	public boolean createThumbnail(int maxWidth, int maxHeight, int maxBytes, String path) {
		return compressToFile(maxWidth, maxHeight, maxBytes, path);
	}

	/**
	 * Writes the image as a JPEG that fits maxWidth by maxHeight and, lowering the quality step
	 * by step, maxBytes. Gives false when the uri is no image or the file can't be written.
	 */
	public boolean compressToFile(int maxWidth, int maxHeight, int maxBytes, String path) {
		try {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			decode(bounds);
			if (bounds.outWidth <= 0 || bounds.outHeight <= 0)
				return false;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			while (bounds.outWidth / (options.inSampleSize * 2) >= maxWidth
					|| bounds.outHeight / (options.inSampleSize * 2) >= maxHeight)
				options.inSampleSize *= 2;
			Bitmap bitmap = decode(options);
			if (bitmap == null)
				return false;
			float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(),
					(float) maxHeight / bitmap.getHeight()));
			if (scale < 1f)
				bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
						Math.max(1, (int) (bitmap.getHeight() * scale)), true);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int quality = 90;
			do {
				out.reset();
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
				quality -= 10;
			} while (out.size() > maxBytes && quality > 0);
			File file = new File(path);
			if (file.getParentFile() != null)
				file.getParentFile().mkdirs();
			FileOutputStream fos = new FileOutputStream(file);
			try {
				out.writeTo(fos);
			} finally {
				fos.close();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private Bitmap decode(BitmapFactory.Options options) throws Exception {
		InputStream in = context.getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}
}
