/*
 * Shows the action list for one flight file whose path arrives in the "file.to.modify.full.path"
 * extra: share, copy, delete, upload to the cloud, and one upload row for each platform that
 * LoadPlats fetches in the background. Rows are OptionsData objects drawn by OptionsAdapter, which
 * renders separators and greys out disabled rows. The item click listener dispatches on each row's
 * action code. The cloud upload hands the path back to the caller through setResult, and platform
 * uploads hand it to ShareActivity through its static fields. The static act_running and loading
 * flags are shared between the activity lifecycle, LoadPlats and the adapter.
 */
package com.brividex.recorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brividex.cloud.CExchange;
import com.brividex.cloud.CJShareConfig;
import com.brividex.cloud.CJsonConfigArray;
import com.brividex.cloud.ePlatformStatus;
import com.brividex.nuilibs.CloudHandler;
import com.brividex.nuilibs.Functions;
import com.brividex.nuilibs.ShareActivity;
import com.brividex.nuilibs.ShareChoosePlatformActivity;

import java.io.File;
import java.util.ArrayList;

public class FlightOptionsActivity extends Activity {
	
	/**
	 * True between onStart and onStop; LoadPlats checks it before touching the list.
	 */
	public static boolean act_running = false;
	/**
	 * True while LoadPlats runs; separator rows show their spinner only while it is set.
	 */
	public static boolean loading = false;
	
