/*
 * Lists the recorded flights handed over in GPSLogger.flights_to_show, copies each flight file
 * into the upload queue directory, and binds to CloudService so that uploads run in the service.
 * On every resume, an AsyncTask loads image thumbnails for each flight in the background. It then
 * builds a ShowFligtsAdapter whose rows show times, duration, a thumbnail grid and an upload
 * button. Tapping thumbnails toggles their selection, and the upload button logs in if needed
 * before asking the service to upload the flight or uploading the selected images directly. The
 * service reports back through IncomingHandler, which chains an image upload after a finished
 * flight upload when loginBeforeUpload has set the static uploadImagesAfterFlight flag.
 */
package com.brividex.recorder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.brividex.nuilibs.CloudHandler;
import com.brividex.nuilibs.FlightInfoBaseActivity;
import com.brividex.nuilibs.Functions;
import com.brividex.nuilibs.images.ImageItem;
import com.brividex.nuilibs.images.ImageItemBase;
import com.brividex.nuilibs.images.ImageItemBase.ImageState;
import com.brividex.nuilibs.images.ImagesUploader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;

public class ShowFlightsActivity extends ActionBarActivity {
	ListView lvFlights;
	ProgressDialog pdGlobal;
	/**
	 * Built once in onCreate and shared with every adapter, so state changes on its items show
	 * after notifyDataSetChanged; each imageList stays null until LoadImages has filled it.
	 */
	FlightWithImages[] flights;
	ShowFligtsAdapter adapter;
	/**
	 * Static and cleared in onDestroy, so background tasks that finish after the activity is gone
	 * skip their UI work.
	 */
	public static boolean isInForeground;
	/**
	 * Starts as the ThumbSize dimension in pixels and is overwritten by each ShowFligtsAdapter
	 * constructor with the shrunk width, which the next LoadImages run then uses for thumbnails.
	 */
	public int THUMB_SIZE;
	/**
	 * Static so IncomingHandler sees the value set in loginBeforeUpload; it is reset in onCreate
	 * and cleared once the chained image upload starts.
	 */
	static boolean uploadImagesAfterFlight;
	Intent mServiceIntent;
	
