/*
 * Shows an event's location as one marker on a Google map. The event's Location2 comes in the
 * intent extra "LOCATION", and AppUtils.parseLocation turns its name string into coordinates.
 * onMapReady then places the marker and zooms in on it. If there is no extra, or the name cannot
 * be parsed, the map opens with no marker.
 */
package com.fenvora.activities

import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import com.fenvora.R
import com.fenvora.ResourceIds
import com.fenvora.model.Location2
import com.fenvora.util.AppUtils
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

class EventLocationActivity : BaseActivity(), OnMapReadyCallback {

    private lateinit var mMap: GoogleMap
    private var locationString: String? = null
    private var locationCoordinates: DoubleArray? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val inflater = layoutInflater
        val view= inflater.inflate(R.layout.activity_event_location, null);
        // The layout is inflated into BaseActivity's container frame rather than being set as the
        // content view.
        viewActivity = view
        val frame = findViewById<FrameLayout>(ResourceIds.base_container_layout)
        frame.addView(viewActivity);


        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        (supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync(this)

        val extras = intent.extras
        // A missing extra, or a value that is not a Location2, leaves locationString null.
        locationString = (extras?.getSerializable("LOCATION") as? Location2)?.name

        locationCoordinates = locationString?.let { AppUtils.parseLocation(it) }
    }

    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        if (locationCoordinates != null) {
            // Index 1 is read as latitude and index 0 as longitude, so [29.0, 41.0] becomes
            // LatLng(41.0, 29.0).
            val location = LatLng(locationCoordinates!![1], locationCoordinates!![0])
            val marker = MarkerOptions()
            marker.position(location)
            marker.title(resources.getString(R.string.label_event_location))
            mMap.addMarker(marker)
            // Zoom level 12 frames the area around the marker.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 12.0f))
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // The toolbar's up arrow acts like back, and returning true marks the event as handled.
        onBackPressed()
        return true
    }
}
