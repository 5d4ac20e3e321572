/*
 * Each test serves files under stubs/server from an HttpServer on a free local port and points
 * DataManager.photourl at it. It then drives MainActivity and FavRecipeDescription under
 * Robolectric. The server records every request path in asked, so tests can wait for image
 * fetches. A non-null stepsAnswer replaces any steps.json reply. The main looper does not run by
 * itself, so await idles it repeatedly until a condition holds. After each test the image loader
 * is destroyed and the server stopped.
 */
package com.velvoria.craft.pattern;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** The app's jobs, run against the stand-in server's files in stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

	HttpServer server;
	/**
	 * Written by the server's threads and read by the test thread, hence the copy-on-write list.
	 */
	List<String> asked = new CopyOnWriteArrayList<String>();
	/**
	 * When null, steps.json is served from its file like any other path.
	 */
	String stepsAnswer;
	/**
	 * Kept so tests can inspect the list screen after open.
	 */
	MainActivity main;

	@Before
	public void serve() throws Exception {
		// Port 0 makes the system pick a free port, which is read back below.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			asked.add(path);
			File file = new File("stubs/server" + path);
			// For example, "/recipe/1/steps.json" returns stepsAnswer when it is set,
			// "/recipe/1/2.jpg" returns that file's bytes, and a path with no file gets null and
			// so a 404.
			byte[] body = stepsAnswer != null && path.endsWith("steps.json") ? stepsAnswer.getBytes()
					: file.isFile() ? Files.readAllBytes(file.toPath()) : null;
			// A length of -1 sends the 404 with no body.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
		// The system property "server" runs the tests against a server started by hand instead.
		DataManager.photourl = System.getProperty("server",
				"http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	@After
	public void stop() {
		// Destroying the loader makes isInited false, so the next test's MainActivity initialises
		// it again.
		ImageLoader.getInstance().destroy();
		server.stop(0);
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		// Idles once before the first check, so results already posted, such as onPostExecute, run
		// first. It then polls every 20 ms and fails after 10 seconds.
		for (shadowOf(getMainLooper()).idle(); !done.getAsBoolean(); shadowOf(getMainLooper()).idle()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	static void awaitSteps() throws InterruptedException {
		await(() -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			// Done when no progress dialog is showing: either nothing is loading or an alert has
			// replaced it.
			return !(dialog instanceof ProgressDialog && dialog.isShowing());
		});
	}

	/** Starts MainActivity with the given intent, taps the recipe at index, and waits for its steps. */
	FavRecipeDescription open(Intent start, int index) throws InterruptedException {
		main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
		// The adapter stays null until the recipe task's onPostExecute has run.
		await(() -> main.getListAdapter() != null);
		main.getListView().performItemClick(null, index, index);
		// The intent MainActivity sent for the tap; the details screen is built from it.
		Intent intent = shadowOf(main).getNextStartedActivity();
		FavRecipeDescription fav = Robolectric.buildActivity(FavRecipeDescription.class, intent)
				.setup().get();
		awaitSteps();
		return fav;
	}

	static int drawn(ImageView view) {
		// Gives the resource id the image was set from, for comparison with R.drawable values.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	static AlertDialog connectionError() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Connection Lost ! Try Again", shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	@Test
	public void startListsRecipesAndOpensTheTappedOne() throws Exception {
		// Row 1 is Pancakes and row 0 is Tomato Soup, in the order of the served recipe list.
		FavRecipeDescription fav = open(null, 1);
		assertEquals(2, main.getListAdapter().getCount());
		assertEquals("Tomato Soup", main.getListAdapter().getItem(0));
		assertEquals("Pancakes", fav.title.getText().toString());
		assertEquals("1 cup flour, 1 egg, 1 cup milk", fav.txtingredients.getText().toString());
		assertEquals("Soft pancakes for breakfast.", fav.txtdesc.getText().toString());
		assertEquals(4.5f, fav.ratingbar.getRating(), 0f);
		View bar = fav.getActionBar().getCustomView();
		assertEquals("Details", ((TextView) bar.findViewById(R.id.mytext)).getText());
	}

	@Test
	public void stepsGoForwardToTheLastAndBackToTheIntroduction() throws Exception {
		FavRecipeDescription fav = open(null, 0);
		assertEquals(0f, fav.ratingbar.getRating(), 0f);
		assertEquals(View.INVISIBLE, fav.previous.getVisibility());
		fav.next.performClick();
		assertEquals("Step:1", fav.stepsTv.getText().toString());
		assertEquals("Chop the tomatoes and the onion.", fav.stepsDescTv.getText().toString());
		assertEquals(View.GONE, fav.introLayout.getVisibility());
		// Step 1 requests 2.jpg and step 3 requests 4.jpg, one above the step number.
		await(() -> asked.contains("/recipe/1/2.jpg"));
		fav.next.performClick();
		fav.next.performClick();
		assertEquals("Step:3", fav.stepsTv.getText().toString());
		assertEquals("Blend until smooth.", fav.stepsDescTv.getText().toString());
		await(() -> asked.contains("/recipe/1/4.jpg"));
		assertEquals(View.VISIBLE, fav.next.getVisibility());
		// At the last step, next keeps Step:3 and hides itself. Three previous clicks then go 3,
		// 2, 1 and back to the introduction.
		fav.next.performClick();
		assertEquals("Step:3", fav.stepsTv.getText().toString());
		assertEquals(View.INVISIBLE, fav.next.getVisibility());
		for (int i = 0; i < 3; i++) {
			fav.previous.performClick();
		}
		assertEquals(View.VISIBLE, fav.introLayout.getVisibility());
		assertEquals(View.GONE, fav.stepLayout.getVisibility());
		assertEquals(View.INVISIBLE, fav.previous.getVisibility());
		assertEquals(View.VISIBLE, fav.next.getVisibility());
	}

	@Test
	public void connectionErrorOffersRetryUntilTheServerAnswers() throws Exception {
		// A reply with status "0" and no steps is expected to show the connection error.
		stepsAnswer = "{\"status\": \"0\", \"steps\": []}";
		FavRecipeDescription fav = open(null, 0);
		AlertDialog error = connectionError();

		String up = DataManager.photourl;
		// The socket is closed before the retry, so nothing listens on that port and the request
		// is refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			DataManager.photourl = "http://127.0.0.1:" + closed.getLocalPort() + "/";
		}
		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		awaitSteps();
		// A retry that fails again shows a new dialog, and stepsList stays null because
		// getRecipeSteps empties it first.
		assertFalse(error == connectionError());
		assertNull(DataManager.stepsList);

		DataManager.photourl = up;
		stepsAnswer = null;
		connectionError().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		awaitSteps();
		// After the real server answers, no new error appears; the latest alert is still the
		// progress dialog.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
		fav.next.performClick();
		assertEquals("Step:1", fav.stepsTv.getText().toString());
	}

	@Test
	public void favouriteIsStoredSeenOnReopeningAndRemoved() throws Exception {
		FavRecipeDescription fav = open(null, 0);
		assertEquals(R.drawable.favourites, drawn(fav.fav_unfav));
		fav.fav_unfav.performClick();
		assertEquals(R.drawable.favourite, drawn(fav.fav_unfav));

		// A newly built details screen must show the favourite state stored in the database.
		fav = open(null, 0);
		assertEquals(R.drawable.favourite, drawn(fav.fav_unfav));
		fav.fav_unfav.performClick();
		assertEquals(R.drawable.favourites, drawn(fav.fav_unfav));
		// Recipe row 0 has recipeid "1"; no row for it remains.
		assertEquals(0, new MyDatabase(fav).checkrecipefav("1"));
	}

	@Test
	public void shareWritesThePdfAndOffersItThroughTheChooser() throws Exception {
		FavRecipeDescription fav = open(null, 1);
		fav.share.performClick();
		File pdf = new File(DataManager.path + "Pancakes.pdf");
		// Whitespace is stripped because the text extractor spaces and breaks table cells.
		String text = new PdfTextExtractor(new PdfReader(pdf.getPath())).getTextFromPage(1)
				.replaceAll("\\s", "");
		for (String cell : new String[] { "Pancakes", "Preparationtime5", "CookingTime15",
				"Ingredients1cupflour,1egg,1cupmilk", "Softpancakesforbreakfast." }) {
			assertTrue(cell + " in " + text, text.contains(cell));
		}
		assertEquals("PDF saved on SD Card.", ShadowToast.getTextOfLatestToast());
		// The chooser intent carries the ACTION_SEND intent in EXTRA_INTENT.
		Intent send = shadowOf(fav).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(pdf), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	/**
	 * Checks that leaving the details screen starts MainActivity with action "splash" and finishes
	 * the screen. The intent is returned so open can start MainActivity from it.
	 */
	static Intent splash(Activity finished) {
		Intent intent = shadowOf(finished).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("splash", intent.getAction());
		assertTrue(finished.isFinishing());
		return intent;
	}

	@Test
	public void backArrowBackKeyAndHomeOpenTheListAgain() throws Exception {
		FavRecipeDescription fav = open(null, 1);
		fav.backIV.performClick();
		fav = open(splash(fav), 1);
		fav.onBackPressed();
		fav = open(splash(fav), 1);
		fav.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		splash(fav);
	}
}
