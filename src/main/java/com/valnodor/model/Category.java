/*
 * A named group of apps loaded from Firebase; sort_application reorders the list in place by
 * ascending order value.
 */
package com.valnodor.model;

import com.google.firebase.database.IgnoreExtraProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

@IgnoreExtraProperties
public class Category {
    public String name;
    public ArrayList<App> applications;

    public void sort_application(){
        Collections.sort(applications, new CustomComparator());
    }


    public class CustomComparator implements Comparator<App> {
        @Override
        public int compare(App app1, App app2) {
            // Equal orders return 0, and Collections.sort is stable, so tied apps keep their
            // loaded sequence.
            return (app1.order == app2.order ? 0 : (app1.order < app2.order ? -1 : 1));
        }
    }
}
