/*
 * Stores region data for the app in one SQLite database: a "regionen" table of regions with a J/N
 * active flag and warning columns, a "status" table with one row per region code, a "buffer" table
 * caching one JSON string and save time per region, and a "favoriten" table that this class only
 * reads and deletes from. Every public method loads the writable database into the shared myDB
 * field, and many call close() before returning. The next call therefore opens the database again.
 * The position-based deletes and toggles sort by "_id ASC", the same order the list readers use,
 * so a list index points at the same row.
 */
package com.valnevan.dwd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Datenbank Handler DB_VERSION auf 4
 */
public class DatenbankHandler extends SQLiteOpenHelper {

    /**
     * Name der Datenbank
     */
    static final String MY_DATABASE_NAME = "dwd";
    /**
     * Name der Tabelle
     */
    static final String MY_DATABASE_TABLE = "regionen";
    /**
     * Datenbankverion
     */
    private static final int DB_VERSION = 4;
    /**
     * Logtag
     */
    private String TAG = "com.valnevan.dwd";
    // this is null, must open a cursor on it before use
    /**
     * SqliteDatenbank
     */
    SQLiteDatabase myDB = null;


    /**
     * Standardkonstruktor
     *
     * @param context Context
     */
    public DatenbankHandler(Context context) {

        // A null CursorFactory means default cursors. SQLiteOpenHelper compares DB_VERSION 4 with
        // the version stored in the file and runs onCreate or onUpgrade on the first
        // getWritableDatabase call, not here.
        super(context, MY_DATABASE_NAME, null, DB_VERSION);
    }

    /**
     * Legt die Buffertabelle an
     */
    private void createBufferTable() {
        // Every buffer method calls this first, so the buffer table exists even though neither
        // onCreate nor onUpgrade creates it. IF NOT EXISTS makes the repeated calls harmless. SQL
        // errors are only printed.
        try {
            myDB = this.getWritableDatabase();
            if (myDB != null) {
                myDB.execSQL("CREATE TABLE IF NOT EXISTS buffer (_id integer " +
                        "primary key autoincrement, " +
                        "region TEXT, " +
                        "json TEXT, " +
                        "timestamp integer);");
            }


        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Speichert den Buffer.
     *
     * @param region Regionskürzel
     * @param json   Json String
     * @param time   Timestamp
     */
    public void saveBuffer(String region, String json, long time) {
        try {
            Log.d(TAG, "saveBuffer Methode " + region);
            createBufferTable();
            myDB = this.getWritableDatabase();
            if (myDB != null) {
                ContentValues values = new ContentValues();
                values.put("region", region);
                values.put("json", json);
                values.put("timestamp", time);
                // Deleting all rows for the region before inserting keeps at most one buffer row
                // per region code. getBufferAge and getBuffer then read that row as the first
                // match.
                myDB.delete("buffer", "region=?", new String[]{String.valueOf(region)});
                myDB.insert("buffer", null, values);
            }
        } catch (Exception e) {
            // Any failure in the delete or insert is printed and swallowed, so the caller cannot
            // tell whether the buffer was written.
            e.printStackTrace();
        }
    }

    /**
     * Holt das alter des Buffers zu einer Region
     *
     * @param region Regionskürzel
     * @return Alter in Minuten
     */
    public int getBufferAge(String region) {
        Cursor c;
        Log.d(TAG, "getBufferAge Methode " + region);
        createBufferTable();
        myDB = this.getWritableDatabase();
        if (myDB != null) {
            // Rows are sorted by _id, so if several rows ever share a region, the oldest one is
            // read.
            c = myDB.query("buffer", null, "region=?", new String[]{String.valueOf(region)}, null, null, "_id ASC");
            if (c != null) {
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    int time_column = c.getColumnIndex("timestamp");
                    long time_saved = c.getLong(time_column);
                    Log.d(TAG, "Timestamp ermittelt: " + time_saved);
                    long current_time = System.currentTimeMillis();
                    Log.d(TAG, "Aktuelle Zeit: " + current_time);
                    // Whole minutes from the millisecond difference, truncated toward zero.
                    // Example: saved 1 000 000, now 1 150 000 gives 150 000 / 60000 = 2. A saved
                    // time later than now gives a negative age.
                    int buffer_age = (int) ((current_time - time_saved) / 60000);
                    Log.d(TAG, "Alter Buffer: " + buffer_age);
                    c.close();
                    return buffer_age;
                } else {
                    c.close();
                }
            }
        }

        // With no buffer row, or no database, the age is reported as 100 minutes, the same as a
        // buffer saved 100 minutes ago.
        return 100;

    }

    /**
     * Liest den Buffer und gibt den JSON String zurück
     *
     * @param region Regionskürzel
     * @return JSON String
     */
    public String getBuffer(String region) {
        Log.d(TAG, "getBuffer Methode " + region);
        createBufferTable();
        myDB = this.getWritableDatabase();
        if (myDB != null) {
            Cursor c = myDB.query("buffer", null, "region=?", new String[]{String.valueOf(region)}, null, null, "_id ASC");
            if (c != null) {
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    int json_column = c.getColumnIndex("json");
                    String json = c.getString(json_column);
                    c.close();
                    return json;
                }
                c.close();
            }
        }
        // null means no JSON is cached for this region.
        return null;
    }

