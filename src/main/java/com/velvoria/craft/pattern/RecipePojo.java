/*
 * Holds one recipe as plain strings, one field per key of the server's recipe JSON, all of them
 * read through getters. Ten values come through the constructor. recipe_image does not, so it
 * stays null until it is assigned directly.
 */
package com.velvoria.craft.pattern;

public class RecipePojo {

	/**
	 * Package-private, so classes in this package such as APIManager can set recipe_image after
	 * construction.
	 */
	String recipeid, recipename, recipe_desc, recipe_ingredients, prep_time,
			cooking_time, method, video_link, cusinename, ratings, recipe_image;

	/**
	 * Stores the arguments as they are, with no checks, so null or empty values pass through.
	 */
	public RecipePojo(String recipeid, String recipename, String recipe_desc,
			String recipe_ingredients, String prep_time, String cooking_time,
			String method, String video_link, String cusinename, String ratings) {
		this.recipeid = recipeid;
		this.recipename = recipename;
		this.recipe_desc = recipe_desc;
		this.recipe_ingredients = recipe_ingredients;
		this.prep_time = prep_time;
		this.cooking_time = cooking_time;
		this.method = method;
		this.video_link = video_link;
		this.cusinename = cusinename;
		this.ratings = ratings;
	}

	public String getRecipeid() {
		return recipeid;
	}

	public String getRecipename() {
		return recipename;
	}

	public String getRecipe_desc() {
		return recipe_desc;
	}

	public String getRecipe_ingredients() {
		return recipe_ingredients;
	}

	public String getPrep_time() {
		return prep_time;
	}

	public String getCooking_time() {
		return cooking_time;
	}

	public String getMethod() {
		return method;
	}

	public String getVideo_link() {
		return video_link;
	}

	public String getCusinename() {
		return cusinename;
	}

	public String getRatings() {
		return ratings;
	}

	public String getRecipe_image() {
		return recipe_image;
	}
}
