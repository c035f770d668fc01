/*
 * Feeds a RecyclerView with a list of Wetterwarnung objects as cards. It inserts one ad card at
 * adapter position 1, and shows an empty card or an error card when the list is empty or null.
 * getItemCount and getItemViewType decide what each position shows, onCreateViewHolder inflates
 * the matching card, and onBindViewHolder shifts positions past the ad before calling the holder's
 * setDataOnView. The holders are inner classes that read shared adapter state: the dataset, the
 * text size, the region string and the Context captured in onCreateViewHolder. Data and empty
 * cards also wire share buttons that send the shown text through a share dialog or an ACTION_SEND
 * chooser.
 */
package com.valnevan.dwd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Binds through the abstract GenericViewHolder, so each card type fills its own views from the
 * same position mapping.
 */
public class MyAdapterWetterwarnungen extends RecyclerView.Adapter<MyAdapterWetterwarnungen.GenericViewHolder> {

	/**
	 * Return values of getItemViewType that onCreateViewHolder switches on; any other value falls
	 * to its default branch, which inflates the error card.
	 */
	private static final int VIEW_TYPE_DATA = 0;
	private static final int VIEW_TYPE_EMPTY = 1;
	private static final int VIEW_TYPE_ERROR = 2;
	private static final int VIEW_TYPE_AD = 3;
	/**
	 * Log tag used by every Log call in the adapter and its holders.
	 */
	private String TAG = "com.valnevan.dwd";
	//Mediation
	private static final int SITEID = 0;
	/**
	 * Passed with SITEID and FORMATID_BANNER to mBannerView.loadAd in ViewHolderAd.setDataOnView.
	 */
	private static final String PAGEIDID_BANNER="BANNER_PAGE_ID";
	private static final int FORMATID_BANNER = 12290;
	private static final String PAGEIDID_INTERSTITIAL="INTERSTITIAL_PAGE_ID";
	private static final int FORMATID_INTERSTITIAL = 18777;
	private static final String PAGEIDID_TAB_BANNER="TAB_BANNER_PAGE_ID";
	private static final String PAGEIDID_TAB_INTERSTITIAL="TAB_INTERSTITIAL_PAGE_ID";
	private static final int FORMATID_LEADERBOARD = 26097;
	private static final int SITEID_TAB = 0;


	/**
	 * Held by reference, as the constructor assigns it directly. Null selects the error card and
	 * an empty list selects the empty card, so a caller that changes the list must call a notify
	 * method for the view to follow.
	 */
	private ArrayList<Wetterwarnung> mDataset;
	/**
	 * Base size in sp passed to TextView.setTextSize by the data, error and empty holders;
	 * increaseTextsize and resetTextsize change it and rebind all cards.
	 */
	private float textsize = 12;
	/**
	 * Reset from the parent in every onCreateViewHolder call. Binding, sharing and shareBitmap all
	 * use it, so none of them may run before the first holder is created.
	 */
	private Context con;
	/**
	 * Read only when the empty card binds. setRegion does not notify, so a change shows only after
	 * the next rebind, and if it was never set, string concatenation writes the word null into the
	 * message.
	 */
	private String region;


	// Provide a suitable constructor (depends on the kind of dataset)
	public MyAdapterWetterwarnungen(ArrayList<Wetterwarnung> myDataset) {
		mDataset = myDataset;
	}

	/**
	 * Every card inflates with attachToRoot false, because RecyclerView attaches item views
	 * itself.
	 */
	@Override
	public MyAdapterWetterwarnungen.GenericViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		con = parent.getContext();
		GenericViewHolder holder;

		switch (viewType) {
			case VIEW_TYPE_DATA:
				Log.d(TAG, "onCreateViewHolder Data");
				View v = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.card_warnungen, parent, false);