    /**
     * Fügt eine Region hinzu
     *
     * @param p_bundesland Bundesland
     * @param p_region     Region
     * @param p_kuerzel    Kürzel
     */
    public void addRegion(String p_bundesland, String p_region, String p_kuerzel) {
        // Every region added here starts with aktiv "J", so getActiveRegions returns it at once.
        // The sort and warning columns stay NULL. No duplicate check happens here; regionExists is
        // the separate lookup for that.
        Log.d(TAG, "Funktion addRegion");
        // Öffne Datenbank
        myDB = this.getWritableDatabase();
        if (myDB == null) {
            Log.e(TAG, "Datenbank ist scheinbar nicht da");
        } else {
            ContentValues values = new ContentValues();
            values.put("bundesland", p_bundesland);
            values.put("region", p_region);
            values.put("kuerzel", p_kuerzel);
            values.put("aktiv", "J");

            myDB.insert(MY_DATABASE_TABLE, null, values);
            Log.d(TAG, "Datenbankeintrag generiert: " + p_region);
            this.close();
        }
    }

    /**
     * Löscht eine Region per Position
     *
     * @param pos Position in der sortierten Regionenliste
     * @return erfolgsstatus
     */
    public boolean delete_news(int pos) {

        // pos is an index into all regionen rows in _id ascending order, the same order getRegions
        // returns. Example: pos 0 removes the row with the lowest _id. The result is true on every
        // path, whether or not a row was removed.
        try {

            Cursor c = null;
            myDB = this.getWritableDatabase();
            try {
                if (myDB != null) {
                    c = myDB.query(MY_DATABASE_TABLE, null, null, null, null, null, "_id ASC");
                }
            } catch (SQLException e) {
                Log.e(TAG, "Fehler beim Öffnen der Datenbank");
            }
            if (c != null) {
                if (c.getCount() > 0) {
                    c.moveToPosition(pos);

                    //Lese ID

                    int idColumn = c.getColumnIndex("_id");
                    // The id is read and the cursor closed before the delete, which then targets
                    // that single row by _id.
                    int db_id = c.getInt(idColumn);
                    c.close();
                    //Lösche Eintrag
                    myDB.delete(MY_DATABASE_TABLE, "_id=" + db_id, null);
                    this.close();
                }
            }
        } catch (Exception e) {
            Log.e(e.getMessage(), "");
        }

        return true;

    }

    /**
     * Holt Favoriten aus der Datenbank
     * @return Liste der Favoriten
     */
    public List<Region> getFavoriten() {

        // The favoriten table is not created by onCreate or onUpgrade. The query inside the try
        // can therefore throw, and that case returns null instead of an empty list.
        List<Region> result = new ArrayList<>();
        myDB = this.getWritableDatabase();
        if (myDB == null) {
            Log.e(TAG, "FEHLER beim Öffnen der Datenbank");
            result = null;
        } else {
            Cursor c;
            try {

                c = myDB.query("favoriten", null, null, null, null, null, "_id ASC");
            } catch (Exception e) {
                // favoriten nicht verfügbar
                return null;
            }

            if (c == null) {
                Log.e(TAG, "FEHLER beim lesen der Datenbank");
                result = null;
            } else {

                // On an empty table moveToFirst has no row to move to, but getCount is 0, so the
                // loop never runs and an empty list comes back.
                c.moveToFirst();
                Log.d(TAG, "Datenbankabfrage aktive Regionen, Anzahl: " + c.getCount());
                int id_column = c.getColumnIndex("_id");
                int name_columns = c.getColumnIndex("name");
                int kuerzel_columns = c.getColumnIndex("kuerzel");

                // The loop is bounded by the row count rather than by moveToNext's result. Each
                // pass reads the current row, then advances. The "name" column fills
                // Region.region.
                for (int i = 0; i < c.getCount(); i++) {
                    Region tmp = new Region();
                    tmp._id = c.getInt(id_column);
                    tmp.region = c.getString(name_columns);
                    tmp.kuerzel = c.getString(kuerzel_columns);
                    result.add(tmp);
                    c.moveToNext();
                }
                c.close();
                this.close();

            }
        }
        return result;


    }

