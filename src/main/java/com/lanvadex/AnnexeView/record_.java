/*
 * One list row: the adapter shows title, subtitle, color and favorite, and a tap passes filePath
 * to JavaScript. A record built with the no-arg constructor is an empty placeholder whose cell
 * content is hidden.
 */
package com.lanvadex.AnnexeView;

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
	public String filePath = "";

	public record_(){
		empty = true;
	}
	
	/**
	 * Only this constructor sets filePath; the six-argument one passes an empty path.
	 */
	public record_(String title, String subtitle, int color, Boolean favorite, String id, String keywords,  String path){
		this.title = title;
		this.subtitle = subtitle;
		this.color = color;
		this.favorite = favorite;		
		this.id = id;
		this.keywords = keywords;
		this.filePath = path;
	}

	public record_(String title, String subtitle, int color, Boolean favorite, String id, String keywords){
		this(title, subtitle, color, favorite, id, keywords, "");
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
