/*
 * Section header data: the adapter shows title on a background of color, and topCategory chooses
 * the larger text size.
 */
package com.lanvadex.AnnexeView;

public class category {
	public static final String TAG = category.class.getSimpleName();

	public String title;
	public int color;
	public Boolean topCategory;
	public String book;
	public String id;
	public String parentId;
	
	public category(String title,int color,Boolean topCategory,String book,String id,String parentId){
		this.title = title;
		this.color = color;
		this.topCategory = topCategory;
		this.book = book;
		this.id = id;
		this.parentId = parentId;
	}
}
