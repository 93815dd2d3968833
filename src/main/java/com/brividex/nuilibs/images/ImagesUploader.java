/*
 * Copies each selected image into a per-flight folder, processes each copy, transfers its EXIF
 * metadata and uploads the processed copies to the cloud on a background thread, then reports the
 * outcome on the UI thread. doInBackground returns a single status code: 0 on success, otherwise
 * the code of the last failing step or the status returned by the upload. onPostExecute turns that
 * code into an error dialog with a message or shows a success toast.
 */
package com.brividex.nuilibs.images;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.SystemClock;
import android.widget.Toast;

import com.brividex.cloud.CHashList;
import com.brividex.cloud.CJAccount;
import com.brividex.nuilibs.CloudHandler;
import com.brividex.nuilibs.Functions;
import com.brividex.nuilibs.R;
import com.wrapper.exif.CopyExifMetadata;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ImagesUploader extends AsyncTask<Integer, Void, Integer> {
	
	Context context;
	ActivityManager activityManager;
	String flight_full_path;
	ArrayList<ImageItem> imageList;
	String flightFileName;
	
	public ImagesUploader(Context context, ArrayList<ImageItem> images, String flight_full_path, String flightFileName){
		this.context = context;
		this.imageList = images;
		this.flight_full_path = flight_full_path;
		this.flightFileName = flightFileName;
	}

	@Override
	protected void onPreExecute() {
		activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		super.onPreExecute();
	}
	
	
	@Override
	protected Integer doInBackground(Integer... params) {
		
		//optional delay in milliseconds before starting
		if(params != null && params.length > 0 && params[0] > 0){
			SystemClock.sleep(params[0]);
		}
		
		// Stays 0 when no item is selected, so an empty or unselected list reports success without
		// any upload.
		int result = 0;
		
		String path = getImgFolder();
		File dir = new File(path);
		dir.mkdirs();
		
		CHashList lcuImages = new CHashList();
		
		for(int i = 0; i < imageList.size(); i++){
			ImageItem item = imageList.get(i);
			if(item.state != ImageItemBase.ImageState.SELECTED){
				continue;
			}
			
			String copyTo = path + item.fileName;
			// Preset so that a failed copy leaves -80. That item is then skipped and the loop
			// moves on, and -80 is returned unless a later item or the upload sets result again.
			result = -80;
			
			//copy to new location
			if(Functions.copyFile(new File(item.path), new File(copyTo))){

				//resize rotate and save
				result = ImageItemBase.resizeRotateAndSave(copyTo, item.orientation);
				
				// -73 counts as acceptable: the loop continues, but that copy gets no metadata and
				// is not queued for upload. Any other nonzero code stops the loop and is returned
				// as is, unless earlier images were queued.
				if(result == 0 || result == -73){
					
					if(result == 0){
						//metadata transfer
						copyMetadata(new File(item.path), new File(copyTo));
					
						//add lcuImages
						lcuImages.Add(ImageItemBase.getLcuTime(item.dateTaken), copyTo);
					}
					
					result = 0;
					System.gc();
					
				}else{
					System.gc();
					break;
				}					
			}
		}
		
		// The upload reports its status through the one-element iRsp array, which replaces any
		// local code. A processing error after some images were queued is therefore replaced by
		// the upload's status.
		if(lcuImages.GetSize() > 0){
			int[] iRsp = new int[1];
			String[] errs = new String[1];
			CJAccount account = new CJAccount();
			CloudHandler.getAccount(account);
			CloudHandler._cloud.UploadImages(account, lcuImages, flight_full_path, iRsp, errs);
			result = iRsp[0];
		}
		
		return result;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		String errorMessage = "Unknown error.";
		
		if(result != 0){
			switch(result){
			case -1:
				errorMessage = "Can't read metadata.";
				break;
			case -2:
				errorMessage = "Are you logged into SeeYou Cloud?";
				break;
			case -3:
				errorMessage = "Can't get file detail ID.\nNOTE: Flight must be recorded with app version 1.29 or later, to upload images";
				break;
			case -5:				
				errorMessage = "Can't update image with LCU's.";
				break;
			case -70:
				errorMessage = "Can't rotate or resize image.";
				break;
			case -71:
				errorMessage = "\n" + context.getString(R.string.OutOfMemoryMessage);
				break;
			case -80:
				errorMessage = "Can't copy image.";
				break;
			default:
				break;
			}
			
			String result_eMsg = context.getString(R.string.ErrorUploadingImages) + "\n" + errorMessage + "\nCode: " + result.toString();
			
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(result_eMsg);
			builder.setNegativeButton(R.string.OK, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.create().show();
			
		}else{
			Toast.makeText(context, context.getString(R.string.ImagesUploaded), Toast.LENGTH_LONG).show();
		}
		
		super.onPostExecute(result);
	}
	
	private String getImgFolder(){
		String folder = String.valueOf(System.currentTimeMillis());
		
		//try to find folder from filename
		if(flightFileName.contains(".")){
			folder = flightFileName.substring(0, flightFileName.lastIndexOf('.'));
		}
		
		return Environment.getExternalStorageDirectory() + "/Flights/Images/" + folder + "/";
	}
	
	/**
	 * Copies the EXIF block, then rewrites the creation date from the source's TAG_DATETIME. If
	 * the source can't be read or has no date, only the plain copy remains.
	 */
	private void copyMetadata(File source, File target){
					
		//copy metadata
		CopyExifMetadata.copyExifData(source, target);
	
		String dateTaken = null;
		try {
            ExifInterface exif = new ExifInterface(source.getPath());
            dateTaken = exif.getAttribute(ExifInterface.TAG_DATETIME);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		if(dateTaken != null && dateTaken.length() > 0){
			CopyExifMetadata.updateCreationDateExif(target, dateTaken);
		}
	}
}
