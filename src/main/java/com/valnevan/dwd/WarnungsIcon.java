/*
 * Picks the most severe entry from a list of Warnmeldung objects and turns it into drawables. The
 * circle colour comes from the highest Warnstufe. The symbol comes from matching keywords in that
 * entry's headline. getIcon runs headline, then category, then resource id, in a normal or bright
 * variant. buildLayerDrawable stacks the bright symbol over the circle, and getColoredBitmap
 * renders that stack into a bitmap. The list and Context are set only in the constructors and are
 * read on every call.
 */
package com.valnevan.dwd;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.util.ArrayList;

class WarnungsIcon {

    /**
     * Category codes produced by getCategory and matched in getIcon. Because these are final
     * fields with constant initializers, they count as constant expressions and can serve as
     * switch case labels, so they must keep literal initializers.
     */
    public final int GLAETTE = 1;
    public final int GEWITTER = 2;
    public final int REGEN = 3;
    public final int SCHNEE = 4;
    public final int NEBEL = 6;
    public final int STURM = 7;
    public final int HITZE = 8;
    public final int FROST = 9;
    public final int TAUWETTER = 10;

    /**
     * Selectors for getIcon: ICON picks the normal warnsignal set, and ICON_HELL picks the bright
     * set drawn on the coloured circle.
     */
    public final int ICON = 0;
    public final int ICON_HELL = 1;

    private Context ctx;
    private String TAG = "com.valnevan.dwd";

    private ArrayList<Warnmeldung> meldungen;

    /**
     * Wraps the single warning in a new one-element list, so every other method handles both
     * constructors the same way.
     */
    public WarnungsIcon(Warnmeldung in, Context ctx) {
        ArrayList<Warnmeldung> tmp = new ArrayList<>();
        tmp.add(in);
        this.meldungen = tmp;
        this.ctx = ctx;
    }

    /**
     * Keeps a reference to the caller's list rather than a copy, so later changes to that list
     * show up in the next computed icon or colour. A null list makes the headline null and the
     * level -1.
     */
    public WarnungsIcon(ArrayList<Warnmeldung> in, Context ctx) {
        this.meldungen = in;
        this.ctx = ctx;
    }

    // Liefert die Schlagzeile der Meldung mit der höchsten Warnstufe.
    private String getHoechsteSchlagzeile() {
        String schlagzeile = null;
        if (meldungen != null) {
            int zeiger = 0;
            int level = 0;
            for (int i = 0; i < meldungen.size(); i++) {
                // The strict comparison keeps the earliest of equally high entries. Because level
                // starts at 0, index 0 is used when no Warnstufe exceeds 0. An empty list makes
                // meldungen.get(0) throw IndexOutOfBoundsException.
                if (meldungen.get(i).getWarnstufe() > level) {
                    level = meldungen.get(i).getWarnstufe();
                    zeiger = i;
                }
            }
            schlagzeile = meldungen.get(zeiger).getSchlagzeile();
        }
        return schlagzeile;
    }

    /**
     * Returns the largest Warnstufe, or -1 for a null or empty list. Starting at -1 lets a level
     * of 0 still count. Example: levels 2, 4, 3 give 4, which the circle switches map to
     * kreis_rot.
     */
    private int getHoechsteFarbe() {
        int farbe = -1;
        if (meldungen != null) {
            for (int i = 0; i < meldungen.size(); i++) {
                if (meldungen.get(i).getWarnstufe() > farbe) {
                    farbe = meldungen.get(i).getWarnstufe();
                }
            }
        }
        return farbe;
    }

    /**
     * Tests substrings in a fixed order, and the first keyword found wins. Example: "GEWITTER MIT
     * STARKREGEN" contains "REGEN", which is tested before "GEWITTER", so the result is REGEN.
     * String.contains is case-sensitive, so only upper-case keywords match.
     */
    private int getCategory(String schlagzeile) {
        if (schlagzeile != null) {
            if (schlagzeile.contains("GLÄTTE") || schlagzeile.contains("GLATTEIS")) {
                return GLAETTE;
            } else if (schlagzeile.contains("SCHNEEFALL")) {
                return SCHNEE;
            } else if (schlagzeile.contains("SCHNEEVERWEHUNG")) {
                return SCHNEE;
            } else if (schlagzeile.contains("REGEN")) {
                return REGEN;
            } else if (schlagzeile.contains("STARKREGEN")) {
                return REGEN;
            } else if (schlagzeile.contains("HITZE")) {
                return HITZE;
            } else if (schlagzeile.contains("GEWITTER")) {
                return GEWITTER;
            } else if (schlagzeile.contains("WIND")) {
                return STURM;
            } else if (schlagzeile.contains("STURM")) {
                return STURM;
            } else if (schlagzeile.contains("STURMBÖEN")) {
                return STURM;
            } else if (schlagzeile.contains("WINDBÖEN")) {
                return STURM;
            } else if (schlagzeile.contains("ORKANBÖEN")) {
                return STURM;
            } else if (schlagzeile.contains("ORKAN")) {
                return STURM;
            } else if (schlagzeile.contains("NEBEL")) {
                return NEBEL;
            } else if (schlagzeile.contains("KAELTE")) {
                return FROST;
            } else if (schlagzeile.contains("FROST")) {
                return FROST;
            } else if (schlagzeile.contains("TAUWETTER")) {
                return TAUWETTER;
            }
        }
        // Reached for a null headline or one containing none of the keywords.
        return GEWITTER;
    }

