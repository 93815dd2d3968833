package com.brividex.nuilibs;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.brividex.cloud.CFlightInfoData;
import com.brividex.cloud.CFlightInfoWrap;

import com.brividex.nuilibs.images.ImageItem;
import com.brividex.nuilibs.images.ImageItemBase;
import com.brividex.nuilibs.images.ImagesUploader;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The details of one recorded flight, its photos and its uploads. The flight comes in the extras
 * that the flights list puts: extra_filename (full path), extra_start_time, extra_end_time,
 * extra_first_fix, extra_last_fix (ms), extra_move_flight_flag and extra_is_on_cloud.
 */
public class FlightInfoBaseActivity extends ActionBarActivity {

	/**
	 * The app showing the screen, set by the subclass before onCreate; 1 is this recorder.
	 */
	protected int PROJECT = 0;
	public static boolean isInForeground;
	/**
	 * True between onStart and onStop, so tasks finishing later leave the screen alone.
	 */
	public static boolean activityRunning;

	protected String flight_name;
	protected String flight_full_path;
	protected long start_time, end_time, first_fix, last_fix;
	protected boolean move_flight;
	protected boolean isOnCloud;
	protected boolean takeoff;
	protected boolean uploadImagesAfterFlight;
	protected ImageItemBase ir = new ImageItemBase();
	protected ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flight_info);

		Bundle b = getIntent().getExtras();
		flight_full_path = b.getString("extra_filename");
		flight_name = new File(flight_full_path).getName();
		start_time = b.getLong("extra_start_time");
		end_time = b.getLong("extra_end_time");
		first_fix = b.getLong("extra_first_fix");
		last_fix = b.getLong("extra_last_fix");
		move_flight = b.getBoolean("extra_move_flight_flag");
		isOnCloud = b.getBoolean("extra_is_on_cloud");
		takeoff = takeoffDetected(new Date(start_time), new Date(end_time));

		Date start = new Date(start_time);
		Date end = new Date(end_time);
		CFlightInfoData fi = CFlightInfoWrap.GetFlightInfo(flight_full_path);
		setText(R.id.tvFlightInfoName, flight_name);
		setText(R.id.tvFlightInfoGlider, fi.getGlider());
		setText(R.id.tvFlightInfoContestNumber, fi.getCnumber());
		setText(R.id.tvFlightInfoDate, takeoff ? localeDate(start, this) : getString(R.string.NOtakeoffDetected));
		setText(R.id.tvFlightInfoTakeoff, utcTime(start));
		setText(R.id.tvFlightInfoLanding, utcTime(end));
		setText(R.id.tvFlightInfoDuration, calc_duration(start, end, true));

		isInForeground = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		new LoadImages().execute();
	}

	private void setText(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}

	/**
	 * Loads the photos taken during the flight into ir, as the recorded flights list does.
	 */
	class LoadImages extends AsyncTask<Void, Void, Void> {
		int thumbSize = getResources().getDimensionPixelSize(R.dimen.ThumbSize);

		@Override
		protected Void doInBackground(Void... params) {
			ImageItemBase images = new ImageItemBase();
			images.loadImages(FlightInfoBaseActivity.this, flight_full_path, first_fix, last_fix, thumbSize);
			ir.imageList = images.imageList;
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (activityRunning)
				showImages();
		}
	}

	/**
	 * The thumbnails in rows as wide as the screen, each with the overlay of its state; a tap
	 * selects or deselects a photo that is not on the cloud yet.
	 */
	protected void showImages() {
		TableLayout tl = (TableLayout) findViewById(R.id.tlFlightInfoImages);
		tl.removeAllViews();
		int thumbSize = getResources().getDimensionPixelSize(R.dimen.ThumbSize);
		int columns = Math.max(1, getResources().getDisplayMetrics().widthPixels / (thumbSize + 4));
		TableRow row = null;
		for (int i = 0; i < ir.imageList.size(); i++) {
			final ImageItem item = ir.imageList.get(i);
			if (i % columns == 0) {
				row = new TableRow(this);
				tl.addView(row);
			}
			ImageView iv = new ImageView(this);
			TableRow.LayoutParams lp = new TableRow.LayoutParams(thumbSize, thumbSize);
			lp.setMargins(2, 2, 2, 2);
			iv.setLayoutParams(lp);
			int overlay = item.state == ImageItemBase.ImageState.CLOUD ? R.drawable.cloud_overlay
					: item.state == ImageItemBase.ImageState.SELECTED ? R.drawable.checkmark_overlay : R.drawable.img_disabled_overlay;
			iv.setImageBitmap(item.thumb);
			iv.setImageDrawable(new LayerDrawable(new Drawable[] { iv.getDrawable(), getResources().getDrawable(overlay) }));
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (item.state == ImageItemBase.ImageState.NONE)
						item.state = ImageItemBase.ImageState.SELECTED;
					else if (item.state == ImageItemBase.ImageState.SELECTED)
						item.state = ImageItemBase.ImageState.NONE;
					showImages();
				}
			});
			item.iv = iv;
			item.setOnOpenImageListener(this);
			row.addView(iv);
		}
	}

	@Override
	protected void onStart() {
		activityRunning = true;
		super.onStart();
	}

	@Override
	protected void onStop() {
		activityRunning = false;
		super.onStop();
	}

	public void onClick(View v) {
	}

	/**
	 * Turns the cloud button on or off.
	 */
	protected void enable_disable_cloud_button(boolean enable) {
		View button = findViewById(R.id.buttonUploadToCloud);
		if (button != null)
			button.setEnabled(enable);
	}

	protected void showPd() {
		pd = ProgressDialog.show(this, "", getString(R.string.UploadingToSeeYouCloud), false, false);
	}

	/**
	 * A flight has a takeoff when its takeoff time is set and its landing comes after it.
	 */
	public static boolean takeoffDetected(Date takeoff, Date landing) {
		return takeoff.getTime() > 0 && landing.getTime() > takeoff.getTime();
	}

	/**
	 * The time from start to end as "H:mm:ss", or "H:mm" without seconds.
	 */
	public static String calc_duration(Date start, Date end, boolean withSeconds) {
		long secs = (end.getTime() - start.getTime()) / 1000;
		if (secs < 0)
			secs = 0;

		long h = secs / 3600;
		long m = (secs % 3600) / 60;
		long s = secs % 60;

		if (withSeconds)
			return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
		return String.format(Locale.US, "%d:%02d", h, m);
	}

	/**
	 * The UTC time of day of date as "HH:mm:ss".
	 */
	public static String utcTime(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.US);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf.format(date);
	}

	/**
	 * The UTC date of date in the user's date format.
	 */
	public static String localeDate(Date date, Context context) {
		DateFormat df = android.text.format.DateFormat.getDateFormat(context);
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		return df.format(date);
	}

	/**
	 * Uploads the selected photos of the flight and closes the progress dialog when done.
	 */
	public class UploadImages extends ImagesUploader {
		public UploadImages(Context context, ArrayList<ImageItem> images, String flight_full_path, String flightFileName) {
			super(context, images, flight_full_path, flightFileName);
		}

		/**
		 * After an upload the photos whose LCU record the IGC now holds are on the cloud.
		 */
		@Override
		protected Integer doInBackground(Integer... params) {
			int result = super.doInBackground(params);
			if (result == 0) {
				for (ImageItem item : ir.imageList) {
					if (ImageItemBase.checkIfLcuInIgc(flight_full_path, item.fileName, ImageItemBase.getLcuTime(item.dateTaken)))
						item.state = ImageItemBase.ImageState.CLOUD;
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (activityRunning) {
				if (pd != null && pd.isShowing())
					pd.dismiss();
				showImages();
				super.onPostExecute(result);
			}
		}
	}
}
