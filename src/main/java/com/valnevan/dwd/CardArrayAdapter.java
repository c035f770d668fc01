/*
 * Binds each Card in the adapter's list to a row of list_item_card, setting its heading, detail
 * text and icon. Rows are recycled: a row is inflated only when the list passes no old one, and
 * its three views are then looked up once and kept in a CardViewHolder stored as the row's tag.
 */
package com.valnevan.dwd;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The cards of the main menu.
 */
public class CardArrayAdapter extends ArrayAdapter<Card> {
	public static class CardViewHolder {
		TextView ueberschrift;
		TextView detailtext;
		ImageView icon;
	}

	public CardArrayAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		CardViewHolder viewHolder;
		// A recycled row already carries its holder as tag, so findViewById runs only for freshly
		// inflated rows.
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.list_item_card, parent, false);
			viewHolder = new CardViewHolder();
			viewHolder.ueberschrift = (TextView) row.findViewById(R.id.line1);
			viewHolder.detailtext = (TextView) row.findViewById(R.id.line2);
			viewHolder.icon = (ImageView) row.findViewById(R.id.icon);
			row.setTag(viewHolder);
		} else {
			viewHolder = (CardViewHolder) row.getTag();
		}
		Card card = getItem(position);
		viewHolder.ueberschrift.setText(card.getUeberschrift());
		viewHolder.detailtext.setText(card.getDetailtext());
		viewHolder.icon.setImageResource(card.getIcon());
		return row;
	}
}
