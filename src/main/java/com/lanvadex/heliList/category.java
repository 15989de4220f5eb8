/*
 * Plain holder for a list section: title and colour drawn in headers, the top-level flag that
 * picks header size, plus book, id and parentId.
 */
package com.lanvadex.heliList;

public class category {
	public static final String TAG = category.class.getSimpleName();
		
	
	public String title;
	public int color;
	public Boolean topCategory;
	public String book;
	public String id;
	public String parentId;

	
	public category (String title_, int color_, Boolean topCategory_, String book_, String id_, String parentId_){
		title = title_;
		color = color_;
		topCategory= topCategory_;
		book = book_;
		id = id_;
		parentId = parentId_;
	}
	
	
}
