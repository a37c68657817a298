package com.garlario.mdc;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class dilutionmixer extends Activity {

	String volScale = "";
	int devVolume = 0;
	String devDilutionString = "";
	double dilu1 = 1;
	double dilu2 = 0;
	double dilu3 = 0;
	double dilu4 = 0;
	double totalDiluParts = 0;
	boolean okToRun = false;
	String volScaleString ="";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.dilutionmixer);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		Bundle b = getIntent().getExtras();
		volScale = b.getString("volScale");
		devVolume = b.getInt("devVolume");
		devDilutionString = b.getString("devDilutionString");
		
		// Change volume scale justification text
		TextView tvDiluVolScale = (TextView) findViewById(R.id.tvDiluVolScale);
		if (volScale.equals("m")) {
			volScaleString = "ml";
			tvDiluVolScale.setText("ml");
		} else {
			volScaleString = "oz";
			tvDiluVolScale.setText("oz");
		}
		
		// Modify the Volume Spinners based on metric/U.S. units focus
		Spinner spDiluVol = (Spinner) findViewById(R.id.spDiluVol);
		ArrayAdapter<CharSequence> tempAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item);
		spDiluVol.setAdapter(tempAdapter);
		if (volScale.equals("m")) {
			for (int i = 0; i <=2000; i = i + 5) {
				tempAdapter.add(Integer.toString(i));
			}
		} else {
			// U.S. oz mode: 0 to 68 oz in steps of 0.1 oz
			double i;
			DecimalFormat oneDigit = new DecimalFormat("#,##0.0");
			for (i = 0; i <=68; i = i + 0.1) {
				tempAdapter.add(oneDigit.format(i));
			}
		}
		int curPos = tempAdapter.getPosition(volScale.equals("m") ? Integer.toString(devVolume) : new DecimalFormat("#,##0.0").format(devVolume * 0.0338));
		spDiluVol.setSelection(curPos);
		
		// Modify the Dilution Spinners with appropriate pre-loaded values then restore them to state specific details
		Spinner spDilu2 = (Spinner) findViewById(R.id.spDilu2);
		Spinner spDilu3 = (Spinner) findViewById(R.id.spDilu3);
		Spinner spDilu4 = (Spinner) findViewById(R.id.spDilu4);
		ArrayAdapter<CharSequence> tempDiluAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item);
		// One adapter is shared by the three spinners so they list the same values.
		spDilu2.setAdapter(tempDiluAdapter);
		spDilu3.setAdapter(tempDiluAdapter);
		spDilu4.setAdapter(tempDiluAdapter);
		// Make sure we always get the same spinner values with various dilution requirements
		for (int i = 0; i <=1000; i++) {
			tempDiluAdapter.add(Integer.toString(i));
		}
		
		// Parse the dilution string up to it's parts
		devDilutionString = devDilutionString.replace('+', ',');
		String[] splitDilu = devDilutionString.split(",");

		boolean isNumeric = false;
		try {
			for (String part : splitDilu) Double.parseDouble(part);
			isNumeric = true;
		} catch (NumberFormatException nfe) {
			// Not numeric
		}
		
		if (isNumeric == false) {
			// This is a string dilution such as "Ilford dilution" rather than numeric such as "1+9"
			dilu2 = 0;
			dilu3 = 0;
			dilu4 = 0;
		} else {
			// Assign values based on particular String
			for (int i = 0; i < splitDilu.length; i++) {
				if (i == 0) {
					dilu1 = Double.parseDouble(splitDilu[i]);
				} else if (i == 1) {
					dilu2 = Double.parseDouble(splitDilu[i]);
				} else if (i == 2) {
					dilu3 = Double.parseDouble(splitDilu[i]);
				} else if (i == 3) {
					dilu4 = Double.parseDouble(splitDilu[i]);
				}
				totalDiluParts = totalDiluParts + Double.parseDouble(splitDilu[i]); 
			}
			
		}
		// Fill out the UI elements with the details passed in
		TextView tvDilu1 = (TextView) findViewById(R.id.tvDilu1);
		// Rounded half up to a whole number, so 1.5 shows as 2.
		tvDilu1.setText(new BigDecimal(dilu1).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
		// The cast drops any fraction, so 2.5 selects "2"; the spinners offer only whole numbers 0
		// to 1000.
		spDilu2.setSelection(tempDiluAdapter.getPosition(Integer.toString((int) dilu2)));
		// A part missing from the string selects 0 rather than reading dilu3.
		if (splitDilu.length > 2) {
			spDilu3.setSelection(tempDiluAdapter.getPosition(Integer.toString((int) dilu3)));
		} else {
			spDilu3.setSelection(tempDiluAdapter.getPosition("0"));
		}
		if (splitDilu.length > 3) {
			spDilu4.setSelection(tempDiluAdapter.getPosition(Integer.toString((int) dilu4)));
		} else {
			spDilu4.setSelection(tempDiluAdapter.getPosition("0"));
		}
		
		// Activate the necessary onSelect listeners
		spDiluVol.setOnItemSelectedListener(new myOnItemSelectedListenerVol());
		spDilu2.setOnItemSelectedListener(new myOnItemSelectedListener2());
		spDilu3.setOnItemSelectedListener(new myOnItemSelectedListener3());
		spDilu4.setOnItemSelectedListener(new myOnItemSelectedListener4());

		// Set last, so the listeners do nothing until parsing and the initial selections are done.
		okToRun = true;
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Before API level 5 the platform does not call onBackPressed, so the back key is routed
		// there by hand. A repeat count of 0 makes a held key act once.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ECLAIR) {
	        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
	            onBackPressed();
	        }
		}
	    return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("NewVolume", Integer.toString(devVolume));
		// NewVolume carries the ml volume as an integer string.
		setResult(RESULT_OK, intent);
		finish();
	}

	public void myClickHandler(View view) {
		switch (view.getId()) {
		case R.id.ivDiluBack:
			Intent intent = new Intent();
			intent.putExtra("NewVolume", Integer.toString(devVolume));
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}
	
	public void dilutionStringCreate() {
		String output="";
		// devVolume is always held in ml. Oz mode converts only for display: 500 ml × 0.0338 =
		// 16.9 oz.
		double vol = devVolume;
		
		// In U.S. mode, convert the volume from ml to oz
		if (volScale.equals("o")) {
			vol = devVolume * 0.0338;
		}
		// If this is a single entry Dilution such as "Ilford" then just return the devVolume element we have here
		if (dilu2 == 0 && dilu3 == 0 && dilu4 == 0) {
			output = (volScale.equals("m") ? Integer.toString((int)vol) : new DecimalFormat("#,##0.0").format(vol)) + " " + volScaleString;
		} else {
			// Dilutions for each of the 4 dilution elements
			double[] diluArray = {dilu1,dilu2,dilu3,dilu4};
			// Total the number of dilution parts so we can do accurate math
			totalDiluParts = 0;
			for (int i = 0; i < diluArray.length; i++) {
				totalDiluParts = totalDiluParts + diluArray[i]; 
			}
			for (int i = 0; i < diluArray.length; i++) {
				// If one of the dilution elements isn't 0 then we can start working with it
				if (diluArray[i] != 0) {
					// Do the math based on the volume and the current dilution ratio part
					double tempCalc = (diluArray[i]) * (vol / totalDiluParts);
					BigDecimal tempVal = new BigDecimal(tempCalc).setScale(1, BigDecimal.ROUND_HALF_UP);
					if (i == 0) {
						output = "" + tempVal;
					} else {
						output = output + " + " + tempVal;						
					}
				}
			}
			output = output + " " + volScaleString;
		}
		
		// Update UI with new dilution details
		TextView tvDiluFinalMix = (TextView) findViewById(R.id.tvDiluFinalMix);
		tvDiluFinalMix.setText(output);
	}

	/** onSelect listener for the volume spinner **/
	public class myOnItemSelectedListenerVol implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			if (okToRun == true) {
				if (volScale.equals("m")) {
					devVolume = Integer.parseInt(parent.getItemAtPosition(pos)
							.toString());
				} else {
					// The entries use the locale's decimal separator, so a comma is turned back
					// into a point before parsing.
					double tempVolOz = Double.parseDouble(parent.getItemAtPosition(pos)
							.toString().replace(',', '.'));
					// This is the inverse conversion, 16.9 / 0.0338 = 500 ml, rounded so devVolume
					// stays a whole number of ml.
					devVolume = (int) Math.round(tempVolOz / 0.0338);
				}
				dilutionStringCreate();
			}
		}

		public void onNothingSelected(AdapterView parent) {
			// Do nothing.
		}

	}

	/** onSelect listener for the second dilution part spinner **/
	public class myOnItemSelectedListener2 implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			if (okToRun == true) {
				dilu2 = Integer.parseInt(parent.getItemAtPosition(pos)
						.toString());
				dilutionStringCreate();
			}
		}

		public void onNothingSelected(AdapterView parent) {
			// Do nothing.
		}

	}

	/** onSelect listener for the third dilution part spinner **/
	public class myOnItemSelectedListener3 implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			if (okToRun == true) {
				dilu3 = Integer.parseInt(parent.getItemAtPosition(pos)
						.toString());
				dilutionStringCreate();
			}
		}

		public void onNothingSelected(AdapterView parent) {
			// Do nothing.
		}

	}

	/** onSelect listener for the fourth dilution part spinner **/
	public class myOnItemSelectedListener4 implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			if (okToRun == true) {
				dilu4 = Integer.parseInt(parent.getItemAtPosition(pos)
						.toString());
				dilutionStringCreate();
			}
		}

		public void onNothingSelected(AdapterView parent) {
			// Do nothing.
		}

	}
	
}
