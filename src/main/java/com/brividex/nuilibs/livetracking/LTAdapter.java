/*
 * Renders a list of live tracking rows, where each item is either a setting row with a title and
 * detail or a section separator. Row views are reused through a holder stored in the view tag.
 */
package com.brividex.nuilibs.livetracking;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brividex.nuilibs.R;

import java.util.ArrayList;

public class LTAdapter extends ArrayAdapter<LTItem> {

	Context context;
	int layoutResourceId;
    ArrayList<LTItem> data = null;
	
    public LTAdapter(Context context, int layoutResourceId, ArrayList<LTItem> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LTHolder tag;
		
		if(convertView == null){
			// Requires the adapter's context to be an Activity; any other Context type makes this
			// cast fail.
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			convertView = inflater.inflate(layoutResourceId, parent, false);
			
			tag = new LTHolder();
			tag.rlItem = (RelativeLayout) convertView.findViewById(R.id.rlSettingsLiveTrackItem);
			tag.llSeparator = (LinearLayout) convertView.findViewById(R.id.llSettingsLivetrackSeparator);
			tag.tvTitle = (TextView) convertView.findViewById(R.id.tvSettingsLivetrackTitle);
			tag.tvDetail = (TextView) convertView.findViewById(R.id.tvSettingsLivetrackDetail);
			tag.tvSeparator = (TextView) convertView.findViewById(R.id.tvSettingsLivetrackSeparator);
			
			convertView.setTag(tag);
		}else{
			tag = (LTHolder) convertView.getTag();
		}
		
		// data is the same list handed to the ArrayAdapter, so position indexes both.
		LTItem item = data.get(position);
		
		//remove old
		tag.rlItem.setVisibility(View.GONE);
		tag.llSeparator.setVisibility(View.GONE);
		
		//new
		switch(item.type){
		case LTItem.TYPE_SETTING:
			tag.rlItem.setVisibility(View.VISIBLE);
			tag.tvTitle.setText(item.title);
			tag.tvDetail.setText(item.detail);
			
			//dim text/detail
			if(item.enabled){
				tag.tvTitle.setTextColor(Color.WHITE);
				tag.tvDetail.setTextColor(context.getResources().getColor(R.color.DirtyWhite));
			}else{
				tag.tvTitle.setTextColor(Color.GRAY);
				tag.tvDetail.setTextColor(Color.GRAY);
			}
			break;
		case LTItem.TYPE_SEPARATOR:
			tag.llSeparator.setVisibility(View.VISIBLE);
			tag.tvSeparator.setText(item.title);
			break;		
		}	
		
		return convertView;
	}
	
	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	class LTHolder{
		RelativeLayout rlItem;
		LinearLayout llSeparator;
		TextView tvTitle;
		TextView tvDetail;
		TextView tvSeparator;
		
	}
	
}
