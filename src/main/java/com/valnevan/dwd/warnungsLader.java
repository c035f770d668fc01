/*
 * Loads weather warnings and warning statistics from a web backend and turns the JSON replies into
 * model objects. getWarnungen asks DatenbankHandler how old the stored reply for a region is.
 * After more than five minutes it fetches fresh data (if a network is up) and stores it; otherwise
 * it reuses the stored text, and both routes go through ladeDatenJson for parsing. getStatistik
 * fetches statistics on each call, with no cache. A second cache path keeps a reply in default
 * SharedPreferences under "json" and "jsonTime" and parses its "warnings" object into
 * RegionenStatus groups; network work here blocks, so calls belong off the Android main thread.
 */
package com.valnevan.dwd;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class warnungsLader {
    private String TAG = "com.valnevan.dwd";

    /**
     * Used for preferences, the database handler, the connectivity service and the package name; a
     * null context is logged but still stored, and isNwConnected then reports connected.
     */
    private Context ctx;

    /**
     * Recreated and closed around each database use rather than held open across calls.
     */
    private DatenbankHandler myDbHelper;

    ArrayList<RegionenStatus> warnungsSammler;


    public warnungsLader (Context context) {
        Log.d(TAG, "Warnungslader angelegt");
        if (context == null)
            Log.d(TAG, "Context null");
        ctx = context;
    }



    /**
     * Returns null when the stored data is stale and no network is active, or when loading or
     * parsing fails; an empty list means a reply with no warnings. The age is in whole minutes, so
     * data 5 min 59 s old counts as 5 and is still read from the buffer, while 6 minutes triggers
     * a reload.
     */
    public ArrayList<Wetterwarnung> getWarnungen (String region) {
        ArrayList<Wetterwarnung> returnvalue = null;

        // Zwischenspeicher älter als 5 Minuten: neu vom Server laden
        if (getTimeSinceLoad(ctx, region) > 5) {
            Log.d(TAG, "Daten sind veraltet neu laden");
            if (isNwConnected(ctx)) {
                Log.d(TAG, "Netz da");
                returnvalue = ladeDatenJson(region, null);
            } else
                Log.d(TAG, "Kein Netz");
        } else {
            Log.d(TAG, "Daten aus Zwischenspeicher verwenden");
            myDbHelper = new DatenbankHandler(ctx);
            returnvalue = ladeDatenJson(region, myDbHelper.getBuffer(region));
            myDbHelper.close();
        }


        return returnvalue;

    }


    /**
     * Fetches from the server on every call; without a network it returns null without trying.
     */
    public WarnungsStatistik getStatistik(String land) {
        WarnungsStatistik warnungsdaten = null;

        if (isNwConnected(ctx)) {
            Log.d(TAG, "Netz da");
            warnungsdaten = ladeStatistikDatenJson(land);
        } else {
            Log.d(TAG, "Kein Netz");
        }

        return warnungsdaten;
    }



    /**
     * Walks every top-level key and builds one RegionenStatus per array value, skipping non-array
     * values. Region name and state come from the first element of the array, and every element
     * becomes a Warnmeldung on that status. An empty array adds null to the list, since no element
     * creates a status. A failure inside one key is caught there, so the remaining keys are still
     * read.
     */
    private ArrayList<RegionenStatus> extractJSON (JSONObject warnungen) {
        ArrayList<RegionenStatus> warnungsliste = new ArrayList<>();

        try {
            Iterator i = warnungen.keys();
            while(i.hasNext()){
                String key = (String) i.next();
                try {
                    if(warnungen.get(key) instanceof JSONArray) {
                        JSONArray arry = warnungen.getJSONArray(key);
                        RegionenStatus regionenStatus = null;
                        for (int k = 0; k < arry.length(); k++) {
                            JSONObject warnung = arry.getJSONObject(k);
                                if (regionenStatus == null)
                                {
                                    regionenStatus = new RegionenStatus(warnung.getString("regionName"));
                                    regionenStatus.setBundesland(warnung.getString("state"));
                                    regionenStatus.setIsWarnung(true);
                                }
                                Warnmeldung meldung = new Warnmeldung();
                                    meldung.setMeldung(warnung.getString("description"));
                                    meldung.setSchlagzeile(warnung.getString("headline"));
                                    meldung.setGueltig_von(warnung.getLong("start"));
                                    meldung.setGueltig_bis(warnung.getLong("end"));
                                    meldung.setWarnstufe(warnung.getInt("level"));
                                regionenStatus.addWarnmeldung(meldung);
                            }
                            warnungsliste.add(regionenStatus);

                    }
                }catch (Exception ex) {
                    ex.printStackTrace();
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        return warnungsliste;
    }

    /**
     * Stores the raw reply and the current time as two separate asynchronous edits;
     * getTimeSinceLoad(Context) and ladeDatenBuffer read these keys back.
     */
    private void saveJSON(String json) {
        Log.d(TAG, "JSON wegschreiben");
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        settings.edit().putString("json", json).apply();
        settings.edit().putLong("jsonTime", System.currentTimeMillis()).apply();
    }

    private long getJSONAlter () {
        Log.d(TAG, "JSON Alter ermitteln");
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        // A stored string of five characters or fewer is not parsed; whether parsed or not, the
        // result is -1.
        String json_daten = settings.getString("json", "");
        String tmp;

        if (json_daten.length() > 5) {
            JSONObject gesamt;
            try {
                gesamt = new JSONObject(json_daten);
                tmp = gesamt.getString("time");
                Log.d(TAG, "Timestamp: " + tmp);
                return -1;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return -1;
    }

    /**
     * Minutes since saveJSON last ran, by integer division of the millisecond difference: 125000
     * ms gives 2. With no saved time, the default -1 makes the result roughly the number of
     * minutes since the Unix epoch.
     */
    private int getTimeSinceLoad (Context ctx) {
        Log.d(TAG, "getTimeSinceLoad");
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        long saved_time = settings.getLong("jsonTime", -1);
        long current_time;

        current_time = System.currentTimeMillis();

        long differenz = current_time - saved_time;


        int differenz_min = (int) (differenz / (1000 * 60) );

        Log.d(TAG, "Zeit seit laden " + differenz_min);

        return differenz_min;
    }

    /**
     * Region-based variant used by getWarnungen; the age in minutes comes from the database buffer
     * for that region.
     */
    private int getTimeSinceLoad (Context ctx, String region) {
        Log.d(TAG, "getTimeSinceLoad");
        myDbHelper = new DatenbankHandler(ctx);

        int differenz_min = myDbHelper.getBufferAge(region);
        myDbHelper.close();

        return differenz_min;

    }

    /**
     * Returns null when nothing is stored or the stored text lacks a valid "warnings" object;
     * otherwise returns the grouped list from extractJSON.
     */
    private ArrayList<RegionenStatus> ladeDatenBuffer() {
        ArrayList<RegionenStatus> puffer = null;

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        String json_daten = settings.getString("json", null);

        if (json_daten != null) {
            try {
                JSONObject gesamt = new JSONObject(json_daten);
                JSONObject warnungen = gesamt.getJSONObject("warnings");

                puffer = extractJSON(warnungen);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return puffer;
    }


    /**
     * With ladeJson null it downloads the region's reply and saves it with the current time in the
     * database buffer; otherwise ladeJson is parsed as if it were the reply. Any exception while
     * loading, a reply that is not a JSON array, or an element missing a required string field
     * makes it return null.
     */
    private ArrayList<Wetterwarnung> ladeDatenJson(String region, String ladeJson) {
        HttpURLConnection urlConnection = null;
        JSONArray warnungen = null;
        InputStream inStream = null;
        String response = "";



        // Regionalen Keys korrigieren
        region.replaceAll("ö", "\\u00f6").replaceAll("ü", "\\u00fc").replaceAll("ä", "\\u00e4").replaceAll("ß", "\\u00df");
        try {

            if (ladeJson == null) {


                // Uri.Builder percent-encodes the query values, so region names with spaces or
                // umlauts form a valid query; the string then passes through java.net.URI to
                // obtain a URL.
                Uri uri_temp = new Uri.Builder()
                        .scheme("http")
                        .authority("wetterwarner-backend.example").appendQueryParameter("region", region)
                        .appendQueryParameter("package", ctx.getPackageName())
                        .appendQueryParameter("version", "144")
                        .build();

                //Final all values to a valid HTTP link
                URI juri = new URI(uri_temp.toString());
                URL url = juri.toURL();

                Log.d(TAG, "Link: " + url);

                urlConnection = (HttpURLConnection) url.openConnection();


                urlConnection.setRequestProperty("accept-charset", "UTF-8");
                urlConnection.setRequestProperty("content-type", "aapplication/x-www-form-urlencoded; charset=utf-8");
                urlConnection.setRequestMethod("GET");
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                urlConnection.connect();
                inStream = urlConnection.getInputStream();
                BufferedReader bReader = new BufferedReader(new InputStreamReader(inStream));

                String temp = "";

                // readLine drops line breaks, so the stored and parsed text is the reply with its
                // lines joined.
                while ((temp = bReader.readLine()) != null)
                response += temp;

                // Only a completed download reaches this point, so a failed request writes nothing
                // to the buffer.
                myDbHelper = new DatenbankHandler(ctx);
                myDbHelper.saveBuffer(region, response, System.currentTimeMillis());
                myDbHelper.close();
            } else {
                Log.d(TAG, "Buffer verwenden");
                response = ladeJson;
            }
        }
        catch (Exception e) {
            Log.e(TAG, "Exception beim laden ");
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (inStream != null)
                    inStream.close();
            }
            catch (IOException e) {}
            if (urlConnection != null)
                urlConnection.disconnect();

            try {
                // Parsing happens in finally, so it also covers the buffered text. A reply of five
                // characters or fewer is not parsed: "[]" leaves warnungen null, and the method
                // returns an empty list rather than null.
                if (response.length() > 5) {
                    Log.d(TAG, "Wir haben eine Antwort" + response);
                    warnungen =  new JSONArray(response);

                } else {
                    Log.d(TAG, "Nix ausgelesen" + response);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }


        }

        ArrayList<Wetterwarnung> warnungsliste = new ArrayList<>();



        if (warnungen != null) {
            try {
                for (int i = 0; i < warnungen.length(); i++) {
                    JSONObject result = warnungen.getJSONObject(i);

                    Wetterwarnung tmp = new Wetterwarnung();
                    tmp.setRegionName(result.getString("regionName"));
                    tmp.setState(result.getString("state"));
                    tmp.setMeldung(result.getString("description"));
                    tmp.setSchlagzeile(result.getString("headline"));
                    tmp.setEvent(result.getString("event"));
                    tmp.setInstruction(result.getString("instruction"));

                    // An altitude that is not an integer, such as JSON null, is stored as -1; a
                    // missing key still throws and makes the method return null.
                    if (result.get("altitudeStart") instanceof Integer)
                        tmp.setAltitudeStart(result.getInt("altitudeStart"));
                    else
                        tmp.setAltitudeStart(-1);

                    if (result.get("altitudeEnd") instanceof Integer)
                        tmp.setAltitudeEnd(result.getInt("altitudeEnd"));
                    else
                        tmp.setAltitudeEnd(-1);

                    // The time stamps, level and type are set only when org.json parsed them as
                    // that exact box type; a start that fits in an int parses as Integer and is
                    // left unset here.
                    if (result.get("start") instanceof Long)
                        tmp.setGueltig_von(result.getLong("start"));

                    if (result.get("end") instanceof Long)
                        tmp.setGueltig_bis(result.getLong("end"));

                    if (result.get("level") instanceof Integer)
                            tmp.setWarnstufe(result.getInt("level"));

                    if (result.get("type") instanceof Integer)
                        tmp.setType(result.getInt("type"));

                    // The element's own JSON text is kept on the warning alongside the extracted
                    // fields.
                    tmp.setJson(result.toString());

                    warnungsliste.add(tmp);

                }
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }

        } else {
           Log.d(TAG, "Keine Warnungen");
        }

        return warnungsliste;
    }



    /**
     * A null context is treated as connected; otherwise the result is true only when an active
     * network exists and is connected or connecting.
     */
    public static boolean isNwConnected(Context ctx){

        if (ctx != null) {
            ConnectivityManager connec =
                    (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo nwInfo = connec.getActiveNetworkInfo();
            if (nwInfo == null || !nwInfo.isConnectedOrConnecting())
                return false;
            else
                return true;
        } else
            return true;
    }


    /**
     * Unlike ladeDatenJson, this writes no buffer. It returns null when the reply is too short,
     * cannot be read as a JSON array, or has an element missing count, type or level.
     */
    private WarnungsStatistik ladeStatistikDatenJson(String land) {
        HttpURLConnection urlConnection = null;
        InputStream inStream = null;
        String response = "";
        WarnungsStatistik statistik = null;

        try {

            URL url;

            if (land != null)
                url = new URL("http://wetterwarner-backend.example/stats.php?land=" + land + "&package=" + ctx.getPackageName() + "&version=144");
            else
                url = new URL("http://wetterwarner-backend.example/stats.php?package=" + ctx.getPackageName() + "&version=144");

            // The multi-argument URI constructor quotes characters that are illegal in a URI, so a
            // land value with spaces or umlauts still yields a valid URL.
            url = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef()).toURL();

            Log.d(TAG, "Link: " + url);

            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.connect();
            inStream = urlConnection.getInputStream();
            BufferedReader bReader = new BufferedReader(new InputStreamReader(inStream));

            String temp = "";

            while ((temp = bReader.readLine()) != null)
                response += temp;

        }
        catch (Exception e) {
            Log.e(TAG, "Exception beim laden ");
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (inStream != null)
                    inStream.close();
            }
            catch (IOException e) {}
            if (urlConnection != null)
                urlConnection.disconnect();

            JSONArray stat;

            try {
                if (response.length() > 5) {
                    Log.d(TAG, "Wir haben eine Antwort" + response);
                    stat = new JSONArray(response);

                } else {

                    Log.d(TAG, "Nix ausgelesen" + response);
                    return null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }

            statistik = new WarnungsStatistik();

            if (stat != null) {
                try {
                    for (int i = 0; i < stat.length(); i++) {
                        JSONObject result = stat.getJSONObject(i);

                        statistik.setCount(result.getInt("count"));
                        statistik.setType(result.getInt("type"));
                        statistik.setLevel(result.getInt("level"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }

            } else {
             Log.d(TAG, "Keine Daten");
             return null;
            }

        }
        return statistik;
    }



}
