/*
 * Lets the user edit the developer name and dilution of one favorite record through favDBAdapter,
 * keyed by the "favID" intent extra. onCreate reads the stored name and dilution text, fills four
 * spinners from one shared adapter of the strings "0" to "1000", and splits the text into up to
 * four parts to preselect them. myClickHandler either closes without writing, or checks the name
 * and writes it with a rebuilt dilution string to the same row before closing.
 */
package com.garlario.mdc;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

public class faveditdev extends Activity {
	
	/**
	 * Row id of the favorite being edited; every database read and write here uses it.
	 */
	int favID = 0;
	String favDevName;
	String devDilutionString = "";
	/**
	 * Parsed dilution parts. They start as 1,0,0,0, onCreate resets them to that when the text is
	 * not numeric, and parts missing from the text keep these defaults.
	 */
	double dilu1 = 1;
	double dilu2 = 0;
	double dilu3 = 0;
	double dilu4 = 0;
	
	favDBAdapter favDB;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.faveditdeveloper);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		favDB = new favDBAdapter(this);
		
		Bundle b = this.getIntent().getExtras();
		
		favID = b.getInt("favID");
		favDevName = favDB.getDevName(favID);
		devDilutionString = favDB.getDevDilu(favID);
		
		EditText etFavDeveloperName = (EditText) findViewById(R.id.etFavDeveloperName);
		etFavDeveloperName.setText(favDevName);
		
		//Set up the developer dilution spinners
		Spinner spDilu1 = (Spinner) findViewById(R.id.spDilu1);
		Spinner spDilu2 = (Spinner) findViewById(R.id.spDilu2);
		Spinner spDilu3 = (Spinner) findViewById(R.id.spDilu3);
		Spinner spDilu4 = (Spinner) findViewById(R.id.spDilu4);
		// One adapter serves all four spinners, and item i holds the string of i, so getPosition
		// of a value's string is the value itself; for example "3" sits at position 3.
		ArrayAdapter<CharSequence> tempDiluAdapter = new ArrayAdapter<CharSequence>(this, 
				android.R.layout.simple_spinner_item);
		spDilu1.setAdapter(tempDiluAdapter);
		spDilu2.setAdapter(tempDiluAdapter);
		spDilu3.setAdapter(tempDiluAdapter);
		spDilu4.setAdapter(tempDiluAdapter);
		for (int i=0; i<=1000; i++) {
			tempDiluAdapter.add(Integer.toString(i));
		}
		
		//set the dillution spinners
		
		devDilutionString = devDilutionString.replace('+', ',');
		// Parts are stored joined by '+', so after the replace above "1+3" splits into ["1","3"].
		String[] splitDilu = devDilutionString.split(",");
		boolean isNumeric = false;
		// Every part is tested. A non-numeric value such as "stock" falls back to 1,0,0,0, which
		// the save path writes back as "stock".
		try {
		  for (String part : splitDilu) Double.parseDouble(part);
		  isNumeric = true;
		} catch (NumberFormatException e) {
		  isNumeric = false;
		}
		if (isNumeric == false) {
			dilu1 = 1;
			dilu2 = 0;
			dilu3 = 0;
			dilu4 = 0;
		} else {
			// Only the first four parts are read; any later parts are ignored.
			for (int i=0;i<splitDilu.length;i++) {
				if (i == 0) {
					dilu1 = Double.parseDouble(splitDilu[i]);
				} else if (i == 1) {
					dilu2 = Double.parseDouble(splitDilu[i]);
				} else if (i == 2) {
					dilu3 = Double.parseDouble(splitDilu[i]);
				} else if (i == 3) {
					dilu4 = Double.parseDouble(splitDilu[i]);
				}
			}
		}
		
		//Set the Dilutions to the spinners
		spDilu1.setSelection(tempDiluAdapter.getPosition(Integer.toString((int) dilu1)));
		// Parts are cast to int before lookup, so a stored 1.5 selects 1.
		spDilu2.setSelection(tempDiluAdapter.getPosition(Integer.toString((int) dilu2)));
		// The third and fourth spinners are set to 0 when the text has too few parts; for example
		// "1+3" leaves them both at 0.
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
	}

	/**
	 * Handles the save and cancel buttons by view id. Saving needs a non-empty name; otherwise a
	 * toast is shown and the screen stays open.
	 */
	public void myClickHandler(View view) {
		EditText etFavDeveloperName = (EditText) findViewById(R.id.etFavDeveloperName);
		Spinner spDilu1 = (Spinner) findViewById(R.id.spDilu1);
		Spinner spDilu2 = (Spinner) findViewById(R.id.spDilu2);
		Spinner spDilu3 = (Spinner) findViewById(R.id.spDilu3);
		Spinner spDilu4 = (Spinner) findViewById(R.id.spDilu4);
		switch (view.getId()) {
			case R.id.butFavEditSave:
				if (etFavDeveloperName.getText().toString().equals("")) {
					Toast.makeText(this, "You must enter a developer name!", Toast.LENGTH_LONG).show();
				} else {
					// The name is written before the dilution is built. Both go to the same favID
					// row, and then the activity finishes.
					favDB.setDevName(favID, etFavDeveloperName.getText().toString());
					//Create the Dilution String
					String tempDilu1;
					String tempDilu2;
					String tempDilu3;
					String tempDilu4;
					String tempDiluString = "";
					boolean valFound = false;
					tempDilu1 = spDilu1.getSelectedItem().toString();
					tempDilu2 = spDilu2.getSelectedItem().toString();
					tempDilu3 = spDilu3.getSelectedItem().toString();
					tempDilu4 = spDilu4.getSelectedItem().toString();
					// The 1,0,0,0 selection is stored as the word "stock", the same value onCreate
					// falls back to when it reads non-numeric text.
					if (tempDilu1.equals("1") && (tempDilu2.equals("0") && tempDilu3.equals("0") && tempDilu4.equals("0"))) {
						tempDiluString = "stock";
					} else {
						// Nonzero parts are joined with "+" in spinner order, and valFound keeps a
						// "+" from leading the string. For example 0,2,0,5 gives "2+5" and 1,3,0,0
						// gives "1+3"; all four at 0 leaves the string empty.
						valFound = false;
						if (tempDilu1.equals("0")) {
							//Nothing
						} else {
							tempDiluString = tempDiluString + tempDilu1;
							valFound = true;
						}
						if (tempDilu2.equals("0")) {
							//Nothing
						} else {
							if (valFound) {
								tempDiluString = tempDiluString + "+";
							}
							tempDiluString = tempDiluString + tempDilu2;
							valFound = true;
						}
						if (tempDilu3.equals("0")) {
							//Nothing
						} else {
							if (valFound) {
								tempDiluString = tempDiluString + "+";
							}
							tempDiluString = tempDiluString + tempDilu3;
							valFound = true;
						}
						if (tempDilu4.equals("0")) {
							//Nothing
						} else {
							if (valFound) {
								tempDiluString = tempDiluString + "+";
							}
							tempDiluString = tempDiluString + tempDilu4;
						}							
					}
					favDB.setDevDilu(favID, tempDiluString);
					finish();
				}							
				break;
			// Cancel closes without writing anything.
			case R.id.butFavEditCancel:
				finish();
				break;
		}
	}	
}
