/*
 * Shows regions in a RecyclerView, one row per region, with the country name stripped of digits
 * and a check icon on the row whose country matches the current user's country. The host registers
 * a RegionListener through setListener, and each bound row sends taps on its container to it with
 * that row's Region. The listener is read when a tap happens, so setting it after rows are shown
 * still takes effect.
 */
package com.fenvora

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenvora.model.Region
import com.fenvora.model.User
import org.jetbrains.anko.sdk27.coroutines.onClick
import java.util.ArrayList

/**
 * currentUser is the signed-in user, and only its location's country is read, to mark the matching row.
 */
class RegionsAdapter(private var regionList: ArrayList<Region>, private val context: Context, val currentUser: User?) : RecyclerView.Adapter<RegionsAdapter.RegionsHolder>() {
    /**
     * Null until setListener is called; taps before then do nothing.
     */
    private var listener: RegionListener? = null

    fun setListener(listener: RegionListener) {
        this.listener = listener
    }

    override fun onBindViewHolder(holder: RegionsHolder, position: Int) {
        holder.bindRegions(regionList[position])
    }

    override fun getItemCount(): Int {
        return regionList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): RegionsHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_item_region, parent, false)
        return RegionsHolder(view)
    }

    interface RegionListener {
        fun onRegionClick(region: Region)
    }

    inner class RegionsHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        private val nameView: TextView
        private val checkIcon: ImageView
        private val container: LinearLayout

        init {
            nameView = view.findViewById(R.id.layout_item_region_textview_name)
            checkIcon = view.findViewById(R.id.layout_item_region_imageview_check)
            container = view.findViewById(R.id.layout_item_region_container)
        }

        fun bindRegions(region: Region) {
            with(region.location) {
                nameView.text = this?.country?.replace("\\d".toRegex(), "")?.trim()?.trim()
            }

            // Both countries lose every digit and are trimmed before comparing, so "Spain 1" and
            // "Spain" match; a null user country never matches, and INVISIBLE keeps the icon's
            // space in the row.
            val selectedCountryName = currentUser?.location?.country?.replace("\\d".toRegex(), "")?.trim()
            val countryName = region.location?.country?.replace("\\d".toRegex(), "")?.trim()

            if (selectedCountryName != null && selectedCountryName == countryName)
                checkIcon.visibility = View.VISIBLE
            else checkIcon.visibility = View.INVISIBLE

            // The click handler is set again on every bind, so a recycled row reports the region
            // it now shows.
            container.onClick { listener?.onRegionClick(region) }
        }

        override fun onClick(v: View?) {

        }
    }
}
