/*
 * Shows one favourite's name for editing and saves it on Save, unless the field is empty. In that
 * case a toast asks for a name and the screen stays open. Cancel closes without writing.
 */
package com.garlario.mdc;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Edits the name of one favourite, picked by the "favID" extra.
 */
public class faveditname extends Activity {

	favDBAdapter favDB;
	int favID = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.faveditname);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		favDB = new favDBAdapter(this);
		// The starting intent must carry extras, since getExtras() is null otherwise.
		favID = this.getIntent().getExtras().getInt("favID");

		EditText etFavName = (EditText) findViewById(R.id.etFavName);
		etFavName.setText(favDB.getFavName(favID));
	}

	public void myClickHandler(View target) {
		EditText etFavName = (EditText) findViewById(R.id.etFavName);

		switch(target.getId()) {
			case R.id.butFavSave:
				// An empty name stops the save and keeps the screen open.
				if (etFavName.getText().toString().equals("")) {
					Toast.makeText(this, "You must enter a name!", Toast.LENGTH_LONG).show();
				} else {
					// A name made only of spaces passes the empty check and is stored as it is.
					favDB.setFavName(favID, etFavName.getText().toString());
					finish();
				}
				break;
			case R.id.butFavCancel:
				finish();
				break;
		}
	}
}
