/*
 * Launcher step: makes sure the quotes database exists, ending the app with an Error if that
 * fails, then opens the quote screen and finishes itself so it leaves the back stack.
 */
package com.application.lovequotes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;

public class StartActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//copy the quotes database from assets on first run
		try {
			new databaseHelper(this).createDatabase();
		} catch (IOException e) {
			throw new Error("Unable to create database");
		}
		
		startActivity(new Intent(getApplicationContext(), DescriptionActivity.class));
		finish();
	}
}
