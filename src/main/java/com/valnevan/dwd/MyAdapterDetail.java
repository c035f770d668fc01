/*
 * Lists each warning of one RegionenStatus as a card in the region dialog's inner RecyclerView,
 * with headline, message, validity, an icon and a card color chosen by warning level. A shared
 * textsize field is applied to the three texts on each bind; increaseTextsize and resetTextsize
 * change it and rebind all rows. Long-pressing a card opens a popup menu whose item sends that
 * warning's headline and message through the system share chooser.
 */
package com.valnevan.dwd;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class MyAdapterDetail extends RecyclerView.Adapter<MyAdapterDetail.ViewHolder> {
    private RegionenStatus mDataset;
    private Context con;
    private String TAG = "com.example.dwd";
    /**
     * Size for the three text views, in sp as TextView.setTextSize(float) takes it; 12 is both the
     * starting and the reset value.
     */
    private float textsize = 12;

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {
        public TextView mTextView1;
        public TextView mTextView2;
        /**
         * Region name copied in at bind time and used only to build the share subject.
         */
        public String region;
        public TextView gueltig;
        public ImageView icon;
        public CardView card;


        public ViewHolder(View v){
            super(v);
            mTextView1 = (TextView)v.findViewById(R.id.schlagzeile);
            mTextView2 = (TextView)v.findViewById(R.id.meldung);
            gueltig = (TextView)v.findViewById(R.id.gueltigkeit);
            icon = (ImageView)v.findViewById(R.id.icon);
            card = (CardView)v.findViewById(R.id.reg);
            v.setOnLongClickListener(this);
        }

        @Override
        public boolean onLongClick(final View v) {

            //Creating the instance of PopupMenu
            PopupMenu popup = new PopupMenu(v.getContext(), v);
            //Inflating the Popup using xml file
            popup.getMenuInflater().inflate(R.menu.share_menu, popup.getMenu());

            // Any item of the menu triggers sharing; which item was chosen is not checked.
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");

                    // Subject and text are taken from what the row currently displays, so they
                    // match the bound warning.
                    intent.putExtra(Intent.EXTRA_SUBJECT, mTextView1.getText() + " für " + region);
                    intent.putExtra(Intent.EXTRA_TEXT, mTextView2.getText());

                    v.getContext().startActivity(Intent.createChooser(intent, "Warnungsmeldung senden an:"));
                    return true;
                }
            });

            popup.show();
            // Returning true consumes the long press.
            return true;
        }
    }

    public MyAdapterDetail(RegionenStatus myDataset) {
        mDataset = myDataset;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public MyAdapterDetail.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Captured here for the resource and drawable lookups in onBindViewHolder.
        con = parent.getContext();

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_detail, parent, false);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Position indexes getWarnungen() of the single region this adapter was built for.
        holder.region = mDataset.getRegion();
        // - replace the contents of the view with that element
        holder.mTextView1.setText(mDataset.getWarnungen().get(position).getSchlagzeile());
        holder.mTextView2.setText(mDataset.getWarnungen().get(position).getMeldung());
        holder.gueltig.setText(mDataset.getWarnungen().get(position).getGueltigkeit());
        // The size is set on every bind, so rows rebound after a size change pick up the current
        // value.
        holder.mTextView1.setTextSize(textsize);
        holder.mTextView2.setTextSize(textsize);
        holder.gueltig.setTextSize(textsize);

        WarnungsIcon icon = new WarnungsIcon(mDataset.getWarnungen().get(position), con);

        // getIcon yields a drawable resource id for the bright variant, which ContextCompat
        // resolves.
        holder.icon.setImageDrawable(ContextCompat.getDrawable(con, icon.getIcon(icon.ICON_HELL)));

        // Warnstufe 1 and values outside 1 to 5 reset a recycled card to the plain background.
        switch (mDataset.getWarnungen().get(position).getWarnstufe()) {
            case 1:
            default:
                holder.card.setCardBackgroundColor(con.getResources().getColor(R.color.myBackground));
                break;
            case 2:
                holder.card.setCardBackgroundColor(con.getResources().getColor(R.color.myYellow));
                break;
            case 3:
                holder.card.setCardBackgroundColor(con.getResources().getColor(R.color.myOrange));
                break;
            case 4:
                holder.card.setCardBackgroundColor(con.getResources().getColor(R.color.myRed));
                break;
            case 5:
                holder.card.setCardBackgroundColor(con.getResources().getColor(R.color.myViolett));
                break;
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Rows are looked up by position in getWarnungen(), so this count must not exceed that
        // list's size.
        return mDataset.getMeldungsCount();
    }

    public void increaseTextsize() {
        // Growth compounds with no upper bound: 12 becomes 14.4, then 17.28, then about 20.7.
        this.textsize = this.textsize * 1.2f;
        // Rebinds every row so the new size reaches cards already on screen.
        notifyDataSetChanged();
    }

    public void resetTextsize() {

        this.textsize = 12;
        notifyDataSetChanged();
    }
}
