/*
 * Keeps a RecyclerView list in step with the offers on the server. The constructor attaches a
 * child listener, and each callback edits both lists at the same index and then tells the
 * RecyclerView which row changed. A changed or removed offer finds its row through its key's index
 * in mOfferIds. The listener stays attached until the owner calls cleanupListener;
 * MainActivityTest shows that a list left for the categories stops following the server.
 */
package com.valnodor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.valnodor.R;
import com.valnodor.fragment.OfferFragment;
import com.valnodor.model.Offer;

import java.util.ArrayList;
import java.util.List;

/**
 * OfferFragment's list: the offers under the reference ordered by "order", each shown by its image.
 * mOfferIds and mOffers are kept in parallel, as MainFragment keeps its categories.
 */
public class OfferAdapter extends RecyclerView.Adapter<OfferAdapter.OfferViewHolder> {
    private Context mContext;
    private DatabaseReference mDatabaseReference;
    private ChildEventListener mChildEventListener;
    /**
     * Invariant: mOfferIds.get(i) is the key of mOffers.get(i). Every callback changes both lists
     * together, or neither.
     */
    private List<String> mOfferIds = new ArrayList<>();
    private List<Offer> mOffers = new ArrayList<>();

    static class OfferViewHolder extends RecyclerView.ViewHolder {
        OfferViewHolder(View itemView) {
            super(itemView);
        }
    }

    public OfferAdapter(Context context, DatabaseReference ref) {
        mContext = context;
        mDatabaseReference = ref;
        // The query orders the first load, which arrives in "order" sequence. Each added child is
        // appended at the end and previousChildKey is never read, so later additions go last
        // whatever their order. With no offers, onChildAdded never runs.
        mChildEventListener = ref.orderByChild("order").addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildKey) {
                mOfferIds.add(dataSnapshot.getKey());
                mOffers.add(dataSnapshot.getValue(Offer.class));
                // size() - 1 is the row just appended, for example 1 for the second offer.
                notifyItemInserted(mOffers.size() - 1);
                // The static progressBar must already be set by OfferFragment when the first child
                // arrives; only the first add changes anything, and later adds repeat the same
                // call.
                OfferFragment.progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChildKey) {
                // indexOf returns -1 for a key this adapter never added, and such a change is
                // ignored.
                int index = mOfferIds.indexOf(dataSnapshot.getKey());
                if (index > -1) {
                    mOffers.set(index, dataSnapshot.getValue(Offer.class));
                    notifyItemChanged(index);
                }
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                int index = mOfferIds.indexOf(dataSnapshot.getKey());
                if (index > -1) {
                    // Both lists lose the same index before the RecyclerView is told, so the count
                    // it reads afterwards matches. For example, removing "spring" at row 0 moves
                    // "weekend" up to row 0, which is what MainActivityTest reads back through
                    // getItem(0).
                    mOfferIds.remove(index);
                    mOffers.remove(index);
                    notifyItemRemoved(index);
                }
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String previousChildKey) {
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled listener only logs; the list keeps whatever it held.
                Log.w("TAG", "offers:onCancelled", databaseError.toException());
            }
        });
    }

    @Override
    public OfferViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OfferViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_offer, parent, false));
    }

    @Override
    public void onBindViewHolder(OfferViewHolder holder, int position) {
        // Only the image is bound; the two trues keep it in AQuery's memory and file caches.
        new AQuery(holder.itemView).id(R.id.offer_iv).image(mOffers.get(position).image, true, true);
    }

    @Override
    public int getItemCount() {
        return mOffers.size();
    }

    public Offer getItem(int position) {
        return mOffers.get(position);
    }

    public void cleanupListener() {
        // Only the listener is removed; both lists keep their last contents, so the RecyclerView
        // still shows them.
        mDatabaseReference.removeEventListener(mChildEventListener);
    }
}
