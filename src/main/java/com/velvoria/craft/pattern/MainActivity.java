/*
 * Starts the shared image loader, records the external storage folder as DataManager.path, and
 * loads the recipe list on a background task. When the task ends, the list is filled with recipe
 * names on the main thread. A tap stores the tapped row in DataManager.selectedposition and opens
 * FavRecipeDescription. Rows are built from DataManager.recipelist in the same order, so a row's
 * position is also that recipe's index in the list.
 */
package com.velvoria.craft.pattern;

import android.app.ListActivity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;

/** The start: lists the server's recipes by name and opens the one tapped. */
public class MainActivity extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The loader is one instance for the whole process, so a MainActivity opened again later
		// skips the init.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		}
		// Ends with a separator, so a file name can be appended directly; the tests read
		// "Pancakes.pdf" this way.
		DataManager.path = Environment.getExternalStorageDirectory() + File.separator;
		new getRecipes().execute();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		DataManager.selectedposition = position;
		startActivity(new Intent(MainActivity.this, FavRecipeDescription.class));
	}

	class getRecipes extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// getRecipes catches its own failures and replaces recipelist only on success, so a
			// failed load leaves the previous list (empty at first) for onPostExecute.
			APIManager.getRecipes();
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			ArrayList<String> names = new ArrayList<String>();
			// Runs on the main thread after doInBackground, so the adapter shows whatever
			// recipelist held by then.
			for (RecipePojo recipe : DataManager.recipelist) {
				names.add(recipe.getRecipename());
			}
			setListAdapter(new ArrayAdapter<String>(MainActivity.this,
					android.R.layout.simple_list_item_1, names));
		}
	}
}
