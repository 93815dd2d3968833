package com.brividex.nuilibs.livetracking;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.brividex.nuilibs.R;

import java.util.ArrayList;

/**
 * Glidernet settings: the interval between positions sent.
 */
public class Settings_GlidernetActivity extends Settings_Base {
	public static final String KEY_GLIDERNET_INTERVAL = "key_glidernet_interval";

	/**
	 * Milliseconds between two positions sent.
	 */
	public static final int DEFAULT_SETTING_GLIDERNET_INTERVAL = 5000;

	static final int ROW_INTERVAL = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.Glidernet));

		items = new ArrayList<LTItem>();
		items.add(new LTItem(LTItem.TYPE_SEPARATOR, getString(R.string.Glidernet), "", true));
		items.add(new LTItem(LTItem.TYPE_SETTING, getString(R.string.Interval),
				secsToString(readSettingInt(this, KEY_GLIDERNET_INTERVAL, DEFAULT_SETTING_GLIDERNET_INTERVAL) / 1000), true));

		adapter = new LTAdapter(this, R.layout.settings_livetracking_item, items);
		lvLT.setAdapter(adapter);
		lvLT.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == ROW_INTERVAL)
					showLT24IntervalDialog(ROW_INTERVAL, KEY_GLIDERNET_INTERVAL, DEFAULT_SETTING_GLIDERNET_INTERVAL);
			}
		});
	}
}
