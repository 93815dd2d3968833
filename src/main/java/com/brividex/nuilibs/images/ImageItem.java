/*
 * Holds one image's view, file path, name, thumbnail, selection state, capture date and
 * orientation, and can make its view open the file in an external image viewer on long press.
 */
package com.brividex.nuilibs.images;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import java.util.Date;

public class ImageItem {
	public ImageItemBase.ImageState state;
	public ImageView iv;
	public String path;
	public String fileName;
	public Bitmap thumb;
	public Date dateTaken;
	public int orientation;
	
	public ImageItem(ImageView _iv, String _path, String _fileName, Bitmap _thumb, ImageItemBase.ImageState _state, Date _dateTaken, int _orientation){
		iv = _iv;
		path = _path;
		thumb = _thumb;
		state = _state;
		fileName = _fileName;
		dateTaken = _dateTaken;
		orientation = _orientation;
	}
	
	/**
	 * Does nothing when iv is null. The listener reads path when the press happens, so any later
	 * change to path decides which file is opened.
	 */
	public void setOnOpenImageListener(final Context context){
		if(iv != null){
			iv.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View view) {
	            	Intent intent = new Intent();
	            	intent.setAction(Intent.ACTION_VIEW);
	            	intent.setDataAndType(Uri.parse("file://" + path), "image/*");
	            	context.startActivity(intent);
	            	
					return false;
				}
			});
		}
	}
}
