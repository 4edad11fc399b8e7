/*
 * Shows a portrait grid of images from ImageAdapter and returns the tapped cell's position to the
 * caller as an OK result, then closes.
 */
package com.fenvora.activities

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.widget.AdapterView
import android.widget.GridView

import com.fenvora.ImageAdapter
import com.fenvora.R

class PhotoForEventActivity() : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_for_event)
        val gridview = findViewById<GridView>(R.id.grid_view)
        gridview.adapter = ImageAdapter(this)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        gridview.onItemClickListener = AdapterView.OnItemClickListener { parent, v, position, id ->
            var intent = Intent();
            // Only the grid position is returned, under the key "position"; the caller must map it
            // back to an image in the adapter's order.
            intent.putExtra("position", position)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }
}
