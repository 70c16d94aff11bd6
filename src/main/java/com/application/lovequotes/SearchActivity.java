/*
 * Live search over quotes. On each text change it queries dbQuotes.getNewQuotesFull with the typed
 * text, keeps the raw results in newQuotesFull and tag-stripped copies in newQuotes at the same
 * indexes, and shows them through the NewQuotes adapter. Tapping a row looks up the id of the raw
 * quote, stores it with updatePosition, and starts DescriptionActivity, which reads that position
 * when it is created.
 */
package com.application.lovequotes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

public class SearchActivity extends Activity {

	EditText editSearch;
	ListView listSearch;
	/**
	 * Parallel to newQuotes: the same index holds the stored text here and the displayed,
	 * tag-stripped text there.
	 */
	String[] newQuotesFull;
	String[] newQuotes;

	databaseHelper dbQuotes = new databaseHelper(this);	 
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//no title, fullscreen window
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); 		   

		setContentView(R.layout.search);
		
		
		//select quote
		listSearch = (ListView)findViewById(R.id.listSearch);
		listSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		
			 @Override
			 public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {	

				
					dbQuotes.openDatabase();
				 // The raw text is passed to getId, not the stripped text shown in the row.
				 int id_quote = dbQuotes.getId(newQuotesFull[position]);
				 
				 dbQuotes.updatePosition(id_quote);
				 dbQuotes.close();
				 
				 Context context = getApplicationContext();
					Intent intent = new Intent();
					intent.setClass(context, DescriptionActivity.class);
					startActivity(intent);
			 }});
		
		editSearch = (EditText)findViewById(R.id.editSearch);
		//find quotes from edit text input
		editSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
	
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
	
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
					
					String searchQuotes = editSearch.getText().toString();
					
					// Clearing the field hides the list without querying the database.
					if (searchQuotes.length() == 0)
						listSearch.setVisibility	(ListView.INVISIBLE);
					else {
					
					dbQuotes.openDatabase();
				
					// A null result hides the list; otherwise the display array and adapter are
					// rebuilt on every keystroke.
					newQuotesFull = dbQuotes.getNewQuotesFull(searchQuotes);
					
					if(newQuotesFull != null){
						
						//delete all tags in quotes
						int size = newQuotesFull.length;
						newQuotes = new String[size];
						for(int i = 0; i < size; i++){
						newQuotes[i] = Html.fromHtml(newQuotesFull[i]).toString();
						}
						if(newQuotesFull != null) {
						listSearch.setVisibility	(ListView.VISIBLE);
						// The adapter reads the newQuotes field when rows are bound, so it always
						// shows the array from the latest search.
						listSearch.setAdapter(new NewQuotes(getApplicationContext()));
						}
					}
					
					else 
						listSearch.setVisibility	(ListView.INVISIBLE);
					dbQuotes.close();
					}
					
			}
		
		});
		
		
	}
	
	private class NewQuotes extends BaseAdapter {
	
		private LayoutInflater mInflater;
	
		public NewQuotes(Context context) {    
		// Cache the LayoutInflate to avoid asking for a new one each time.
		mInflater = LayoutInflater.from(context);
	}
	
		/**
		* The number of items in the list is determined by the number of quotes
		* in our array.
		*
		* @see android.widget.ListAdapter#getCount()
		*/
		@Override
		public int getCount() {
		// Row count follows the current newQuotes array, which matches newQuotesFull in length.
		return newQuotes.length;
		}
	
		/**
		* Since the data comes from an array, just returning the index is
		* sufficent to get at the data. If we were using a more complex data
		* structure, we would return whatever object represents one row in the
		* list.
		*
		*  @see android.widget.ListAdapter#getItem(int)
		*/
		@Override
		public Object getItem(int position) {
		return position;
		}
	
		/**
		* Use the array index as a unique id.
		*
		* @see android.widget.ListAdapter#getItemId(int)
		*/
		@Override
		public long getItemId(int position) {
		return position;
		}
	
		/**
		* Make a view to hold each row.
		*
		* @see android.widget.ListAdapter#getView(int, android.view.View,
		*      android.view.ViewGroup)
		*/
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid unneccessary calls
		// to findViewById() on each row.
		ViewHolderSearch holder;
	
			// When convertView is not null, we can reuse it directly, there is no need
		// to re-inflate it. We only inflate a new View when the convertView supplied
		// by ListView is null.
		if (convertView == null) {
		convertView = mInflater.inflate(R.layout.row_search, null);
	
			// Creates a ViewHolder and stores a reference to the child view
		// we want to bind data to.
		holder = new ViewHolderSearch();
		holder.quote = (TextView) convertView.findViewById(R.id.quotesSearch);
	
			convertView.setTag(holder);
		} else {
		// Get the ViewHolder back to get fast access to the TextView.
		holder = (ViewHolderSearch) convertView.getTag();
		}
	
			// Bind the data efficiently with the holder.
		holder.quote.setText(newQuotes[position]);
		// Padding is in pixels and is set on every bind, including reused rows.
		holder.quote.setPadding(15, 23, 0, 23)	;
			return convertView;
		}
	
			private class ViewHolderSearch {
			TextView quote;
		}
		}
}
