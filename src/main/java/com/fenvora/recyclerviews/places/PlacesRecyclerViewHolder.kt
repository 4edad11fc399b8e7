/*
 * Shows one place in a list row: name, rating, category, image and, when known, the distance to
 * the user. The constructor binds the views, then the adapter calls bind for each position; a tap
 * on the row passes the place to the click listener.
 */
package com.fenvora.recyclerviews.places

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import com.fenvora.R
import com.fenvora.model.VoucherPlace
import com.fenvora.model.PlaceWithDistance
import com.makeramen.roundedimageview.RoundedImageView
import com.squareup.picasso.Picasso

class PlacesRecyclerViewHolder(
  view: View, groupEvent: Boolean,
  val clickListener: PlacesAdapter.PlaceClickListener): RecyclerView.ViewHolder(view) {

  @BindView(R.id.place_image_imageview)
  lateinit var imagePlaceImageView: RoundedImageView

  @BindView(R.id.distance_to_user)
  lateinit var textViewDistanceToUser: TextView

  @BindView(R.id.place_name)
  lateinit var textViewPlaceName: TextView

  @BindView(R.id.rating)
  lateinit var textViewRating: TextView

  @BindView(R.id.category)
  lateinit var textViewCategory: TextView

  @BindView(R.id.distance_marker)
  lateinit var imageViewDistanceMarker: ImageView

  init {
    ButterKnife.bind(this, view)
  }

  fun bind(placeWithDistance: PlaceWithDistance) {

    val distance: Double? = placeWithDistance.distance
    val place: VoucherPlace = placeWithDistance.place

    // This is set again on every bind, so a recycled row reports the place it now shows.
    itemView.setOnClickListener {
      clickListener.onPlaceClick(placeWithDistance.place)
    }

    // Both branches set visibility because a recycled row keeps whatever state its previous place
    // left.
    if (distance == null) {
      textViewDistanceToUser.visibility = View.GONE
      imageViewDistanceMarker.visibility = View.GONE
    } else {
      textViewDistanceToUser.visibility = View.VISIBLE
      imageViewDistanceMarker.visibility = View.VISIBLE

      // A value of 1 or more is cut, not rounded, to one decimal: 2.39 gives "2.39", a dot at
      // index 1 and substring(0, 3), so "2.3".
      val distanceText = if (distance >= 1) {
        val kmString = distance.toString()
        val endOfKm = kmString.indexOf(".")+2
        "${kmString.substring(0, endOfKm)}  km"
      } else {
        // Below 1 the value is scaled by 1000 and cut at the dot, so 0.4567 becomes 456.7 and
        // shows "456 m".
        val metersString = (distance*1000).toString()
        val endOfMeters = metersString.indexOf(".")
        "${metersString.substring(0, endOfMeters)} m"
      }

      textViewDistanceToUser.text = distanceText
    }

    textViewPlaceName.text = place.name
    textViewRating.text = place.averageRating.toString()
    textViewCategory.text = place.category


    // The second image is loaded; with fewer than two images the row shows none.
    Picasso.get().load(place.images?.getOrNull(1)).into(imagePlaceImageView)
  }
}
