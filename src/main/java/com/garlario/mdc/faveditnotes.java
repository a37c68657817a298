/*
 * Shows one favourite's notes title and long notes for editing. Save writes the title and then the
 * body as two separate updates and closes the screen. Cancel closes without writing, and an empty
 * field is stored as an empty string.
 */
package com.garlario.mdc;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

/**
 * Edits the notes title and the long notes of one favourite.
 */
public class faveditnotes extends Activity {

	favDBAdapter favDB;
	int favID = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.faveditnotes);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		favDB = new favDBAdapter(this);
		// The starting intent must carry extras, since getExtras() is null otherwise.
		favID = this.getIntent().getExtras().getInt("favID");

		((EditText) findViewById(R.id.etFavNotesTitle)).setText(favDB.getNotesTitle(favID));
		((EditText) findViewById(R.id.etFavNotesBody)).setText(favDB.getNotesBody(favID));
	}

	public void myClickHandler(View target) {
		switch(target.getId()) {
			case R.id.butFavSave:
				favDB.setNotesTitle(favID, ((EditText) findViewById(R.id.etFavNotesTitle)).getText().toString());
				favDB.setNotesBody(favID, ((EditText) findViewById(R.id.etFavNotesBody)).getText().toString());
				finish();
				break;
			case R.id.butFavCancel:
				finish();
				break;
		}
	}
}
