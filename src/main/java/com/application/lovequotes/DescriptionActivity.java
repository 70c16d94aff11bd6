/*
 * Shows one quote at a time from the quotes database and lets the user step forward and back,
 * share the quote, add it to favorites, or open the search, favorites and add-quote screens.
 * onCreate reads the saved id_quote and step counter from the "parameters" row with _id 1, then
 * loads position, quote, author and count through dbQuotes. Every twentieth move shows the
 * interstitial, if it has loaded, and starts AddedNewQuotes, which posts idQuote to a server,
 * stores any quotes it returns and writes the last received id back to parameters. Loading fetches
 * an HTML page of images and links on a background thread to fill a clickable image banner,
 * falling back to an AdView banner. onDestroy saves step so the twenty-move count carries over to
 * the next visit.
 */
package com.application.lovequotes;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class DescriptionActivity extends ActionBarActivity {
	
	TextView mQuote;
	TextView mAuthor; 
	/**
	 * Built with the activity as context; every use below opens it and closes it again around a
	 * short run of calls.
	 */
	databaseHelper dbQuotes = new databaseHelper(this);
	String quote;
	String author;
	/**
	 * 1-based index of the quote on screen; the previous button stops at 1 and the next button
	 * stops at count.
	 */
	private int position;
	private int count;
	Bitmap bitmap;
	ImageView mAdvertisement;
	private InterstitialAd interstitial;
	 private AdView adView;
	 RelativeLayout layout;
	 /**
	  * Filled by getImagesAndLinksFromUrl on the background thread and read on the UI thread by
	  * Loading.onPostExecute and the banner click; the same fromRandom index is used in both
	  * arrays.
	  */
	 private String[] uries;
	 /**
	  * Counts navigation moves in either direction, wraps to 0 at 20, and is persisted in
	  * parameters by onDestroy.
	  */
	 private int step;
	 String marketLink;
	 private Bitmap[] bitmaps;
	 private int fromRandom;
	 private Random random = new Random(); 
	 /**
	  * Sent to the server as the "id" form field; AddedNewQuotes replaces it with the last id it
	  * receives.
	  */
	 String idQuote;
	 
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//fullscreen window
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.description);
		
		ActionBar actionBar = getSupportActionBar();
		
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.search_bg));
		
		actionBar.setDisplayShowTitleEnabled(false);
		
		DBHelper helper = new DBHelper(this);
		SQLiteDatabase dbAddition = helper.getReadableDatabase();
		String [] columns = {"id_quote", "step"};
		String where = "_id = 1";
		// Reads the single parameters row with _id 1; if that row is absent, idQuote stays null
		// and step stays 0.
		Cursor cursor = dbAddition.query("parameters", columns, where, null, null, null, null);
		if (cursor.moveToFirst()){
			idQuote = cursor.getString(0);
			step = cursor.getInt(1);
			
		}
		cursor.close();
		dbAddition.close();
		
		
		// Position, quote, author and count are all read in one open/close of dbQuotes; count
		// later bounds the next button.
		dbQuotes.openDatabase();
		
		//get current position
		position = dbQuotes.getPosition();
		
		//get quote and author from database
		quote = dbQuotes.getQuote(position);
		author = dbQuotes.getAuthor(position);
		
		//get count of quotes
		count = dbQuotes.getCount();
		dbQuotes.close();
		
		//delete all tags in quote and author
		quote = Html.fromHtml(quote).toString();
		// Html.fromHtml drops markup, so the TextViews, the shared text and the favorite text all
		// use plain text.
		author = Html.fromHtml(author).toString();
		mQuote = (TextView)findViewById(R.id.quote);
		mQuote.setText(quote);
		
		mAuthor = (TextView)findViewById(R.id.author);
		mAuthor.setText(author);
		
		ImageButton next = (ImageButton)findViewById(R.id.buttonNext);
		ImageButton previous = (ImageButton)findViewById(R.id.buttonPrevious); 
		
		//next item on click
		next.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// At the last quote nothing happens: with count 50 and position 50 the click is
				// ignored, so position never passes count.
				if (position < count){
					dbQuotes.openDatabase();
					position++;
					quote = dbQuotes.getQuote(position);
					author = dbQuotes.getAuthor(position);
					quote = Html.fromHtml(quote).toString();
					author = Html.fromHtml(author).toString();
					mQuote.setText(quote);
					mAuthor.setText(author);
					//saved last position
					dbQuotes.updatePosition(position);
					
					
					dbQuotes.close();
					// When step reaches 20 it resets whether or not the ad has loaded, so if the
					// interstitial is not ready, that trigger is skipped and the next one comes 20
					// moves later. For example, step 19 becomes 20, then 0.
					step++;
					if (step == 20){
					step = 0;
						if (interstitial.isLoaded()) {
					        interstitial.show();
					        // The fetch runs only together with a shown interstitial; it raises
					        // count so the next button can reach the added quotes.
					        new AddedNewQuotes().execute(idQuote);
					      }
					}
				}
				
			}
		});
		
		//previous item on click
		previous.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Keeps position at 1 or above.
				if (position > 1){
					dbQuotes.openDatabase();
					position--;
					quote = dbQuotes.getQuote(position);
					author = dbQuotes.getAuthor(position);
					quote = Html.fromHtml(quote).toString();
					author = Html.fromHtml(author).toString();
					mQuote.setText(quote);
					mAuthor.setText(author);
					// Storing the position lets the screen resume here; SearchActivity uses the
					// same call to choose which quote this screen opens on.
					dbQuotes.updatePosition(position);
					dbQuotes.close();
					step++;
					if (step == 20){
						step = 0;
							if (interstitial.isLoaded()) {
						        interstitial.show();
						        new AddedNewQuotes().execute(idQuote);
						      }
					}
				}
				
			}
		});
		
		ImageButton favorites = (ImageButton)findViewById(R.id.buttonFavorites);
		favorites.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intentFavorites = new Intent(getApplicationContext(), FavoritesActivity.class);  
				startActivity(intentFavorites);
				
			}
		});
		ImageButton share = (ImageButton)findViewById(R.id.buttonShare);
		share.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // Only the tag-stripped quote text is shared, without the author.
                intent.putExtra(Intent.EXTRA_TEXT, quote);
                startActivity(Intent.createChooser(intent, "Send quote using:"));
			}
		});
		
		//for imageview banner
		layout = (RelativeLayout)findViewById(R.id.advertisement);
		mAdvertisement = (ImageView)findViewById(R.id.imageAdvertisement);
		
		mAdvertisement.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				
				ConnectivityManager cm = (ConnectivityManager)  
		                getSystemService(Context.CONNECTIVITY_SERVICE);
		     	NetworkInfo nInfo = cm.getActiveNetworkInfo();
		     	// The external link opens only with an active connection.
		     	if (nInfo != null && nInfo.isConnected()) {
		     		
		     		// The link at fromRandom pairs with the banner image at the same index, so a
		     		// tap opens the link that belongs to the picture shown.
		     		if (uries[fromRandom] != null){
		     			
					   	Uri uri = Uri.parse(uries[fromRandom]);
					    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					    startActivity(intent);
		     		}
		     		
		     	}
		     
				
			}
		});
		
		
	    
		  // Create the interstitial.
		  interstitial = new InterstitialAd(this);
		  // The interstitial starts loading here; both navigation handlers check isLoaded before
		  // showing it.
		  interstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

		    // Create ad request.
		    AdRequest adRequest = new AdRequest.Builder().build();

		    // Begin loading your interstitial.
		    interstitial.loadAd(adRequest);
		    // Reloading after each close keeps an ad ready for the next twentieth move.
		    interstitial.setAdListener(new AdListener() {
		    	
		    	@Override
		    	public void onAdClosed(){
		    	
		    		 AdRequest adRequest = new AdRequest.Builder().build();
		    	    interstitial.loadAd(adRequest);
		    	}
		    });
		   
		  // Loading does the page and image downloads off the UI thread and touches views only in
		  // onPostExecute.
		  new Loading().execute();
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		
		return true;
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {	
		boolean result = true;  
		switch (item.getItemId()) {
		
		//open search activity
		case R.id.menuSearch: {
			Intent intentSearch = new Intent(getApplicationContext(), SearchActivity.class);  
			startActivity(intentSearch);
			break;	}
			
			//add current quote to favorites
		case R.id.menuFavorites: {
			dbQuotes.openDatabase();
			
			// The two favorites arrays are read as pairs by index. For example, positions {3, 7}
			// with the current position 7 deletes favoritesId[1]. Any earlier entry for this
			// position is removed before the new one is added, so the quote is saved once.
			int [] favoritesPositions = dbQuotes.getFavoritesPositions();
			
			if (favoritesPositions != null){
			
			int size = favoritesPositions.length;
			
			for (int i = 0; i < size; i++ ){
				if (favoritesPositions[i] == position){
					int [] favoritesId = dbQuotes.getFavoritesId();
					dbQuotes.deleteFavoriteWord(favoritesId[i]);
				}
			}
			}
			
			// Saves the displayed, tag-stripped text along with the current position.
			String word = mQuote.getText().toString();
			
			dbQuotes.setFavoriteWord(word, position);
			dbQuotes.close();
			Toast.makeText(getApplicationContext(), "Done", Toast.LENGTH_SHORT).show();
			
			
			break;						
			}
			
			//open add quote activity
		case R.id.menuAddQuote: {

			Intent intentAddQuote = new Intent(getApplicationContext(), AddQuoteActivity.class);  
			startActivity(intentAddQuote);
		
			break;						
			}
		
		default:
			// Menu items not handled here go to the superclass, and its answer is returned.
			result = super.onOptionsItemSelected(item);
		}
		 
		return result;
	}

	//get http response
	public static String getHttpResponse(URI site) {
        
        // Lines are joined with no separator. A non-200 status or any exception yields an empty
        // string, because errors are only printed.
        StringBuilder response = new StringBuilder();
        try {
            HttpGet htget = new HttpGet();
            htget.setURI(site);
            DefaultHttpClient htcl = new DefaultHttpClient();
            HttpResponse htrs = htcl.execute(htget);
            if (htrs.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                HttpEntity htent = htrs.getEntity();
                InputStream htinput = htent.getContent();
                BufferedReader htread = new BufferedReader(new InputStreamReader(htinput));
                String line;
                
                while ((line = htread.readLine()) != null){
                	response.append(line);
                }
                htread.close();
                
               
            }
            
        } catch (Exception excp) {
            excp.printStackTrace();
        } 
        
        return response.toString();
    }
	
	/**
	 * Returns null when an IOException occurs or when decoding yields no image; in is null after a
	 * non-200 answer, so it is closed only when present.
	 */
	private Bitmap loadBitmap(String URL) {
		Bitmap image = null;
		try {            
		    InputStream in = OpenHttpConnection(URL);
		    image = BitmapFactory.decodeStream(in);
		    // no stream when the server did not answer with 200
		    if (in != null) {
		    	in.close();
		    }
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	    return image;                
	}
	
	/**
	 * Returns null for any status other than 200, and also when the connection attempt throws,
	 * since the catch block swallows the exception.
	 */
	private InputStream OpenHttpConnection(String strURL) throws IOException{
        InputStream inputStream = null;
        URL url = new URL(strURL);
        URLConnection conn = url.openConnection();
        try{
            HttpURLConnection httpConn = (HttpURLConnection)conn;
            httpConn.setRequestMethod("GET");
            httpConn.connect();
            if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inputStream = httpConn.getInputStream();
            }
        }
        catch (Exception ex)
        {
        }
        return inputStream;
    }
	
	/**
	 * Runs on Loading's background thread. Without a connection it does nothing, and the arrays
	 * keep their previous values.
	 */
	private void getImagesAndLinksFromUrl() {
		
		ConnectivityManager cm = (ConnectivityManager)  
                getSystemService(Context.CONNECTIVITY_SERVICE);
     	NetworkInfo nInfo = cm.getActiveNetworkInfo();
     	if (nInfo != null && nInfo.isConnected()) {
     		
     		        String line = null;
		   
		        try {
		        	
		        	line = getHttpResponse(new URI("http://ads.example/pr/index2.php?identifier=lovequotes"));
		        	
		        } catch (URISyntaxException e) {
		  
		        	e.printStackTrace();
		        }
		        
		        Document doc = Jsoup.parse(line);
		 	    // Image src attributes and the text of <url> elements are paired by position: the
		 	    // i-th image belongs to the i-th link.
		 	    Elements jpgs = doc.select("img[src]");
		 	    Elements links = doc.select("url");
		 	    
		 	    int size = jpgs.size();
		 	    if(size >= 1) {
			 	    bitmaps = new Bitmap[size];
			 	    // uries is sized to the larger of the two counts so every link fits; bitmaps
			 	    // holds exactly one slot per image.
			 	    uries = new String[Math.max(size, links.size())];
		        
		        int i = 0;
		         
			 	      for(Element jpg : jpgs) {
			 	        String src = jpg.attr("src");
			 	        // Each image is downloaded in turn; a failed download leaves a null slot,
			 	        // which onPostExecute answers with the AdView fallback.
			 	        bitmaps[i] = loadBitmap(src);
			 	        i++;
			 	      }
			 	      
			 	     i = 0; 
			 	     
			 	    for (Element lnk: links) {
			 	    	String url = lnk.text();
			 	    	uries[i] = url;
			 	    	i++;
			 	    }
			 	    
			 	    if (size > 1) {
			 	    	
			 	        // Picks one image at random; for example, size 3 gives an index from 0 to
			 	        // 2.
			 	        fromRandom = random.nextInt(size) ;
			 	    }
			 	    else if (size == 1) {
			 	    	fromRandom = 0;
			 	    }
		 	    }
		 	    else {
		 	    	// With no images, one empty slot each makes fromRandom 0 point at null, so the
		 	    	// AdView fallback is used.
		 	    	bitmaps = new Bitmap[1];
		 	    	uries = new String[1];
		 	    	fromRandom = 0;
		 	    }
        
     	}
	}	        
	
	private class Loading extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected Void doInBackground(Void... params) {
			getImagesAndLinksFromUrl();
			
			return null;
			
		}
		
		@Override
		protected void onPostExecute(Void result) {
			
			// Connectivity is checked again here; without it, neither the image nor the AdView is
			// shown.
			ConnectivityManager cm = (ConnectivityManager)  
	                getSystemService(Context.CONNECTIVITY_SERVICE);
	     	NetworkInfo nInfo = cm.getActiveNetworkInfo();
	     	if (nInfo != null && nInfo.isConnected()) {
	     		
	     		// Shows the chosen bitmap when it downloaded; otherwise it builds a banner AdView
	     		// and adds it to the advertisement layout.
	     		if (bitmaps[fromRandom] != null) {
	     		
	     			mAdvertisement.setVisibility(View.VISIBLE);
	     			mAdvertisement.setImageBitmap(bitmaps[fromRandom]);
	     			
	     		}
	     		else {
	     		
		        adView = new AdView(getApplicationContext());
			    adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
			    adView.setAdSize(AdSize.BANNER);
			    layout.addView(adView);
			    AdRequest adRequest = new AdRequest.Builder().build();
				adView.loadAd(adRequest);
	     		}
	}
		}
	}
	  /**
	   * Posts idString as the form field "id" and returns the response with its lines joined and
	   * markup stripped. It returns "" when offline, when there is no entity, or on a client or IO
	   * error.
	   */
	  private String postRequestAddedNewQuotes(String idString) {
	        
		  String result = "";
	        	ConnectivityManager cm = (ConnectivityManager)  
	                    getSystemService(Context.CONNECTIVITY_SERVICE);
	         	NetworkInfo nInfo = cm.getActiveNetworkInfo();
	         	if (nInfo != null && nInfo.isConnected()) {
	         		
	                HttpPost httppost = new HttpPost("http://quotes.example/quotes/index.php");
	                HttpClient httpclient = new DefaultHttpClient ();
	                HttpParams my_httpParams = httpclient.getParams();
	                // Turns off the Expect: 100-continue handshake so the POST body is sent with
	                // the request.
	                my_httpParams.setParameter("http.protocol.expect-continue", false);
	                
	                
	         	            try {
	         	            	
	    	                List<NameValuePair> nvps = new ArrayList <NameValuePair>(1);
	    	               
	    	                nvps.add(new BasicNameValuePair("id", idString));
	    	                
	    	                httppost.setEntity(new UrlEncodedFormEntity(nvps));
	    	            	HttpResponse response = httpclient.execute(httppost);
	                        HttpEntity entity = response.getEntity();
	                        if(entity != null) {
	                            
	                            InputStream instream = entity.getContent();
	                            result= convertStreamToString(instream);
	                            
	                          
	                            result = Html.fromHtml(result).toString();
	                          
	                        }
	                      
	                    }
	                    catch (ClientProtocolException e) {
	                        e.printStackTrace();
	                    }
	                    catch (IOException e) {
	                        e.printStackTrace();
	                    } 
	         	}
					   
					return result;
	              
	    } 
	  /**
	   * Reads every line, joined with no newline, and closes the stream in finally even if reading
	   * fails.
	   */
	  private static String convertStreamToString(InputStream is) {
	        
	        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	        StringBuilder sb = new StringBuilder();
	        String line = null;
	        try {
	            while ((line = reader.readLine()) != null) {
	                sb.append(line);
	            }
	        } catch (IOException e) {
	            e.printStackTrace();
	        } finally {
	            try {
	                is.close();
	            } catch (IOException e) {

	                e.printStackTrace();
	            }
	        }
	        return sb.toString();
	    }
	  
	  /**
	   * The Integer result is the number of quotes received, or 0 when none were stored.
	   */
	  private class AddedNewQuotes extends AsyncTask<String, Void, Integer> {
		  
		  JSONObject objectOfArray;
		  JSONObject objectOfNewQuotes;
			JSONArray arrayOfNewQuotes;
			@Override
			protected Integer doInBackground(String... arg0) {
			
				int length = 0;
				 String serverAnswer = postRequestAddedNewQuotes(arg0[0]);
				 
				 // An empty answer, or the fixed no-news answer compared here, skips parsing, so
				 // the result stays 0.
				 if(!serverAnswer.equals("") && !serverAnswer.equals("\t\t0")) {
					 
					 try
					 {
					 
				  // Expects a JSON object whose "quotes" array holds objects with "id", "quote"
				  // and "author" strings.
				  objectOfNewQuotes=(JSONObject)new JSONTokener(serverAnswer).nextValue();
				  arrayOfNewQuotes = objectOfNewQuotes.getJSONArray("quotes");
				  
				  dbQuotes.openDatabase();
				 String newId = "0";
				  length = arrayOfNewQuotes.length();
				  for (int i = 0; i < length; i++){
					objectOfArray = arrayOfNewQuotes.getJSONObject(i);
					 // newId is overwritten on every pass, so after the loop it holds the last
					 // element's id; with an empty array it stays "0", and that value is stored.
					 newId = objectOfArray.getString("id");
					 String newQuote = objectOfArray.getString("quote");
					 String newAuthor = objectOfArray.getString("author");
					 dbQuotes.setNewQuote(newQuote, newAuthor);
						
				  }
				  // count is refreshed so the next button can reach the new quotes; this
				  // assignment happens on the background thread.
				  count = dbQuotes.getCount();
				 
				  dbQuotes.close();
					
					  DBHelper helper = new DBHelper(getApplicationContext());
				  		SQLiteDatabase dbAddition = helper.getWritableDatabase();
				  	
				  		ContentValues cv = new ContentValues();
				  		
				  		cv.put("id_quote", newId);
				  		  	
				  		String where = "_id = 1";
				  		
				  		// Saving the last received id makes the next request ask for quotes after
				  		// it.
				  		dbAddition.update("parameters", cv, where, null);
				  		
				  		cv.clear();

				  		dbAddition.close();
				  		
				  		idQuote = newId;
					 }
					 catch (JSONException e) {
							// The database opened above is closed on a parse error too.
							e.printStackTrace();
							dbQuotes.close();
						}
				 }
				
				return length;
			}



			@Override
			protected void onPostExecute(Integer lenght) {
				
				 // A toast appears only when at least one quote arrived; 0 gives no message.
				 if(lenght == 1)
				 {
				  Toast.makeText(getApplicationContext(), "Added 1 new love quote", Toast.LENGTH_SHORT).show();
				 }
				 if(lenght > 1)
				 {
				Toast.makeText(getApplicationContext(), "Added " + lenght + " new love quotes", Toast.LENGTH_SHORT).show();
				 }
				  
			}
			
		  }
	
	@Override
	public void onDestroy() {
		
		// Writes the current step into the parameters row, so the twenty-move count continues next
		// time the screen opens.
		DBHelper helper = new DBHelper(getApplicationContext());
		SQLiteDatabase dbAddition = helper.getWritableDatabase();
		
		ContentValues cv = new ContentValues();
		
		cv.put("step", step);
		  	
		String where = "_id = 1";
		
		dbAddition.update("parameters", cv, where, null);
		
		cv.clear();
		
		dbAddition.close();
		
		super.onDestroy();
	}
	
}
