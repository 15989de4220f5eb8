/*
 * Static store of list sections that the adapter reads. setData replaces it with a single section
 * built from a JSON array. getAllData first waits while filtering is set, then copies the sections
 * out. The filtered flag chooses whether the section count comes from dataArray or
 * filteredDataArray, while getOneSection always returns entries from dataArray.
 */
package com.lanvadex.AnnexeView;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Data {
	public static final String TAG = Data.class.getSimpleName();

	static ArrayList<Pair<category, List<record_>>> dataArray; 
	static ArrayList<Pair<category, List<record_>>> filteredDataArray; 
	static Boolean filtering = false;
	static int selectedDataSet = 0;
	static Boolean filtered = false;

	public static List<Pair<category, List<record_>>> getAllData() {
		// Polls every 10 ms until filtering is false.
		while(filtering){
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}			
		}
		List<Pair<category, List<record_>>> res = new ArrayList<Pair<category,List<record_>>>();
		ArrayList<Pair<category, List<record_>>> currentData = (!filtered) ? dataArray : filteredDataArray;
		for(int i = 0; i < currentData.size(); i++){
			res.add(getOneSection(i));
		}
		return res;
	}
	
	public static List<record_> getFlattenedData() {
		List<record_> res = new ArrayList<record_>();
		ArrayList<Pair<category, List<record_>>> currentData = (!filtered) ? dataArray : filteredDataArray;
		for(int i = 0; i < currentData.size(); i++) 
			res.addAll(getOneSection(i).second);
		return res;
	}
	
	/**
	 * Starts at 255 and shifts in each integer, so "rgb(0, 128, 255)" gives 0xFF0080FF; with no
	 * integers it returns 255.
	 */
	public static int getColorFromString(String stringColor)
	{
		int color = 255;
		Scanner sc = new Scanner(stringColor);
        sc.skip("rgb\\(");    
        sc.useDelimiter("(, )|\\)");
        while(sc.hasNextInt())
        	color = (color << 8) + sc.nextInt();
        return color;
	}
	
	/**
	 * Replaces dataArray with one non-top section holding a record per JSON entry.
	 */
	public static void setData(JSONArray content, int color) {
		dataArray = new ArrayList<Pair<category,List<record_>>>();
		category annexes = new category("", color, false,"Annexes","1","");
		List<record_> records = new ArrayList<record_>();
		for(int i = 0; i < content.length(); i++) {
			JSONObject jsonRecord = null;
			try {
				jsonRecord = content.getJSONObject(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			record_ r = null;
			try {
				r = new record_(jsonRecord.getString("title"), "", color, false, "0","");
				r.filePath = jsonRecord.getString("file");
				// "intro.html" becomes "intro-android.html".
				r.filePath = r.filePath.replace(".html", "-android.html");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			records.add(r);
		}
		dataArray.add(new Pair<category, List<record_>>(annexes, records));
	}

	public static void setData(JSONArray content) {
		int color = 0xff1b0a57;
		setData(content, color);
	}

	public static void setData(JSONArray content, String colorString) {
		int color = getColorFromString(colorString);
		setData(content, color);
	}

	public static Pair<category, List<record_>> getOneSection(int index){
		return dataArray.get(index);
	}
}
