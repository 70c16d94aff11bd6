/*
 * Copies a prebuilt SQLite file from the app assets into the app's database folder, then runs
 * queries on it for quotes, a saved reading position and a favorites list. Callers first call
 * createDatabase, which copies the asset only when no openable database exists, and then
 * openDatabase, which sets the shared myDatabase handle that every query method reads. Until
 * openDatabase runs, that handle is null. onCreate and onUpgrade are empty, so the tables come
 * only from the copied file. close releases both this handle and the helper's own connection.
 */
package com.application.lovequotes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class databaseHelper extends SQLiteOpenHelper{
	 
    /**
     * Serves both as the helper's database name and as the file name under getDatabasePath that
     * the copy writes, so the two always point at the same file.
     */
    private static String DBNAME = "Quotes";
 
    private SQLiteDatabase myDatabase; 
 
    private final Context myContext;
 
    /**
     * Constructor
     * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
     * @param context
     */     
    public databaseHelper(Context context) {   
    	// Version 1 with an empty onUpgrade means raising this number would leave the copied data
    	// as it is.
    	super(context, DBNAME, null, 1);
        this.myContext = context;
    }   
	
  /**
     * Creates a empty database on the system and rewrites it with your own database.
     * */
    public void createDatabase() throws IOException
    {     
    	boolean dbExist = checkDatabase();
 
    	myDatabase = null;
    	if(!dbExist)
    	{
    		// Opening through the helper creates the database file, and with it the databases
    		// folder, so the FileOutputStream in copyDatabase has a path to write to; closing it
    		// right away leaves the file free to be overwritten.
    		myDatabase = this.getReadableDatabase();
    		myDatabase.close();
        	try 
        	{     		
    			//Copy the database from assets
        		copyDatabase();    			
        		}    	
        	catch (IOException e)
        		{
    			// The declared IOException is rethrown as an unchecked Error, so it passes through
    			// callers that catch only IOException.
    			throw new Error("Error copying database");
        		}
    	}
    }
 
   /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDatabase()
    {
    	SQLiteDatabase checkDB = null;
    	
    	try
    	{
    		String myPath = myContext.getDatabasePath(DBNAME).getPath();
    		// A read-only open is the existence test: a missing or unreadable file throws
    		// SQLiteException, which is swallowed and leaves checkDB null.
    		checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
    		}
    	catch(SQLiteException e){
    		//database not exist yet.
    		}
    	
    	if(checkDB != null)
    		{
    		checkDB.close();
    		}
 
    	return checkDB != null ? true : false;
    }
 
    /**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transferring bytestream.
     * */
    private void copyDatabase() throws IOException
    {    	
    	//Open your local db as the input stream
    	InputStream myInput = myContext.getAssets().open("quotes.sqlite");
 
    	// Path to the just created empty db
    	String outFileName = myContext.getDatabasePath(DBNAME).getPath();
 
    	//Open the empty db as the output stream
    	OutputStream myOutput = new FileOutputStream(outFileName);
 
    	//transfer bytes from the inputfile to the outputfile
    	byte[] buffer = new byte[1024];
    	int length;
    	try {
    	// read returns -1 at end of stream, which ends the loop. Each pass writes exactly the
    	// number of bytes read, so a final partial buffer of, say, 300 bytes is written as 300
    	// bytes, not 1024.
    	while ((length = myInput.read(buffer))>0){
    		myOutput.write(buffer, 0, length);
    		}
 
    	// The finally block closes both streams even when a read or write fails partway.
    	myOutput.flush();
    	} finally {
    	//Close the streams
    	myOutput.close();
    	myInput.close();
    	}
 
    	}
 
    public void openDatabase() throws SQLException
    {
    	//Open the database
        String myPath = myContext.getDatabasePath(DBNAME).getPath();
    	// Opened read-write because updatePosition, setFavoriteWord, deleteFavoriteWord and
    	// setNewQuote all write through this handle.
    	myDatabase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
 
    }
 
    @Override
	public synchronized void close() 
    {
    	    // myDatabase is null if openDatabase was never called or if createDatabase reset it,
    	    // so the check avoids closing a missing handle.
    	    if(myDatabase != null)
    		    myDatabase.close();
    	    super.close();
 
	}
    
    @Override
	public void onCreate(SQLiteDatabase db) {
 
	}
 
    @Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
      
    /**
     * The quote text is bound as a parameter. The method returns 0 when no row matches, and the
     * first row's id when several rows hold the same text.
     */
    public int getId(String quote)
	  {
	 	  int id = 0;
 
	 	  String selectQuery = "SELECT _id FROM quotes WHERE text = ?";
 
	 	  Cursor cursor = myDatabase.rawQuery(selectQuery, new String[] { String.valueOf(quote) }); 
 
	 	  if(cursor.moveToFirst())
	 	 		  id = cursor.getInt(0);    
	 	  cursor.close();	 
	 	  return id;
	  }  
	  
	  /**
	   * Returns null when no quote has this id.
	   */
	  public String getQuote(int id)
	  {
	 	  String quote = null;
		  String selectQuery = "SELECT text FROM quotes WHERE _id =" + id;
		 	 
		  Cursor cursor = myDatabase.rawQuery(selectQuery, null);
		  
		  if(cursor.moveToFirst())
		 		  quote = cursor.getString(0);    
		  cursor.close();
		 	 
		  return quote;
	  }
	  
	  public String getAuthor(int id)
	  {
	 	  String who = null;
        
		  String selectQuery = "SELECT who FROM quotes WHERE _id =" + id;
		 	 
		  Cursor cursor = myDatabase.rawQuery(selectQuery, null);
		  
		  if(cursor.moveToFirst())
		 		  who = cursor.getString(0);    
		  cursor.close();
		 	 
		  return who;
	  }
	  
	  /**
	   * Status is read as a single row with _id 1; if that row is missing, 0 is returned.
	   */
	  public int getPosition()
	  {
	 	  int position = 0;
		  String selectQuery =  "SELECT position FROM status WHERE _id = 1";
		  
		  Cursor cursor = myDatabase.rawQuery(selectQuery, null);
					 	 
		  if(cursor.moveToFirst())
		 		  position = cursor.getInt(0);
		  cursor.close();
		  
		 return position;
	  }
	  
	  public void updatePosition(int position)
	  {
		  ContentValues updatedValues = new ContentValues();
		  updatedValues.put("position", position);
 
		  String where="_id = 1";
				
		  // Only updates; if no status row with _id 1 exists, nothing is written and no row is
		  // created.
		  myDatabase.update("status",updatedValues, where, null);
	  }
	  
	  /**
	   * Rows come newest-id first. When the table is empty, null is returned instead of an empty
	   * array. getFavoritesId and getFavoritesPositions use the same ORDER BY, so index i refers
	   * to the same favorite in all three arrays, as long as no write happens between the calls.
	   */
	  public String[] getFavoritesWords()
	  {
	 	  int size;
	 	  String[] favorites = null;
		  String selectQuery =  "SELECT words FROM favorites ORDER BY _id DESC";
		  
		  Cursor cursor = myDatabase.rawQuery(selectQuery, null);
					 	 
		  if(cursor.moveToFirst())
		 	  {
			  size = cursor.getCount();
			  favorites = new String[size];
			  //Initialized the first word
			  favorites[0] = cursor.getString(0);
 
			  // Row 0 was already read after moveToFirst, so the loop starts at 1 and advances
			  // once per remaining row.
			  for(int i = 1; i < size; i++)
			  	{
				  	cursor.moveToNext();
				  	favorites[i] = cursor.getString(0);
			  	}
		  	}
		  cursor.close();
 
		  return favorites;
	  }
	  
	  public int[] getFavoritesId()
	  {
	 	  int size;
	 	  int[] id = null;
		  String selectQuery =  "SELECT _id FROM favorites ORDER BY _id DESC";
		  
		  Cursor cursor = myDatabase.rawQuery(selectQuery, null);
					 	 
		  if(cursor.moveToFirst())
		 	  {
			  size = cursor.getCount();
			  id = new int[size];
			  //Initialized the first id
			  id[0] = cursor.getInt(0);
 
			  for(int i = 1; i < size; i++)
			  	{
				  	cursor.moveToNext();
				  	id[i] = cursor.getInt(0);
			  	}
		  	}
		  cursor.close();
 
		  return id;
	  }
	  
	  public int[] getFavoritesPositions()
	  {
	 	  int size;
	 	  int[] positions = null;
		  // The column is named positions in favorites, while status uses position.
		  String selectQuery =  "SELECT positions FROM favorites ORDER BY _id DESC";
		  
		  Cursor cursor = myDatabase.rawQuery(selectQuery, null);
					 	 
		  if(cursor.moveToFirst())
		 	  {
			  size = cursor.getCount();
			  positions = new int[size];
			  //Initialized the first position
			  positions[0] = cursor.getInt(0);
 
			  for(int i = 1; i < size; i++)
			  	{
				  	cursor.moveToNext();
				  	positions[i] = cursor.getInt(0);
			  	}
		  	}
		  cursor.close();
 
		  return positions;
	  }
	  
	  public void deleteFavoriteWord(int id)
	  {
		  String where = "_id = " + id;
 
		  myDatabase.delete("favorites", where, null);
	  }
 
	  public void setFavoriteWord(String word, int position)
	  {
		  ContentValues newValues = new ContentValues();
 
		  newValues.put("words", word);
		  newValues.put("positions", position);
 
		  // _id is not set here and is left for the database to assign.
		  myDatabase.insert("favorites", null, newValues);
	  }
	  
	  public String[] getNewQuotes(String letter)
	  {
		  int size;
	 	  String quote[] = null;
		  String selectQuery =  "SELECT substr(text,0,29)||\'...\' FROM quotes WHERE text LIKE ?";
		  
		  // Appending % makes this a prefix match. Any % or _ inside letter also acts as a
		  // wildcard, and an empty letter matches every quote.
		  Cursor cursor = myDatabase.rawQuery(selectQuery, new String[] { letter + "%" });
					 	 
		  if(cursor.moveToFirst())
		 	  {
			  size = cursor.getCount();
			  quote = new String[size];
			  //Initialized the first quote
			  quote[0] = cursor.getString(0);
 
			  for(int i = 1; i < size; i++)
			  	{
				  	cursor.moveToNext();
				  	quote[i] = cursor.getString(0);
			  	}
		  	}
		  cursor.close();
 
		  return quote;
	  }
	  
	  public String[] getNewQuotesFull(String letter)
	  {
		  int size;
	 	  String quote[] = null;
		  // Uses the same filter as getNewQuotes but returns the full text without the '...'
		  // suffix.
		  String selectQuery =  "SELECT text FROM quotes WHERE text LIKE ?";
		  
		  Cursor cursor = myDatabase.rawQuery(selectQuery, new String[] { letter + "%" });
					 	 
		  if(cursor.moveToFirst())
		 	  {
			  size = cursor.getCount();
			  quote = new String[size];
			  //Initialized the first quote
			  quote[0] = cursor.getString(0);
 
			  for(int i = 1; i < size; i++)
			  	{
				  	cursor.moveToNext();
				  	quote[i] = cursor.getString(0);
			  	}
		  	}
		  cursor.close();
 
		  return quote;
	  }
	  
	  public int getCount()
	  {
	 	  int position = 0;
		  // COUNT always yields exactly one row, so an empty table gives 0 and does not leave the
		  // default in place.
		  String selectQuery =  "SELECT COUNT(_id) FROM quotes";
		  
		  Cursor cursor = myDatabase.rawQuery(selectQuery, null);
					 	 
		  if(cursor.moveToFirst())
		 		  position = cursor.getInt(0);
		  cursor.close();
		  
		  return position;
	  }
	  
	  public void setNewQuote(String text, String who)
	  {
		  ContentValues newValues = new ContentValues();
 
		  newValues.put("text", text);
		  newValues.put("who", who);
 
		  myDatabase.insert("quotes", null, newValues);
	  }
	}
