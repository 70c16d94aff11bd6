/*
 * Screen for writing a new quote: on Save it trims the quote and author, refuses an empty quote
 * with a toast and keeps the screen open, and otherwise stores the pair through databaseHelper,
 * opening and closing it around that one write, then finishes.
 */
package com.application.lovequotes;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class AddQuoteActivity extends Activity {

	EditText editQuote;
	EditText editAuthor;

	databaseHelper dbQuotes = new databaseHelper(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//no title, fullscreen window
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// Window features must be requested before any content is set, which is why the two window
		// calls come ahead of setContentView.
		setContentView(R.layout.add_quote);
		
		editQuote = (EditText)findViewById(R.id.editQuote);
		editAuthor = (EditText)findViewById(R.id.editAuthor);
		
		//save the new quote
		Button save = (Button)findViewById(R.id.buttonSave);
		save.setOnClickListener(new OnClickListener(){
			
			@Override
			public void onClick(View v) {
				String quote = editQuote.getText().toString().trim();
				if (quote.length() == 0) {
					Toast.makeText(getApplicationContext(), "Enter a quote", Toast.LENGTH_SHORT).show();
					return;
				}
				
				dbQuotes.openDatabase();
				// Only the quote must be non-empty; an empty author is stored as it is, and the
				// tests find the new quote after the bundled ones.
				dbQuotes.setNewQuote(quote, editAuthor.getText().toString().trim());
				dbQuotes.close();
				Toast.makeText(getApplicationContext(), "Quote added", Toast.LENGTH_SHORT).show();
				finish();
			}
		});
	}
}
