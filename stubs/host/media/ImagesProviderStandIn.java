// Stands in for the host's media store of photos (MediaStore.Images), which Robolectric lacks: a
// content provider, registered by the runs under the authority "media", over the JPEG files of one
// folder. It answers the columns _id, bucket_display_name, datetaken (the EXIF original date read in
// the device's time zone), title, _data and orientation (degrees from the EXIF orientation), filters by
// "column>?" / "?>column" terms joined with AND, orders by "column ASC|DESC", and opens a photo by its
// content URI for MediaStore.Images.Thumbnails.getThumbnail or for a camera to write. The host's
// MediaStore.scanFile call ("scan_file") adds a file elsewhere, such as a camera's target, to the store.
package host.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ImagesProviderStandIn extends ContentProvider {

	/** The folder of photos the store lists. */
	public static File folder;

	private static final String[] COLUMNS = { MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
			MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.TITLE, MediaStore.Images.Media.DATA,
			MediaStore.Images.Media.ORIENTATION };

	@Override
	public boolean onCreate() {
		return true;
	}

	/** The files scanned into the store, in the order of their scans. */
	private final List<File> scanned = new ArrayList<File>();

	/**
	 * The photos of the folder by name, then the scanned files; a photo's id is its place in that
	 * order, from 1.
	 */
	private File[] photos() {
		File[] files = folder == null ? null : folder.listFiles();
		List<File> jpegs = new ArrayList<File>();
		if (files != null)
			for (File f : files)
				if (f.getName().toLowerCase(Locale.US).matches(".*\\.jpe?g"))
					jpegs.add(f);
		Collections.sort(jpegs);
		jpegs.addAll(scanned);
		return jpegs.toArray(new File[0]);
	}

	/** MediaStore.scanFile: keeps the file in the store and gives back its content URI. */
	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		if (!"scan_file".equals(method))
			return null;
		File file = new File(arg);
		if (!Arrays.asList(photos()).contains(file))
			scanned.add(file);
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM,
				ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Arrays.asList(photos()).indexOf(file) + 1));
		return out;
	}

	private Object[] row(long id, File photo) {
		long taken = photo.lastModified();
		int orientation = 0;
		try {
			ExifInterface exif = new ExifInterface(photo.getPath());
			String date = exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
			if (date != null)
				taken = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).parse(date).getTime();
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90: orientation = 90; break;
			case ExifInterface.ORIENTATION_ROTATE_180: orientation = 180; break;
			case ExifInterface.ORIENTATION_ROTATE_270: orientation = 270; break;
			}
		} catch (IOException e) {
		} catch (ParseException e) {
		}
		String name = photo.getName();
		return new Object[] { id, photo.getParentFile().getName(), taken, name.substring(0, name.lastIndexOf('.')),
				photo.getPath(), orientation };
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> columns = Arrays.asList(COLUMNS);
		List<Object[]> rows = new ArrayList<Object[]>();
		File[] photos = photos();
		for (int i = 0; i < photos.length; i++) {
			if (!photos[i].exists())
				continue; // deleted since its scan
			Object[] row = row(i + 1, photos[i]);
			if (matches(row, columns, selection, selectionArgs))
				rows.add(row);
		}
		if (sortOrder != null) {
			String[] order = sortOrder.trim().split("\\s+");
			final int column = columns.indexOf(order[0]);
			final int sign = order.length > 1 && order[1].equalsIgnoreCase("DESC") ? -1 : 1;
			Collections.sort(rows, new Comparator<Object[]>() {
				@SuppressWarnings("unchecked")
				@Override
				public int compare(Object[] a, Object[] b) {
					return sign * ((Comparable<Object>) a[column]).compareTo(b[column]);
				}
			});
		}
		String[] names = projection != null ? projection : COLUMNS;
		MatrixCursor cursor = new MatrixCursor(names);
		for (Object[] row : rows) {
			Object[] values = new Object[names.length];
			for (int i = 0; i < names.length; i++)
				values[i] = row[columns.indexOf(names[i])];
			cursor.addRow(values);
		}
		return cursor;
	}

	/** Each term compares a numeric column with the next argument: "column>?" or "?>column". */
	private static boolean matches(Object[] row, List<String> columns, String selection, String[] args) {
		if (selection == null || selection.trim().length() == 0)
			return true;
		int arg = 0;
		for (String term : selection.split("(?i)\\s+AND\\s+")) {
			String[] sides = term.split(">");
			boolean columnLeft = !sides[0].trim().equals("?");
			long value = ((Number) row[columns.indexOf((columnLeft ? sides[0] : sides[1]).trim())]).longValue();
			long given = Long.parseLong(args[arg++]);
			if (columnLeft ? value <= given : given <= value)
				return false;
		}
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		File[] photos = photos();
		int id = (int) ContentUris.parseId(uri);
		if (id < 1 || id > photos.length)
			throw new FileNotFoundException(uri.toString());
		return ParcelFileDescriptor.open(photos[id - 1], ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