    /**
     * Löscht einen Favoriten
     * @param pos Position in der sortierten Favoritenliste
     * @return erfolgstatus
     */
    public boolean delete_favorite(int pos) {

        // Deletes by position like delete_news, but in favoriten. pos indexes the list
        // getFavoriten returns, because both sort by _id ascending. It also returns true on every
        // path.
        try {

            Cursor c = null;
            try {
                myDB = this.getWritableDatabase();
                if (myDB != null) {
                    c = myDB.query("favoriten", null, null, null, null, null, "_id ASC");
                }
            } catch (SQLException e) {
                Log.e(TAG, "Fehler beim Öffnen der Datenbank");
            }
            if (c != null) {
                if (c.getCount() > 0) {
                    c.moveToPosition(pos);
                    Log.d(TAG, "Löschen von Eintrag " + pos);
                    //Lese ID
                    int idColumn = c.getColumnIndex("_id");
                    int db_id = c.getInt(idColumn);
                    c.close();
                    //Lösche Eintrag
                    myDB.delete("favoriten", "_id=" + db_id, null);
                    this.close();
                }
            }
        } catch (Exception e) {
            Log.e(e.getMessage(), "");
        }

        return true;

    }

    /**
     * Holt Aktive Regionen
     * @return Liste der Regionen
     */
    public List<Region> getActiveRegions() {
        List<Region> result = new ArrayList<>();
        myDB = this.getWritableDatabase();
        if (myDB == null) {
            Log.e(TAG, "FEHLER beim öffnen der Datenbank");
            result = null;
        } else {
            // Only rows whose aktiv is exactly 'J' are returned. Rows with 'N' or NULL are left
            // out.
            Cursor c = myDB.query(MY_DATABASE_TABLE, null, "aktiv='J'", null, null, null, "_id ASC");
            if (c == null) {
                Log.e(TAG, "FEHLER beim lesen der Datenbank");
            } else {
                c.moveToFirst();
                Log.d(TAG, "Datenbankabfrage aktive Regionen, Anzahl: " + c.getCount());
                int id_column = c.getColumnIndex("_id");
                int region_columns = c.getColumnIndex("region");
                int kuerzel_columns = c.getColumnIndex("kuerzel");
                int warWarnungColumn = c.getColumnIndex("warWarnung");
                int warFarbeColumn = c.getColumnIndex("warFarbcode");
                int warTextColumn = c.getColumnIndex("warText");
                int warAnzahlColumn = c.getColumnIndex("warAnzahl");
                int lastrunColumn = c.getColumnIndex("lastrun");
                int statusmeldungColumn = c.getColumnIndex("statusmeldung");

                for (int i = 0; i < c.getCount(); i++) {


                    Region tmp = new Region();
                    tmp._id = c.getInt(id_column);
                    tmp.region = c.getString(region_columns);
                    tmp.kuerzel = c.getString(kuerzel_columns);
                    String status = c.getString(warWarnungColumn);
                    // warWarnung is stored as text, and only "1" counts as a warning. A NULL value
                    // leaves the Region field at its default.
                    if (status != null) {
                        tmp.warWarnung = status.equals("1");
                    }
                    tmp.warAnzahl = c.getInt(warAnzahlColumn);
                    tmp.warFarbe = c.getString(warFarbeColumn);
                    tmp.warText = c.getString(warTextColumn);
                    // lastrun is read as a long. Together with statusmeldung it carries the last
                    // run's information for each region.
                    tmp.lastrun = c.getLong(lastrunColumn);
                    tmp.statusmeldung = c.getString(statusmeldungColumn);
                    result.add(tmp);
                    c.moveToNext();
                }
                c.close();
                this.close();

            }
        }
        return result;
    }

