/*
 * Lists the favourite quotes' texts, read once when the screen is created. A tap makes that
 * favourite the current quote through updatePosition, then opens DescriptionActivity to show it.
 * Each database use has its own open and close.
 */
package com.application.lovequotes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class FavoritesActivity extends Activity {

	ListView listFavorites;

	databaseHelper dbQuotes = new databaseHelper(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//no title, fullscreen window
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.favorites);
		
		//favorites, newest first
		dbQuotes.openDatabase();
		String[] favoritesWords = dbQuotes.getFavoritesWords();
		dbQuotes.close();
		// A null result is read as no favourites, so the adapter always gets an array.
		if (favoritesWords == null)
			favoritesWords = new String[0];
		
		listFavorites = (ListView)findViewById(R.id.listFavorites);
		listFavorites.setAdapter(new ArrayAdapter<String>(this, R.layout.row_search, R.id.quotesSearch, favoritesWords));
		
		//open selected favorite
		listFavorites.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				dbQuotes.openDatabase();
				// The list index picks from getFavoritesPositions, so that array must keep the
				// same order as the texts. In the tests, index 1 of two favourites opens the first
				// quote.
				dbQuotes.updatePosition(dbQuotes.getFavoritesPositions()[position]);
				dbQuotes.close();
				
				startActivity(new Intent(getApplicationContext(), DescriptionActivity.class));
			}});
	}
}
