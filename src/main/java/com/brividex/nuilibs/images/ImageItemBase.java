package com.brividex.nuilibs.images;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The photos of one flight, and the picture work their upload needs. A photo on the cloud is
 * marked in the flight's IGC file by one record "LCU::IMG:<HHmmss>:<file name>".
 */
public class ImageItemBase {

	public enum ImageState {
		NONE, SELECTED, CLOUD
	}

	/**
	 * The longer side of a copy sent to the cloud, in pixels.
	 */
	public static final int UPLOAD_MAX_SIZE = 1600;

	public ArrayList<ImageItem> imageList = new ArrayList<ImageItem>();

	/**
	 * The UTC time of day of date as "HHmmss".
	 */
	public static String getLcuTime(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("HHmmss", Locale.US);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf.format(date);
	}

	/**
	 * True when the IGC file holds the photo's LCU record.
	 */
	public static boolean checkIfLcuInIgc(String igcPath, String imageFileName, String lcu) {
		String record = "LCU::IMG:" + lcu + ":" + imageFileName;
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(igcPath));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.trim().equals(record))
					return true;
			}
		} catch (IOException e) {
			return false;
		} finally {
			try {
				if (reader != null) reader.close();
			} catch (IOException e) {
			}
		}
		return false;
	}

	/**
	 * A new bitmap of thumb turned upright by its orientation in degrees; the caller may recycle
	 * thumb afterwards. Null for no thumb.
	 */
	public static Bitmap corectThumb(Bitmap thumb, int orientation) {
		if (thumb == null)
			return null;

		if (orientation % 360 == 0)
			return thumb.copy(thumb.getConfig() != null ? thumb.getConfig() : Bitmap.Config.ARGB_8888, false);

		Matrix matrix = new Matrix();
		matrix.postRotate(orientation);
		return Bitmap.createBitmap(thumb, 0, 0, thumb.getWidth(), thumb.getHeight(), matrix, true);
	}

	/**
	 * Scales the picture at path down to UPLOAD_MAX_SIZE, turns it upright and saves it over
	 * itself. Gives 0 when done, -73 when it is already small and upright, -70 when it can't be
	 * read, turned or saved, -71 when memory runs out.
	 */
	public static int resizeRotateAndSave(String path, int orientation) {
		try {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, bounds);
			if (bounds.outWidth <= 0 || bounds.outHeight <= 0)
				return -70;

			int longer = Math.max(bounds.outWidth, bounds.outHeight);
			if (longer <= UPLOAD_MAX_SIZE && orientation % 360 == 0)
				return -73;

			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = 1;
			while (longer / (opts.inSampleSize * 2) >= UPLOAD_MAX_SIZE)
				opts.inSampleSize *= 2;

			Bitmap source = BitmapFactory.decodeFile(path, opts);
			if (source == null)
				return -70;

			float scale = Math.min(1f, (float) UPLOAD_MAX_SIZE / Math.max(source.getWidth(), source.getHeight()));
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			matrix.postRotate(orientation);
			Bitmap result = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);

			FileOutputStream out = new FileOutputStream(new File(path));
			boolean saved = result.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();

			if (result != source)
				result.recycle();
			source.recycle();

			return saved ? 0 : -70;
		} catch (OutOfMemoryError e) {
			return -71;
		} catch (IOException e) {
			return -70;
		}
	}
}
