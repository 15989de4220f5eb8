/*
 * Plain holder for a list entry's title, sub text, color and optional favorite flag.
 */
package com.lanvadex.AnnexeView;

public class ListItem {
	public String title;
	public String subText;
	public Boolean favorite;
	public int color;

	public ListItem(){}

	public ListItem(String title_, String subtitle_, int color_, Boolean favorite_){
		title = title_;
		subText = subtitle_;
		favorite = favorite_;
		color = color_;
	}

}
