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

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class devlist extends Activity {

	String TAG = "DTC";
	int filmType = 0;
	int filmID = 0;
	
	DBAdapter db;

	// Name of the SharedPreferences file for this app
	public static final String PREFS_NAME = "MDCTimer";

	ListView lvDevs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.devlist);

		// Instantiate the database
		db = new DBAdapter(this);

		// Create the database
		try {
			db.createDataBase();
		} catch (IOException io) {
			io.printStackTrace();
		}

		Bundle b = getIntent().getExtras();
		// getInt returns 0 when the key is absent.
		filmID = b.getInt("filmID");
		filmType = b.getInt("filmType");

		// Show the film name and its format in the header
		TextView tvFilmName = (TextView) findViewById(R.id.tvFilmName);
		// Any filmType other than 0 or 1 is labelled as sheet film. The same filmType drives the
		// developer query and is passed on to isolist.
		if (filmType == 0) {
			tvFilmName.setText(db.getFilmName(filmID) + " (35mm)");
		} else if (filmType == 1) {
			tvFilmName.setText(db.getFilmName(filmID) + " (120)");
		} else {
			tvFilmName.setText(db.getFilmName(filmID) + " (Sheet)");
		}

		// Load in the list of developers
		refreshDevList(db.getFilmName(filmID));

	    // refreshDevList must run before this, since it is what creates lvDevs; this layout only
	    // hosts the list view built there.
	    RelativeLayout rlDevBody = (RelativeLayout) findViewById(R.id.rlDevBody);  
	    rlDevBody.addView(lvDevs, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		// Adjust nav bar icons and their labels based on where user came from
		RelativeLayout rlMyTimesIcon = (RelativeLayout) findViewById(R.id.rlDevMyTimesIcon);
		RelativeLayout rlMDCIcon = (RelativeLayout) findViewById(R.id.rlDevMDCIcon);
		RelativeLayout rlAboutIcon = (RelativeLayout) findViewById(R.id.rlDevAboutIcon);
			// Get value from the default shared preferences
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
		// Get value from the default shared preferences
		boolean favJustAdded = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("favJustAdded", false);
		// Check the global var to see if a Film/Dev was just added to My Times
		// (and more importantly, if the user clicked the "Back To My Times" button in that screen)
		if (favJustAdded == true) {
			// Immediately end current screen so user sees My Times when they come back to MDC app
			finish();
		}		
		// Make sure we go back to previous screens if that's where we were, not direct to Home screen
		// Restore values from SharedPrefs
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// backTo is kept in the PREFS_NAME file, while fromFav and favJustAdded are in the default
		// preferences, so each key must be read from the file it was written to. The default 5
		// matches no case below.
		int backTo = settings.getInt("backTo", 5);
		
		// Values 1 to 3 all close this screen on resume. The value is not cleared here, so it is
		// still set for the next screen that resumes.
		switch (backTo) {
	    case 1:
	    	// My Times
	    	finish();
	        break;
	    case 2:
	    	// MDC
	    	finish();
	        break;
	    case 3:
	    	// About
	    	finish();
	        break;
		}
		
	}
	
	public void myClickHandler(View view) {
		// Get values
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		switch (view.getId()) {
		case R.id.ivDevBack:
			// Reset the nav var
			editor.putInt("backTo", 2);
			// commit writes synchronously, so the value is stored before finish and can be read by
			// the screen resumed next.
			editor.commit();
			// Finish
			finish();
			break;
		case R.id.rlDevMyTimesIcon:
			// Bump to My Times screen
			editor.putInt("backTo", 1);
			editor.commit();
			finish();
			break;
		case R.id.rlDevMDCIcon:
			// Reset the backTo value to 2 so we just finish back to MDC
			editor.putInt("backTo", 2);
			editor.commit();
			finish();
			break;
		case R.id.rlDevAboutIcon:
			// Bump to About screen
			editor.putInt("backTo", 3);
			editor.commit();
			finish();
			break;
		}
	}
	
	// Repopulate the ListView
	protected void refreshDevList(String filmName) {
		db.openDataBase();
		Cursor c = db.getFilmDevelopers(filmName, filmType);
		ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();

		// moveToFirst followed by the isAfterLast check covers an empty cursor: no rows give an
		// empty list.
		c.moveToFirst();
		if (!c.isAfterLast()) {
			do {
				HashMap<String, String> map = new HashMap<String, String>();

				// Column 0 is the ID, column 1 the name, and column 2 is shown in parentheses
				// after it.
				map.put("name", c.getString(1) + " (" + c.getString(2) + ")");
				map.put("ID", c.getString(0));

				items.add(map);
				
				c.moveToNext();
			} while (!c.isAfterLast());
		}
		c.close();
		db.close();

		// Sort the HashMap ArrayList
		Collections.sort(items, new InternalNumberComparator());
		ArrayList<String> arDevs = new ArrayList<String>();
		ArrayList<String> arDevIDs = new ArrayList<String>();
		// Create the string array from the hash map
		for (HashMap<String, String> map : items) {
			arDevs.add(map.get("name"));
			arDevIDs.add(map.get("ID"));
		}
		String[] arrTempDevs = arDevs.toArray(new String[arDevs.size()]);
		String[] arrTempDevIDs = arDevIDs.toArray(new String[arDevIDs.size()]);
		// Load it into the Listview
		lvDevs = new ListView(getApplicationContext());
		
		lvDevs.setFastScrollEnabled(true);
		
		// Instantiate the custom adapter and point it to the arrays we created
		myDevListAdapter objAdapter = new myDevListAdapter(arrTempDevs, arrTempDevIDs);
			// Populate the listView with the ArrayAdapter
		lvDevs.setAdapter(objAdapter);
	    lvDevs.setOnItemClickListener(devsOnItemClickListener);

	}

	private AdapterView.OnItemClickListener devsOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView parent, View v, int position, long id) {
			// The tag was set in getView to this row's developer ID string. It is sent under the
			// "filmID" key, together with this screen's filmType.
			String devID = v.getTag().toString();

			// Load the isolist activity
			Bundle b = new Bundle();
			b.putInt("filmType", filmType);
			b.putInt("filmID", Integer.valueOf(devID));

			Intent intent = new Intent(getApplicationContext(), isolist.class);
			intent.putExtras(b);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	};

	/** Custom adapter extending ArrayAdapter for the developer rows **/
	class myDevListAdapter extends ArrayAdapter {

		String[] objNameValues;
		String[] objIdValues;

		myDevListAdapter(String[] NameValues, String[] IdValues) {
			super(devlist.this.getApplicationContext(),
					R.layout.devrow, NameValues);
			this.objNameValues = NameValues;
			this.objIdValues = IdValues;
		}

		/**
		 * Called by Android through the ListView to show a row on the screen.
		 * 'position' is the row number and 'parent' is the ListView. A new
		 * row view is inflated on every call.
		 **/
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Every call inflates a fresh row and runs its own queries, opening and closing the
			// database; convertView is never reused.
			LayoutInflater objLayout = getLayoutInflater();
			View row = objLayout.inflate(R.layout.devrow, parent, false);

			TextView tvDevNameItem = (TextView) row.findViewById(R.id.tvDevNameItem);
			TextView tvDevISOItem= (TextView) row.findViewById(R.id.tvDevISOItem);

			tvDevNameItem.setText(objNameValues[position]);
			
			Cursor c;
			String name, dilution, devName;

			name = db.getFilmName(Integer.valueOf(objIdValues[position]));
			dilution = db.getDeveloperDilution(Integer.valueOf(objIdValues[position]));
			devName = db.getDeveloperName(Integer.valueOf(objIdValues[position]));
			
			db.openDataBase();
			c = db.getDevISOList(devName, name, dilution, filmType);
			
			ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();

			c.moveToFirst();
			if (!c.isAfterLast()) {
				do {
					HashMap<String, String> map = new HashMap<String, String>();

					map.put("name", c.getString(1));

					items.add(map);
					
					c.moveToNext();
				} while (!c.isAfterLast());

				// Sort the HashMap ArrayList
				Collections.sort(items, new InternalNumberComparator());
				// Build the comma separated ISO list
				for (HashMap<String, String> map : items) {
					// Each ISO is appended to the text already in the view. The first gets a
					// leading space and later ones a comma, so 100, 200 and 400 become " 100, 200,
					// 400".
					String curISOText = tvDevISOItem.getText().toString();
					if (items.get(0)==map) {
						tvDevISOItem.setText(curISOText + " " + map.get("name"));
					} else {
						tvDevISOItem.setText(curISOText + ", " + map.get("name"));
					}
				}

				// Truncate string if length > 20 chars
				if (tvDevISOItem.getText().length() > 20) {
					// Keeps the first 20 characters, so the shown text is at most 23 with the
					// ellipsis.
					tvDevISOItem.setText(tvDevISOItem.getText().subSequence(0, 20) + "...");
				}
			}
			
			c.close();
			db.close();

			// Make the row item's tag equal to the ID value
			// We'll get it on the onClick event
			row.setTag(objIdValues[position]);

			return (row);
		}
	}

}
