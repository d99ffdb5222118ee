/*
 * Data record for one app read from Firebase; order sets its position when a category sorts.
 */
package com.valnodor.model;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class App {
    public String icon;
    public String url;
    public String name;
    public String card_color;
    public String status_bar_color;
    public String custom_js;
    public int order;
}
