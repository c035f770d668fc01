/*
 * Shows the stored regions as a list of cards, followed by one card for adding a region. readData
 * asks DatenbankHandler for the region rows, wraps each one in a type-1 Card_Hintergrund and then
 * appends a type -1 card. add keeps cardList in step with the ArrayAdapter's own storage, and
 * getCount and getItem read only cardList. getView fills in each card's text, badge colour and
 * keyword-based background; its popup menu, long press and checkbox write to the database and then
 * call readData to rebuild every card.
 */
package com.valnevan.dwd;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.PopupMenu.OnMenuItemClickListener;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressWarnings("deprecation")
public class CardArrayAdapterHintergrund extends ArrayAdapter<Card_Hintergrund> {
	private static final String TAG = "com.valnevan.dwd";
	private List<Card_Hintergrund> cardList  = new ArrayList<Card_Hintergrund>();
	private Context mContext;
	private int sitewidth = 300;
	/**
	 * Widths of zero or less are ignored; otherwise 25 is taken off, so 400 gives a sitewidth of
	 * 375.
	 */
	public void setSiteWidth(int in) {
		if(in>0)
			sitewidth = in-25;
	}

	private warnungsLader warnungshelper;
	private DatenbankHandler myDbHelper;
	private ArrayList<Regionsinfos> results;
	private Dialog drawdialog;
	RegionenStatus warnungen;
	
	private static class MyTaskParams {
        Context con;
        int pos;

        MyTaskParams(Context con, int pos) {
            this.con = con;
            this.pos = pos;
         }
    }

	/**
	 * References to one region row's child views, found once each time the row is inflated and
	 * stored as the row's tag.
	 */
	public static class CardViewHolder {
		RelativeLayout card;
		TextView ueberschrift;
		TextView detailtext;
		TextView time;
		TextView count;
		CheckBox check;
		ImageView menu;
	}

	/**
	 * Loads the cards from the database at once, so the adapter is already filled when the list
	 * first asks for a view.
	 */
	public CardArrayAdapterHintergrund(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		mContext = context;
		readData();
	}

	/**
	 * Every card goes into both lists: super keeps ArrayAdapter's storage and change notifications
	 * working, while cardList is what getCount and getItem read.
	 */
	@Override
	public void add(Card_Hintergrund object) {
		cardList.add(object);
		super.add(object);
	}

	@Override
	public int getCount() {
		return this.cardList.size();
	}

	/**
	 * Throws IndexOutOfBoundsException for a position outside cardList.
	 */
	@Override
	public Card_Hintergrund getItem(int index) {
		return this.cardList.get(index);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ImageView menuIcon;
		final Card_Hintergrund card = getItem(position);
		View row = convertView;
		CardViewHolder viewHolder;

		// Type -1 is the trailing add card: it gets its own layout, the tag "ADD" and no holder or
		// listeners.
		if (card.getType() == -1) {
			LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.list_item_card_hintergrund_add, parent, false);
			row.setTag("ADD");
		} else {
			LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.list_item_card_hintergrund, parent, false);
			viewHolder = new CardViewHolder();
			viewHolder.ueberschrift = (TextView) row.findViewById(R.id.line1);
			viewHolder.detailtext = (TextView) row.findViewById(R.id.line2);
			viewHolder.time = (TextView) row.findViewById(R.id.time);
			viewHolder.count = (TextView) row.findViewById(R.id.count);
			viewHolder.check = (CheckBox) row.findViewById(R.id.checkBox_aktiv);
			viewHolder.card = (RelativeLayout) row.findViewById(R.id.card);
			viewHolder.menu = (ImageView) row.findViewById(R.id.menu);

			row.setTag(viewHolder);

			viewHolder.ueberschrift.setText(card.getUeberschrift());
			viewHolder.detailtext.setText(card.getDetailtext());
			viewHolder.time.setText(card.getTimestamp());

