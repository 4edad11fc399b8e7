/*
 * Lets the user pick a region. onCreate sets up the toolbar and a list backed by the regions
 * field, then starts the request for regions. When they arrive, the callback empties and refills
 * that same list object, not a new one, and then notifies the adapter. A tap sets the chosen
 * region as the result and finishes the activity.
 */
package com.fenvora.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import com.fenvora.R
import com.fenvora.RegionsAdapter
import com.fenvora.api.ApiClient
import com.fenvora.api.RegionsCallback
import com.fenvora.api.UserApi
import com.fenvora.dialog.MessageDialog
import com.fenvora.model.Region
import org.jetbrains.anko.AnkoContext

/**
 * Lists the regions from the server and returns the tapped one as the Serializable extra
 * "keyRegion" with RESULT_OK. The saved user's region, if any, is marked.
 */
class SelectRegionActivity : BaseBindingActivity(), RegionsAdapter.RegionListener {

    /**
     * A val, so the adapter and the callback always work on this one instance; it is only changed
     * in place.
     */
    private val regions = ArrayList<Region>()

    /**
     * Assigned by ButterKnife.bind inside BaseBindingActivity.onCreate, so they may only be read
     * after super.onCreate.
     */
    @BindView(R.id.activity_select_region_toolbar) lateinit var toolbar: Toolbar
    @BindView(R.id.activity_select_region_recyclerview) lateinit var recyclerViewRegions: RecyclerView

    override fun getLayoutId() = R.layout.activity_select_region

    companion object {
        // With canGoBack false, as when no region has been chosen yet, no up button is shown.
        fun createIntent(context: Context, canGoBack: Boolean = true): Intent =
            Intent(context, SelectRegionActivity::class.java).putExtra("keyCanGoBack", canGoBack)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSupportActionBar(toolbar)
        // If the extra is missing, the up button is shown.
        supportActionBar?.setDisplayHomeAsUpEnabled(intent.getBooleanExtra("keyCanGoBack", true))

        recyclerViewRegions.layoutManager = LinearLayoutManager(this)
        recyclerViewRegions.adapter = RegionsAdapter(regions, this, UserApi.getSavedUser(this))
        (recyclerViewRegions.adapter as RegionsAdapter).setListener(this)

        ApiClient.fetchRegions(this, object : RegionsCallback {
            override fun onRegionsLoaded(regions: ArrayList<Region>) {
                // The qualified this makes regions refer to the activity's list and not to the
                // callback parameter of the same name.
                this@SelectRegionActivity.regions.apply {
                    clear()
                    addAll(regions)
                }
                recyclerViewRegions.adapter?.notifyDataSetChanged()
            }

            override fun onError(message: String) {
                // The first child of the content frame is the layout from getLayoutId. If it is
                // absent, rootView is null and no dialog is shown.
                val rootView = (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)
                rootView?.apply {
                    MessageDialog(message, AnkoContext.create(this@SelectRegionActivity, this))
                }
            }

            override fun onUnauthorized() {
            }
        })
    }

    override fun onRegionClick(region: Region) {
        // Callers read the picked region from the result Intent under keyRegion.
        setResult(Activity.RESULT_OK, Intent().putExtra("keyRegion", region))
        finish()
    }

    /**
     * Up goes through onBackPressed, which sets no result, so the caller gets a canceled result.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
