/*
 * Holds one list row's title, subtext, color and favorite flag in public fields.
 */
package com.lanvadex.heliList;

public class ListItem {

    public String title;
    public String subText;
    public Boolean favorite;
    public int color;

    public ListItem(String title_, String subtitle_, int color_, Boolean favorite_) {
        title = title_;
        subText = subtitle_;
        favorite = favorite_;
        color = color_;
    }

    /**
     * Leaves title, subText and favorite null and color 0.
     */
    public ListItem() {
    }


}
