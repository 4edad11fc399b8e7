/*
 * Shows places, each with its distance, as rows of a RecyclerView list, and passes each row's
 * button clicks to an optional listener. onCreateViewHolder inflates a row layout, and
 * LocationsHolder binds that row's views with ButterKnife. onBindViewHolder then has the holder
 * fill in the name, category, rating, state, distance and photo from the item at that position.
 * The listener is read only when a click happens, so setListener may be called before or after
 * rows are bound.
 */
package com.fenvora

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.ButterKnife

import com.fenvora.model.PlaceWithDistance
import com.fenvora.model.VoucherPlace
import com.squareup.picasso.Picasso

import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * Rows read this list by position, so getItemCount and onBindViewHolder both follow its current
 * size.
 */
class SelectLocationAdapter(

    private val placesWithDistance: ArrayList<PlaceWithDistance>,
    private val context: Context
) : RecyclerView.Adapter<SelectLocationAdapter.LocationsHolder>() {

    /**
     * Null until setListener runs, and while it is null button clicks do nothing.
     */
    private var listener: OnPlaceActionListener? = null

    override fun onBindViewHolder(holder: LocationsHolder, position: Int) {
        holder.bindLocations(placesWithDistance[position])
    }

    fun setListener(listener: OnPlaceActionListener) {
        this.listener = listener
    }

    override fun getItemCount(): Int {
        return placesWithDistance.size
    }

    /**
     * Passing false to inflate keeps the row unattached, because RecyclerView attaches rows
     * itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LocationsHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.layout_item_select_location, parent, false)
        return LocationsHolder(view)
    }

    inner class LocationsHolder(v: View) : RecyclerView.ViewHolder(v) {

        @BindView(R.id.layout_item_select_location_textview_name) lateinit var textViewName: TextView
        @BindView(R.id.layout_item_select_location_textview_rating) lateinit var textViewRating: TextView
        @BindView(R.id.layout_item_select_location_textview_category) lateinit var textViewCategory: TextView
        @BindView(R.id.layout_item_select_location_container) lateinit var container: LinearLayout

        @BindView(R.id.layout_item_select_location_imageview_photo) lateinit var imageViewPhoto: ImageView
        @BindView(R.id.layout_item_select_location_textview_address) lateinit var textViewAddress: TextView

        @BindView(R.id.layout_item_select_location_linearlayout_info_container) lateinit var linearLayoutInfo: LinearLayout
        @BindView(R.id.layout_item_select_location_button_more_information) lateinit var buttonMoreInfo: Button

        @BindView(R.id.layout_item_select_location_button_select_event) lateinit var buttonSelectPlace: Button
        @BindView(R.id.layout_item_select_location_textview_distance) lateinit var distanceTextView:TextView

        /**
         * Must run before bindLocations, since the lateinit views stay unset until they are bound
         * here.
         */
        init {
            ButterKnife.bind(this, v)
        }

        /**
         * Called on every bind, so a recycled holder replaces its click handlers and they always
         * refer to the place it now shows.
         */
        fun bindLocations(placeWithDistance: PlaceWithDistance) {
            // Coroutine-based click handlers
            buttonMoreInfo.onClick {
               listener?.onMoreInfoClick(placeWithDistance.place)
            }

            buttonSelectPlace.onClick {
                listener?.onSelectClick(placeWithDistance.place)
            }
            textViewName.text = placeWithDistance.place.name
            textViewCategory.text = placeWithDistance.place.category
            textViewRating.text = placeWithDistance.place.averageRating.toString()
            // A place with no location sets null, which the TextView shows as empty text.
            textViewAddress.text = placeWithDistance.place.location?.state

            // Kilometres with one decimal from 1 km on, whole metres below
            placeWithDistance.distance?.let {d ->
                val distance = d.toDouble()
                // The text is cut, not rounded: 2.378 gives "2.378" with the dot at index 1, so
                // "2.3  km", while 0.4567 becomes 456.7 and then "456 m". With a null distance the
                // text is not changed.
                val kmOrMeters = if(distance>=1) {
                    val str = distance.toString()
                    val index = str.indexOf(".")
                    str.substring(0, index+2) + "  km"
                } else {
                    val str = (distance * 1000).toString()
                    val index = str.indexOf(".")
                    str.substring(0, index) + " m"
                }
                distanceTextView.text = kmOrMeters
            }

            // The second image is loaded; with fewer than two images the row shows none.
            Picasso.get().load(placeWithDistance.place.images?.getOrNull(1)).fit().into(imageViewPhoto)

        }


    }
    /**
     * Receives the place of the row whose button was pressed.
     */
    interface OnPlaceActionListener{
        fun onMoreInfoClick(place: VoucherPlace)
        fun onSelectClick(place: VoucherPlace)
    }

    companion object
}
