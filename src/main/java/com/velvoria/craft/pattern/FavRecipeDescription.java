/*
 * Shows one recipe from the favourites list: onCreate reads the entry at
 * DataManager.selectedposition in DataManager.recipelist, fills the views, reads the favourite
 * state from MyDatabase and loads the first photo. It then fetches the recipe's steps in the
 * background with getSteps. The next and previous buttons page through an introduction page and
 * one page per step, and each page shows its own numbered photo. The heart button adds the recipe
 * to the favourites table or removes it, and share writes a PDF and hands it to a chooser. Back,
 * home and the custom back icon all restart MainActivity with the action "splash" and finish this
 * activity.
 */
package com.velvoria.craft.pattern;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.html.HtmlEncoder;
import com.itextpdf.text.html.simpleparser.HTMLWorker;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.mopub.mobileads.MoPubView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class FavRecipeDescription extends Activity {

	/**
	 * Current page: 1 is the introduction, and a page n above 1 shows step n-1, read from
	 * DataManager.stepsList at index n-2, with photo n.jpg.
	 */
	int pos = 1;
	String videourl;

	RatingBar ratingbar;
	TextView txtingredients, txtdesc, txtmethod, txtpreptime, txtvideo,
			txtcookingtime, title, tit_ingredients, tit_direction, tit_method, tit_ratings, txtpdf;
	String recipename, description, preptime, cookingtime, ingredients,
			recipemethod, recipeid, rating, photourl, cusinename;
	Typeface lightFace, regularFace, mediumFace, calibriFace;
	ArrayList<RecipePojo> recipelist = new ArrayList<RecipePojo>();
	int position;
	DisplayImageOptions options;
	/**
	 * Starts as DataManager.path and has the cleaned recipe name appended once in onCreate, so
	 * savepdf only adds ".pdf".
	 */
	String path = DataManager.path;
	ImageView imgrecipe, fav_unfav, share, backIV, crossButton, previous, next;

	RelativeLayout youtube_layout,bottomlayout;
	ImageView triangle1, triangle2;

	/**
	 * Mirrors whether MyDatabase holds this recipe id, and the favourite button flips it together
	 * with the database row.
	 */
	boolean isfav = false;
	ProgressBar progressbar;
	MyDatabase db;
	LinearLayout adLayout;
	LinearLayout introLayout, stepLayout;
	TextView stepsTv, stepsDescTv;
	private MoPubView adView;

	ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fav_recipe_description);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		// widget must run first, because every later step, adddisplay included, uses the view
		// fields it binds.
		widget();
		adddisplay();
		// Every recipe field below comes from this one list entry, so selectedposition must be a
		// valid index into the shared list.
		recipelist = DataManager.recipelist;
		position = DataManager.selectedposition;
		cusinename = recipelist.get(position).getCusinename();
		recipeid = recipelist.get(position).getRecipeid();
		photourl = recipelist.get(position).getRecipe_image();
		videourl = recipelist.get(position).getVideo_link();
		ingredients = recipelist.get(position).getRecipe_ingredients();
		description = recipelist.get(position).getRecipe_desc();
		preptime = recipelist.get(position).getPrep_time();
		cookingtime = recipelist.get(position).getCooking_time();
		recipename = recipelist.get(position).getRecipename();
		recipemethod = recipelist.get(position).getMethod();

		if (videourl.equals("none")) {

		} else {

		}
		// The steps are fetched in the background. getRecipeSteps empties DataManager.stepsList
		// first, and the progress dialog covers the screen until onPostExecute runs.
		new getSteps().execute();

		db = new MyDatabase(FavRecipeDescription.this);
		// A count above zero from checkrecipefav means the recipe id is already saved as a
		// favourite.
		if (db.checkrecipefav(recipeid) > 0) {
			isfav = true;
		} else {
			isfav = false;
		}
		db.close();

		if (isfav == true) {
			fav_unfav.setImageResource(R.drawable.favourite);
		} else {
			fav_unfav.setImageResource(R.drawable.favourites);

		}
		// The first page's photo is <photourl>recipe/<id>/1.jpg; for example, id "42" gives
		// ".../recipe/42/1.jpg".
		String url = DataManager.photourl
				+ "recipe/"
				+ recipelist.get(position).getRecipeid()
				+ "/"
				+ pos
				+ ".jpg";
		// The URL is decoded and then only spaces are re-encoded. So "a%20b" becomes "a b" and
		// then "a%20b" again, and a raw space also ends up as "%20".
		url = URLDecoder.decode(url);
		url = url.replaceAll(" ", "%20");
		if (imgrecipe != null && url != null && url.trim().length() > 0) {
			final ImageView imageView = imgrecipe;
			// The progress bar appears when loading starts and is hidden only in
			// onLoadingComplete.
			ImageLoader.getInstance().displayImage(url, imgrecipe, options,
					new SimpleImageLoadingListener() {

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							imageView.setAdjustViewBounds(true);
							progressbar.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							super.onLoadingFailed(imageUri, view, failReason);
						}

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							super.onLoadingStarted(imageUri, view);
							progressbar.setVisibility(View.VISIBLE);
						}
					});
		}
		// path is a field initialised from DataManager.path, and the recipe name is appended once
		// here, with path separators and characters that file names can't hold made "_". savepdf
		// then adds ".pdf". For example, a path of "/x/" and a name of "Soup w/ Basil" give
		// "/x/Soup w_ Basil.pdf".
		path += recipename.replaceAll("[\\x00-\\x1f\\x7f\"*/:<>?\\\\|]", "_");
		lightFace = Typeface.createFromAsset(getAssets(),
				"sinkin_sans_300_light.ttf");
		regularFace = Typeface.createFromAsset(getAssets(),
				"sinkin_sans_400_regular.ttf");
		mediumFace = Typeface.createFromAsset(getAssets(),
				"sinkin_sans_500_medium.ttf");
		calibriFace = Typeface.createFromAsset(getAssets(), "calibari.ttf");

		tit_ingredients.setTypeface(regularFace);
		tit_direction.setTypeface(regularFace);

		tit_ingredients.setTextColor(getResources().getColor(
				R.color.splash_start_color));
		tit_direction.setTextColor(Color.BLACK);

		// Drops the unit so that "15 min" is stored as "15", the form used later in the favourite
		// row and in the PDF.
		preptime = preptime.replace("min", "").trim();
		cookingtime = cookingtime.replace("min", "").trim();
		rating = recipelist.get(position).getRatings();

		// Float.valueOf throws NumberFormatException on a non-numeric rating, and onCreate does
		// not catch it.
		if (rating != null && rating.trim().length() > 0) {
			Log.e("RATING", rating);
			ratingbar.setRating(Float.valueOf(rating));
		}

		txtingredients.setTypeface(calibriFace);

		txtdesc.setTypeface(calibriFace);

		txtingredients.setText(ingredients);

		txtdesc.setText(description);
		title.setText("" + recipename);
		title.setTypeface(regularFace);
		title.setTextColor(Color.WHITE);

		LayoutInflater inflater = getLayoutInflater();
		// A custom action bar view replaces the standard title. backIV and crossButton come from
		// this inflated view, so the backIV listener can only be set after this point.
		View viewActionBar = inflater.inflate(R.layout.abc_layout, null);
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		TextView textviewTitle = (TextView) viewActionBar.findViewById(R.id.mytext);
		textviewTitle.setText("Details");
		textviewTitle.setTextColor(getResources().getColor(R.color.white));
		textviewTitle.setGravity(Gravity.CENTER);
		textviewTitle.setTypeface(lightFace);
		crossButton = (ImageView) viewActionBar.findViewById(R.id.cross);
		backIV = (ImageView) viewActionBar.findViewById(R.id.backIV);
		getActionBar().setCustomView(viewActionBar, params);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setIcon(R.drawable.back);
		// The buttons match page 1 at the start: next is visible and previous is hidden.
		next.setVisibility(View.VISIBLE);
		previous.setVisibility(View.INVISIBLE);
		// Removes the recipe by id or inserts a RecipePojo built from the current fields, then
		// swaps the icon and isfav to match.
		fav_unfav.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (isfav) {
					db.deletefav(recipeid);
					fav_unfav.setImageResource(R.drawable.favourites);
					isfav = false;

				} else {

					db.addGroup(new RecipePojo(recipeid, recipename,
							description, ingredients, preptime, cookingtime,
							recipemethod, videourl, cusinename, rating));
					fav_unfav.setImageResource(R.drawable.favourite);
					isfav = true;
				}
			}
		});

		share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				savepdf();
			}
		});

		next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// pos moves only when the steps have been fetched (stepsList is not null), so
				// clicks while nothing can be shown don't shift the later pages.
				if (DataManager.stepsList != null) {
					pos++;
					// Valid step pages run from 2 to size+1. With 3 steps, pages 2 to 4 show steps
					// 1 to 3 at indexes 0 to 2. A click that would reach 5 fails this test, so pos
					// goes back to 4 and next is hidden.
					if (pos > 1 && pos <= DataManager.stepsList.size() + 1) {
						introLayout.setVisibility(View.GONE);
						stepLayout.setVisibility(View.VISIBLE);
						stepsTv.setText("Step:"+ String.valueOf(pos - 1));
						stepsTv.setTextColor(getResources().getColor(R.color.splash_start_color));
						stepsDescTv.setText(DataManager.stepsList.get(pos - 2));
						displayImage(pos);
						next.setVisibility(View.VISIBLE);
						previous.setVisibility(View.VISIBLE);
					}
					else{
						pos--;
						next.setVisibility(View.INVISIBLE);
						previous.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		previous.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// pos goes down before the null check. A move to any page above 1 redraws that
				// step, and a move to page 1 is handled by the block below.
				pos--;
				if (DataManager.stepsList != null) {
					if (pos > 1 && pos <= DataManager.stepsList.size() + 1) {
						introLayout.setVisibility(View.GONE);
						stepLayout.setVisibility(View.VISIBLE);
						stepsTv.setText("Step:"+ String.valueOf(pos - 1));
						stepsTv.setTextColor(getResources().getColor(R.color.splash_start_color));
						stepsDescTv.setText(DataManager.stepsList.get(pos - 2));
						displayImage(pos);
						next.setVisibility(View.VISIBLE);
						previous.setVisibility(View.VISIBLE);
					}
					// Page 1 fails the range test above, so only this block restores the
					// introduction, photo 1.jpg and the hidden previous button.
					if(pos == 1){
						introLayout.setVisibility(View.VISIBLE);
						stepLayout.setVisibility(View.GONE);
						displayImage(pos);
						next.setVisibility(View.VISIBLE);
						previous.setVisibility(View.INVISIBLE);
					}
				}
			}
		});

		// Does the same as onBackPressed and the home item: it opens MainActivity with action
		// "splash" and ends this screen.
		backIV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(FavRecipeDescription.this,
						MainActivity.class);
				i.setAction("splash");
				startActivity(i);
				finish();
			}
		});
	}

	/**
	 * Builds the same URL form as onCreate, but for the given page, which shadows the field; for
	 * example, page 3 loads 3.jpg for the current recipe id.
	 */
	private void displayImage(int pos) {
		String url = DataManager.photourl+"recipe/"+recipelist.get(position).getRecipeid()+"/"+pos+".jpg";
		url = URLDecoder.decode(url);
		url = url.replaceAll(" ", "%20");
		if (imgrecipe != null && url != null && url.trim().length() > 0) {
			final ImageView imageView = imgrecipe;
			ImageLoader.getInstance().displayImage(url, imgrecipe, options, new SimpleImageLoadingListener() {

				@Override
				public void onLoadingComplete(String imageUri,
						View view, Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					imageView.setAdjustViewBounds(true);
					progressbar.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					super.onLoadingFailed(imageUri, view, failReason);
				}

				@Override
				public void onLoadingStarted(String imageUri, View view) {
					super.onLoadingStarted(imageUri, view);
					progressbar.setVisibility(View.VISIBLE);
				}
			});
		}


	}

	/**
	 * Takes the ad unit id from the add_id string resource and starts loading, so adView must
	 * already be bound by widget.
	 */
	public void adddisplay() {
		adView.setAdUnitId(getResources().getString(
				R.string.add_id));
		adView.loadAd();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// super.onBackPressed already finishes the activity, and MainActivity is then started with
		// the "splash" action.
		Intent i = new Intent(FavRecipeDescription.this, MainActivity.class);
		i.setAction("splash");
		finish();
		startActivity(i);
	}

	/**
	 * Binds the view fields by id from activity_fav_recipe_description; this must run after
	 * setContentView.
	 */
	public void widget() {

		share = (ImageView) findViewById(R.id.share);
		adLayout = (LinearLayout) findViewById(R.id.ad);
		txtingredients = (TextView) findViewById(R.id.txtingredients);
		txtdesc = (TextView) findViewById(R.id.txtdesc);
		fav_unfav = (ImageView) findViewById(R.id.fav_unfav);
		title = (TextView) findViewById(R.id.des_tit);
		imgrecipe = (ImageView) findViewById(R.id.imgrecipe);

		ratingbar = (RatingBar) findViewById(R.id.ratingbar);
		tit_ingredients = (TextView) findViewById(R.id.txtingredientsheader);
		tit_direction = (TextView) findViewById(R.id.txtdescheader);
		fav_unfav = (ImageView) findViewById(R.id.fav_unfav);
		title = (TextView) findViewById(R.id.des_tit);
		bottomlayout = (RelativeLayout) findViewById(R.id.bottomlayout);

		next = (ImageView) findViewById(R.id.next);
		previous = (ImageView) findViewById(R.id.previous);
		stepLayout = (LinearLayout) findViewById(R.id.step_layout);
		introLayout = (LinearLayout) findViewById(R.id.introductionLayout);
		stepsTv = (TextView) findViewById(R.id.steps);
		stepsDescTv = (TextView) findViewById(R.id.steps_desc);
		adView = (MoPubView) findViewById(R.id.mopub_sample_ad);
		progressbar = (ProgressBar) findViewById(R.id.progressBar);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {

			// The home item repeats the back-button route to MainActivity.
			case android.R.id.home:
				super.onBackPressed();
				Intent i = new Intent(FavRecipeDescription.this,
						MainActivity.class);
				i.setAction("splash");
				finish();
				startActivity(i);

				break;
			default:
				ret = super.onOptionsItemSelected(item);
				break;
		}
		return ret;
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	protected void onDestroy() {

		// The ad view is destroyed before super.onDestroy so its loading stops together with the
		// activity.
		if (adView != null) {
			adView.destroy();
		}

		super.onDestroy();
	}

	/**
	 * Writes a PDF with the title and a two-column table of prep time, cooking time, ingredients
	 * and description, then offers to send it through a chooser. Any failure is only printed and
	 * nothing is shared; the document, and with it the file, is closed either way.
	 */
	public void savepdf() {

		try (Document document = new Document()) {

			File file = new File(path + ".pdf");
			// The writer must be attached to the document before open, or nothing is written to
			// the file.
			PdfWriter.getInstance(document, new FileOutputStream(file));
			document.open();

			Paragraph paragraphtitle = new Paragraph(recipename);
			document.add(paragraphtitle);

			HTMLWorker htmlWorker = new HTMLWorker(document);

			// A two-column table fills row by row, so each label cell followed by its value cell
			// makes one row. Prep time is added as is, cooking time is HTML-encoded, and
			// ingredients and description have their markup stripped.
			PdfPTable table = new PdfPTable(2);

			String cellText = preptime;
			Phrase ph = new Phrase(cellText);
			PdfPCell cell = new PdfPCell(ph);
			table.addCell("Preparation time");
			cell.setNoWrap(false);
			table.addCell(cell);

			cellText = cookingtime;
			cellText = HtmlEncoder.encode(cellText);
			ph = new Phrase(cellText);
			cell = new PdfPCell(ph);
			table.addCell("Cooking Time");
			cell.setNoWrap(false);
			table.addCell(cell);

			cellText = ingredients;

			cellText = stripHtml(cellText);
			ph = new Phrase(cellText);
			cell = new PdfPCell(ph);
			table.addCell("Ingredients");
			cell.setNoWrap(false);
			table.addCell(cell);

			cellText = description;
			cellText = stripHtml(cellText);
			ph = new Phrase(cellText);
			cell = new PdfPCell(ph);

			table.addCell("Descitption");
			cell.setNoWrap(false);
			table.addCell(cell);

			document.add(table);

			// Closing here flushes the file before the chooser is given its URI.
			document.close();
			Toast.makeText(getApplicationContext(),
					"PDF saved on SD Card.", Toast.LENGTH_LONG).show();
			Intent emailIntent = new Intent(
					android.content.Intent.ACTION_SEND);

			// Recipients, subject and body are empty, so the attached PDF from EXTRA_STREAM is the
			// only content.
			String[] recipients = new String[] { "" };
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
					"");
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
					recipients);
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");

			emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri
					.fromFile(file));

			emailIntent.setType("application/pdf");

			startActivity(Intent.createChooser(emailIntent, "Send mail"));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Html.fromHtml parses the markup and toString keeps only the text; for example,
	 * "<b>Salt</b><br>Pepper" becomes "Salt", a newline, then "Pepper".
	 */
	public String stripHtml(String html) {
		return Html.fromHtml(html).toString();
	}

	/**
	 * Fades a loaded image in over 500 ms only the first time its URI is displayed. The URIs are
	 * kept in a static synchronized list shared by every instance, so later loads of the same URI
	 * appear without animation while the process lives.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * Shows a blocking dialog and then calls APIManager.getRecipeSteps off the UI thread. On the
	 * UI thread it closes the dialog and shows the retry alert unless the call succeeded and
	 * DataManager.status is "1".
	 */
	class getSteps extends AsyncTask<String, Void, String> {

		boolean response = false;
		ProgressDialog progress;

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the background work starts, so the dialog is already up
			// while the steps load.
			progress = ProgressDialog.show(FavRecipeDescription.this, "Getting Data...", "Please wait....");
		}

		@Override
		protected String doInBackground(String... params) {
			response = APIManager.getRecipeSteps(recipeid);
			return "";
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPostExecute(String result) {
			progress.cancel();
			if (response) {
				String status = DataManager.status;
				// The comparison ignores case, and any status other than "1", even after a
				// successful call, is treated as a connection error.
				if (!status.equalsIgnoreCase("1")) {
					connectionerror();
				}
			}
			else{
				connectionerror();
			}
		}
	}

	/**
	 * Retry starts a new getSteps because an AsyncTask instance can execute only once. The alert
	 * has no other button, so closing it any other way leaves the steps unfetched.
	 */
	private void connectionerror() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

		alertDialog.setTitle("Error!");

		alertDialog.setMessage("Connection Lost ! Try Again");

		alertDialog.setPositiveButton("Retry",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new getSteps().execute();
					}
				});

		alertDialog.show();
	}

}
