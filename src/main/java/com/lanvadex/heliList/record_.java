/*
 * Holds one list row: either a record with title, subtitle, colour, favourite flag, id, search
 * keywords and its top category's name, or a placeholder made by the no-argument constructor.
 */
package com.lanvadex.heliList;

import android.annotation.SuppressLint;

@SuppressLint("DefaultLocale")
public class record_ {

	public static final String TAG = record_.class.getSimpleName();

	public String title;
	public String subtitle;
	public int color;
	public Boolean favorite;
	public String id;
	public String keywords;
	public Boolean empty = false;
	public String topCategoryName = "";

	/**
	 * Marks a placeholder row; the adapter hides its cell content.
	 */
	public record_(){
		empty = true;
	}

	public record_(String title, String subtitle, int color, Boolean favorite, String id, String keywords, String topCategoryName){
		this.title = title;
		this.subtitle = subtitle;
		this.color = color;
		this.favorite = favorite;
		this.id = id;
		this.keywords = keywords;
		this.topCategoryName = topCategoryName;
	}

	@SuppressLint("DefaultLocale")
	public boolean matchKeywords(String[] splittedKeywords){
		boolean res = true;
		for(int i = 0; i< splittedKeywords.length;i++){
			String keyword = splittedKeywords[i].toLowerCase();
			if(this.keywords.toLowerCase().indexOf(keyword)==-1){
				res = false;
				break;
			}
		}
		return res;
	}
}
