/*
 * Data record for one offer read from Firebase; database keys fill the same-named public fields.
 */
package com.valnodor.model;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class Offer {
    public String image;
    public String url;
    public String status_bar_color;
    public String custom_js;
    public int order;
}
