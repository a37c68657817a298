/*
 * Loads one favourite's film name, type and ISO into the form on creation. Save writes all three
 * back through three separate setters, each of which opens and closes the database, and then
 * closes the screen. Cancel leaves the row unchanged.
 */
package com.garlario.mdc;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Spinner;

/**
 * Edits the film name, film type and ISO of one favourite. The type spinner's positions are the
 * stored types: 0 35mm, 1 120, 2 sheet.
 */
public class faveditfilm extends Activity {

	favDBAdapter favDB;
	int favID = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.faveditfilm);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		favDB = new favDBAdapter(this);
		// The starting intent must carry extras; getExtras() is null otherwise.
		favID = this.getIntent().getExtras().getInt("favID");

		((EditText) findViewById(R.id.etFavFilmName)).setText(favDB.getFilmName(favID));
		((Spinner) findViewById(R.id.spFavFilmType)).setSelection(favDB.getFilmType(favID));
		((EditText) findViewById(R.id.etFavFilmISO)).setText(favDB.getFilmISO(favID));
	}

	public void myClickHandler(View target) {
		switch(target.getId()) {
			case R.id.butFavSave:
				favDB.setFilmName(favID, ((EditText) findViewById(R.id.etFavFilmName)).getText().toString());
				// The spinner position is stored as the film type as it is, so the entries in the
				// layout must stay in the order 35mm, 120, sheet.
				favDB.setFilmType(favID, ((Spinner) findViewById(R.id.spFavFilmType)).getSelectedItemPosition());
				favDB.setFilmISO(favID, ((EditText) findViewById(R.id.etFavFilmISO)).getText().toString());
				finish();
				break;
			case R.id.butFavCancel:
				finish();
				break;
		}
	}
}
