package com.valnodor.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.valnodor.R;
import com.valnodor.adapter.CategoryAdapter;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * One page of the category pager. It reads its index from the "POSITION" argument and shows that
 * entry of MainFragment.mCategories in a grid.
 */
public class CategoryFragment extends Fragment {

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        View rootView = inflater.inflate(R.layout.fragment_category, container,
                false);

        // Getting the position from the bundle
        final int currentPage = getArguments().getInt("POSITION");

        System.out.println("currentPage: " + currentPage);
        GridView gridView = (GridView) rootView.findViewById(R.id.grid_view);

        try {
            // An empty category, which the database keeps as no list at all, leaves the grid empty:
            // recreating would load the same category again. A position past the end of the shared
            // list throws and is caught below.
            if (MainFragment.mCategories.get(currentPage).applications != null
                    && MainFragment.mCategories.get(currentPage).applications.size() != 0) {
                // The list is sorted before the adapter receives it, so the grid shows the sorted
                // order.
                MainFragment.mCategories.get(currentPage).sort_application();
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, MainFragment.mCategories.get(currentPage).name);
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "CategoryPage");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                gridView.setAdapter(new CategoryAdapter(getActivity(),
                        MainFragment.mCategories.get(currentPage).applications,
                        MainFragment.mCategories.get(currentPage)));
            }
        } catch (Exception e) {
            // Any failure in building the page, such as a removed category, ends in recreate, which
            // builds the tabs again from the categories as they are now.
            getActivity().recreate();
        }
        return rootView;
    }
}
