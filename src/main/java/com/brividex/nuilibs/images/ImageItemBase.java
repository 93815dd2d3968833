package com.brividex.nuilibs.images;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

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
	 * Fills imageList with the photos of the media store taken between the flight's first and last
	 * fix (ms), as the recorded flights list and the flight details show them: thumbnails
	 * THUMB_SIZE square and upright, CLOUD when the flight's IGC holds the photo's LCU record.
	 */
	@SuppressLint("NewApi")
	public void loadImages(Context context, String flightPath, long ffix, long lfix, int THUMB_SIZE) {
		// Thumbnails.getThumbnail with MINI_KIND plus ThumbnailUtils are used only from API 8.
		boolean froyoOrMore = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
		imageList = new ArrayList<ImageItem>();
		String[] columns =  {MediaStore.Images.Media._ID, 
							 MediaStore.Images.Media.BUCKET_DISPLAY_NAME, 
							 MediaStore.Images.Media.DATE_TAKEN,
							 MediaStore.Images.Media.TITLE,
							 MediaStore.Images.Media.DATA,
							 MediaStore.Images.Media.ORIENTATION}; 
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver cr = context.getContentResolver(); 
        // Strict bounds, DATE_TAKEN > ffix and lfix > DATE_TAKEN, so a photo taken exactly
        // at the first or last fix is not listed. Results are sorted oldest first, which
        // sets the order of thumbnails in the table.
        final Cursor cur = cr.query(uri, columns, 
        							MediaStore.Images.Media.DATE_TAKEN + ">? AND ?>" + MediaStore.Images.Media.DATE_TAKEN, 
        							new String[]{String.valueOf(ffix), String.valueOf(lfix)}, 
        							MediaStore.Images.Media.DATE_TAKEN + " ASC"); 
        if( cur != null && cur.moveToFirst()) { 
                int id_Column = cur.getColumnIndex(MediaStore.Images.Media._ID); 
                int folder_Column = cur.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                int date_Column = cur.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
                int title_Column = cur.getColumnIndex(MediaStore.Images.Media.TITLE);
                int path_Column = cur.getColumnIndex(MediaStore.Images.Media.DATA);
                int orientationColumn = cur.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
                
                do {
                        int _id = cur.getInt(id_Column);
                        String folder = cur.getString(folder_Column);
                        String date = cur.getString(date_Column);
                        String title = cur.getString(title_Column);
                        String path = cur.getString(path_Column);
                        int orientation = cur.getInt(orientationColumn);           
        
        		    	Bitmap thumb;
                        if(froyoOrMore) {
                        	// MINI_KIND is cropped to a THUMB_SIZE square, and the source
                        	// bitmap is recycled once extracted. Below API 8 the
                        	// MICRO_KIND thumbnail is used at its own size.
                        	Bitmap b = MediaStore.Images.Thumbnails.getThumbnail(cr, _id, MediaStore.Images.Thumbnails.MINI_KIND, null);
                        	thumb = ThumbnailUtils.extractThumbnail(b, THUMB_SIZE, THUMB_SIZE);
                        	if (b != null)
                        		b.recycle();
                        } else {
    	                    thumb = MediaStore.Images.Thumbnails.getThumbnail(cr, _id, MediaStore.Images.Thumbnails.MICRO_KIND, null);		                        	
                        }
                        // The uncorrected thumb is recycled right after this call, so only
                        // thumbCorrected may be used from here on.
                        Bitmap thumbCorrected = ImageItemBase.corectThumb(thumb, orientation);
                        if (thumb != null)
                        	thumb.recycle();
                        
        		        long d;
        		        try {
        		            // If DATE_TAKEN cannot be parsed as milliseconds, the current
        		            // time is used. Such an image then gets an LCU time from now.
        		            d = Long.parseLong(date);
        		        } catch (NumberFormatException nfe) {
        		            d = System.currentTimeMillis();
        		        }
        		        Date date_new = new Date(d);	

        		        String imageFileName = new File(path).getName();
        		        String lcu = ImageItemBase.getLcuTime(date_new);
        		        
        		        boolean onCloud = ImageItemBase.checkIfLcuInIgc(flightPath, imageFileName, lcu);
                        
        		        ImageItem mi = generateImageItem(thumbCorrected, path, imageFileName, date_new, orientation, onCloud);
        		        imageList.add(mi);
                } while (cur.moveToNext());               
        } 
        if (cur != null)
        	cur.close();
	}

	/**
	 * Builds the list entry for one photo and chooses its starting state.
	 */
	public ImageItem generateImageItem(Bitmap thumbCorrected, String path, String filename, Date dateTaken, int orientation, boolean onCloud) {
		// New images start SELECTED, so by default every photo in the flight window is offered
		// for upload. Images already found in the IGC start as CLOUD instead.
		ImageItem mi = new ImageItem(null, path, filename, thumbCorrected, ImageState.SELECTED, dateTaken, orientation);
		if (onCloud) {
			mi.state = ImageState.CLOUD;
		}
		return mi;
	}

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
	 * itself. Gives 0 when done (a picture already small and upright is left as it is), -73 when
	 * the file is no image, -70 when it can't be read, turned or saved, -71 when memory runs out.
	 */
	public static int resizeRotateAndSave(String path, int orientation) {
		try {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, bounds);
			if (bounds.outWidth <= 0 || bounds.outHeight <= 0)
				return -73;

			int longer = Math.max(bounds.outWidth, bounds.outHeight);
			if (longer <= UPLOAD_MAX_SIZE && orientation % 360 == 0)
				return 0;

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
