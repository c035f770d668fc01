/*
 * Shows stored regions as cards with a switch for their active flag and a delete button, keeping
 * the in-memory list and the database in step. Flipping the switch updates the database through
 * DatenbankHandler and then sets the Region object's flag to the switch state. Deleting removes
 * the region from the list and the database at once and offers an undo in a Snackbar that restores
 * both at the original index. The constructor's list is used directly, not copied, so the caller
 * sees these removals and inserts.
 */
package com.valnevan.dwd;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class MyAdapterHintergrund extends RecyclerView.Adapter<MyAdapterHintergrund.ViewHolder> {
    private ArrayList<Region> mDataset;
    private Context con;
    private String TAG = "com.example.dwd";

    public class ViewHolder extends RecyclerView.ViewHolder{

        public TextView name;
        public CardView card;
        public SwitchCompat aktiv;
        public Region region;
        public ImageView del;


        public ViewHolder(View v){
            super(v);
            name = (TextView)v.findViewById(R.id.name);
            card = (CardView)v.findViewById(R.id.card);
            aktiv = (SwitchCompat)v.findViewById(R.id.aktiv);
            del = (ImageView)v.findViewById(R.id.delete);
        }
    }

    public MyAdapterHintergrund(ArrayList<Region> myDataset) {
        mDataset = myDataset;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public MyAdapterHintergrund.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

        // Captured here for the DatenbankHandler instances opened by the switch and delete
        // actions.
        con = parent.getContext();
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_hintergrund, parent, false);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Final so the listeners capture the Region object itself rather than a position that
        // shifts as rows are removed.
        final Region region = mDataset.get(position);

        holder.name.setText(mDataset.get(position).getName());

        if(mDataset.get(position).isAktiv())
            Log.d(TAG, "Aktiv");
        else
            Log.d(TAG, "Nich Aktiv");

        // a recycled holder still carries the listener of its previous region
        holder.aktiv.setOnCheckedChangeListener(null);
        // With the listener cleared, setting the switch from the model writes nothing to the
        // database.
        holder.aktiv.setChecked(mDataset.get(position).isAktiv());

        holder.region = mDataset.get(position);

        holder.del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks the region up again at tap time because earlier deletions may have moved
                // it; -1 means it is no longer in the list and nothing is done.
                int pos = mDataset.indexOf(region);
                Log.d(TAG, "Kuerzel zu entfernen create: " + region.getName());
                if ( pos != -1) {
                    remove(v, region, pos);
                }
            }
        });

        holder.aktiv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A handler is opened and closed for each change, and the database is updated
                // before the in-memory flag.
                DatenbankHandler dbHandler = new DatenbankHandler(con);
                dbHandler.toggleAktiv(region);
                dbHandler.close();
                region.setAktiv(isChecked);
            }
        });
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public void remove(View v, Region in, int pos) {
        // Final copies for the undo listener, which runs after this method has returned.
        final Region addItem = in;
        final int addPos = pos;
        mDataset.remove(pos);
        // Animates only this row and shifts the later rows up by one.
        notifyItemRemoved(pos);

        DatenbankHandler handler = new DatenbankHandler(con);
        handler.delete_region(in);
        handler.close();

        Snackbar snackbar = Snackbar
                .make(v, in.getName() + " aus der Liste entfernt", Snackbar.LENGTH_LONG);
                // Example: deleting the row at index 2 of 5 and tapping undo writes the region
                // back with addRegion and reinserts it at index 2.
                snackbar.setAction("Rückgängig", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DatenbankHandler handler = new DatenbankHandler(con);
                        handler.addRegion(addItem);
                        handler.close();

                        mDataset.add(addPos, addItem);
                        notifyItemInserted(addPos);
                    }
                });
        snackbar.show();
    }
}
