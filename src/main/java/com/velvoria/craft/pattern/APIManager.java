package com.velvoria.craft.pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * Reads the server's JSON files under DataManager.photourl into DataManager. Each call sets
 * DataManager.status from the answer.
 */
public class APIManager {

	/**
	 * Fetches photourl plus file and parses the whole body as one JSON object. A non-2xx answer
	 * makes getInputStream throw, and so does a body without "status". Status is set before the
	 * caller reads the array, so it changes even when that array then fails.
	 */
	static JSONObject get(String file) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(DataManager.photourl
				+ file).openConnection();
		// Without these timeouts a silent server would keep the background task waiting
		// indefinitely.
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(5000);
		try (InputStream in = connection.getInputStream()) {
			// The "\\A" delimiter makes next() return the whole stream as one token; an empty body
			// throws instead.
			JSONObject answer = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			DataManager.status = answer.getString("status");
			return answer;
		}
	}

	/** Leaves DataManager.recipelist as it was when the list can't be had. */
	public static void getRecipes() {
		try {
			JSONArray recipes = get("recipes.json").getJSONArray("recipes");
			ArrayList<RecipePojo> list = new ArrayList<RecipePojo>();
			for (int i = 0; i < recipes.length(); i++) {
				JSONObject r = recipes.getJSONObject(i);
				RecipePojo recipe = new RecipePojo(r.getString("recipeid"),
						r.getString("recipename"), r.getString("recipe_desc"),
						r.getString("recipe_ingredients"), r.getString("prep_time"),
						r.getString("cooking_time"), r.getString("method"),
						r.getString("video_link"), r.getString("cusinename"),
						r.getString("ratings"));
				// The constructor takes no image, so it is set here; a missing key throws and the
				// whole list is dropped.
				recipe.recipe_image = r.getString("recipe_image");
				list.add(recipe);
			}
			// This is assigned only after every entry has parsed, so one bad entry keeps the old
			// list whole.
			DataManager.recipelist = list;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Empties DataManager.stepsList first, so that it never holds another recipe's steps. Returns
	 * false when the server can't be reached or the answer can't be read.
	 */
	public static boolean getRecipeSteps(String recipeid) {
		// On failure it stays null, and it is also null while the request runs.
		DataManager.stepsList = null;
		try {
			JSONArray steps = get("recipe/" + recipeid + "/steps.json").getJSONArray("steps");
			ArrayList<String> list = new ArrayList<String>();
			for (int i = 0; i < steps.length(); i++) {
				list.add(steps.getString(i));
			}
			DataManager.stepsList = list;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