    /**
     * Holt alle Regionen
     * @return Liste der Regionen
     */
    public ArrayList<Region> getRegions() {
        ArrayList<Region> result = new ArrayList<>();
        myDB = this.getWritableDatabase();
        if (myDB == null) {
            Log.e(TAG, "FEHLER beim öffnen der Datenbank");
            result = null;
        } else {
            Cursor c = myDB.query(MY_DATABASE_TABLE, null, null, null, null, null, "_id ASC");
            if (c == null) {
                Log.e(TAG, "FEHLER beim lesen der Datenbank");
            } else {
                c.moveToFirst();
                Log.d(TAG, "Datenbankabfrage Regionen, Anzahl: " + c.getCount());
                int id_column = c.getColumnIndex("_id");
                int region_columns = c.getColumnIndex("region");
                int aktiv_columns = c.getColumnIndex("aktiv");

                // Inactive rows are included here too. setAktiv receives true only for "J"; any
                // other value, such as "N", counts as inactive.
                for (int i = 0; i < c.getCount(); i++) {
                    Region tmp = new Region();
                    tmp._id = c.getInt(id_column);
                    tmp.setName(c.getString(region_columns));
                    tmp.setAktiv(c.getString(aktiv_columns).equals("J"));
                    result.add(tmp);
                    c.moveToNext();
                }
                c.close();
                this.close();

            }
        }
        return result;
    }

    /**
     * Schaltet eine Region per Parameter aktiv/inaktiv
     * @param region Position in der sortierten Regionenliste
     */
    public void toggleAktiv(int region) {
        // region is a list position as in delete_news, not an _id. The row at that index in _id
        // ascending order is the one toggled.
        myDB = this.getWritableDatabase();
        Cursor c = null;
        try {
            if (myDB != null) {
                c = myDB.query(MY_DATABASE_TABLE, null, null, null, null, null, "_id ASC");
            }
        } catch (SQLException e) {
            Log.e(TAG, "Fehler beim öffnen der Datenbank");
        }
        if (c != null && c.getCount() > 0) {
            c.moveToPosition(region);

            int aktivColumn = c.getColumnIndex("aktiv");
            String aktiv = c.getString(aktivColumn);
            int idColumn = c.getColumnIndex("_id");
            String id = c.getString(idColumn);
            c.close();
            // The flag is flipped: "J" becomes "N", and any other value becomes "J".
            if (aktiv.equals("J")) {
                Log.d(TAG, "War aktiv wird deaktiviert");
                ContentValues args = new ContentValues();
                args.put("aktiv", "N");
                // The id was read as a string and is spliced into the WHERE clause to update
                // exactly that row.
                myDB.update(MY_DATABASE_TABLE, args, "_id=" + id, null);
            } else {
                Log.d(TAG, "War inaktiv wird aktiviert");
                ContentValues args = new ContentValues();
                args.put("aktiv", "J");
                myDB.update(MY_DATABASE_TABLE, args, "_id=" + id, null);
            }
        }
        // close runs even when no row was found, so the database is closed on every path.
        this.close();
    }

    /**
     * Schließt die Datenbank
     */
    @Override
    public synchronized void close() {
        // Closes the handle held in the shared field, then lets SQLiteOpenHelper close its own. A
        // later getWritableDatabase reopens the database, which is why methods can close it and
        // still work on the next call.
        if (myDB != null)
            myDB.close();

        super.close();

    }


