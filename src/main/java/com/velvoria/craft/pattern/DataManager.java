package com.velvoria.craft.pattern;

import java.util.ArrayList;

/**
 * The state that the screens share. photourl is the server's base address, under which the
 * recipe list, the steps and the images are found; the system property "server" sets it, and
 * it defaults to the stand-in server on this machine.
 */
public class DataManager {

	public static String photourl = System.getProperty("server", "http://127.0.0.1:8000/");
	/** The folder that PDFs are written to, set by MainActivity. */
	public static String path;
	/**
	 * This starts empty, so MainActivity shows an empty list, not a crash, when the first fetch
	 * fails.
	 */
	public static ArrayList<RecipePojo> recipelist = new ArrayList<RecipePojo>();
	public static int selectedposition;
	/**
	 * This is null until getRecipeSteps succeeds.
	 */
	public static ArrayList<String> stepsList;
	public static String status;
}
