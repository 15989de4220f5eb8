/*
 * Holds a title, subtitle, integer color and favorite flag, set once by the constructor and kept
 * in public, mutable fields.
 */
package com.lanvadex.heliList;

public class Composer {

    public static final String TAG = Composer.class.getSimpleName();

    public String title;
    public String subtitle;
    public int color;
    public Boolean favorite;

    public Composer(String title, String subtitle, int color, Boolean favorite) {
        this.title = title;
        this.subtitle = subtitle;
        this.color = color;
        this.favorite = favorite;
    }

}
