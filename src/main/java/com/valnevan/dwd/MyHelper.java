/*
 * Supplies the data for a grouped region picker and a flat region list. getCountries defines the
 * ordered group headers, and getRegionsForCountries maps each header to its entries: the last
 * clicked region from the default shared preferences, the region names stored in the local
 * database, then one string-array resource per state group. The pairing of headers with resource
 * arrays is by list position, so the order in getCountries and the index sequence in
 * getRegionsForCountries must change together. getRegionsList concatenates the same twelve state
 * arrays into one ArrayAdapter for a simple list.
 */
package com.valnevan.dwd;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class MyHelper {

    /**
     * Used for resources, preferences and the database, so it must be non-null before any public
     * method is called.
     */
    private Context ctx;
    /**
     * Set by getPrefs from the "last_clicked_1" key; null when nothing was stored, which leaves
     * the first group empty.
     */
    private String last_clicked_1;

    private String last_clicked_2;
    private String last_clicked_3;
    public MyHelper(Context ctx){
        this.ctx = ctx;
    }

    /**
     * Builds a new list on each call. Positions 0 and 1 are the two special groups, whose texts
     * are also spelled out as map keys in getRegionsForCountries; positions 2 to 13 are fetched by
     * index there to label the matching resource arrays, so reordering or inserting an entry moves
     * arrays under the wrong header.
     */
    public ArrayList<String> getCountries(){
        ArrayList<String> out = new ArrayList<String>();
        out.add("Zuletzt ausgewählt");
        out.add("Regionen aus Hintergrundservice");
        out.add("Bayern");
        out.add("Baden-Würtemberg");
        out.add("Berlin, Brandenburg");
        out.add("Hessen");
        out.add("Mecklenburg-Vorpommern");
        out.add("Niedersachsen, Bremen");
        out.add("Nordrhein-Westfalen");
        out.add("Rheinland-Pfalz, Saarland");
        out.add("Sachsen");
        out.add("Sachsen-Anhalt");
        out.add("Schleswig-Holstein, Hamburg");
        out.add("Thüringen");
        return out;
    }

    public HashMap<String, List<String>> getRegionsForCountries() {

        // Must run before the first group is built so last_clicked_1 holds the current preference
        // value.
        getPrefs();

        HashMap<String, List<String>> out = new HashMap<String, List<String>>();
        String[] array;

        ArrayList<String> listDataHeader = getCountries();
        List<String> stringList = new ArrayList<>();

        if (last_clicked_1 != null) stringList.add(last_clicked_1);

        // The key is stored even with an empty list, so the header still gets an entry in the map.
        out.put("Zuletzt ausgewählt", stringList);

        List<String> stringList1 = new ArrayList<>();
        // The database handler is closed right after reading; only the region names are kept for
        // the list.
        DatenbankHandler myDB = new DatenbankHandler(ctx);
        ArrayList<Region> regionen = myDB.getRegions();
        myDB.close();

        // A null result from getRegions leaves this group as an empty list instead of failing.
        if (regionen != null){
            for (int i=0; i<regionen.size(); i++){
                stringList1.add(regionen.get(i).getName());
            }
        }

        out.put("Regionen aus Hintergrundservice", stringList1);

        array = ctx.getResources().getStringArray(R.array.bayern);
        // Copied into an ArrayList because Arrays.asList is fixed-size and backed by the array, so
        // callers could not add or remove entries otherwise.
        List<String> stringList2 = new ArrayList<>(Arrays.asList(array));
        // Index 2 is "Bayern", so this pairs that header with R.array.bayern; each following block
        // steps the index by one in the same order as getCountries.
        out.put(listDataHeader.get(2), stringList2);

        array = ctx.getResources().getStringArray(R.array.bawue);
        List<String> stringList3 = new ArrayList<>(Arrays.asList(array));
        out.put(listDataHeader.get(3), stringList3);

        array = ctx.getResources().getStringArray(R.array.berlin);
        List<String> stringList4 = new ArrayList<>(Arrays.asList(array));
        out.put(listDataHeader.get(4), stringList4);

        array = ctx.getResources().getStringArray(R.array.hessen);
        List<String> stringList5 = new ArrayList<>(Arrays.asList(array));
        out.put(listDataHeader.get(5), stringList5);

        array = ctx.getResources().getStringArray(R.array.meckpom);
        List<String> stringList6 = new ArrayList<>(Arrays.asList(array));
        out.put(listDataHeader.get(6), stringList6);

        array = ctx.getResources().getStringArray(R.array.niedersachsen);
        List<String> stringList7 = new ArrayList<>(Arrays.asList(array));
        out.put(listDataHeader.get(7), stringList7);

        array = ctx.getResources().getStringArray(R.array.nrw);
        List<String> stringList8 = new ArrayList<>(Arrays.asList(array));
        out.put(listDataHeader.get(8), stringList8);

        array = ctx.getResources().getStringArray(R.array.rheinland);
        List<String> stringList9 = new ArrayList<>(Arrays.asList(array));
        out.put(listDataHeader.get(9), stringList9);

        array = ctx.getResources().getStringArray(R.array.sachsen);
        List<String> stringList10 = new ArrayList<>(Arrays.asList(array));
        out.put(listDataHeader.get(10), stringList10);

        array = ctx.getResources().getStringArray(R.array.anhalt);
        List<String> stringList11 = new ArrayList<>(Arrays.asList(array));
        out.put(listDataHeader.get(11), stringList11);

        array = ctx.getResources().getStringArray(R.array.schleswig);
        List<String> stringList12 = new ArrayList<>(Arrays.asList(array));
        out.put(listDataHeader.get(12), stringList12);

        array = ctx.getResources().getStringArray(R.array.thueringen);
        List<String> stringList13 = new ArrayList<>(Arrays.asList(array));
        out.put(listDataHeader.get(13), stringList13);


        return out;

    }

    public ArrayAdapter<String> getRegionsList(){
        // The arrays are appended in the same order as headers 2 to 13; a name appearing in two
        // arrays appears twice in the adapter.
        ArrayList<String> list = new ArrayList<>(Arrays.asList(ctx.getResources().getStringArray(R.array.bayern)));
        list.addAll(Arrays.asList(ctx.getResources().getStringArray(R.array.bawue)));
        list.addAll(Arrays.asList(ctx.getResources().getStringArray(R.array.berlin)));
        list.addAll(Arrays.asList(ctx.getResources().getStringArray(R.array.hessen)));
        list.addAll(Arrays.asList(ctx.getResources().getStringArray(R.array.meckpom)));
        list.addAll(Arrays.asList(ctx.getResources().getStringArray(R.array.niedersachsen)));
        list.addAll(Arrays.asList(ctx.getResources().getStringArray(R.array.nrw)));
        list.addAll(Arrays.asList(ctx.getResources().getStringArray(R.array.rheinland)));
        list.addAll(Arrays.asList(ctx.getResources().getStringArray(R.array.sachsen)));
        list.addAll(Arrays.asList(ctx.getResources().getStringArray(R.array.anhalt)));
        list.addAll(Arrays.asList(ctx.getResources().getStringArray(R.array.schleswig)));
        list.addAll(Arrays.asList(ctx.getResources().getStringArray(R.array.thueringen)));
        ArrayAdapter<String> out = new ArrayAdapter<String>(ctx, android.R.layout.simple_list_item_1, list);
        return out;
    }


    /**
     * Only the first last-clicked key is read here.
     */
    private void getPrefs(){
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(ctx);
        last_clicked_1 = shared.getString("last_clicked_1", null);
    }
}
