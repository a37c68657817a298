/*
 * Lists the ISO ratings the chart has for one film, developer and dilution. It takes filmID and
 * filmType from the intent, reads the three names from DBAdapter, and sorts the ISO rows with
 * InternalNumberComparator. Tapping a row starts the timer with that row's id as filmID. The nav
 * icons store a backTo code of 1 to 3 in the MDCTimer preferences and finish. onResume finishes
 * this screen when it finds such a code or the favJustAdded flag, so returning from the timer can
 * close it as well.
 */
package com.garlario.mdc;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class isolist extends Activity {

	/**
	 * Film format from the intent; it filters the ISO query and is passed on to the timer.
	 */
	int filmType = 0;
	/**
	 * Chart row the developer list was opened for; used only to look up the film, developer and
	 * dilution names.
	 */
	int filmID = 0;

	DBAdapter db;

	// Name of the SharedPreferences file for this app
	public static final String PREFS_NAME = "MDCTimer";

	ListView lvISOs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.isolist);

		db = new DBAdapter(this);

		Bundle b = getIntent().getExtras();
		filmID = b.getInt("filmID");
		filmType = b.getInt("filmType");

		// These three names select the ISO rows and also make the header, e.g. "Pan 400: Devco
		// (1+9)".
		String filmName = db.getFilmName(filmID);
		String devName = db.getDeveloperName(filmID);
		String dilution = db.getDeveloperDilution(filmID);

		TextView tvIsoHeader = (TextView) findViewById(R.id.tvIsoHeader);
		tvIsoHeader.setText(filmName + ": " + devName + " (" + dilution + ")");

		// Must run before the next lines, because it is what creates lvISOs. The list then becomes
		// the body's first child.
		refreshISOList(devName, filmName, dilution);

		RelativeLayout rlIsoBody = (RelativeLayout) findViewById(R.id.rlIsoBody);
		rlIsoBody.addView(lvISOs, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		// Adjust nav bar icons based on where user came from
		RelativeLayout rlMyTimesIcon = (RelativeLayout) findViewById(R.id.rlIsoMyTimesIcon);
		RelativeLayout rlMDCIcon = (RelativeLayout) findViewById(R.id.rlIsoMDCIcon);
		RelativeLayout rlAboutIcon = (RelativeLayout) findViewById(R.id.rlIsoAboutIcon);
		// fromFav is kept in the default preferences, while backTo is kept in the MDCTimer file.
		boolean fromFav = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("fromFav", false);
		if (fromFav == true) {
			rlMyTimesIcon.setBackgroundColor(Color.parseColor("#55000000"));
			rlMDCIcon.setBackgroundColor(Color.parseColor("#00000000"));
			rlAboutIcon.setBackgroundColor(Color.parseColor("#00000000"));
		} else {
			rlMyTimesIcon.setBackgroundColor(Color.parseColor("#00000000"));
			rlMDCIcon.setBackgroundColor(Color.parseColor("#55000000"));
			rlAboutIcon.setBackgroundColor(Color.parseColor("#00000000"));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A time just added to My Times, or a tab icon pressed further on, closes this screen too
		boolean favJustAdded = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("favJustAdded", false);
		// finish() only marks the screen to close, so the backTo check below still runs.
		if (favJustAdded == true) {
			finish();
		}
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// The default of 5 lies outside 1 to 3, so with no code stored the screen stays open.
		int backTo = settings.getInt("backTo", 5);
		if (backTo >= 1 && backTo <= 3) {
			finish();
		}
	}

	public void myClickHandler(View view) {
		// Each icon commits its code before finish(), so the screens resumed next can already read
		// it: 1 My Times, 2 chart, 3 About.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		switch (view.getId()) {
		case R.id.ivIsoBack:
			// Back to the developer list, which stays open
			finish();
			break;
		case R.id.rlIsoMyTimesIcon:
			editor.putInt("backTo", 1);
			editor.commit();
			finish();
			break;
		case R.id.rlIsoMDCIcon:
			editor.putInt("backTo", 2);
			editor.commit();
			finish();
			break;
		case R.id.rlIsoAboutIcon:
			editor.putInt("backTo", 3);
			editor.commit();
			finish();
			break;
		}
	}

	// Populate the ListView
	protected void refreshISOList(String devName, String filmName, String dilution) {
		// Opens the chart database for the query and closes it once the rows have been copied.
		db.openDataBase();
		Cursor c = db.getDevISOList(devName, filmName, dilution, filmType);
		ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();

		// Column 0 is the row id and column 1 the ISO text; an empty cursor gives an empty list.
		c.moveToFirst();
		if (!c.isAfterLast()) {
			do {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("name", c.getString(1));
				map.put("ID", c.getString(0));
				items.add(map);
				c.moveToNext();
			} while (!c.isAfterLast());
		}
		c.close();
		db.close();

		// Sorts on the name key, so ISOs run by number: 200, 400, 800, 1600.
		Collections.sort(items, new InternalNumberComparator());
		// Two parallel arrays keep each ISO text at the same index as its id after the sort.
		String[] arrISOs = new String[items.size()];
		String[] arrISOIDs = new String[items.size()];
		for (int i = 0; i < items.size(); i++) {
			arrISOs[i] = items.get(i).get("name");
			arrISOIDs[i] = items.get(i).get("ID");
		}

		lvISOs = new ListView(getApplicationContext());
		lvISOs.setFastScrollEnabled(true);
		lvISOs.setAdapter(new myISOListAdapter(arrISOs, arrISOIDs));
		lvISOs.setOnItemClickListener(isosOnItemClickListener);
	}

	private AdapterView.OnItemClickListener isosOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView parent, View v, int position, long id) {
			// The tag holds the chosen ISO row's ID, which is the recipe the timer reads
			Bundle b = new Bundle();
			b.putInt("filmType", filmType);
			// The position argument is not used; Integer.valueOf parses the id text from the tag.
			b.putInt("filmID", Integer.valueOf(v.getTag().toString()));

			Intent intent = new Intent(getApplicationContext(), timer.class);
			intent.putExtras(b);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	};

	/**
	 * Shows each ISO with an "ISO " prefix and tags the row view with its chart id, which the
	 * click listener reads back.
	 */
	class myISOListAdapter extends ArrayAdapter {

		String[] objNameValues;
		String[] objIdValues;

		myISOListAdapter(String[] NameValues, String[] IdValues) {
			super(isolist.this.getApplicationContext(), R.layout.row, NameValues);
			this.objNameValues = NameValues;
			this.objIdValues = IdValues;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater objLayout = getLayoutInflater();
			View row = objLayout.inflate(R.layout.row, parent, false);
			TextView label = (TextView) row.findViewById(R.id.label);
			label.setText("ISO " + objNameValues[position]);
			row.setTag(objIdValues[position]);
			return row;
		}
	}

}
