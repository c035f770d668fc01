/*
 * Shows a list of regions with their weather warnings in a RecyclerView and narrows it either by a
 * text search or by whether a region has severe warnings. The adapter keeps two lists: mDataset is
 * what is on screen and is replaced by each filter, while mDataset_back holds the full set given
 * at construction and is the source every filter reads. Tapping a row opens a dialog whose inner
 * list is driven by MyAdapterDetail for that row's RegionenStatus, with buttons to share the
 * warnings and to grow or reset the text size. The search mode must be set with setFilterState
 * before getFilter().filter(...) runs for it to apply to that search.
 */
package com.valnevan.dwd;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> implements Filterable {

    /**
     * Captured in onCreateViewHolder and used by onBindViewHolder; RecyclerView creates a holder
     * before binding it, so it is set by the time a bind needs it.
     */
    private Context con;
    private String TAG = "com.example.dwd";
    private ArrayList<RegionenStatus> mDataset;
    private ArrayList<RegionenStatus> mDataset_back;
    /**
     * Search mode read by performFiltering: 0 keeps every region, 1 only regions with severe
     * warnings, 2 only regions without; any other value makes every search return an empty list.
     */
    private int filter_state = 0;

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView mTextView1;
        public TextView mTextView2;
        public TextView count;
        public ImageView icon;
        public CardView card;
        /**
         * Set on each bind, so a click opens the region currently shown in this row rather than
         * one from before the holder was recycled.
         */
        private RegionenStatus regionenStatus;
        private String TAG = "com.example.dwd";

        public void setRegionenStatus(RegionenStatus in) {
            this.regionenStatus = in;
        }

        public ViewHolder(View v){
            super(v);
            mTextView1 = (TextView)v.findViewById(R.id.region);
            mTextView2 = (TextView)v.findViewById(R.id.schlagzeile);
            count = (TextView)v.findViewById(R.id.count);
            icon = (ImageView)v.findViewById(R.id.icon);
            card = (CardView)v.findViewById(R.id.reg);
            // The whole row view receives the click, not only one of its children.
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(final View v) {
            Log.d(TAG, "onClick " + getAdapterPosition());

            Log.d(TAG, "Warnungen für " + regionenStatus.getRegion());

            // The dialog and its content are built fresh on each click, so each opening gets its
            // own detail adapter and its text size starts at that adapter's default.
            AlertDialog.Builder details = new AlertDialog.Builder(v.getContext(), R.style.MyAlertDialogStyle);

            LayoutInflater li = (LayoutInflater) v.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View detailView = li.inflate(R.layout.region_details, null);

            RecyclerView mRecyclerView = (RecyclerView)detailView.findViewById(R.id.my_recycler_view);
            TextView titleview = (TextView)detailView.findViewById(R.id.tite);
            ImageView share = (ImageView)detailView.findViewById(R.id.share);
            ImageView bigger = (ImageView)detailView.findViewById(R.id.bigger);
            ImageView normal = (ImageView)detailView.findViewById(R.id.normal);

            mRecyclerView.setHasFixedSize(true);

            // use a linear layout manager
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(v.getContext());
            mRecyclerView.setLayoutManager(mLayoutManager);

            // Final so the size buttons below reach the same adapter that feeds the inner list.
            final MyAdapterDetail mAdapter = new MyAdapterDetail(regionenStatus);
            mRecyclerView.setAdapter(mAdapter);

            details.setView(detailView);

            titleview.setText(regionenStatus.getRegion());
            // The region name is shown by titleview inside the custom layout, so the dialog's own
            // title is left empty.
            details.setTitle(null);

            // Sends the region's full warnings text as plain text through the system chooser, with
            // the region name in the subject.
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");

                    intent.putExtra(Intent.EXTRA_SUBJECT, "Wetterwarnungen für " + regionenStatus.getRegion());
                    intent.putExtra(Intent.EXTRA_TEXT, regionenStatus.getWarnungenText());

                    v.getContext().startActivity(Intent.createChooser(intent, "Warnungen senden an:"));
                }
            });

            // Each tap scales the detail text by the factor applied in MyAdapterDetail and rebinds
            // its rows; the normal button returns to the starting size.
            bigger.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAdapter.increaseTextsize();
                }
            });

            normal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAdapter.resetTextsize();
                }
            });
            details.create().show();
          }
    }

    /**
     * Returns a color resource id, not a resolved color: myRed if at least one warning is flagged
     * Unwetter, otherwise myBackground, which is also the result for an empty list.
     */
    private int getCardColor(ArrayList<Warnmeldung> in) {
        int out = R.color.myBackground;

        for(int i = 0; i < in.size(); i++) {
            if(in.get(i).getIsUnwetter())
                out = R.color.myRed;
        }
        return out;
    }

    /**
     * Rebuilds the shown list from the full set, keeping its order: regions with severe warnings
     * when unwetter is true and the rest when wetter is true. The two tests exclude each other, so
     * no region is added twice; both true shows all, both false shows none. It ignores any search
     * text and replaces an earlier search result. Returns whether anything is left, e.g. false
     * when only wetter is set and every region has a severe warning.
     */
    public boolean filterWarnungen(boolean unwetter, boolean wetter){
        ArrayList<RegionenStatus> FilteredArrayNames = new ArrayList<RegionenStatus>();

        for (int i = 0; i < mDataset_back.size(); i++) {
            RegionenStatus item = mDataset_back.get(i);

            if(unwetter && item.containsUnwetter() )
                FilteredArrayNames.add(item);
            if(wetter && (! item.containsUnwetter() ) )
                FilteredArrayNames.add(item);
        }
        mDataset = FilteredArrayNames;

        notifyDataSetChanged();

        if(FilteredArrayNames.size() != 0)
            return true;
        else
            return false; //Liste leer
    }

    /**
     * Only stores the mode; the shown list changes at the next filter run, not here.
     */
    public void setFilterState(int in) {
        filter_state = in;
    }

    /**
     * Works in place: the list passed in is changed and the same list is returned, not a copy.
     */
    private ArrayList<RegionenStatus> removeUnwetter(ArrayList<RegionenStatus> in) {
        Log.d(TAG, "removeUnwetter");
        for(int i = 0; i < in.size(); i++) {
            if(in.get(i).containsUnwetter()) {
                in.remove(i);
                // stay on this index, the next element moved into it
                i--;
            }
        }
        return in;
    }

    private ArrayList<RegionenStatus> removeWetter(ArrayList<RegionenStatus> in) {
        Log.d(TAG, "removeWetter");
        for(int i = 0; i < in.size(); i++) {
            if(! in.get(i).containsUnwetter()) {
                in.remove(i);
                // stay on this index, the next element moved into it
                i--;
            }
        }
        return in;
    }

    /**
     * Both lists are shallow copies, so later changes to the caller's list do not alter what the
     * adapter shows, while the RegionenStatus objects themselves are shared.
     */
    public MyAdapter(ArrayList<RegionenStatus> myDataset) {
        if(myDataset == null)
            Log.d(TAG, "myDataset ist null");
        else
            Log.d(TAG, "Adapter mit Daten gefülltl" + myDataset.size());
        mDataset = new ArrayList<RegionenStatus>(myDataset);
        mDataset_back = new ArrayList<RegionenStatus>(myDataset);
    }

    // Create new views (invoked by the layout manager)
    @Override
    public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        con = parent.getContext();
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_lage, parent, false);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Position indexes the currently filtered list, not the full set.
        holder.mTextView1.setText(mDataset.get(position).getRegion());

        ArrayList<Warnmeldung> warnungen = mDataset.get(position).getWarnungen();

        holder.setRegionenStatus(mDataset.get(position));

        // Example: three warnings give the count sentence, one gives that warning's headline, none
        // gives the no-warnings text.
        if(warnungen.size() > 1)
            holder.mTextView2.setText("Es liegen " + warnungen.size() + " Warnungen vor.");
        else if (warnungen.size() == 1)
            holder.mTextView2.setText(warnungen.get(0).getSchlagzeile());
        else
            holder.mTextView2.setText("Es liegen keine Warnungen (mehr) vor.");

        WarnungsIcon icon = new WarnungsIcon(warnungen, con);

        // Both the icon and the count view get their visibility set in every branch, because a
        // recycled holder may still show the other one from its previous region. Example: a region
        // with 3 warnings hides the icon and shows "3" on the warnings' background drawable in
        // myBackground text color.
        if(warnungen.size() > 0) {
            if (warnungen.size() == 1) {
                holder.icon.setImageDrawable(icon.getColoredIcon());
                holder.icon.setVisibility(View.VISIBLE);
                holder.count.setVisibility(View.GONE);
            } else {
                holder.icon.setImageDrawable(icon.getBackgroundDrawable());

                holder.count.setBackgroundDrawable(icon.getBackgroundDrawable());
                holder.count.setTextColor(con.getResources().getColor(R.color.myBackground));
                holder.count.setText(Integer.toString(warnungen.size()));

                holder.icon.setVisibility(View.GONE);
                holder.count.setVisibility(View.VISIBLE);
            }
        }
        else{
            holder.icon.setVisibility(View.VISIBLE);
            holder.count.setVisibility(View.GONE);
            // With no warnings a fixed sun drawable replaces whatever icon the recycled row
            // showed.
            holder.icon.setImageDrawable(ContextCompat.getDrawable(con, R.drawable.icon_sonne_blau));
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        Log.d(TAG, "Count Adapter: " + mDataset.size());
        return mDataset.size();
    }

    @Override
    public Filter getFilter() {
        // A new Filter is made per call; performFiltering runs on the Filter's worker thread and
        // publishResults on the UI thread, so only publishResults swaps mDataset and notifies the
        // view.
        Filter filter = new Filter () {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                Log.d(TAG, "publishresults");
                // mDataset_back is never changed here, so a later, wider search can bring dropped
                // regions back.
                mDataset = ((ArrayList<RegionenStatus>) results.values);
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results_filter = new FilterResults();
                ArrayList<RegionenStatus> FilteredArrayNames = new ArrayList<RegionenStatus>();

                // search is case-insensitive
                constraint = constraint.toString().toLowerCase(Locale.US);

                // Each search starts from the full set, not the current result. Example: with
                // filter_state 1 and text "ber", a region named "Berlin" with a severe warning is
                // kept and one without is dropped.
                for (int i = 0; i < mDataset_back.size(); i++) {
                    RegionenStatus item = mDataset_back.get(i);

                    String regionName = item.getRegion();

                    switch(filter_state) {

                        case 0:
                            Log.d(TAG, "FILTER - ALLE BERUECKSICHTIGEN");
                            // An empty search string is contained in every name, so it keeps all
                            // regions allowed by the mode.
                            if(regionName.toLowerCase(Locale.US).contains(constraint.toString()))
                                FilteredArrayNames.add(item);
                            break;

                        case 1:
                            Log.d(TAG, "FILTER - UNWETTER BERUECKSICHTIGEN");
                            if(item.containsUnwetter()) {
                                if (regionName.toLowerCase(Locale.US).contains(constraint.toString()))
                                    FilteredArrayNames.add(item);
                            }
                            break;

                        case 2:
                            Log.d(TAG, "FILTER - WETTERWARNUNGEN BERUECKSICHTIGEN");
                            if(! item.containsUnwetter()) {
                                if (regionName.toLowerCase(Locale.US).contains(constraint.toString()))
                                    FilteredArrayNames.add(item);
                            }
                            break;
                    }
                }

                results_filter.count = FilteredArrayNames.size();
                results_filter.values = FilteredArrayNames;

                return results_filter;
            }
        };
        return filter;

    }
}