	Messenger mToService = null;
    /**
     * Sent as replyTo in the register message so the service can post flight updates back to
     * IncomingHandler.
     */
    final Messenger mMessengerFromService = new Messenger(new IncomingHandler());
	//Service connection		
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        	// mToService stays null until this callback runs, so every send through it depends on
        	// the connection being up.
        	mToService = new Messenger(service);
        	//Hello dispatcher
        	Message msg = Message.obtain(null, CloudService.REGISTER_SHOW_ACTIVITY);
			msg.replyTo = mMessengerFromService;
			try {
				mToService.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}	 
        	autoUploadCheckAndStart();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };		
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.show_flights);
		// Reset on every creation so a flag left by an earlier instance does not chain an image
		// upload.
		uploadImagesAfterFlight = false;
		THUMB_SIZE = getResources().getDimensionPixelSize(R.dimen.ThumbSize);

		lvFlights = (ListView)findViewById(R.id.lvRecordedFlights);
		initFlights();
		// Runs after initFlights because it iterates the array that initFlights fills.
		copyFlights();
		
		//Bind to service
		mServiceIntent = new Intent(this, CloudService.class);
		// Binding is asynchronous; the service messenger becomes usable only when
		// onServiceConnected runs.
		bindService(mServiceIntent, mConnection, Context.BIND_AUTO_CREATE);
		isInForeground = true;
	}
	
	/**
	 * Copies each GPSLogger.flights_to_show entry into a FlightWithImages, leaving imageList null
	 * for LoadImages; an empty list gives a zero-length array and an empty list view.
	 */
	private void initFlights() {
		flights = new FlightWithImages[GPSLogger.flights_to_show.size()];
		for (int i=0; i<GPSLogger.flights_to_show.size(); i++) {
			FlightsToShow flight = GPSLogger.flights_to_show.get(i);
			flights[i] = new FlightWithImages();
			flights[i].path = flight.path;
			flights[i].glider = flight.glider;
			flights[i].cNumber = flight.cNumber;
			flights[i].start = flight.start;
			flights[i].end = flight.end;
			flights[i].ffix = flight.ffix;
			flights[i].lfix = flight.lfix;
			flights[i].move = flight.move;
			flights[i].onCloud = flight.onCloud;
			flights[i].takeoff = flight.takeoff;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);

        // Show an Action Bar button instead of menu item
		MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_settings), MenuItemCompat.SHOW_AS_ACTION_IF_ROOM );
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_feedback), MenuItemCompat.SHOW_AS_ACTION_IF_ROOM );
        
		return true;
	}

	@Override
	protected void onResume() {
		// Images are reloaded on every resume so thumbnails and their states are current; when
		// loading finishes, a new adapter replaces the old one.
		new LoadImages(this).execute();
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		super.onStart();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			//Setting
			case R.id.menu_settings:
	    		Intent prefs = new Intent(this, SettingsActivity.class);
	    		startActivity(prefs);
				break;
			//Feedback
			case R.id.menu_feedback:
				Functions.openLinkInBrowser(this, "http://www.vendor.example/recorder-for-android-feedback/");
				break;
			case android.R.id.home:
				finish();
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Finds the flight whose file name matches the name in the message and, once its upload has
	 * finished, either starts the pending image upload or just closes the progress dialog and
	 * refreshes the list. Unknown names and unfinished uploads change nothing.
	 */
	class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CloudService.MESSAGE_UPDATE_SHOWACT_FLIGHT:
					String flight_to_be_updated = msg.getData().getString("flight.to.be.updated");
					boolean upload_finished = msg.getData().getBoolean("flight.finished.uploading");
        			for (int i=0; i<flights.length; i++) {
        				FlightWithImages flight = flights[i];
        				String filename = new File(flights[i].path).getName();
        				if (filename.equals(flight_to_be_updated)) {
        					if (upload_finished && ShowFlightsActivity.uploadImagesAfterFlight) {
	        					// Clearing the flag before starting means that a later finished
	        					// message for the same flight only refreshes the list.
	        					ShowFlightsActivity.uploadImagesAfterFlight = false;
    	    					new UploadImages(ShowFlightsActivity.this, flight.imageList, flight.path, filename).execute(100);
        					} else if (upload_finished && !ShowFlightsActivity.uploadImagesAfterFlight) {
        						//We only hide the progressdialog and update the adapter to ensure that the upload is done
	        					if (pdGlobal != null && pdGlobal.isShowing())
	        						pdGlobal.dismiss();
	        					if (adapter != null)
	        						adapter.notifyDataSetChanged();
        					}
        					// Stops at the first matching name, so when file names are duplicated
        					// only the first flight with that name is handled.
        					return;
        				}
        			}
                    break;
            }
        }
	}
	
	class ShowFlightsDataHolder {
		TextView tvFilename;
		TextView tvDate;
		TextView tvDuration;
		TextView tvStart;
		TextView tvEnd;
		LinearLayout llLine;
		Button btnUpload;
		LinearLayout llFlightInfo;
		TableLayout tl;
	}

	/**
	 * Renders one row per flight from the shared array: times, date, a table of thumbnails with
	 * overlays for their state, and an upload button whose action depends on cloud status and
	 * selection.
	 */
	public class ShowFligtsAdapter extends ArrayAdapter<FlightWithImages> {
	    int layoutResourceId;
	    Context context;
	    FlightWithImages[] data = null;
	    public final int IMAGE_MARGIN = 2;
	    private int COLUMNS_BY_ROW; // number of columns for one row.
	    TableRow.LayoutParams img_layout_params;
	    TableLayout.LayoutParams table_layout_params;
	    int screenWidth;

	    public ShowFligtsAdapter(Context context, int layoutResourceId, FlightWithImages[] data) {
	        super(context, layoutResourceId, data);
	        this.layoutResourceId = layoutResourceId;
	        this.context = context;
	        this.data = data;
	        //Get the screen width
	        screenWidth = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
			// Integer division: with a 1080 pixel screen and a 200 pixel thumb, 1080/204 = 5, plus
			// one gives 6 columns.
			COLUMNS_BY_ROW =  screenWidth/(THUMB_SIZE+IMAGE_MARGIN*2)+1; // one more column than fits, thumbs are shrunk below
			// Continuing the example, 1080/6 = 180; this writes the activity field, so the next
			// LoadImages run scales thumbnails to 180.
			THUMB_SIZE = screenWidth / COLUMNS_BY_ROW;
	        img_layout_params = new TableRow.LayoutParams(THUMB_SIZE, THUMB_SIZE);
	        img_layout_params.setMargins(IMAGE_MARGIN, IMAGE_MARGIN, IMAGE_MARGIN, IMAGE_MARGIN);
	        table_layout_params = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
	    }

	    /* Returns a view with image and flight data
	     */
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        View row = convertView;
	        ShowFlightsDataHolder holder = null;

	        // Views are inflated and looked up only for new rows; recycled rows reuse the holder
	        // stored in their tag.
	        if(row == null)
	        {
	            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
	            row = inflater.inflate(layoutResourceId, parent, false);

	            holder = new ShowFlightsDataHolder();
	            holder.tvFilename = (TextView)row.findViewById(R.id.tvFlightName);
	            holder.tvDate = (TextView)row.findViewById(R.id.tvDate);
	            holder.tvDuration = (TextView)row.findViewById(R.id.tvDuration);
	            holder.tvStart = (TextView)row.findViewById(R.id.tvTakeoff);
	            holder.tvEnd = (TextView)row.findViewById(R.id.tvLanding);
	            holder.llLine = (LinearLayout)row.findViewById(R.id.llLine);
	            holder.btnUpload = (Button)row.findViewById(R.id.btnFListUpload);	           
	            holder.llFlightInfo = (LinearLayout)row.findViewById(R.id.llFlightListInfo);	            
	            //Tag images table -------------
	            holder.tl = (TableLayout)row.findViewById(R.id.tlFlightList);
	            //-------------
	            row.setTag(holder);
	        }
	        else
	        {
	        	holder = (ShowFlightsDataHolder)row.getTag();
	        }

	        final FlightWithImages showData = data[position];
	        
	        // The separator line is hidden only on the first row.
	        if (position==0) {
	        	holder.llLine.setVisibility(View.GONE);
	        } else {
	        	holder.llLine.setVisibility(View.VISIBLE);
	        }
	        
	        //Show filename
	        String filename = new File(showData.path).getName();
	        holder.tvFilename.setText(filename);

	        //Set travel time start and end
	        Date ds = new Date(showData.start);
	        Date de = new Date(showData.end);
	        String gmtStart = ds.toGMTString();
	        String gmtEnd = de.toGMTString();
	        // toGMTString gives a form such as "3 Aug 2015 14:05:00 GMT", so token 3 after
	        // splitting on spaces is the HH:mm:ss time in GMT.
	        String[] splittedStart = gmtStart.split(" ");
	        String[] splittedEnd = gmtEnd.split(" ");
	        holder.tvStart.setText(splittedStart[3]);
	        holder.tvEnd.setText(splittedEnd[3]);

	        holder.tvDuration.setText(FlightInfoBaseActivity.calc_duration(ds, de, true));

	        //Set date
	        if (showData.takeoff)
	        	holder.tvDate.setText(FlightInfoBaseActivity.localeDate(ds, ShowFlightsActivity.this.getApplicationContext()));
	        else
	        	holder.tvDate.setText(getString(R.string.NOtakeoffDetected));
	        
	        holder.llFlightInfo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startInfoActivity(showData);
					}
	        	});
			
	        //Add images for each flight----
	        ImageView iv;
	        // Recycled rows still hold the previous flight's thumbnails, so the table is cleared
	        // before refilling.
	        holder.tl.removeAllViews();
	        // Ends true if any image is in SELECTED state, and it decides both the button state
	        // and the upload path.
	        boolean hasSelected = false;
			for (int j=0; j<showData.imageList.size(); j++) {
				final ImageItem item = showData.imageList.get(j);
				iv = new ImageView(context);
				iv.setFocusable(false);
				iv.setFocusableInTouchMode(false);
				
				//Action for single click
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Toggling only switches between NONE and SELECTED; CLOUD images stay as
						// they are. The whole list is redrawn so that overlays and the upload
						// button follow the new state.
						if (v instanceof ImageView) {
							for (int i=0; i<showData.imageList.size(); i++) {
								ImageItem mi = showData.imageList.get(i);
								if (item == mi) {
									if (mi.state == ImageState.NONE)
										mi.state = ImageState.SELECTED;
									else if (mi.state == ImageState.SELECTED) {
										mi.state = ImageState.NONE;
									}
									adapter.notifyDataSetChanged();
									return;
								}
 							}
						}
					}
				});
				
				iv.setImageBitmap(item.thumb);
				iv.setFocusable(false);
				iv.setFocusableInTouchMode(false);
				iv.setId(iv.getId() + showData.imageList.size());
		        insertImageView(iv, holder.tl);
				// The item keeps the view it is shown in, which is replaced each time this row is
				// rebuilt.
				item.iv = iv;
				item.setOnOpenImageListener(context);

				// CLOUD gets the cloud overlay and SELECTED gets the checkmark; every other state
				// gets the disabled overlay.
				if (item.state == ImageState.CLOUD) {
					addCheckedOverlay(item.thumb, iv, R.drawable.cloud_overlay);
				} else if (item.state == ImageState.SELECTED) {
					addCheckedOverlay(item.thumb, iv, R.drawable.checkmark_overlay);
					hasSelected = true;
				} else {
					removeOverlay(iv, item.thumb);
				} 
			}
			boolean onCloud = LogbookActivity.isFlightOnCloud(filename);
	        
	        // The button is disabled only when the flight is already on the cloud and nothing is
	        // selected, the one case with nothing to upload.
	        if (onCloud && !hasSelected) {
				holder.btnUpload.setEnabled(false);
			} else {
				holder.btnUpload.setEnabled(true);
			}
	        
	        // Captured as finals so the click listener uses the values computed for this binding.
	        final String flightName = filename;
	        final boolean withImages = hasSelected; 
	        
	        //Set action for button upload
			holder.btnUpload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A negative internetType result is handled as no connection.
					if (GPSActivity.internetType(ShowFlightsActivity.this) >= 0) {
						// While the service reports an upload in progress, only a dialog is shown
						// and nothing starts.
						if (CloudService.getIsUploading()) {
	    	           		AlertDialog.Builder ad = new AlertDialog.Builder(ShowFlightsActivity.this);
	    	           		ad.setMessage(R.string.UploadInProgressTryAgain);
	    					ad.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
	    							@Override
	    							public void onClick(DialogInterface dialog, int which) {
	    								dialog.dismiss();
	    							}
	    						});
	    					ad.create().show();
						} else {
							// This dialog is closed later by UploadImages, by IncomingHandler, or
							// by the not-logged-in branch of loginBeforeUpload.
							showPd();
							// A flight on the cloud with selected images uploads only the images.
							// A flight not on the cloud uploads the flight, with the flag set so
							// that images follow when some are selected. The on-cloud case without
							// a selection cannot reach here because the button is disabled.
							if (onCloud && withImages) {
								CallUpload callStartUpload = new CallUpload() {
									@Override
									public void callStartUpload() {
										new UploadImages(ShowFlightsActivity.this, showData.imageList, showData.path, flightName).execute(50);
									}				
								};
								loginBeforeUpload(flightName, false, callStartUpload);
							} else if (!onCloud && withImages) {
								CallUpload callStartUpload = new CallUpload() {
									@Override
									public void callStartUpload() {
										uploadFlight(flightName);
									}									
								};
								loginBeforeUpload(flightName, true, callStartUpload);
							} else if (!onCloud && !withImages) {
								CallUpload callStartUpload = new CallUpload() {
									@Override
									public void callStartUpload() {
										uploadFlight(flightName);
									}									
								};
								loginBeforeUpload(flightName, false, callStartUpload);
							} 
						} 
					} else {
						Functions.noInternetToast(ShowFlightsActivity.this);
					}
				}
			});
	        
	        return row;
	    }
	    
	    /**
	     * The bitmap is set first so that getDrawable returns it as the bottom layer, and the
	     * overlay resource is stacked on top.
	     */
	    public void addCheckedOverlay(Bitmap bmp, ImageView iv, int id) {
			iv.setImageBitmap(bmp);
			Drawable[] layers = new Drawable[2];
			layers[0] = iv.getDrawable();
			layers[1] = getResources().getDrawable(id);
			LayerDrawable layerDrawable = new LayerDrawable(layers);
			iv.setImageDrawable(layerDrawable);
		}
	    
	    /**
	     * Uses the same layering as addCheckedOverlay, with the disabled overlay as the top layer.
	     */
	    private void removeOverlay(ImageView iv, Bitmap bmp) {
			iv.setImageBitmap(bmp);
			Drawable[] layers = new Drawable[2];
			layers[0] = iv.getDrawable();
			layers[1] = getResources().getDrawable(R.drawable.img_disabled_overlay);
			LayerDrawable layerDrawable = new LayerDrawable(layers);
			iv.setImageDrawable(layerDrawable);		    
	    }
	   /**
	    * Inserts image into table layout 
	    *
	    * @param iv 	the ImageView you want to add
	    * @param tl		the TableLayout to which can want to add your ImageView 'iv'
	    */
	    public void insertImageView(ImageView iv, TableLayout tl){
	      // A new row starts when the table is empty or its last row already holds COLUMNS_BY_ROW
	      // views; otherwise the image joins the last row. With 6 columns, the seventh image opens
	      // a second row.
	      if (iv != null){
	        iv.setLayoutParams(img_layout_params);

	        boolean needNewRow = true;

	        if (tl.getChildCount() > 0){

	          TableRow lastAddedRow = (TableRow) tl.getChildAt(tl.getChildCount() - 1);
	          if (lastAddedRow.getChildCount() != COLUMNS_BY_ROW){
	            needNewRow = false;
	          }
	        }

	        if (needNewRow){
	          TableRow newRow = new TableRow(context);
	          newRow.setLayoutParams(table_layout_params);
	          newRow.addView(iv);
	          tl.addView(newRow);

	        } else {
	          TableRow lastAddedRow = (TableRow) tl.getChildAt(tl.getChildCount() - 1);
	          lastAddedRow.addView(iv);
	        }

	      }
	    }
	}
	
	/**
	 * A per-flight copy of the list entry plus its loaded images; path, ffix and lfix are what
	 * LoadImages passes to loadImages.
	 */
	class FlightWithImages {
		ArrayList<ImageItem> imageList;
		String path;
		String glider;
		String cNumber;
		long start;
		long end;
		long ffix;
		long lfix;
		boolean move;
		boolean onCloud;
		boolean takeoff;
	}
	
	/**
	 * Shows a blocking dialog, fills each flight's imageList off the main thread, then builds and
	 * sets a new adapter on the main thread.
	 */
	class LoadImages extends AsyncTask<Void, ImageView, Boolean> {
		Context context;
		boolean loading;
		ProgressDialog pd;
		boolean froyoOrMore;
		
		public LoadImages(Context context) {
			this.context = context;
		}
		@Override
		protected void onPreExecute() {
			loading = true;
			pd = ProgressDialog.show(ShowFlightsActivity.this, "", ShowFlightsActivity.this.getString(R.string.Loading), false, false);
			froyoOrMore = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
			super.onPreExecute();
		}

		@SuppressLint("NewApi")
		@Override
		protected Boolean doInBackground(Void... params) {
			for (int i=0; i<flights.length; i++) {
				final FlightWithImages flight = flights[i];
				ImageItemBase images = new ImageItemBase();
				images.loadImages(context, flight.path, flight.ffix, flight.lfix, THUMB_SIZE);
				flight.imageList = images.imageList;
			}	
			return null;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// If the activity was destroyed meanwhile, no adapter is set and the dialog is left as
			// it is.
			if (isInForeground) {
				adapter = new ShowFligtsAdapter(ShowFlightsActivity.this, R.layout.show_flights_list_item, flights);
				lvFlights.setAdapter(adapter);
				loading = false;
				if (pd != null && pd.isShowing()) {
					// dismiss can throw IllegalArgumentException when the dialog's window is no
					// longer attached; that case is ignored.
					try {
					pd.dismiss();
					} catch (IllegalArgumentException e) {
						
					}
				}
			}
			super.onPostExecute(result);
		}
	}
	
	public void startInfoActivity(FlightWithImages flight) {
		File flightFile = new File(flight.path);
		// File names of one character or less open nothing.
		if (flightFile.getName().length() > 1) {
			Intent infoActivity = new Intent(ShowFlightsActivity.this, FlightInfoActivity.class);
			infoActivity.putExtra("extra_filename", flight.path);
			infoActivity.putExtra("extra_start_time", flight.start);
			infoActivity.putExtra("extra_end_time", flight.end);
			infoActivity.putExtra("extra_first_fix", flight.ffix);
			infoActivity.putExtra("extra_last_fix", flight.lfix);
			infoActivity.putExtra("extra_move_flight_flag", flight.move);
			// Cloud status is looked up again here instead of taken from the flight's copied
			// onCloud field.
			infoActivity.putExtra("extra_is_on_cloud", LogbookActivity.isFlightOnCloud(flightFile.getName()));
			startActivity(infoActivity);
		}
	}
	
	private void autoUploadCheckAndStart() {
		//Auto-upload files if it is set in settings
		SharedPreferences preferences = getSharedPreferences("default", MODE_PRIVATE);
		// Auto-upload counts as on when the setting has never been saved.
		boolean auto_upload = preferences.getBoolean("settings_auto_upload", true);
		if (auto_upload) {
			//Send the message that triggers the auto-upload in service
			Message msg = Message.obtain(null, CloudService.MESSAGE_START_AUTOMATIC_UPLOAD);
			try {
				// Called only from onServiceConnected, so mToService is already set here.
				mToService.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}	    		
		}
		
	}

	/**
	 * Copies each flight file into User.QUEUE_PATH under the same name, overwriting any earlier
	 * copy. A missing source is only logged, while any other IO error deletes the partial copy and
	 * shows a toast.
	 */
	private void copyFlights() {
		for (int i=0; i<flights.length; i++) {
			File src = new File(flights[i].path);
			File upLoadDir = new File(User.QUEUE_PATH);
			if (!upLoadDir.exists())
				upLoadDir.mkdirs();
			
			File dest = new File(upLoadDir, src.getName());
			InputStream in = null;
			OutputStream out = null;
			try {
				in = new FileInputStream(src);
				out = new FileOutputStream(dest);
				byte[] buffer = new byte[1024];
				int read;
				// read returns -1 at end of file, which ends the loop; each pass writes only the
				// bytes actually read.
				while ((read = in.read(buffer)) > 0) {
					out.write(buffer, 0, read);
				}
				in.close();
				out.close();
			} catch (FileNotFoundException fileNotFound) {
				System.out.println(fileNotFound.getMessage() + " in the specified directory.");
			} catch (IOException ioException) {
				System.out.println(ioException.getMessage());
				// A part copy would be uploaded and then moved over the whole flight.
				dest.delete();
				Toast.makeText(this, getString(R.string.ErrorCopyingFlight), Toast.LENGTH_SHORT).show();
			} finally {
				// Closes streams that an exception kept from being closed in the try block; errors
				// while closing are ignored.
				try {
					if (in != null) in.close();
					if (out != null) out.close();
				} catch (IOException e) {
				}
			}
		}	
	}
	
	/**
	 * Deferred upload step, run by the login listener after login finishes or directly when
	 * already logged in.
	 */
	public interface CallUpload {
		public void callStartUpload();
	}
	
	private void showPd() {
		pdGlobal = ProgressDialog.show(this, "", getString(R.string.UploadingToSeeYouCloud), false, false);
	}
	
	private void uploadFlight(String flightName) {
		//Send message to the service to upload flight. The flight is already copied to the queue location
		Message msg = Message.obtain(null, CloudService.MESSAGE_START_UPLOAD_TO_CLOUD);
		Bundle bundle = new Bundle();
		// The file name sent here is the same name that IncomingHandler later matches in update
		// messages.
		bundle.putString("flight.name.for.notif", flightName);
		msg.setData(bundle);
		try {
			mToService.send(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}		
	}
	
	private void loginBeforeUpload(String flightName, boolean uploadImages, final CallUpload callUpload) {
		// Set before any login so that IncomingHandler knows whether images must follow the flight
		// upload.
		ShowFlightsActivity.uploadImagesAfterFlight = uploadImages;
		if (!CloudHandler.loggedIn) {
			SharedPreferences prefs = getSharedPreferences("default", MODE_PRIVATE);
			String email = prefs.getString("settings_email", "");
			String encrypted_password = prefs.getString("settings_password", "");
			Aes7plus aes = new Aes7plus();
			// Login starts only when both the stored email and password are non-empty; the
			// password is decrypted just before being passed to the login task.
			if (email!=null && email.length()>0 && encrypted_password!=null && encrypted_password.length()>0) {
				FlightInfoActivity.LoginCloud loginCloud = new FlightInfoActivity.LoginCloud(this);
				loginCloud.setOnLoginFinishedListener(new FlightInfoActivity.LoginFinishedListener() {
					@Override
					public void startUploadingFlight() {
						callUpload.callStartUpload();
					}				
				});
				String[] params = new String[2];
				params[0] = email;
				params[1] = aes.decrypt(encrypted_password, this);
				loginCloud.execute(params);
			} else {
				// Without stored credentials, the dialog closes, the user is told they are not
				// logged in, and nothing is uploaded.
				if (pdGlobal.isShowing())
					pdGlobal.dismiss();
				Toast.makeText(this, getString(R.string.YoureNotLoggedIn), Toast.LENGTH_LONG).show();
			}
		} else {
			//All right, we can upload the flight
			callUpload.callStartUpload();
		}
	}

	/**
	 * Extends the shared image uploader. After a base result of 0, it marks each image of the
	 * matching flight as CLOUD when checkIfLcuInIgc finds its LCU time in the flight file, and it
	 * then refreshes the list on the main thread.
	 */
	class UploadImages extends ImagesUploader {
		String flight_path;
		
		public UploadImages(Context context, ArrayList<ImageItem> imageItems, String flight_path, String filename) {
			super(context, imageItems, flight_path, filename);
			this.flight_path = flight_path;
		}
		
		@Override
		protected Integer doInBackground(Integer... increase_progress) {
			int uploadResult = super.doInBackground(increase_progress);
			// Only 0 counts as success; any other result leaves image states unchanged.
			if (uploadResult == 0) {
				for (int i=0; i<flights.length; i++) {
					FlightWithImages f = flights[i];
					// Matches by full path; the first match is updated and the search stops.
					if (f.path.equals(flight_path)) {
						int i_pos = 0;
						while (i_pos<f.imageList.size()) {
							ImageItem imageItem = f.imageList.get(i_pos);

							String lcuTime = ImageItemBase.getLcuTime(imageItem.dateTaken);
							if (ImageItemBase.checkIfLcuInIgc(this.flight_path, imageItem.fileName, lcuTime)) {
								imageItem.state = ImageState.CLOUD;
							}
							i_pos++;
						}
						break;
					}
				}
			}
			return uploadResult;
		}
		
		@Override
		protected void onPostExecute(Integer uploadResult) {
			// When the activity is gone, neither the dialog nor the base class post-processing is
			// touched.
			if (isInForeground) {
				if (pdGlobal.isShowing())
					pdGlobal.dismiss();
				if (uploadResult == 0) {
					adapter.notifyDataSetChanged();
				}
				super.onPostExecute(uploadResult);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// Cleared before unbinding so tasks that finish later skip their UI updates.
		isInForeground = false;
		unbindService(mConnection);
		super.onDestroy();
	}
}
