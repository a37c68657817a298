/*
 * Shows every saved favourite as a checkable list and shares the checked ones as a JSON file.
 * onCreate reads all rows from favDBAdapter into eleven parallel string arrays and hands them to
 * myFavsListAdapter, whose boolean array records each row's checkbox. The share button first asks
 * for write-storage permission; shareContent then collects the checked IDs, turns each into JSON
 * through favDBAdapter, writes the result to external storage and opens a send chooser with the
 * file attached. shareContent does nothing without the permission, so when a request is needed the
 * export runs from onRequestPermissionsResult once it is granted.
 */
package com.garlario.mdc;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExportFavActivity extends Activity {
	
	/**
	 * Opened and closed around the read in onCreate, and used again by shareContent to build each
	 * chosen entry's JSON.
	 */
	favDBAdapter favDB;
	/**
	 * Request code that onRequestPermissionsResult matches to recognise the answer to this storage
	 * request.
	 */
	private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1013;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Has to come before setContentView, because window features cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    
	    setContentView(R.layout.activity_export_fav);
	    
	    favDB = new favDBAdapter(this);
	    
	    findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               finish();
            }
         });
	    
	    findViewById(R.id.buttonShare).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// When the permission is already held, checkPermissions does nothing and
            	// shareContent exports at once; otherwise the prompt appears and this shareContent
            	// call returns without exporting.
            	checkPermissions();
            	shareContent();
            }
         });
	    
	    // Eleven parallel lists hold one favourite per index; the adapter relies on all of them
	    // having the same length and order.
	    ArrayList<String> arFavIDs = new ArrayList<String>();
	    ArrayList<String> arFavNames = new ArrayList<String>();
	    ArrayList<String> arFavFilmNames = new ArrayList<String>();
	    ArrayList<String> arFavFilmTypes = new ArrayList<String>();
	    ArrayList<String> arFavFilmISOs = new ArrayList<String>();
	    ArrayList<String> arFavDevNames = new ArrayList<String>();
	    ArrayList<String> arFavDilus = new ArrayList<String>();
	    ArrayList<String> arFavDiluVolumes = new ArrayList<String>();
	    ArrayList<String> arFavDevTimeAs = new ArrayList<String>();
	    ArrayList<String> arFavDevTimeBs = new ArrayList<String>();
	    ArrayList<String> arFavDevTemps = new ArrayList<String>();
	    
	    favDB.open();
	    
	    Cursor c = favDB.getAllFavs();
	    
	    c.moveToFirst();
	    
	    // With an empty table, moveToFirst leaves the cursor after the last row, so the loop is
	    // skipped and the list shows no rows.
	    if (c.isAfterLast() == false) {
	    	do {
				
	    		// Column order comes from getAllFavs: 0 ID, 1 name, 2 film name, 3 ISO, 4 film
	    		// type, 5 developer, 6 dilution, 7 volume, 8 temperature, 9 and 10 the two
	    		// development times. The lists are filled in this order, not in their declaration
	    		// order.
	    		arFavIDs.add(c.getString(0));
				arFavNames.add(c.getString(1));
				arFavFilmNames.add(c.getString(2));
				arFavFilmISOs.add(c.getString(3));
				arFavFilmTypes.add(c.getString(4));
				arFavDevNames.add(c.getString(5));
				arFavDilus.add(c.getString(6));
				arFavDiluVolumes.add(c.getString(7));
				arFavDevTemps.add(c.getString(8));
				arFavDevTimeAs.add(c.getString(9));
				arFavDevTimeBs.add(c.getString(10));
	    		
				c.moveToNext();
			} while (c.isAfterLast() == false);
		}
		c.close();
    	
		favDB.close();
		
		String[] arrTempFavIDs = arFavIDs.toArray(new String[arFavIDs.size()]);
    	String[] arrTempFavNames = arFavNames.toArray(new String[arFavNames.size()]);
		String[] arrTempFavFilmNames = arFavFilmNames.toArray(new String[arFavFilmNames.size()]);
		String[] arrTempFavFilmISOs = arFavFilmISOs.toArray(new String[arFavFilmISOs.size()]);
		String[] arrTempFavFilmTypes = arFavFilmTypes.toArray(new String[arFavFilmTypes.size()]);
		String[] arrTempFavDevNames = arFavDevNames.toArray(new String[arFavDevNames.size()]);
		String[] arrTempFavDilus = arFavDilus.toArray(new String[arFavDilus.size()]);
		String[] arrTempFavDiluVolumes = arFavDiluVolumes.toArray(new String[arFavDiluVolumes.size()]);
		String[] arrTempFavDevTemps = arFavDevTemps.toArray(new String[arFavDevTemps.size()]);
		String[] arrTempFavDevTimeAs = arFavDevTimeAs.toArray(new String[arFavDevTimeAs.size()]);
		String[] arrTempFavDevTimeBs = arFavDevTimeBs.toArray(new String[arFavDevTimeBs.size()]);
		
		ListView lvFavs = (ListView)findViewById(R.id.listView1) ;
    	
    	lvFavs.setFastScrollEnabled(true);
        // Argument order must match the adapter constructor's parameter order, which puts
        // temperatures before the two times.
        lvFavs.setAdapter(new myFavsListAdapter(arrTempFavIDs, arrTempFavNames, arrTempFavFilmNames, arrTempFavFilmISOs, arrTempFavFilmTypes, arrTempFavDevNames, arrTempFavDilus, arrTempFavDiluVolumes, arrTempFavDevTemps, arrTempFavDevTimeAs, arrTempFavDevTimeBs));
        // Rows have no click action, so selection happens only through each row's checkbox.
        lvFavs.setOnItemClickListener(null);
    
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode,
	                                       String permissions[], int[] grantResults) {
	    // Only the storage request code is handled; any other code is ignored.
	    switch (requestCode) {
	        case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
	            // If request is cancelled, the result arrays are empty.
	            if (grantResults.length > 0
	                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	            	// Export resumes here only after a grant. A denial or cancelled prompt leaves
	            	// the screen open with nothing written.
	            	shareContent();
	            }
	            return;
	        }
	    }
	}
	
	/**
	 * Asks for WRITE_EXTERNAL_STORAGE only when it is not already granted. The request is
	 * asynchronous, so its answer arrives in onRequestPermissionsResult, not here.
	 */
	private void checkPermissions() {
		if (ContextCompat.checkSelfPermission(ExportFavActivity.this,
		        Manifest.permission.WRITE_EXTERNAL_STORAGE)
		        != PackageManager.PERMISSION_GRANTED) {
		    if (ActivityCompat.shouldShowRequestPermissionRationale(ExportFavActivity.this,
		            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

	           	ActivityCompat.requestPermissions(ExportFavActivity.this,
		                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
		                MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);

		    } else {

	           	ActivityCompat.requestPermissions(ExportFavActivity.this,
		                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
		                MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);

		    }
		}
	}
	
	private void shareContent() {
		// Without the permission the method quietly does nothing, which is why the share click can
		// call it right after checkPermissions.
		if (ContextCompat.checkSelfPermission(
				ExportFavActivity.this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)
				== PackageManager.PERMISSION_GRANTED) {
        	ListView lvFavs = (ListView)findViewById(R.id.listView1) ;
        	// Reads the selection from the adapter's checkedValues, so it reflects any checkbox
        	// changes made in the list.
        	ArrayList<String> chosenIDs = ((myFavsListAdapter)lvFavs.getAdapter()).getCheckedIDs();
        	JSONArray chosenEntries = new JSONArray();
        	
        	// Unchecked favourites are skipped. With none checked, "entries" is an empty array,
        	// but the file is still written and shared.
        	for (String id : chosenIDs) {
        		chosenEntries.put(favDB.getJSON(id));
        	}
        	
        	JSONObject jsonObj = new JSONObject();
        	try {
				jsonObj.put("entries", chosenEntries);
				// "source" records the model of the device the export came from.
				jsonObj.put("source", Build.MODEL);
				
				// The name is fixed and the file sits in the external storage root, so each export
				// overwrites the previous file.
				File mdcfile = new File(Environment.getExternalStorageDirectory(), "MyTimes.mdc");
				FileOutputStream out = new FileOutputStream(mdcfile);
				// getBytes encodes the JSON text in the platform default charset.
				out.write(jsonObj.toString().getBytes());
				out.close();
				
				Intent emailIntent = new Intent(Intent.ACTION_SEND);
		        emailIntent.setType("text/Message");
		        Uri mdcURI;
		        if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.N) {
		        	mdcURI = FileProvider.getUriForFile(this,this.getApplicationContext().getPackageName() + ".provider",mdcfile);
		        	emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		        } else {
		        	mdcURI = Uri.fromFile(mdcfile);
		        }
		        
		        if (mdcURI!=null) {
		        	emailIntent.putExtra(Intent.EXTRA_STREAM, mdcURI);
		        }
		        // A single empty recipient leaves the address for the user to fill in within the
		        // chosen app.
		        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {""});
		        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
		        emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_body));
		        startActivity(Intent.createChooser(emailIntent, "Send mail..."));
				// Closes the screen only after the file is written and the chooser started; on an
				// exception it stays open and shows the error.
				finish();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
			}
			// Placed after the try, so the JSON is logged whether or not writing and sharing
			// succeeded.
			Log.d("MDC",jsonObj.toString());
    	}
	}
	
	/**
	 * Keeps the favourite fields as parallel arrays plus one checked flag per row. The base
	 * ArrayAdapter gets the name array, so the row count equals the number of names.
	 */
	class myFavsListAdapter extends ArrayAdapter {
		
		String[] arrTempFavIDs;
	    String[] arrTempFavNames;
		String[] arrTempFavFilmNames;
		String[] arrTempFavFilmISOs;
		String[] arrTempFavFilmTypes;
		String[] arrTempFavDevNames;
		String[] arrTempFavDilus;
		String[] arrTempFavDiluVolumes;
		String[] arrTempFavDevTimeAs;
		String[] arrTempFavDevTimeBs;
		String[] arrTempFavDevTemps;
		/**
		 * Selection state by position. It is kept here because getView rebuilds each row, and a
		 * checkbox alone would lose its state when scrolled away.
		 */
		boolean[] checkedValues;
		
		
		
		
		myFavsListAdapter(String[] _arrTempFavIDs, String[] _arrTempFavNames, String[] _arrTempFavFilmNames, String[] _arrTempFavFilmISOs, String[] _arrTempFavFilmTypes, String[] _arrTempFavDevNames, String[] _arrTempFavDilus, String[] _arrTempFavDiluVolumes, String[] _arrTempFavDevTemps, String[] _arrTempFavDevTimeAs, String[] _arrTempFavDevTimeBs) {
			super(getApplicationContext(), R.layout.favrow_check, _arrTempFavNames);
			
			arrTempFavIDs = _arrTempFavIDs;
			arrTempFavNames = _arrTempFavNames;
			arrTempFavFilmNames = _arrTempFavFilmNames;
			arrTempFavFilmISOs = _arrTempFavFilmISOs;
			arrTempFavFilmTypes = _arrTempFavFilmTypes;
			arrTempFavDevNames = _arrTempFavDevNames;
			arrTempFavDilus = _arrTempFavDilus;
			arrTempFavDiluVolumes = _arrTempFavDiluVolumes;
			arrTempFavDevTemps = _arrTempFavDevTemps;
			arrTempFavDevTimeAs = _arrTempFavDevTimeAs;
			arrTempFavDevTimeBs = _arrTempFavDevTimeBs;
			
			checkedValues = new boolean[arrTempFavIDs.length];
			
			for (int i = 0; i< checkedValues.length; i++) {
				// Every favourite starts selected, so sharing without touching the list exports
				// all of them.
				checkedValues[i] = true;
				
			}
			
		}
		
		/**
		 * Returns, in list order, the IDs of the positions whose flag is true.
		 */
		public ArrayList<String> getCheckedIDs() {
			ArrayList<String> arChecked = new ArrayList<String>();
			
			for (int i = 0; i < arrTempFavIDs.length; i++) {
				if (checkedValues[i]) {
					arChecked.add(arrTempFavIDs[i]);
				}
			}
			
			return arChecked;
		}

		
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = getLayoutInflater();
			
			Resources r = getResources();
			
			// A new row is inflated on every call and convertView is ignored, so no earlier
			// checkbox or listener is ever reused.
			View favrow = inflater.inflate(R.layout.favrow_check, parent, false);
			
			SharedPreferences defPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

	        // "f" selects Fahrenheit and "o" selects ounces; any other value, including the
	        // defaults "c" and "m", gives Celsius and millilitres.
	        String tempScale = defPrefs.getString("setTemperatureScale", "c");
	        String volScale = defPrefs.getString("setVolumeScale", "m");
					
			TextView tvFav1 = (TextView)favrow.findViewById(R.id.tvFav1);
			TextView tvFav2 = (TextView)favrow.findViewById(R.id.tvFav2);
			TextView tvFav3 = (TextView)favrow.findViewById(R.id.tvFav3);
			TextView tvFav4 = (TextView)favrow.findViewById(R.id.tvFav4);
						
			ImageView ivDeleteFav = (ImageView)favrow.findViewById(R.id.ivFavItemDelete);
			ivDeleteFav.setTag(arrTempFavIDs[position]);
			
			tvFav1.setText(arrTempFavNames[position]);
			
			String filmTypeString = "";
			
			// Film type code "0" shows 35mm and "1" shows 120; any other value, for example "2",
			// shows Sheet.
			if (arrTempFavFilmTypes[position].equals("0")) {
				filmTypeString = "(35mm)";
			} else if (arrTempFavFilmTypes[position].equals("1")) {
				filmTypeString = "(120)";
			} else {
				filmTypeString = "(Sheet)";
			}

			tvFav2.setText(arrTempFavFilmNames[position] + " " + filmTypeString + " " + r.getString(R.string.text_at) + " ISO " + arrTempFavFilmISOs[position]);

			// Format string with volume
			
	        DecimalFormat oneDigit = new DecimalFormat("#,##0.0");
	        String volString = "";
	        
	        // Volumes are stored in millilitres. Ounces are ml × 0.0338 shown with one decimal, so
	        // 500 ml becomes "16.9 oz", while the ml path shows the stored string unchanged.
	        if (volScale.equals("o")) {
	        	//set as oz
	        	double volInOz = Double.parseDouble(arrTempFavDiluVolumes[position]) * .0338;
	        	
	        	volString = oneDigit.format(volInOz) + " oz";
	        } else volString = arrTempFavDiluVolumes[position] + " ml";
			
			tvFav3.setText(arrTempFavDevNames[position] + " (" + arrTempFavDilus[position] + ")" + " " + volString);
			
			// Format string with development times
			
			String devTimeString = "";
			
			DecimalFormat	formatter = new DecimalFormat("#00");
			
			// Times are stored in seconds, and a second time of "0" means a single phase. For
			// example, 330 and 65 give "5:30 + 1:05", and 305 alone gives "5:05"; "#00" pads the
			// seconds to two digits.
			if (!arrTempFavDevTimeBs[position].equals("0")) {
				
				int devTimeATime = Integer.parseInt(arrTempFavDevTimeAs[position]);
				int devTimeBTime = Integer.parseInt(arrTempFavDevTimeBs[position]);
				
				devTimeString = "" + devTimeATime/60 + ":" + formatter.format(devTimeATime % 60) + " + " + devTimeBTime/60 + ":" + formatter.format(devTimeBTime % 60);
			} else {
				int devTimeATime = Integer.parseInt(arrTempFavDevTimeAs[position]);
				
				devTimeString = "" + devTimeATime/60 + ":" + formatter.format(devTimeATime % 60);
			}
			
			String devTempString = "";
			
			// Temperatures are stored in Celsius. Fahrenheit is 1.8 × C + 32 with one decimal, so
			// 20 becomes "68.0°F".
			if (tempScale.equals("f")) {
		        double devTemp = Double.parseDouble(arrTempFavDevTemps[position]);
	        	
		        double c2fTemp = (1.8 * devTemp) + 32;
		        
		        devTempString = oneDigit.format(c2fTemp) + "°" + "F";
	        } else devTempString = arrTempFavDevTemps[position] + "°" + "C" ;
			
			tvFav4.setText(devTimeString + " " + r.getString(R.string.settings_minutes) + " " + r.getString(R.string.text_at) + " " + devTempString);

			favrow.setTag(arrTempFavIDs[position]);
			
			CheckBox cb = (CheckBox)favrow.findViewById(R.id.checkBox1);
			// The position tag tells the listener which flag in checkedValues to update.
			cb.setTag(position);
			// Set before the listener is attached, so restoring the saved state does not fire
			// onCheckedChanged.
			cb.setChecked(checkedValues[position]);
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					checkedValues[(Integer) buttonView.getTag()] = isChecked;
					
				}
			});

			
			return(favrow);
		}
	}

}