    /**
     * OnCreate Methode
     * @param db SqliteDatenbank
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is new. It builds the current schema directly, so its
        // tables must match what onUpgrade produces from older versions: regionen, status and
        // ident.
        Log.d(TAG, "DatabaseHelper oncreate");
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS " + MY_DATABASE_TABLE + " (_id integer " +
                        "primary key autoincrement, " +
                        "bundesland varchar(100), " +
                        "region varchar(100)," +
                        "kuerzel varchar(10)," +
                        "aktiv varchar(1)," +
                        "sort integer, " +
                        "warWarnung varchar(1), " +
                        "warFarbcode varchar(10)," +
                        "warText varchar(100)," +
                        "warAnzahl integer, " +
                        "warUhrzeit varchar(25), " +
                        "lastrun long, " +
                        "statusmeldung varchar(100));");
        // saveStatus keeps this table to one row per kuerzel by updating an existing row instead
        // of inserting a new one.
        db.execSQL("CREATE TABLE IF NOT EXISTS status (_id integer " +
                "primary key autoincrement," +
                "status integer, " +
                "kuerzel varchar(5), " +
                "text varchar(255)," +
                "anzahl integer," +
                "timestamp varchar(30)," +
                "farbe integer);");
        // The same ident table that onUpgrade adds for databases older than version 4.
        db.execSQL("CREATE TABLE IF NOT EXISTS ident (_id integer " +
                "primary key autoincrement, " +
                "kuerzel varchar(5), " +
                "ident varchar(1000));");

    }

    /**
     * Upgrade Methode
     * @param db SqliteDatenbank
     * @param oldVersion Alte Version
     * @param newVersion Neue Version
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "DatabaseHelper onugrade - old version: " + oldVersion + " new Version: " + newVersion);

        // Kein break: ab der alten Version werden alle folgenden Schritte ausgeführt
        switch (oldVersion) {
            // Example of the fall-through: oldVersion 1 runs all three steps, oldVersion 2 removes
            // duplicates and creates ident, and oldVersion 3 only creates ident.
            case 1:
                db.execSQL("CREATE TABLE IF NOT EXISTS status (_id integer " +
                        "primary key autoincrement," +
                        "status integer, " +
                        "kuerzel varchar(5), " +
                        "text varchar(255)," +
                        "anzahl integer," +
                        "timestamp varchar(30)," +
                        "farbe integer);");
            case 2:
                // Works on the db passed in rather than getWritableDatabase, because the helper is
                // still opening the database during onUpgrade.
                deleteDuplicates(db);
            case 3:
                db.execSQL("CREATE TABLE IF NOT EXISTS ident (_id integer " +
                        "primary key autoincrement, " +
                        "kuerzel varchar(5), " +
                        "ident varchar(1000));");
                break;
            // oldVersion 4 or any value not listed needs no step.
            default:
                break;
        }


    }

    /**
     * Gibt die Regionsinfos aller Regionen zurück
     * @return : ArrayList<Regionsinfos>
     */
    public ArrayList<Regionsinfos> getRegionsInfos() {
        // Each regionen row is paired with its first status row for the same kuerzel, using one
        // extra status query per region. If the main query cannot be made, null comes back instead
        // of a list.
        Cursor c = null;
        try {
            myDB = this.getWritableDatabase();

            if (myDB != null) {
                c = myDB.query(MY_DATABASE_TABLE, null, null, null, null, null, "_id ASC");
            } else {
                Log.e(TAG, "Ups DB ist null");
            }
        } catch (SQLException ioe) {
            Log.e(TAG, "Fehler beim öffnen der Datenbank" + ioe.toString());
        }
        if (c == null) {
            Log.e(TAG, "Datenbankcursor null - Da ist was schief gelaufen beim lesen der Datenbank wurde noch nicht angelegt");
            return null;
        } else {
            ArrayList<Regionsinfos> results = new ArrayList<Regionsinfos>();
            Log.d(TAG, "Datenbankinhalte erfolgreich ausgelesen, ".concat(Integer.toString(c.getCount())).concat(" Einträge gelesen"));

            int regionColumn = c.getColumnIndex("region");
            int kuerzelColumn = c.getColumnIndex("kuerzel");
            int aktivColumn = c.getColumnIndex("aktiv");
            int idColumn = c.getColumnIndex("_id");


            c.moveToFirst();
            Cursor c2;
            // On an empty table moveToFirst leaves the cursor off any row, so isFirst is false.
            // The do-while is skipped and an empty list is returned.
            if (c.isFirst()) {
                do {
                    String kuerzel = c.getString(kuerzelColumn);
                    Log.d(TAG, "Status abrufen für " + kuerzel);
                    // status is sorted by _id, so when a code has several rows the oldest one
                    // supplies the values.
                    c2 = myDB.query("status", null, "kuerzel=?", new String[]{String.valueOf(kuerzel)}, null, null, "_id ASC");
                    Regionsinfos region = new Regionsinfos();
                    region.kuerzel = kuerzel;
                    region.region = c.getString(regionColumn);
                    region._id = c.getInt(idColumn);
                    region.aktiv = c.getString(aktivColumn).equals("J");
                    if (c2 != null) {
                        if (c2.getCount() > 0) {
                            c2.moveToFirst();
                            int textColumn = c2.getColumnIndex("text");
                            int anzahlColumn = c2.getColumnIndex("anzahl");
                            int statusColumn = c2.getColumnIndex("status");
                            int timeColumn = c2.getColumnIndex("timestamp");
                            int farbColumn = c2.getColumnIndex("farbe");
                            Log.d(TAG, "Status" + c2.getInt(statusColumn));
                            // Only the stored integer 1 sets status to true; every other value
                            // sets it to false.
                            if (c2.getInt(statusColumn) == 1) {
                                region.status = true;
                            } else {
                                region.status = false;
                            }
                            region.anzahl = c2.getInt(anzahlColumn);
                            region.statusmeldung = c2.getString(textColumn);
                            region.timestamp = c2.getString(timeColumn);
                            region.farbe = c2.getInt(farbColumn);
                        }
                    } else {
                        // This branch runs only when c2 itself is null. When c2 has zero rows, the
                        // status fields keep their defaults.
                        Log.d(TAG, "c2 count0");
                        region.status = false;
                    }

                    results.add(region);
                    if (c2 != null) {
                        // Each per-region cursor is closed inside the loop, so only one status
                        // cursor is open at a time.
                        c2.close();
                    }
                } while (c.moveToNext());
            }
            // Only the region cursor is closed here. This method does not call close() on the
            // database.
            c.close();
            return results;
        }

    }

