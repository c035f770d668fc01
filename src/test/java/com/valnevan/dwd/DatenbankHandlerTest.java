/*
 * Robolectric tests of DatenbankHandler against a real SQLite file. One test adds, toggles,
 * deletes and re-adds regions and checks each step through HintergrundTest.aktiv. The other
 * upgrades databases written at schema versions 1 to 3 to version 4.
 */
package com.valnevan.dwd;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatenbankHandlerTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void doppeltSchaltenLoeschen() {
		DatenbankHandler db = new DatenbankHandler(app);
		db.addRegion("Bayern", "Stadt München", "MXX");
		db.addRegion("Hamburg", "Stadt Hamburg", "HHX");
		assertTrue(db.regionExists("Stadt München"));
		assertFalse(db.regionExists("Stadt Nürnberg"));
		// getRegions lists rows in insertion order, so index 0 is München and index 1 is Hamburg.
		Region m = db.getRegions().get(0), h = db.getRegions().get(1);
		db.toggleAktiv(m);
		assertEquals("Stadt München-;Stadt Hamburg+;", HintergrundTest.aktiv(app));
		assertEquals(1, db.getActiveRegions().size());
		assertEquals("HHX", db.getActiveRegions().get(0).kuerzel);
		db.toggleAktiv(m);
		assertEquals(2, db.getActiveRegions().size());
		// A Region with an _id of 99 matches no row, so toggling and deleting it must leave both
		// rows as they were.
		Region fremd = new Region();
		fremd._id = 99;
		db.toggleAktiv(fremd);
		db.delete_region(fremd);
		assertEquals("Stadt München+;Stadt Hamburg+;", HintergrundTest.aktiv(app));
		db.delete_region(m);
		assertEquals("Stadt Hamburg+;", HintergrundTest.aktiv(app));
		// zurückgelegt (Rückgängig): Zustand und neue _id
		m.setAktiv(false);
		// Re-adding appends the region after Hamburg and stores the aktiv flag the object carries,
		// here false, hence the minus sign.
		db.addRegion(m);
		assertEquals("Stadt Hamburg+;Stadt München-;", HintergrundTest.aktiv(app));
		// The toggle must reach the re-added row, not the deleted one.
		db.toggleAktiv(m);
		assertEquals("Stadt Hamburg+;Stadt München+;", HintergrundTest.aktiv(app));
		db.delete_region(h);
		db.delete_region(m);
		assertEquals("", HintergrundTest.aktiv(app));
	}

	/**
	 * Counts sqlite_master rows of type table with the given name; exactly one means the table
	 * exists.
	 */
	private static boolean tabelle(SQLiteDatabase db, String name) {
		Cursor c = db.rawQuery("select name from sqlite_master where type='table' and name=?", new String[]{name});
		boolean da = c.getCount() == 1;
		c.close();
		return da;
	}

	@Test
	public void upgradeAufVersion4() {
		// Each pass deletes the database and writes an old one by hand. The regionen table exists
		// at every version and the status table only from version 2, and the same region is
		// inserted twice.
		for (int v = 1; v <= 3; v++) {
			app.deleteDatabase(DatenbankHandler.MY_DATABASE_NAME);
			SQLiteDatabase alt = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(DatenbankHandler.MY_DATABASE_NAME), null);
			alt.execSQL("CREATE TABLE regionen (_id integer primary key autoincrement, bundesland varchar(100), region varchar(100),"
					+ "kuerzel varchar(10), aktiv varchar(1), sort integer, warWarnung varchar(1), warFarbcode varchar(10),"
					+ "warText varchar(100), warAnzahl integer, warUhrzeit varchar(25), lastrun long, statusmeldung varchar(100));");
			if (v >= 2) alt.execSQL("CREATE TABLE status (_id integer primary key autoincrement, status integer, kuerzel varchar(5),"
					+ " text varchar(255), anzahl integer, timestamp varchar(30), farbe integer);");
			for (String[] r : new String[][]{{"Stadt München", "MXX"}, {"Stadt München", "MXX"}, {"Stadt Hamburg", "HHX"}})
				alt.execSQL("insert into regionen (bundesland, region, kuerzel, aktiv) values ('', ?, ?, 'J')", r);
			alt.setVersion(v);
			alt.close();
			DatenbankHandler db = new DatenbankHandler(app);
			// Starting from versions 1 and 2, the duplicate München row is gone after the upgrade,
			// leaving 2 regions; starting from version 3, all 3 rows remain.
			assertEquals("v" + v, v == 3 ? 3 : 2, db.getRegions().size());
			SQLiteDatabase neu = db.getWritableDatabase();
			assertEquals(4, neu.getVersion());
			assertTrue("v" + v, tabelle(neu, "status") && tabelle(neu, "ident"));
			// saveStatus for kuerzel MXX must show up in the first region's infos, which shows the
			// upgraded status table is usable.
			assertTrue(db.saveStatus("MXX", "Sturm", 2, 1, "10:00", 3));
			Regionsinfos i = db.getRegionsInfos().get(0);
			assertTrue(i.status && i.anzahl == 2 && "Sturm".equals(i.statusmeldung));
			db.close();
		}
	}
}
