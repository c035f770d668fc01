/*
 * Shows a screen whose ImageView plays an animated GIF that Glide loads from a fixed remote
 * address. A reload drawable appears until the GIF arrives, then a cross-fade replaces it.
 */
package com.valnevan.dwd;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class GifPage extends AppCompatActivity {

    private ImageView image;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gif_page);
        image = (ImageView) findViewById(R.id.imageView);

        Glide.with(this).load("http://www.wettergefahren.de/DWD/wetter/radar/Radarfilm_WEB_DL.gif")
                .asGif()
                .placeholder(R.drawable.reload)
                .crossFade()
                .into(image);
    }
}