    // Save Status

    /**
     * Speichert den Status
     * @param p_kuerzel Regionskürzel
     * @param p_text Statusmeldung
     * @param p_anzahl Anzahl aktiver Warnungen
     * @param p_status Status
     * @param p_timestamp Timestamp
     * @param p_farbe FarbeCode als int
     * @return Erfolgstatus
     */
    public boolean saveStatus(String p_kuerzel, String p_text, int p_anzahl, int p_status, String p_timestamp, int p_farbe) {
        // Works as an upsert by region code: it looks for a status row first, then updates it or
        // inserts one. Example: the first save for a code inserts a row, and a second save for
        // that code overwrites the same row.
        Log.d(TAG, "saveStatus Methode" + p_status);
        // Öffne Datenbank
        myDB = this.getWritableDatabase();
        if (myDB == null) {
            Log.e(TAG, "Datenbank ist scheinbar nicht da");
            return false;
        } else {
            ContentValues values = new ContentValues();
            values.put("kuerzel", p_kuerzel);
            values.put("status", p_status);
            values.put("farbe", p_farbe);
            values.put("text", p_text);
            values.put("anzahl", p_anzahl);
            values.put("timestamp", p_timestamp);

            // The same argument array is used for the lookup and the update, so both match the
            // same kuerzel.
            String[] kuerzelArgs = new String[]{String.valueOf(p_kuerzel)};
            Cursor c = myDB.query("status", null, "kuerzel=?", kuerzelArgs, null, null, "_id ASC");
            if (c.getCount() > 0) {
                Log.d(TAG, "Status aktualisieren für " + p_kuerzel);
                // The update changes every row with this kuerzel, so any existing duplicates all
                // receive the same values.
                myDB.update("status", values, "kuerzel=?", kuerzelArgs);
            } else {
                Log.d(TAG, "Status anlegen für " + p_kuerzel);
                myDB.insert("status", null, values);
            }
            c.close();
            // The cursor and then the database are closed before true is returned. The false path
            // is taken only when no database handle was obtained.
            this.close();
            return true;
        }
    }

    //Entfernt Duplikate

    /**
     * Entfernt doppelte Einträge aus der Datenbank
     * @param db SqliteDatenbank
     */
    public void deleteDuplicates(SQLiteDatabase db) {
        // For each kuerzel, the row with the smallest _id is kept and the others are removed.
        // Example: rows 3, 7 and 9 with the same code leave only row 3. GROUP BY puts all NULL
        // codes in one group, and all empty codes in another.
        db.execSQL("delete from regionen where _id not in (SELECT MIN(_id ) FROM regionen GROUP BY kuerzel)");


    }

    // check for Dupes

