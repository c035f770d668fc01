/*
 * Screen for adding a region: the user picks a federal state in one spinner, and each selection
 * swaps in that state's region list in the second spinner. The toolbar's home button acts as save.
 * It writes the state and region through DatenbankHandler unless the region name already exists,
 * and closes the screen in both cases. RESULT_OK is set only when a row was actually added, so the
 * calling screen can tell whether anything changed.
 */
package com.valnevan.dwd;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;
import android.widget.Toast;

public class RegionAdder extends AppCompatActivity {
    /**
     * Same object as this; createArray passes it as the context for loading the string arrays.
     */
    final Activity MyActivity = this;
    private AppCompatSpinner spinner_land;
    private AppCompatSpinner spinner_region;
    private String TAG = "com.valnevan.dwd";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_region_adder);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            // The up arrow is drawn as a save icon because pressing it stores the selection
            // instead of simply going back.
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_save_white_24dp);
        }

        spinner_land = (AppCompatSpinner) findViewById(R.id.spinner_land);
        spinner_region = (AppCompatSpinner) findViewById(R.id.spinner_region);

        /* Ursprungsspinner für das Bundesland*/
        ArrayAdapter<CharSequence> laender = ArrayAdapter.createFromResource(this, R.array.bundeslaender, R.layout.spinner_item);
        laender.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_land.setAdapter(laender);

        // A Spinner also reports its initial selection, so the region spinner is filled for the
        // first state as soon as the screen is laid out.
        spinner_land.setOnItemSelectedListener(new MyOnLandSelectedListener());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = false;
        switch (item.getItemId()) {

            case android.R.id.home:
                // The region spinner's text is taken as shown and acts as the key for the
                // duplicate check.
                String region = spinner_region.getSelectedItem().toString();
                String land = spinner_land.getSelectedItem().toString();
                Log.d(TAG, "Region speichern " + region);
                DatenbankHandler db = new DatenbankHandler(this);

                // Duplicates are detected by region name alone, so the same name under a different
                // state also counts as existing.
                if (db.regionExists(region)) {
                    Toast toast_exists = Toast.makeText(getApplicationContext(), "Region existiert bereits, bittte ggf. aktivieren", Toast.LENGTH_LONG);
                    toast_exists.show();
                    db.close();
                } else {
                    // The entry is stored with an empty string as its third value.
                    db.addRegion(land, region, "");
                    db.close();
                    // Without this call the activity's result stays at the default
                    // RESULT_CANCELED, which is what the duplicate branch returns.
                    this.setResult(Activity.RESULT_OK);
                }
                // fertig und raus
                this.finish();
                // Returning true marks the click as handled; any other menu item returns false and
                // is left to the framework.
                result = true;
                break;
        }
        return result;
    }

    public class MyOnLandSelectedListener implements AdapterView.OnItemSelectedListener {

        public MyOnLandSelectedListener() {
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

            // createArray is declared to return Adapter, so it is cast here; a position outside 0
            // to 11 yields null and leaves the region spinner without an adapter.
            spinner_region.setAdapter((SpinnerAdapter) createArray(pos));
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }

    }

    /**
     * Maps a state position 0 to 11 to that state's region string array, using the same item and
     * dropdown layouts as the state spinner; any other index returns null.
     */
    private Adapter createArray(int index) {
        ArrayAdapter<CharSequence> adapter = null;
        switch (index) {

            /* BADEN-WUERTTEMBERG */
            case 0:
                adapter = ArrayAdapter.createFromResource(MyActivity, R.array.bawue, R.layout.spinner_item);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                break;

            /* BAYERN */
            case 1:
                adapter = ArrayAdapter.createFromResource(MyActivity, R.array.bayern, R.layout.spinner_item);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                break;

            /* BERLIN */
            case 2:
                adapter = ArrayAdapter.createFromResource(MyActivity, R.array.berlin, R.layout.spinner_item);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                break;

            /* HESSEN */
            case 3:
                adapter = ArrayAdapter.createFromResource(MyActivity, R.array.hessen, R.layout.spinner_item);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                break;

            /* MECKLENBURG */
            case 4:
                adapter = ArrayAdapter.createFromResource(MyActivity, R.array.meckpom, R.layout.spinner_item);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                break;

            /* NIEDERSACHSEN */
            case 5:
                adapter = ArrayAdapter.createFromResource(MyActivity, R.array.niedersachsen, R.layout.spinner_item);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                break;

            /* NORDRHEINWESTPHALEN */
            case 6:
                adapter = ArrayAdapter.createFromResource(MyActivity, R.array.nrw, R.layout.spinner_item);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                break;

            /* RHEINLAND-PFALZ */
            case 7:
                adapter = ArrayAdapter.createFromResource(MyActivity, R.array.rheinland, R.layout.spinner_item);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                break;

            /*SACHSEN */
            case 8:
                adapter = ArrayAdapter.createFromResource(MyActivity, R.array.sachsen, R.layout.spinner_item);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                break;

            /* SACHSEN-ANHALT */
            case 9:
                adapter = ArrayAdapter.createFromResource(MyActivity, R.array.anhalt, R.layout.spinner_item);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                break;

            /* SCHLESWIG-HOLSTEIN */
            case 10:
                adapter = ArrayAdapter.createFromResource(MyActivity, R.array.schleswig, R.layout.spinner_item);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                break;

            /* THUERINGEN */
            case 11:
                adapter = ArrayAdapter.createFromResource(MyActivity, R.array.thueringen, R.layout.spinner_item);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                break;
        }
        return adapter;
    }

}
