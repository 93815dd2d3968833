/*
 * Builds a single-choice list from the battery_levels resource array, with the entry equal to the
 * incoming level already checked. A tap sends that entry's value back and closes the screen. The
 * up arrow in the action bar acts like back, so it leaves without a result.
 */
package com.brividex.nuilibs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Picks the battery level in percent below which a recording stops. Opened with the current
 * level in EXTRA_BATTERY_LEVEL; a choice returns RESULT_OK with EXTRA_BATTERY_LEVEL_SELECTED, and
 * leaving without one returns nothing.
 */
public class BatteryLevelActivity extends ActionBarActivity {
	public static final String EXTRA_BATTERY_LEVEL = "extra_battery_level";
	public static final String EXTRA_BATTERY_LEVEL_SELECTED = "extra_battery_level_selected";
	public static final int REQUEST_BATTERY_LEVEL_ACTIVITY = 4711;

	int[] levels;
	ListView lvLevels;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.battery_level);

		// When the extra is missing the level is 10, and if 10 is not in the array nothing is
		// checked.
		int current = getIntent().getIntExtra(EXTRA_BATTERY_LEVEL, 10);

		levels = getResources().getIntArray(R.array.battery_levels);
		String[] labels = new String[levels.length];
		// Stays -1 when no entry matches; for example, a current level of 15 with levels 5, 10 and
		// 20 leaves the list unchecked.
		int checked = -1;
		for (int i = 0; i < levels.length; i++) {
			// A label is the level in percent, so 20 shows as "20 %".
			labels[i] = levels[i] + " %";
			if (levels[i] == current)
				checked = i;
		}

		lvLevels = (ListView) findViewById(R.id.lvBatteryLevel);
		lvLevels.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lvLevels.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, labels));
		if (checked >= 0)
			lvLevels.setItemChecked(checked, true);

		lvLevels.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// Labels were built from levels in the same order, so the clicked position indexes
				// levels directly.
				data.putExtra(EXTRA_BATTERY_LEVEL_SELECTED, levels[position]);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	@Override
	protected void onStart() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		super.onStart();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Routing home through onBackPressed finishes without calling setResult, so the caller
		// gets no selection.
		if (item.getItemId() == android.R.id.home)
			onBackPressed();
		return super.onOptionsItemSelected(item);
	}
}
