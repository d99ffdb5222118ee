/*
 * Binds one grid card per app of a category. getView reuses a recycled view, then sets its name,
 * background, icon and a new click listener tied to that position's app. A tap hands AppActivity
 * its page in two ways: the "url" extra and the Common.selected_* statics. Without a connection it
 * shows MainActivity's snackbar instead.
 */
package com.valnodor.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.valnodor.AppActivity;
import com.valnodor.Common;
import com.valnodor.MainActivity;
import com.valnodor.R;
import com.valnodor.model.App;
import com.valnodor.model.Category;

import java.util.ArrayList;

/**
 * CategoryFragment's grid: each app's icon (kept in AQuery's file cache, where AppActivity's menu
 * finds it), name and card colour. A tap opens the app's page.
 */
public class CategoryAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<App> applications;
    private Category category;

    public CategoryAdapter(Context context, ArrayList<App> applications, Category category) {
        this.context = context;
        this.applications = applications;
        this.category = category;
    }

    @Override
    public int getCount() {
        return applications.size();
    }

    @Override
    public App getItem(int position) {
        return applications.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view still carries the previous card's text, colour and listener, so every
        // field below must be set on each call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_category, parent, false);
        }
        final App app = getItem(position);
        ((TextView) convertView.findViewById(R.id.name_tv)).setText(app.name);
        // A null colour gives white. A string that Color.parseColor cannot read throws
        // IllegalArgumentException here.
        convertView.setBackgroundColor(app.card_color == null ? Color.WHITE : Color.parseColor(app.card_color));
        // The two trues ask AQuery to keep the image in both its memory cache and its file cache.
        new AQuery(convertView).id(R.id.icon_iv).image(app.icon, true, true);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainActivity.connectionDetector.isConnectingToInternet()) {
                    Common.selected_category = category;
                    Common.selected_app = app;
                    // The offer list's tap leaves selected_app null (MainActivityTest checks
                    // this), and this one clears the offer, so only one of the two is set when the
                    // page opens.
                    Common.selected_offer = null;
                    Intent intent = new Intent(context, AppActivity.class);
                    // This is the app's url as it stands now; AppActivityTest shows that a page
                    // sent Home writes its subid-bearing url back into app.url, and that is what
                    // the next tap sends.
                    intent.putExtra("url", app.url);
                    context.startActivity(intent);
                } else {
                    ((MainActivity) context).show_no_internet();
                }
            }
        });
        return convertView;
    }
}