			// A false status shows 0 in the badge, whatever the stored count is.
			if(!card.getStatus()) viewHolder.count.setText(Integer.toString(0));
			else viewHolder.count.setText(Integer.toString(card.getCount()));

			viewHolder.count.setBackgroundResource(getColor(card.getFarbe()));
			// The checked state is set before the change listener below is attached, so filling in
			// the row does not toggle the database entry.
			viewHolder.check.setChecked(card.getAktiv());

			Log.d(TAG,"Hintergrund"+card.getDetailtext());
			viewHolder.card.setBackgroundResource(getCardBackground(card.getDetailtext()));

			menuIcon = viewHolder.menu;
			// Both popup handlers read the row position back from this tag and pass it to
			// delete_news or refresh.
			menuIcon.setTag(new Integer(position));
			// A long press opens the same popup as the menu icon, anchored at the icon; returning
			// false reports the long press as not consumed.
			viewHolder.card.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					PopupMenu popup = new PopupMenu(mContext, menuIcon);
					MenuInflater inflater = popup.getMenuInflater();
					inflater.inflate(R.menu.card_hintergrund, popup.getMenu());
					popup.setOnMenuItemClickListener(new OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							Toast toast;

							switch (item.getItemId()) {
								case R.id.delete:
									toast = Toast.makeText(mContext, "Eintrag gelöscht", Toast.LENGTH_LONG);
									toast.show();

									// Deletes through a short-lived handler kept in the shared
									// myDbHelper field and closes it; readData then rebuilds all
									// cards so the list reflects the deletion.
									myDbHelper = new DatenbankHandler(mContext);
									myDbHelper.delete_news((int) menuIcon.getTag());
									myDbHelper.close();
									readData();
									break;
								case R.id.refresh:
									toast = Toast.makeText(mContext, "Aktualisiere Region",
											Toast.LENGTH_LONG);
									toast.show();

									refresh((int) menuIcon.getTag());
									break;
							}
							return true;
						}
					});	
					popup.show();
					return false;
				}
			});
			viewHolder.card.setTag(new Integer(position));
			viewHolder.card.setOnClickListener(new OnClickListener() {	
				@Override
				public void onClick(View v) {
				}
			});
		
			viewHolder.check.setTag(new Integer(position));
			// Each change flips the stored active flag and then reloads all cards, which rebuilds
			// the rows from the database.
			viewHolder.check.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					Log.d(TAG, "OnChecked" + buttonView.getTag());
					DatenbankHandler myDbHelper = new DatenbankHandler(mContext);
					myDbHelper.toggleAktiv((int)buttonView.getTag());
					myDbHelper.close();
					readData();
				}
			});

			// A tap on the menu icon shows the same delete and refresh popup as the long press.
			viewHolder.menu.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PopupMenu popup = new PopupMenu(mContext, menuIcon);
	                MenuInflater inflater = popup.getMenuInflater();
	                inflater.inflate(R.menu.card_hintergrund, popup.getMenu());

	                popup.setOnMenuItemClickListener(new OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							Toast toast;

							switch (item.getItemId()) {
								case R.id.delete:
									toast = Toast.makeText(mContext, "Eintrag gelöscht", Toast.LENGTH_LONG);
									toast.show();

									myDbHelper = new DatenbankHandler(mContext);
									myDbHelper.delete_news((int) menuIcon.getTag());
									myDbHelper.close();
									readData();
									break;
								case R.id.refresh:
									toast = Toast.makeText(mContext, "Aktualisiere Region",
											Toast.LENGTH_LONG);
									toast.show();

									refresh((int) menuIcon.getTag());
									break;
							}
							return true;
						}
					});
	                popup.show();
				}
			});
		}
		return row;
	}

	/**
	 * Decodes the whole array; BitmapFactory returns null when the bytes are not a decodable
	 * image, and a null array throws NullPointerException.
	 */
	public Bitmap decodeToBitmap(byte[] decodedByte) {
		return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
	}
	
	/**
	 * Maps the farbe level to a circle drawable: 2 yellow, 3 orange, 4 red, 5 violet. The default
	 * branch always replaces the initial red, so 0, 1 or 6 all give kreis_mycolor.
	 */
	private int getColor(int in) {
		Log.d(TAG, "getcolor"+in);
		int ret = R.drawable.kreis_rot;
		
		switch (in){
		case 2:
			ret = R.drawable.kreis_gelb;
			break;
		case 3:
			ret = R.drawable.kreis_orange;
			break;
		case 4:
			ret = R.drawable.kreis_rot;
			break;
		case 5:
			ret = R.drawable.kreis_violett;
			break;
		default:
			ret = R.drawable.kreis_mycolor;
			break;
		}
		
		return ret;
	}
	
	/**
	 * Picks the first keyword found, matching case-sensitively, so the order decides between
	 * keywords: "GEWITTER UND STURM" gives card_gewitter, not card_wind. Null text or no match
	 * keeps card_sonne.
	 */
	private int getCardBackground(String text) {
		int ret = R.drawable.card_sonne;	
		
		Log.d(TAG, "HINTERGRUNDTEXT "+text);
	
		if (text !=null) {
			if(text.contains("GEWITTER"))
				ret = R.drawable.card_gewitter;
			else if(text.contains("ORKAN") || text.contains("STURM"))
				ret = R.drawable.card_wind;
			else if(text.contains("STARKREGEN"))
				ret = R.drawable.card_regen;
			else if(text.contains("SCHNEEFALL"))
				ret = R.drawable.card_schnee;
			else if(text.contains("SCHNEEVERWEHUNG"))
				ret = R.drawable.card_schnee;
			else if(text.contains("HITZE"))
				ret = R.drawable.card_hitze;
			else if(text.contains("WIND"))
				ret = R.drawable.card_wind;
			else if(text.contains("GLÄTTE"))
				ret = R.drawable.card_glaette;
			else if(text.contains("GLATTEIS"))
				ret = R.drawable.card_glaette;
			else if(text.contains("REGEN"))
				ret = R.drawable.card_regen;
			else if(text.contains("NEBEL"))
				ret = R.drawable.card_nebel;
			else if(text.contains("KAELTE"))
				ret = R.drawable.card_kaelte;
			else if(text.contains("FROST"))
				ret = R.drawable.card_kaelte;
			else if(text.contains("TAUWETTER"))
				ret = R.drawable.card_tauwetter;
		}
		
		return ret;
	}
	
	/**
	 * Both clear calls are needed because add fills both ArrayAdapter's storage and cardList; the
	 * add card is appended even when no rows come back, so afterwards the list holds at least that
	 * one card.
	 */
	public void readData(){
	 	clear();
		cardList.clear();
	
	 	myDbHelper = new DatenbankHandler(mContext);
	 	results = myDbHelper.getRegionsInfos();	
	 	myDbHelper.close();
	
		Log.d(TAG, "Count" + results.size());	
		if (results != null) {
			Log.d(TAG, "Einträge: " + getCount());

			if (results.size() > 0) {
				for (int i = 0; i < results.size(); i++) {
					Card_Hintergrund card = new Card_Hintergrund(1,
						 results.get(i));
					add(card);
					Log.d(TAG, "ADD CARD" + card.getStatus());
				}
			}
		}
		// Letzte Karte (Typ -1) zum Hinzufügen einer Region
		Card_Hintergrund card = new Card_Hintergrund(-1, null);
		add(card);
	}
	
	/**
	 * Formats the current time as two-digit day and month, four-digit year, then hour and minute.
	 */
	private String getTimeString() {
		// Android's DateFormat reads kk as the hour of day, 00 to 23, so midnight shows as 00:00.
		CharSequence ret = DateFormat.format("dd.MM.yyyy kk:mm", new Date());
	
		return (String) ret;
	}
	
	
	public void refresh(int pos) {
	}

}