	ListView lvOptions;
	OptionsAdapter adapter;
	ArrayList<OptionsData> items; 
	File file;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flight_options);
		
		lvOptions = (ListView) findViewById(R.id.lvFlightOptions);
		lvOptions.setOnItemClickListener(oicl);

		Bundle b = this.getIntent().getExtras();
		String path = b.getString("file.to.modify.full.path");
        file = new File(path);
        this.setTitle(file.getName());
		
		items = new ArrayList<OptionsData>();
		
		// Row order: three file actions, the "UploadTo" separator, the cloud row, an optional
		// warning separator, then the platform rows that LoadPlats appends at the end.
		items.add(new OptionsData(null, getString(R.string.Share), R.drawable.ic_menu_share, false, OptionsData.ACTION_SHARE, true));
		items.add(new OptionsData(null, getString(R.string.Copy), R.drawable.ic_menu_copy, false, OptionsData.ACTION_COPY, true));
		items.add(new OptionsData(null, getString(R.string.Delete), R.drawable.ic_menu_delete, false, OptionsData.ACTION_DELETE, true));
		items.add(new OptionsData(getString(R.string.UploadTo) + ":"));
		
		// The cloud row is enabled only for a flight with a takeoff that did not come from the
		// cloud; otherwise it is drawn grey and clicks on it are ignored.
		boolean showSendToCloud = LogbookActivity.hasTakeoff(path) && !Functions.isFileFromCloud(path);
		items.add(new OptionsData(null, getString(R.string.SeeYouCloud), R.drawable.ic_menu_upload, false, OptionsData.ACTION_UPLOAD_CLOUD, showSendToCloud));
		
		// Platforms are fetched only when checkNet reports a connection and the user is logged in;
		// otherwise the warning row takes their place.
		boolean netAvailable = Functions.checkNet(this) > 0 && CloudHandler.loggedIn;		
		if (!netAvailable) {
			// Built as a separator, so it is disabled with ACTION_NONE and cannot be clicked.
			items.add(new OptionsData("Can't get platforms list. Are you logged in?"));
		}
		
		adapter = new OptionsAdapter(this, R.layout.flight_options_list_item, items);
		lvOptions.setAdapter(adapter);
		if (netAvailable)
			new LoadPlats().execute();		
	}
	
	@Override
	protected void onStart() {
    	act_running = true;
    	super.onStart();
	}
	
	@Override
	protected void onStop() {
		act_running = false;
		super.onStop();
	}
	
	AdapterView.OnItemClickListener oicl = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			OptionsData option = adapter.getItem(position);
			// Disabled rows, including every separator, ignore clicks.
			if (option.enabled) {
				switch (option.action) {
				case OptionsData.ACTION_SHARE:
					// The screen closes whether or not a share was offered.
					if (file.isFile() && file.exists()) {
						Intent sendIntent = new Intent(Intent.ACTION_SEND);
						Uri uri = Uri.fromFile(file);		
						sendIntent.setType("text/igc");
						sendIntent.putExtra(Intent.EXTRA_STREAM, uri);							
						
						Intent chooser = Intent.createChooser(sendIntent, getString(R.string.ShareFlightVia));
						// Checking resolveActivity avoids starting the chooser when no app can
						// handle it.
						if (chooser.resolveActivity(getPackageManager()) != null) {
		        		    startActivity(chooser);
		        		}
		        		else
		        			Toast.makeText(FlightOptionsActivity.this, "App not available", Toast.LENGTH_LONG).show();
					}
					finish();
					break;
				case OptionsData.ACTION_COPY:
					Intent intent = new Intent(FlightOptionsActivity.this, FilePickerActivity.class);
					// The copy screen receives the path under "flight.to.copy".
					intent.putExtra("flight.to.copy", file.getPath());
					FlightOptionsActivity.this.startActivity(intent);
					finish();
					break;
				case OptionsData.ACTION_DELETE:				
					are_you_sure_delete(file.getPath());
					break;
				case OptionsData.ACTION_UPLOAD:
					Intent in = new Intent(FlightOptionsActivity.this, ShareActivity.class);
					// The path and the chosen config are handed to ShareActivity through its
					// static fields, not through the intent.
					ShareActivity.flight_path = file.getPath();
					ShareActivity.selected_config = option.shareConfig;
					FlightOptionsActivity.this.startActivity(in);
					FlightOptionsActivity.this.finish();
					break;
				case OptionsData.ACTION_UPLOAD_CLOUD:
					// Reuses the launching intent, so the caller gets back its own extras plus
					// "flight_path_to_upload_cloud".
					Intent returnIntent = FlightOptionsActivity.this.getIntent();						
					returnIntent.putExtra("flight_path_to_upload_cloud", file.getPath());
					setResult(RESULT_OK, returnIntent);
					FlightOptionsActivity.this.finish();
					break;
				case OptionsData.ACTION_NONE:
					break;
				}					
			}
		}
	};
	
	/**
	 * Non-cancelable confirmation. Yes deletes the flight, tells the logbook to refresh on resume
	 * and closes the screen; No only closes it.
	 */
	private void are_you_sure_delete(final String path) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.AreYouSure) + "?")
			   .setCancelable(false)
			   .setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int id) {
						deleteFlight(path);
						dialog.cancel();
						LogbookActivity.updateUiOnResume = true;
						FlightOptionsActivity.this.finish();
		        	   }
			   })
			   .setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						FlightOptionsActivity.this.finish();
				   }
				   });			
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Shares the items list with the activity, so rows that LoadPlats appends appear after
	 * notifyDataSetChanged.
	 */
	public class OptionsAdapter extends ArrayAdapter<OptionsData> {
		Context context;
		int layoutResourceId;
		ArrayList<OptionsData> data = null;

		public OptionsAdapter(Context context, int layoutResourceId,
				ArrayList<OptionsData> data) {
			super(context, layoutResourceId, data);
			this.layoutResourceId = layoutResourceId;
			this.context = context;
			this.data = data;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			OptionsHolder holder;

			// Inflates a row only once and caches its child views in the tag, so recycled rows
			// skip the findViewById lookups.
			if (row == null) {
				LayoutInflater inflater = ((Activity) context)
						.getLayoutInflater();
				row = inflater.inflate(layoutResourceId, parent, false);

				holder = new OptionsHolder();
				holder.tvName = (TextView) row.findViewById(R.id.tvFlightOptionsName);
				holder.tvSeparator = (TextView) row.findViewById(R.id.tvFlightOptionsSeparator);
				holder.llItem = (LinearLayout)row.findViewById(R.id.llFlightOptionsItemContainer);
				holder.ivIcon = (ImageView) row.findViewById(R.id.ivFlightOptionsIcon);
				holder.llSepa = (LinearLayout)row.findViewById(R.id.llFlightOptionsSeparator);
				holder.pbSepa = (ProgressBar) row.findViewById(R.id.pbFlightOptionsSeparator);
				
				row.setTag(holder);
			} else {
				holder = (OptionsHolder) row.getTag();
			}

			OptionsData c = data.get(position);
			
			// Both containers are hidden first because a recycled row may still show the other
			// kind.
			holder.llItem.setVisibility(View.GONE);
			holder.llSepa.setVisibility(View.GONE);
			
			if (c.isSeparator) {
				holder.llSepa.setVisibility(View.VISIBLE);
				holder.tvSeparator.setText(c.name);
				if (loading) {					
					holder.pbSepa.setVisibility(View.VISIBLE);
					// Tints the indeterminate spinner with a multiply color filter.
					holder.pbSepa.getIndeterminateDrawable().setColorFilter(0xAAAAAAAA, android.graphics.PorterDuff.Mode.MULTIPLY);
				}
				else {
					holder.pbSepa.setVisibility(View.GONE);
				}
			}
			else {		
				holder.llItem.setVisibility(View.VISIBLE);
				holder.tvName.setText(c.name);
				// Enabled rows are white and disabled ones grey, which matches the enabled check
				// in the click listener.
				if (c.enabled)
					holder.tvName.setTextColor(Color.WHITE);
				else
					holder.tvName.setTextColor(Color.GRAY);
				holder.ivIcon.setImageResource(c.icon);
			}
			return row;
		}

		class OptionsHolder {
			LinearLayout llItem, llSepa;
			TextView tvName, tvSeparator;
			ImageView ivIcon;
			ProgressBar pbSepa;
		}
	}
	
	/**
	 * One list row: an actionable entry built with the six-argument constructor, or a header built
	 * with the title-only one.
	 */
	class OptionsData {
		CJShareConfig shareConfig; 
		String name; 
		int icon; 
		boolean enabled;
		
		/**
		 * Action codes dispatched by the click listener; ACTION_NONE does nothing.
		 */
		public final static int ACTION_SHARE = 0;
		public final static int ACTION_COPY = 1;
		public final static int ACTION_DELETE = 2;
		public final static int ACTION_UPLOAD = 3;
		public final static int ACTION_NONE = 4;
		public final static int ACTION_UPLOAD_CLOUD = 5;
		
		int action;
		public boolean isSeparator; 
		public OptionsData(CJShareConfig shareConfig, String title, int icon, boolean isSeparator, int action, boolean enabled) {
			this.shareConfig = shareConfig; 
			this.name = title; 
			this.icon = icon; 
			this.isSeparator = isSeparator;
			this.action = action;
			this.enabled = enabled;
		}
		/**
		 * Separator rows carry no icon or config and are never enabled.
		 */
		public OptionsData(String title) {
			this.name = title; 
			this.isSeparator = true;
			this.action = ACTION_NONE;
			this.enabled = false;
		}
	}
	
	/**
	 * Fetches the platform configs off the UI thread and appends one upload row per config.
	 */
	class LoadPlats extends AsyncTask<Void, Void, CJsonConfigArray> {
		
		boolean needUpdate;
		
		@Override
		protected void onPreExecute() {
			// Set before the background work starts, so rows drawn meanwhile show the spinner.
			loading = true;		
			needUpdate = false;
			super.onPreExecute();
		}
		
		@Override
		protected CJsonConfigArray doInBackground(Void... params) {
			CJsonConfigArray ret = null;
			try {
				// A NullPointerException during the fetch is reported as a null result.
				ret = Functions.getConfigs();
			}	catch (NullPointerException e) {
				e.printStackTrace();
			}
			return ret;
		}
		
		@Override
		protected void onPostExecute(CJsonConfigArray result) {
			// Cleared before the checks below, so the spinner stops even when no rows are added.
			loading = false;
			//If the activity is not visible, don't fill the list
			if (act_running && result != null) {
				
				for (int i = 0; i < result.GetSize(); i++) {					
					CJShareConfig shareConfig = result.GetShareConfig(i);
					// Only SC_ENABLED makes a row clickable; a platform that needs an update still
					// gets a row, but it is greyed out and sets needUpdate.
					ePlatformStatus platformStatus = CExchange.CheckPlatformStatus(shareConfig, ShareChoosePlatformActivity.getLocalVerstion(shareConfig));				
					boolean platformEnabled = platformStatus.equals(ePlatformStatus.SC_ENABLED);
					if (platformStatus.equals(ePlatformStatus.SC_NEEDS_UPDATE))
						needUpdate = true;
					
					items.add(new OptionsData(shareConfig, shareConfig.getName(), R.drawable.ic_menu_upload, false, OptionsData.ACTION_UPLOAD, platformEnabled));
				}
				
				adapter.notifyDataSetChanged();
				
				// A single upgrade dialog is shown after the loop, however many platforms need an
				// update.
				if (needUpdate) {
					ShareChoosePlatformActivity.PROJECT = 1;
					Functions.showUpgradeDialog(FlightOptionsActivity.this, ShareChoosePlatformActivity.PROJECT);
				}
			} else if (act_running)
				adapter.notifyDataSetChanged(); // no platforms: the separator stops spinning
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Deletes the flight file plus any files of the same name under User.NULL_PATH,
	 * User.OLD_NULL_PATH and User.QUEUE_PATH; each path is built by appending the name directly,
	 * e.g. User.QUEUE_PATH + "a.igc".
	 */
	private void deleteFlight(String sFlightPath) {
		File file = new File(sFlightPath);
		String name = file.getName();
		if (file.exists()) {
			file.delete();
		}
		File nullFile = new File(User.NULL_PATH + name);
		if (nullFile.exists()) {
			nullFile.delete();
		}
		File oldNullFile = new File(User.OLD_NULL_PATH + name);
		if (oldNullFile.exists()) {
			oldNullFile.delete();
		}
		File queueFile = new File(User.QUEUE_PATH + name);
		if (queueFile.exists()) {
			queueFile.delete();
		}
	}
}
