/*
 * Robolectric tests that drive the app's screens end to end. Each test starts the way the launcher
 * does, StartActivity and then the DescriptionActivity it opens, and checks texts, toasts, started
 * intents and database contents. AsyncTasks run inline and the main looper is drained after every
 * click, so results are in place by the next assertion. Tests that need the quotes or ads server
 * start StubServer on port 80 and stop it afterwards. Expected texts come from the bundled quotes
 * and the server's data files.
 */
package com.application.lovequotes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoveQuotesTest {

	/**
	 * Text of the first bundled quote, the one shown on a fresh start.
	 */
	private static final String FIRST = "Love is patient, love is kind.";

	/**
	 * Set only by tests that start the server; it stays null otherwise, which stopServer checks.
	 */
	private HttpServer server;

	@Before
	public void runTasksInPlace() {
		// Runnable::run makes each AsyncTask's background work run on the calling thread, so its
		// result exists before the test looks.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stopServer() {
		// stop(0) closes the listener without waiting, freeing port 80 for the next test that
		// starts a server.
		if (server != null) server.stop(0);
	}

	@Test
	public void startCopiesTheDatabaseAndShowsTheFirstQuoteWithoutTags() {
		StartActivity launcher = Robolectric.buildActivity(StartActivity.class).setup().get();
		// Robolectric records started activities instead of launching them, so the intent is read
		// back here and its activity is built by hand.
		Intent opened = shadowOf(launcher).getNextStartedActivity();
		assertEquals(DescriptionActivity.class.getName(), opened.getComponent().getClassName());
		DescriptionActivity quotes = open(DescriptionActivity.class, opened);
		assertEquals(FIRST, text(quotes, R.id.quote));
		assertEquals("Corinthians", text(quotes, R.id.author));
	}

	@Test
	public void nextAndPreviousStayWithinTheQuotesAndANewStartResumes() {
		DescriptionActivity quotes = start().get();
		// Previous on the first quote leaves it shown; the position never goes below the first.
		click(quotes, R.id.buttonPrevious);
		assertEquals(FIRST, text(quotes, R.id.quote));
		// The add-quote test finds a new quote after five presses, so the bundled quotes end at
		// the fifth. Here the fifth press goes past the end and the last quote stays shown.
		for (int i = 0; i < 5; i++) click(quotes, R.id.buttonNext);
		assertEquals("You & me, always.", text(quotes, R.id.quote));
		click(quotes, R.id.buttonPrevious);
		// A fresh start shows the fourth quote, where Previous left it, so the position is stored,
		// not reset.
		assertEquals("Audrey Hepburn", text(start().get(), R.id.author));
	}

	@Test
	public void addingTheSameQuoteToFavoritesAgainReplacesIt() {
		DescriptionActivity quotes = start().get();
		shadowOf(quotes).clickMenuItem(R.id.menuFavorites);
		shadowOf(quotes).clickMenuItem(R.id.menuFavorites);
		assertEquals("Done", ShadowToast.getTextOfLatestToast());
		databaseHelper db = new databaseHelper(quotes);
		db.openDatabase();
		assertArrayEquals(new String[] { FIRST }, db.getFavoritesWords());
		// The first quote is stored as position 1, so these positions count from 1, unlike the
		// list index.
		assertArrayEquals(new int[] { 1 }, db.getFavoritesPositions());
		db.close();
	}

	@Test
	public void favoritesListNewestFirstAndOpenTheTappedQuote() {
		DescriptionActivity quotes = start().get();
		shadowOf(quotes).clickMenuItem(R.id.menuFavorites);
		click(quotes, R.id.buttonNext);
		shadowOf(quotes).clickMenuItem(R.id.menuFavorites);
		click(quotes, R.id.buttonFavorites);
		FavoritesActivity favorites = open(FavoritesActivity.class, next(quotes));
		ListView list = favorites.findViewById(R.id.listFavorites);
		assertEquals(2, list.getAdapter().getCount());
		// Index 0 is the second quote, favourited last, so the newest comes first.
		assertEquals("Love all, trust a few, do wrong to none.", list.getAdapter().getItem(0));
		// Position 1 is the older favourite, the first quote, which the quote screen must then
		// show.
		list.performItemClick(null, 1, 1);
		assertEquals(FIRST, text(open(DescriptionActivity.class, next(favorites)), R.id.quote));
	}

	@Test
	public void searchListsTheQuotesThatStartWithTheTextAndOpensTheTappedOne() {
		DescriptionActivity quotes = start().get();
		shadowOf(quotes).clickMenuItem(R.id.menuSearch);
		SearchActivity search = open(SearchActivity.class, next(quotes));
		EditText field = search.findViewById(R.id.editSearch);
		ListView list = search.findViewById(R.id.listSearch);
		field.setText("love");
		assertEquals(View.VISIBLE, list.getVisibility());
		// "love" matches FIRST although it begins with a capital, so matching ignores case. The
		// other match, at index 1, is the Shakespeare quote.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(FIRST, ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
		list.performItemClick(null, 1, 1);
		Intent opened = next(search);
		// An empty search hides the list rather than showing every quote.
		field.setText("");
		assertEquals(View.INVISIBLE, list.getVisibility());
		assertEquals("William Shakespeare", text(open(DescriptionActivity.class, opened), R.id.author));
	}

	@Test
	public void addQuoteRefusesAnEmptyQuoteAndStoresANewOneAsTheLast() {
		DescriptionActivity quotes = start().get();
		shadowOf(quotes).clickMenuItem(R.id.menuAddQuote);
		AddQuoteActivity add = open(AddQuoteActivity.class, next(quotes));
		// Saving with the quote empty must keep the screen open. The toast is not checked here.
		click(add, R.id.buttonSave);
		assertFalse(add.isFinishing());
		((EditText) add.findViewById(R.id.editQuote)).setText("Together is my favourite place.");
		((EditText) add.findViewById(R.id.editAuthor)).setText("Me");
		click(add, R.id.buttonSave);
		assertTrue(add.isFinishing());
		DescriptionActivity again = start().get();
		// No moves were made, so the restart shows the first quote. Five presses reach the sixth
		// quote, the new one, after the five bundled ones.
		for (int i = 0; i < 5; i++) click(again, R.id.buttonNext);
		assertEquals("Together is my favourite place.", text(again, R.id.quote));
		assertEquals("Me", text(again, R.id.author));
	}

	@Test
	public void shareSendsTheShownQuoteAsPlainTextThroughAChooser() {
		DescriptionActivity quotes = start().get();
		click(quotes, R.id.buttonShare);
		Intent chooser = next(quotes);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The ACTION_SEND intent sits in the chooser's EXTRA_INTENT. Its text equals the quote
		// exactly, so the author is not included.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", send.getType());
		assertEquals(FIRST, send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void houseAdIsShownAndOpensItsLink() throws IOException {
		// Started before start(), since the ad is checked straight after setup with nothing run in
		// between.
		server = StubServer.start();
		DescriptionActivity quotes = start().get();
		ImageView ad = (ImageView) quotes.findViewById(R.id.imageAdvertisement);
		assertEquals(View.VISIBLE, ad.getVisibility());
		assertNotNull(ad.getDrawable());
		ad.performClick();
		Intent link = next(quotes);
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		// Only the prefix is checked, so any package under com.example. in the ad data passes.
		assertTrue(link.getDataString().startsWith("market://details?id=com.example."));
	}

	@Test
	public void bannerIsAddedWhenThereIsNoHouseAd() {
		RelativeLayout layout = (RelativeLayout) start().get().findViewById(R.id.advertisement);
		// With no server running, the house ad cannot load, and the banner AdView must then be the
		// layout's last child.
		assertTrue(layout.getChildAt(layout.getChildCount() - 1) instanceof AdView);
	}

	@Test
	public void twentiethMoveAcrossARestartAddsTheServersNewQuotes() throws IOException {
		server = StubServer.start();
		ActivityController<DescriptionActivity> first = start();
		move(first.get(), 10);
		// The screen is destroyed after ten moves. The next ten must still count toward twenty, so
		// the count has to survive a restart.
		first.pause().stop().destroy();
		DescriptionActivity quotes = start().get();
		move(quotes, 10);
		// Twenty moves in all bring in the server's quotes above id 5; the toast reports two.
		assertEquals("Added 2 new love quotes", ShadowToast.getTextOfLatestToast());
		DescriptionActivity again = start().get();
		// A new start reads the newest server id, now 7.
		assertEquals("7", again.idQuote);
		// An even number of moves ends on the first quote, so six presses reach the seventh, the
		// last one added.
		for (int i = 0; i < 6; i++) click(again, R.id.buttonNext);
		assertEquals("David Viscott", text(again, R.id.author));
	}

	@Test
	public void noNewerQuotesOnTheServerAddsNone() throws IOException {
		server = StubServer.start();
		ContentValues cv = new ContentValues();
		cv.put("id_quote", "7");
		// Marks the app as already holding id 7 before it starts, so the server has nothing newer
		// to send.
		new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().update("parameters", cv, "_id = 1", null);
		DescriptionActivity quotes = start().get();
		move(quotes, 20);
		// No toast at all, not even one saying that nothing was added.
		assertEquals(0, ShadowToast.shownToastCount());
		// The empty reply leaves the stored id at 7.
		assertEquals("7", start().get().idQuote);
	}

	/** Starts the app as the launcher does and returns the quote screen it opens. */
	private static ActivityController<DescriptionActivity> start() {
		StartActivity launcher = Robolectric.buildActivity(StartActivity.class).setup().get();
		// The launcher's own started intent is passed on, so DescriptionActivity gets what the app
		// would give it.
		return Robolectric.buildActivity(DescriptionActivity.class, next(launcher)).setup();
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// idle() runs what the click posted to the main looper before the test reads the screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Moves back and forth between the first two quotes. */
	private static void move(Activity quotes, int moves) {
		// Even i presses Next and odd i presses Previous, so an even count ends back on the first
		// quote.
		for (int i = 0; i < moves; i++) click(quotes, i % 2 == 0 ? R.id.buttonNext : R.id.buttonPrevious);
	}
}
