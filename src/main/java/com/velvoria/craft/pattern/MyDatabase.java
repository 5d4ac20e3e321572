/*
 * Keeps favourite recipes in the table fav of favourites.db, with one text column for each
 * RecipePojo field except recipe_image. addGroup inserts a row, checkrecipefav counts the rows for
 * a recipeid, and deletefav removes them.
 */
package com.velvoria.craft.pattern;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The favourite recipes. Each method opens the database itself, so the object can still be used
 * after close().
 */
public class MyDatabase extends SQLiteOpenHelper {

	public MyDatabase(Context context) {
		// Version 1 of the schema. onUpgrade does nothing, so raising the version would keep the
		// old table unchanged.
		super(context, "favourites.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// recipeid has no key or unique constraint. Adding the same recipe twice stores two rows,
		// and checkrecipefav then returns 2.
		db.execSQL("CREATE TABLE fav (recipeid TEXT, recipename TEXT, recipe_desc TEXT, "
				+ "recipe_ingredients TEXT, prep_time TEXT, cooking_time TEXT, method TEXT, "
				+ "video_link TEXT, cusinename TEXT, ratings TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public int checkrecipefav(String recipeid) {
		// Returns the number of matching rows, so 0 means not a favourite; the long count is
		// narrowed to int.
		return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), "fav",
				"recipeid = ?", new String[] { recipeid });
	}

	public void addGroup(RecipePojo recipe) {
		ContentValues values = new ContentValues();
		values.put("recipeid", recipe.getRecipeid());
		values.put("recipename", recipe.getRecipename());
		values.put("recipe_desc", recipe.getRecipe_desc());
		values.put("recipe_ingredients", recipe.getRecipe_ingredients());
		values.put("prep_time", recipe.getPrep_time());
		values.put("cooking_time", recipe.getCooking_time());
		values.put("method", recipe.getMethod());
		values.put("video_link", recipe.getVideo_link());
		values.put("cusinename", recipe.getCusinename());
		values.put("ratings", recipe.getRatings());
		getWritableDatabase().insert("fav", null, values);
	}

	public void deletefav(String recipeid) {
		// Removes every row with that recipeid, including duplicates, in one call.
		getWritableDatabase().delete("fav", "recipeid = ?", new String[] { recipeid });
	}
}