				holder = new ViewHolderData(v);
				break;
			case VIEW_TYPE_ERROR:
				Log.d(TAG, "onCreateViewHolder Error");
				View v2 = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.card_error, parent, false);
				holder = new ViewHolderError(v2);
				break;
			case VIEW_TYPE_EMPTY:
				Log.d(TAG, "onCreateViewHolder Empty");
				View v3 = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.card_empty, parent, false);
				holder = new ViewHolderEmpty(v3);
				break;
			case VIEW_TYPE_AD:
				Log.d(TAG, "onCreateViewHolder AD");
				View v4 = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.card_ad, parent, false);
				holder = new ViewHolderAd(v4);
				break;
			default:
				Log.d(TAG, "onCreateViewHolder Default");
				View v5 = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.card_error, parent, false);
				holder = new ViewHolderError(v5);
				break;
		}
		return holder;
	}

	/**
	 * Position 1 is the ad slot regardless of the data. Every other position takes its type from
	 * the list state, so with an empty or null list, position 0 becomes the empty or error card
	 * and the count of 2 leaves just those two items.
	 */
	@Override
	public int getItemViewType(int position) {
		int type;
		if (position == 1) {
			type = VIEW_TYPE_AD;
		} else {
			//zwischen Daten und Empty/Error unterscheiden
			if (mDataset != null) {
				if (mDataset.size() == 0) {
					type = VIEW_TYPE_EMPTY;
				} else {
					type = VIEW_TYPE_DATA;
				}
			} else {
				type = VIEW_TYPE_ERROR;
			}

		}
		return type;
	}

	// Replace the contents of a view (invoked by the layout manager)
	@Override
	public void onBindViewHolder(GenericViewHolder holder, int position) {
		// Shifts positions after the ad back by one. Positions 0 and 1 both pass index 0, which
		// the ad holder ignores; position 2 passes 1. With three warnings the order is warning 0,
		// ad, warning 1, warning 2.
		Log.d(TAG, "OnBindViewHolder");

		// Position 1 ist die Werbung, danach verschieben sich die Daten um eins
		if (position == 0) {
			holder.setDataOnView(position);

		} else {
			holder.setDataOnView(position - 1);
		}

	}

	@Override
	public int getItemCount() {
		// Adds one item for the ad, so 3 warnings give 4 items; an empty or null list gives 2, the
		// empty or error card plus the ad.
		if (mDataset != null) {
			if (mDataset.size() == 0) {
				Log.d(TAG, "Count 0");
				return 2;
			} else {
				return mDataset.size() + 1;
			}
		} else {
			// null
			Log.d(TAG, "Dataset Null");
			return 2;
		}
	}

	/**
	 * Each call multiplies by 1.2, so from 12 one call gives 14.4 and two give 17.28.
	 * notifyDataSetChanged rebinds every card so setDataOnView applies the new size.
	 */
	public void increaseTextsize() {
		textsize *= 1.2F;
		notifyDataSetChanged();
	}

	/**
	 * Restores the default 12 and rebinds all cards so the change shows at once.
	 */
	public void resetTextsize() {
		textsize = 12;
		notifyDataSetChanged();
	}

	/**
	 * Does not rebind, so the empty card shows the new region only after its next bind.
	 */
	public void setRegion(String in) {
		region = in;
	}

	/**
	 * Renders the view into an ARGB_8888 bitmap of its current size at 4 bytes per pixel, so a 100
	 * by 50 view needs 20000 bytes. The view must already be laid out, since Bitmap.createBitmap
	 * rejects a width or height of 0. The background is drawn first, or white if there is none,
	 * and the view draws over it.
	 */
	public static Bitmap getBitmapFromView(View view) {
		//Define a bitmap with the same size as the view
		Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),Bitmap.Config.ARGB_8888);
		//Bind a canvas to it
		Canvas canvas = new Canvas(returnedBitmap);
		//Get the view's background
		Drawable bgDrawable =view.getBackground();
		if (bgDrawable!=null)
			//has background drawable, then draw it on the canvas
			bgDrawable.draw(canvas);
		else
			//does not have background drawable, then draw white background on the canvas
			canvas.drawColor(Color.WHITE);
		// draw the view on the canvas
		view.draw(canvas);
		//return the bitmap
		return returnedBitmap;
	}

	/**
	 * Writes the bitmap as a full-quality PNG named fileName.png in the cache directory, replacing
	 * any file of that name, then starts an ACTION_SEND activity with a file Uri. The file is made
	 * readable to all so the receiving app can open it. FLAG_ACTIVITY_NEW_TASK lets con start an
	 * activity even when it is not an Activity. An exception is only printed, and then nothing is
	 * shared.
	 */
	private void shareBitmap(Bitmap bitmap,String fileName){
		try {

			File file = new File(con.getCacheDir(), fileName+".png");
			FileOutputStream fOut = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.flush();
			fOut.close();
			file.setReadable(true, false);
			final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			intent.setType("image/png");
			con.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	// Provide a reference to the views for each data item
	// Complex data items may need more than one view per item, and
	// you provide access to all the views for a data item in a view holder
	public class ViewHolderData extends GenericViewHolder implements View.OnLongClickListener  {

		/**
		 * Looked up once in the constructor and reused each time the holder is rebound for another
		 * warning.
		 */
		public TextView tv_meldung;
		public TextView tv_schlagzeile;
		public ImageView iv_special;
		public TextView tv_region;
		public TextView tv_gueltig;
		public TextView tv_instruction;
		public TextView tv_hoehe_oben;
		public TextView tv_hoehe_unten;
		public ImageView iv_icon;
		public CardView card;
		public LinearLayout wrapper;
		public RelativeLayout ll_color;
		public ImageView share;
		public ImageView share_general;

		/**
		 * Grows only the region text by 10 raw pixels per call, working from getTextSize rather
		 * than the sp-based textsize.
		 */
		@Override
		public void zoomIn() {
			if(tv_region != null)
			tv_region.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv_region.getTextSize()+10);
		}

		/**
		 * Fills the card from mDataset.get(position), where position is already shifted past the
		 * ad. Because holders are recycled, every view whose visibility, text or color depends on
		 * the warning is set on both branches, so nothing from a previous warning remains.
		 */
		@Override
		public void setDataOnView(int position) {

			// The region title is 1.2 times the body text, for example 14.4 sp at the default 12.
			tv_region.setTextSize(textsize * 1.2F);
			tv_region.setText(mDataset.get(position).getRegionName());

			tv_meldung.setTextSize(textsize);
			tv_meldung.setText(mDataset.get(position).getMeldung());

			tv_schlagzeile.setTextSize(textsize);
			tv_schlagzeile.setText(mDataset.get(position).getSchlagzeile());

			// getInstruction must not return null here, since isEmpty is called on its result
			// directly.
			if (!mDataset.get(position).getInstruction().isEmpty()) {
				tv_instruction.setVisibility(View.VISIBLE);
				tv_instruction.setTextSize(textsize);
				tv_instruction.setText(mDataset.get(position).getInstruction());

			} else {
				// Zurücksetzen, wenn Recycler etwas anderes lädt
				tv_instruction.setVisibility(View.GONE);
			}
			tv_gueltig.setTextSize(textsize);
			tv_gueltig.setText(mDataset.get(position).getGueltigkeit());

			// The resource ID from ih.getIcon(ih.ICON_HELL) is resolved to a drawable through con.
			IconHandler ih = new IconHandler(mDataset.get(position), con);
			iv_icon.setImageDrawable(ContextCompat.getDrawable(con, ih.getIcon(ih.ICON_HELL)));

			// Zurücksetzen bei recycle
			iv_special.setVisibility(View.VISIBLE);
			// With start 500 and end -1, the lower label reads 500m, the upper stays empty, and
			// all three views stay visible; only when both are -1 does the block below hide them.
			tv_hoehe_unten.setVisibility(View.VISIBLE);
			tv_hoehe_oben.setVisibility(View.VISIBLE);
			// -1 marks a missing altitude, so a missing bound shows empty instead of "-1m".
			if (mDataset.get(position).getAltitudeStart() > -1) {
				tv_hoehe_unten.setText(mDataset.get(position).getAltitudeStart() + "m");
			} else {
				tv_hoehe_unten.setText("");
			}
			if (mDataset.get(position).getAltitudeEnd() > -1) {
				tv_hoehe_oben.setText(mDataset.get(position).getAltitudeEnd() + "m");
			} else {
				tv_hoehe_oben.setText("");
			}
			// special nur da, wenn höhenangabe vorhanden
			if (mDataset.get(position).getAltitudeEnd() == -1 && mDataset.get(position).getAltitudeStart() == -1) {
				iv_special.setVisibility(View.GONE);
				tv_hoehe_unten.setVisibility(View.GONE);
				tv_hoehe_oben.setVisibility(View.GONE);

			}


			// setOnClickListener replaces the listener from any earlier bind. The listener reads
			// the text views at click time, so it shares whatever warning the holder shows then.
			share.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.d(TAG, "Facebook Share setData");

					// The ShareDialog needs con cast to Activity, so the RecyclerView's context
					// must be an Activity.
					ShareDialog shareDialog = new ShareDialog((Activity) con);

					ShareLinkContent linkContent = new ShareLinkContent.Builder()
							.setContentTitle(tv_region.getText() +" - " +tv_schlagzeile.getText())
							.setContentDescription((String) tv_meldung.getText())
							.setContentUrl(Uri.parse("http://www.dwd.de/DE/wetter/warnungen_aktuell/warnlagebericht" +
									"/warnlagebericht_node.html"))
							.build();

					// If the dialog cannot show link content, the click does nothing.
					if (ShareDialog.canShow(ShareLinkContent.class)) {
						shareDialog.show(linkContent);
					}
				}
			});

			// Sends the message as body and "region - headline" as subject through a chooser.
			share_general.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d(TAG, "Share " );

					Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					sendIntent.putExtra(Intent.EXTRA_TEXT, (String) tv_meldung.getText());
					sendIntent.putExtra(Intent.EXTRA_SUBJECT, tv_region.getText() +" - " +tv_schlagzeile.getText());
					sendIntent.setType("text/plain");
					con.startActivity(Intent.createChooser(sendIntent, "Warnung senden"));

				}
			});


			// Hintergrundfarbe setzen
			switch (mDataset.get(position).getWarnstufe()) {
				// Maps the warning level to the color band: 2 yellow, 3 orange, 4 red, 5 violet,
				// 10 and 20 their own colors. Any other level gets the plain background, which
				// also clears a color left by a recycled card.
				case 2:
					ll_color.setBackgroundColor(con.getResources().getColor(R.color.myYellow));
					break;
				case 3:
					ll_color.setBackgroundColor(con.getResources().getColor(R.color.myOrange));
					break;
				case 4:
					ll_color.setBackgroundColor(con.getResources().getColor(R.color.myRed));
					break;
				case 5:
					ll_color.setBackgroundColor(con.getResources().getColor(R.color.myViolett));
					break;
				case 10:
					ll_color.setBackgroundColor(con.getResources().getColor(R.color.myLila));
					break;
				case 20:
					ll_color.setBackgroundColor(con.getResources().getColor(R.color.myUV));
					break;
				default:
					ll_color.setBackgroundColor(con.getResources().getColor(R.color.myBackground));
					break;
			}


		}

		/**
		 * Registers the holder as long-click listener on the whole card, so a long press opens the
		 * share menu.
		 */
		public ViewHolderData(View v) {
			super(v);
			tv_schlagzeile = (TextView) v.findViewById(R.id.schlagzeile);
			tv_meldung = (TextView) v.findViewById(R.id.meldung);
			iv_special = (ImageView) v.findViewById(R.id.special);
			tv_region = (TextView) v.findViewById(R.id.region);
			tv_gueltig = (TextView) v.findViewById(R.id.gueltigkeit);
			tv_hoehe_oben = (TextView) v.findViewById(R.id.hoehe_oben);
			tv_hoehe_unten = (TextView) v.findViewById(R.id.hoehe_unten);
			tv_instruction = (TextView) v.findViewById(R.id.instruction);
			iv_icon = (ImageView) v.findViewById(R.id.icon);
			card = (CardView) v.findViewById(R.id.reg);
			wrapper = (LinearLayout) v.findViewById(R.id.wrapper);
			ll_color = (RelativeLayout) v.findViewById(R.id.color);
			v.setOnLongClickListener(this);
			share = (ImageView) v.findViewById(R.id.facebook);
			share_general = (ImageView) v.findViewById(R.id.share_warnung);

		}

		@Override
		public boolean onLongClick(View v) {
			// Every item in share_menu triggers the same plain-text send, with "headline für
			// region" as subject and the message as body. Returning true consumes the long press.
			PopupMenu popup = new PopupMenu(v.getContext(), v);
			popup.getMenuInflater().inflate(R.menu.share_menu, popup.getMenu());

			//registering popup with OnMenuItemClickListener
			popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				public boolean onMenuItemClick(MenuItem item) {

					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_SUBJECT, tv_schlagzeile.getText() +" für " + tv_region.getText());
					intent.putExtra(Intent.EXTRA_TEXT, tv_meldung.getText());
					v.getContext().startActivity(Intent.createChooser(intent, "Warnungsmeldung senden an:"));

					return true;
				}
			});

			popup.show();


			return true;
		}
	}

	/**
	 * Shows a fixed load-error message and ignores position, as there is no list entry to read.
	 */
	public class ViewHolderError extends GenericViewHolder {

		public TextView tv_message;
		public CardView card;

		/**
		 * This card has nothing to enlarge.
		 */
		@Override
		public void zoomIn() {
			return;
		}

		public ViewHolderError(View v) {
			super(v);
			tv_message = (TextView) v.findViewById(R.id.message);
		}


		@Override
		public void setDataOnView(int position) {
			tv_message.setTextSize(textsize);
			tv_message.setText("Fehler beim Laden der Daten - Nach unten wischen zum aktualisieren");

		}
	}

	/**
	 * Shown at position 0 when the list is empty. Its share buttons send the no-warnings message
	 * instead of a warning.
	 */
	public class ViewHolderEmpty extends GenericViewHolder {

		public TextView tv_message;
		public RelativeLayout ll_color;
		public LinearLayout wrapper;
		public ImageView share;
		public ImageView share_general;

		@Override
		public void zoomIn() {
			return;
		}

		public ViewHolderEmpty(View v) {
			super(v);
			tv_message = (TextView) v.findViewById(R.id.message);
			ll_color = (RelativeLayout) v.findViewById(R.id.color);
			wrapper = (LinearLayout) v.findViewById(R.id.wrapper);
			share = (ImageView) v.findViewById(R.id.facebook);
			share_general = (ImageView) v.findViewById(R.id.share_warnung);
		}

		@Override
		public void setDataOnView(int position) {
			tv_message.setTextSize(textsize);
			tv_message.setText("Aktuell liegen keine Warnungen vor für " + region);

			// A fixed green band, unlike the data card, which colors by warning level.
			ll_color.setBackgroundColor(con.getResources().getColor(R.color.myGreen));


			// This link share sets only a title, the message text, and has no description.
			share.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					ShareDialog shareDialog = new ShareDialog((Activity) con);

					ShareLinkContent linkContent = new ShareLinkContent.Builder()
							.setContentTitle((String) tv_message.getText())
							.setContentUrl(Uri.parse("http://www.dwd.de/DE/wetter/warnungen_aktuell/warnlagebericht" +
									"/warnlagebericht_node.html"))
							.build();

					if (ShareDialog.canShow(ShareLinkContent.class)) {
						shareDialog.show(linkContent);
					}
				}
			});

			share_general.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d(TAG, "Share");

					Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					sendIntent.putExtra(Intent.EXTRA_TEXT, (String) tv_message.getText());
					sendIntent.setType("text/plain");
					con.startActivity(Intent.createChooser(sendIntent, "Warnung senden"));

				}
			});


		}
	}


	/**
	 * Holds two banners, the SAS banner and an AdView, and shows one of them depending on the SAS
	 * load result.
	 */
	public class ViewHolderAd extends GenericViewHolder {
		private SASBannerView mBannerView;
		private SASAdView.AdResponseHandler bannerResponseHandler;
		private AdView adView;



		public ViewHolderAd(View v) {
			super(v);
			mBannerView = (SASBannerView)v.findViewById(R.id.banner);
			adView = (AdView)v.findViewById(R.id.adView);
		}

		@Override
		public void zoomIn() {
			return;
		}

		@Override
		public void setDataOnView(int position) {

			Log.d(TAG, "AD laden");
			// The handler must exist before mBannerView.loadAd receives it. On success the SAS
			// banner is shown and the AdView hidden, and on failure the reverse, with each change
			// posted through executeOnUIThread rather than made in the callback itself.
			bannerResponseHandler = new SASAdView.AdResponseHandler()
			{
				public void adLoadingCompleted(SASAdElement adElement) {
					mBannerView.executeOnUIThread(new Runnable() {
						@Override
						public void run() {
							mBannerView.setVisibility(View.VISIBLE);
							adView.setVisibility(View.GONE);
							Log.d(TAG, "MAD-Banner verfügbar - Recycler");
						}
					});

				}

				public void adLoadingFailed(Exception e) {
					mBannerView.executeOnUIThread(new Runnable() {
						@Override
						public void run() {
							mBannerView.setVisibility(View.GONE);
							adView.setVisibility(View.VISIBLE);
							Log.e(TAG, "MAD-Banner nicht verfügbar - Recycler");
						}
					});

				}
			};

			// Ad1
			AdRequest adRequest = new AdRequest.Builder().build();
			// Both banners load on every bind, so bringing the ad card back into view sends new
			// requests.
			adView.loadAd(adRequest);

			//Ad2
			mBannerView.loadAd(SITEID, PAGEIDID_BANNER, FORMATID_BANNER, true, "", bannerResponseHandler);


		}
	}


	/**
	 * Common base, so onCreateViewHolder can return any card type and onBindViewHolder can call
	 * setDataOnView without knowing which type it has.
	 */
	public abstract class GenericViewHolder extends RecyclerView.ViewHolder {

		public GenericViewHolder(View itemView) {
			super(itemView);
		}

		/**
		 * Receives the list index, already shifted past the ad by onBindViewHolder.
		 */
		public abstract void setDataOnView(int position);
		public abstract void zoomIn();


	}
}
