/*
 * Plain holder for a row's title, subtitle, color and optional favorite flag.
 */
package com.lanvadex.AnnexeView;

public class Composer {

	public static final String TAG = Composer.class.getSimpleName();

	public String title;
	public String subtitle;
	public int color;
	public Boolean favorite;

	public Composer(String title, String subtitle,int color, Boolean favorite){
		this.title = title;
		this.subtitle = subtitle;
		this.color = color;
		this.favorite = favorite;		
	}
}