    /**
     * Prüft ob eine Region schon in der Datenbank vorhanden ist
     * @param in String to check
     * @return boolean exists
     */
    public boolean regionExists(String in) {
        // Matches on the region name column, not the code. SQLite's default text comparison is
        // case-sensitive, so names differing only in case count as different.
        myDB = this.getWritableDatabase();
        if (myDB == null) {
            Log.e(TAG, "FEHLER beim öffnen der Datenbank");
            return false;
        } else {
            Cursor c = myDB.query(MY_DATABASE_TABLE, null, "region=?", new String[]{String.valueOf(in)}, null, null, "_id ASC");
            if (c == null) {
                Log.e(TAG, "FEHLER beim lesen der Datenbank");
                return false;
            } else {
                if (c.getCount() > 0) {
                    c.close();
                    this.close();
                    return true;
                } else {
                    c.close();
                    this.close();
                    return false;
                }

            }
        }
    }

    /**
     * Löscht eine Region
     * @param in Region
     */
    public void delete_region(Region in) {
        int deleted = 0;
        myDB = this.getWritableDatabase();
        if (myDB != null) {
            // The quoted id is compared with the INTEGER _id column, whose affinity turns the text
            // back into a number, so it matches like an unquoted id.
            deleted = myDB.delete(MY_DATABASE_TABLE, "_id='" + in._id + "'", null);
        }
        // deleted stays 0 when no handle was obtained, so that case is logged the same way as a
        // missing row.
        if (deleted == 0) {
            Log.d(TAG, "Fehler beim löschen von " + in.getName());
        } else {
            Log.d(TAG, "Region gelöscht " + in.getName());
        }
    }

    /**
     * Fügt eine Region hinzu
     * @param in Region
     */
    public void addRegion(Region in) {
        // Stores empty bundesland and kuerzel values and maps isAktiv to "J" or "N". Unlike the
        // other addRegion, it writes the new id back into the passed object.
        Log.d(TAG, "Funktion addRegion");
        // Öffne Datenbank
        myDB = this.getWritableDatabase();
        if (myDB == null) {
            Log.e(TAG, "Datenbank ist scheinbar nicht da");
        } else {
            ContentValues values = new ContentValues();
            values.put("bundesland", "");
            values.put("region", in.getName());
            values.put("kuerzel", "");
            if (in.isAktiv()) {
                values.put("aktiv", "J");
            } else {
                values.put("aktiv", "N");
            }

            // insert returns the new row id, or -1 on failure. The id is cast to int and written
            // into in._id, which delete_region and toggleAktiv(Region) later use to find the row.
            in._id = (int) myDB.insert(MY_DATABASE_TABLE, null, values);
            Log.d(TAG, "Datenbankeintrag generiert: " + in.getName());
            this.close();
        }
    }

    /**
     * Schaltet die übergebene Region aktiv/inaktiv
     * @param in Region
     */
    public void toggleAktiv(Region in) {
        // Finds the row by in._id rather than by list position. A null region does nothing, and
        // the database is not closed in that case.
        Cursor c = null;
        if (in != null) {
            try {
                myDB = this.getWritableDatabase();
                if (myDB != null) {
                    c = myDB.query(MY_DATABASE_TABLE, null, "_id='" + in._id + "'", null, null, null, null);
                }
            } catch (SQLException e) {
                Log.e(TAG, "Fehler beim öffnen der Datenbank");
            }
            // The flag is toggled only when exactly one row has this id. Otherwise nothing
            // changes, but close still runs.
            if (c != null && c.getCount() == 1) {
                c.moveToFirst();

                int aktivColumn = c.getColumnIndex("aktiv");
                String aktiv = c.getString(aktivColumn);
                int idColumn = c.getColumnIndex("_id");
                String id = c.getString(idColumn);
                c.close();
                // Flips the flag as in the position-based toggleAktiv: "J" becomes "N", and any
                // other value becomes "J".
                if (aktiv.equals("J")) {
                    Log.d(TAG, "War aktiv wird deaktiviert");
                    ContentValues args = new ContentValues();
                    args.put("aktiv", "N");
                    myDB.update(MY_DATABASE_TABLE, args, "_id=" + id, null);
                } else {
                    Log.d(TAG, "War inaktiv wird aktiviert");
                    ContentValues args = new ContentValues();
                    args.put("aktiv", "J");
                    myDB.update(MY_DATABASE_TABLE, args, "_id=" + id, null);
                }
            }
            this.close();
        }
    }

}
