/*
 * Shows the offers stored under apps/offers in a vertical list and opens AppActivity for the offer
 * the user taps or long-presses. The adapter is built on the same database reference, and its
 * listener is released in onDestroyView through cleanupListener. A one-time read on that reference
 * shows the empty-offers message when the adapter still holds no items at that point. Opening an
 * offer needs a connection: the offer goes into Common's selection fields and its url into the
 * intent. Without a connection, MainActivity's no-internet notice is shown instead.
 */
package com.valnodor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valnodor.AppActivity;
import com.valnodor.Common;
import com.valnodor.MainActivity;
import com.valnodor.R;
import com.valnodor.Utils.RecyclerItemClickListener;
import com.valnodor.adapter.OfferAdapter;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

public class OfferFragment extends Fragment
{
    private OfferAdapter mAdapter;
    /**
     * Static, so each onCreateView replaces these shared view references with those of the newest
     * layout, and no_offers works on whichever views were set last.
     */
    public static RecyclerView mOffersRecycler;
    public static ProgressBar progressBar;
    public static TextView no_offer_tv;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_offer, container, false);
        final DatabaseReference ref = Common.mDatabase.child("apps").child("offers");
        // Keeps a local copy of the offers node current, so reads here and in the adapter can be
        // served from the cache.
        ref.keepSynced(true);
        System.out.println(ref);
        mOffersRecycler = (RecyclerView) rootView.findViewById(R.id.event_rl);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        no_offer_tv = (TextView) rootView.findViewById(R.id.no_offer_tv);
        mOffersRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new OfferAdapter(getContext(), ref);
        mOffersRecycler.setAdapter(mAdapter);
        // One intent is reused for every click. putExtra replaces the "url" extra each time, so
        // the intent carries the url of the latest offer chosen.
        final Intent intent = new Intent(getActivity(),AppActivity.class);

        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                System.out.println("We're done loading the initial " + dataSnapshot.getChildrenCount() + " items");
                // The item count is checked once, when the one-time read completes; a cancelled
                // read leaves the message hidden.
                if(mAdapter.getItemCount()==0){
                    no_offers();
                }
            }
            @Override public void onCancelled(DatabaseError firebaseError) { }
        });

        mOffersRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), mOffersRecycler, new RecyclerItemClickListener.OnItemClickListener() {
            @Override public void onItemClick(View view, int position) {
                // Without a connection nothing opens and only MainActivity's notice is shown.
                if(MainActivity.connectionDetector.isConnectingToInternet()){
                        // Clearing selected_app and selected_category leaves only selected_offer set for AppActivity.
                        Common.selected_app = null;
                        Common.selected_category = null;
                        Common.selected_offer = mAdapter.getItem(position);
                        intent.putExtra("url",mAdapter.getItem(position).url);
                        startActivity(intent);
                }else{
                    ((MainActivity)getActivity()).show_no_internet();
                }
            }

            // A long press does exactly what a tap does.
            @Override public void onItemLongClick(View view, int position) {
                if(MainActivity.connectionDetector.isConnectingToInternet()){
                        Common.selected_app = null;
                        Common.selected_category = null;
                        Common.selected_offer = mAdapter.getItem(position);
                        intent.putExtra("url",mAdapter.getItem(position).url);
                        startActivity(intent);
                }else{
                    ((MainActivity)getActivity()).show_no_internet();

                }

            }
        }));
        return rootView;
    }

    /**
     * Replaces the loading indicator with the empty-offers message.
     */
    public void no_offers(){
        no_offer_tv.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter's listener is released with the view, not on stop, as a new adapter is
        // created only in onCreateView.
        mAdapter.cleanupListener();
    }
}
