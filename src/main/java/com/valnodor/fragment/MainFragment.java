/*
 * Loads the categories stored under apps/categories, ordered by their "order" child, and shows
 * them as scrollable tabs over a pager whose pages read the shared static list by index.
 * onCreateView starts two reads on the same query. A one-time read fills the lists when they are
 * empty and then calls init, which builds the tabs and pages. A child listener keeps mCategoryIds
 * and mCategories in step with later adds, changes and removals. init is reached only from the
 * one-time read, and the child listener is detached in onDestroyView.
 */
package com.valnodor.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.valnodor.R;
import com.valnodor.adapter.MainTabAdapter;
import com.valnodor.model.Category;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads categories ordered by "order" into static lists shared with CategoryFragment. mCategoryIds
 * and mCategories are kept in parallel: index i of each refers to the same database key.
 */
public class MainFragment extends Fragment {
    private Activity activity;
    /**
     * Static, so each onCreateView overwrites the one shared reference with the views of the
     * newest layout.
     */
    static public ViewPager viewPager;
    static public TabLayout tab_layout;
    RelativeLayout main_layout;
    ProgressBar progressBar;

    /**
     * Tab titles in the same order as mCategories, rebuilt on each init call.
     */
    public String[] tabs;
    /**
     * This list is static because CategoryFragment pages index it by tab position. Every add or
     * remove must also be applied to mCategoryIds.
     */
    public static List<Category> mCategories = new ArrayList<>();
    /**
     * Database keys, index-aligned with mCategories, used to find a category's position when the
     * database reports a change or removal by key.
     */
    private List<String> mCategoryIds = new ArrayList<>();


    DatabaseReference ref;
    ChildEventListener cel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        System.out.println("main fragment opened");
        activity = getActivity();
        // keepSynced keeps a local copy of this node current, so the reads below can also be
        // answered from the cache.
        ref = FirebaseDatabase.getInstance().getReference().child("apps").child("categories");
        ref.keepSynced(true);
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        tab_layout = (TabLayout) rootView.findViewById(R.id.tab_layout);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        main_layout = (RelativeLayout) rootView.findViewById(R.id.main_layout);
        // The library removes a single-value listener after it fires once, so init runs once for
        // this view. The callback is delivered asynchronously, after this method has returned.
        ref.orderByChild("order").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                System.out.println("We're done loading the initial " + dataSnapshot.getChildrenCount() + " items");
                // If the child listener has already filled the lists, this loop is skipped so that
                // no category is added twice.
                if (mCategories.size()==0){
                    for (DataSnapshot categorySnapshot : dataSnapshot.getChildren()) {
                        try {
                            // getValue runs before either add, so a child that fails to convert is
                            // left out of both lists and they stay aligned; the exception is
                            // dropped without logging.
                            Category category = categorySnapshot.getValue(Category.class);
                            Log.d("TAG", "Category onChildAdded:" + categorySnapshot.getKey());
                            mCategoryIds.add(categorySnapshot.getKey());
                            mCategories.add(category);
                        } catch (Exception e) {
                        }
                    }
                }
                // init runs even when nothing loaded. With zero categories the pager gets no pages
                // and no tabs are added, but the progress bar is still hidden.
                init();
            }

            // A cancelled read never calls init, so the progress bar stays visible and no tabs are
            // built.
            @Override
            public void onCancelled(DatabaseError firebaseError) {
            }
        });
        // On attach this gets one onChildAdded per existing child, and afterwards one call per
        // later change, all on the same ordered query.
        cel = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildKey) {
                Category category = dataSnapshot.getValue(Category.class);
                Log.d("TAG", "Category onChildAdded:" + dataSnapshot.getKey());
                // Key and category are appended together, so index i in both lists stays the same
                // category.
                mCategoryIds.add(dataSnapshot.getKey());
                mCategories.add(category);
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChildKey) {
                Log.d("TAG", "onChildChanged:" + dataSnapshot.getKey());
                Category newCategory = dataSnapshot.getValue(Category.class);
                String categoryKey = dataSnapshot.getKey();

                // The key's position in mCategoryIds is also its position in mCategories, because
                // both lists are appended and removed together.
                int categoryIndex = mCategoryIds.indexOf(categoryKey);
                // A key that is not in mCategoryIds gives -1; the change is then only logged and
                // both lists stay as they were.
                if (categoryIndex > -1) {
                    // Replace with the new data
                    mCategories.set(categoryIndex, newCategory);
                } else {
                    Log.w("TAG", "onChildChanged:unknown_child:" + categoryKey);
                }

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                Log.d("TAG", "onChildRemoved:" + dataSnapshot.getKey());
                String categoryKey = dataSnapshot.getKey();
                int categoryIndex = mCategoryIds.indexOf(categoryKey);
                // Removing the same index from both lists keeps them aligned, and every later
                // category moves down one place. For example, removing index 1 of three makes the
                // old index 2 become index 1, while tabs built earlier by init keep their old
                // positions.
                if (categoryIndex > -1) {
                    // Remove data from the list
                    mCategoryIds.remove(categoryIndex);
                    mCategories.remove(categoryIndex);
                } else {
                    Log.w("TAG", "onChildRemoved:unknown_child:" + categoryKey);
                }

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String previousChildKey) {
                // Reads the moved child's key and value without touching either list, so a move
                // leaves list order, and tab order, unchanged.
                Log.d("TAG", "onChildMoved:" + dataSnapshot.getKey());

                Category movedCategory = dataSnapshot.getValue(Category.class);
                String categoryKey = dataSnapshot.getKey();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.w("TAG", "postComments:onCancelled", databaseError.toException());
            }
        };


        // Fresh lists replace those of any earlier view before the child listener is attached, so
        // its onChildAdded calls refill them from the start. Because mCategories is static, this
        // also replaces the list that the pages read.
        mCategoryIds = new ArrayList<>();
        mCategories = new ArrayList<>();
        ref.orderByChild("order").addChildEventListener(cel);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches only the child listener; the one-time listener removes itself once it has
        // fired.
        ref.removeEventListener(cel);
    }

    /**
     * Builds one pager page and one tab per category, in list order. Tab i and page i therefore
     * both map to mCategories.get(i).
     */
    public void init() {
        System.out.println("mCategories.size() : " + mCategories.size());
        // The adapter gets only a page count, so that count must match mCategories when init runs.
        MainTabAdapter homeAdapter = new MainTabAdapter(getFragmentManager(), mCategories.size());
        viewPager.setAdapter(homeAdapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tab_layout));
        // Clears any tabs from an earlier call before one tab is added per category name.
        tab_layout.removeAllTabs();
        ArrayList<String> TabName = new ArrayList<>();
        for (int i = 0; i < mCategories.size(); i++) {
            TabName.add(mCategories.get(i).name);
        }
        tabs = new String[TabName.size()];
        tabs = TabName.toArray(tabs);
        tab_layout.setSmoothScrollingEnabled(true);
        tab_layout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tab_layout.setTabGravity(TabLayout.GRAVITY_FILL);
        for (String tab_name : tabs) {
            tab_layout.addTab(tab_layout.newTab().setText(tab_name));
            tab_layout.setPadding(8, 0, 8, 0);
            tab_layout.setTabTextColors(Color.parseColor("#b3ffffff"), Color.parseColor("#ffffff"));
        }
        // A tab tap moves the pager, and the page-change listener added above moves the tab bar,
        // so tapping and swiping keep both on the same index. Reselecting a tab also sets the
        // pager to it.
        tab_layout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }
        });


        // Swaps the loading indicator for the tabs and pages once they are built.
        main_layout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }
}