    // Gibt das helle Icon der höchsten Warnung auf dem farbigen Kreis zurück.
    public Drawable getColoredIcon() {
        return buildLayerDrawable(getIcon(ICON_HELL));
    }

    // Gibt das helle Icon der höchsten Warnung auf dem farbigen Kreis als Bitmap zurück.
    public Bitmap getColoredBitmap() {
        // The combined stack's intrinsic size sets the bitmap size. Bitmap.createBitmap throws
        // IllegalArgumentException if either dimension is not positive.
        Drawable icon = buildLayerDrawable(getIcon(ICON_HELL));

        int width = icon.getIntrinsicWidth();
        int height = icon.getIntrinsicHeight();


        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A drawable paints only inside its bounds, so these must be set before draw. Stretching
        // them to the whole canvas makes the stack fill the bitmap.
        icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        icon.draw(canvas);

        return bitmap;
    }

    /**
     * Levels 2 to 5 each select their own circle, and any other value (including -1, 0 and 1)
     * falls back to kreis_mycolor. The mapping is duplicated in getBackgroundDrawable, so both
     * switches must change together.
     */
    private Drawable buildLayerDrawable(int iconID) {
        Drawable[] layers = new Drawable[2];
        switch (getHoechsteFarbe()) {
            case 2:
                layers[0] = ContextCompat.getDrawable(ctx, R.drawable.kreis_gelb);
                break;
            case 3:
                layers[0] = ContextCompat.getDrawable(ctx, R.drawable.kreis_orange);
                break;
            case 4:
                layers[0] = ContextCompat.getDrawable(ctx, R.drawable.kreis_rot);
                break;
            case 5:
                layers[0] = ContextCompat.getDrawable(ctx, R.drawable.kreis_violett);
                break;
            default:
                layers[0] = ContextCompat.getDrawable(ctx, R.drawable.kreis_mycolor);
        }

        // iconID is expected to be a drawable resource id as returned by getIcon, not the ICON or
        // ICON_HELL selector.
        layers[1] = ContextCompat.getDrawable(ctx, iconID);
        // LayerDrawable paints its layers in array order, so the symbol at index 1 is drawn on top
        // of the circle.
        return new LayerDrawable(layers);
    }

    /**
     * Returns the circle alone, with the same level-to-circle mapping as buildLayerDrawable. The
     * level is computed twice here, once for the log line and once for the switch.
     */
    public Drawable getBackgroundDrawable() {
        Log.d(TAG, "Kreis für " + getHoechsteFarbe());

        Drawable icon;
        switch (getHoechsteFarbe()) {
            case 2:
                icon = ContextCompat.getDrawable(ctx, R.drawable.kreis_gelb);
                break;
            case 3:
                icon = ContextCompat.getDrawable(ctx, R.drawable.kreis_orange);
                break;
            case 4:
                icon = ContextCompat.getDrawable(ctx, R.drawable.kreis_rot);
                break;
            case 5:
                icon = ContextCompat.getDrawable(ctx, R.drawable.kreis_violett);
                break;
            default:
                icon = ContextCompat.getDrawable(ctx, R.drawable.kreis_mycolor);
        }

        return icon;
    }

    // Liefert die Icon-Ressource zur Kategorie der höchsten Warnung, normal (ICON) oder hell (ICON_HELL).
    public int getIcon(int iconID) {
        String text = getHoechsteSchlagzeile();
        int kategorie = getCategory(text);
        switch (iconID) {
            case ICON:

                switch (kategorie) {
                    case GLAETTE:
                        return R.drawable.warnsignal_glaette;
                    case SCHNEE:
                        return R.drawable.warnsignal_schnee;
                    case REGEN:
                        return R.drawable.regen;
                    case HITZE:
                        return R.drawable.sonne;
                    case GEWITTER:
                        return R.drawable.warnsignal_gewitter;
                    case STURM:
                        return R.drawable.warnsignal_wind;
                    case NEBEL:
                        return R.drawable.warnsignal_nebel;
                    case FROST:
                        return R.drawable.warnsignal_kaelte;
                    case TAUWETTER:
                        return R.drawable.warnsignal_tauwetter;
                    default:
                        return R.drawable.warnsignal_gewitter;
                }
            case ICON_HELL:
                switch (kategorie) {
                    case GLAETTE:
                        return R.drawable.icon_glaette_hell;
                    case SCHNEE:
                        return R.drawable.icon_schnee_hell;
                    case REGEN:
                        return R.drawable.icon_regen_hell;
                    case HITZE:
                        return R.drawable.icon_hitze_hell;
                    case GEWITTER:
                        return R.drawable.icon_gewitter_hell;
                    case STURM:
                        return R.drawable.icon_wind_hell;
                    case NEBEL:
                        return R.drawable.icon_nebel_hell;
                    case FROST:
                        return R.drawable.icon_frost_hell;
                    case TAUWETTER:
                        return R.drawable.icon_hitze_hell;
                    default:
                        return R.drawable.warnsignal_gewitter;
                }

        }
        // Reached only when iconID is neither ICON nor ICON_HELL.
        return R.drawable.warnsignal_gewitter;
    }
}
