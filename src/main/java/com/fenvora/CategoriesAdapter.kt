/*
 * Shows a list of location categories in a RecyclerView, one card per entry with the category name
 * and an optional photo loaded through Picasso. onCreateViewHolder inflates the item layout with
 * the adapter's context, and ButterKnife binds the holder's views in its init block.
 * onBindViewHolder then passes the entry at the position to bindCategories. A tap on a card goes
 * to the CategoryClickListener last given to setListener, or does nothing when none was set.
 */
package com.fenvora

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import com.fenvora.model.LocationCategory
import com.squareup.picasso.Picasso
import org.jetbrains.anko.sdk27.coroutines.onClick

class CategoriesAdapter(private var categoriesList: ArrayList<LocationCategory>, private val context : Context) : RecyclerView.Adapter<CategoriesAdapter.CategoriesHolder>() {


    /**
     * Nullable so that taps before setListener do nothing. The click handler reads this field when
     * the tap happens, so a listener set after rows are bound still takes effect.
     */
    private var listener : CategoryClickListener? = null


    fun setListener(listener: CategoryClickListener){
        this.listener = listener

    }


    override fun getItemCount(): Int {
        return categoriesList.size
    }

    override fun onBindViewHolder(holder: CategoriesHolder, position: Int) {
        holder.bindCategories(categoriesList[position])
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoriesHolder {
        return CategoriesHolder(LayoutInflater.from(context).inflate(R.layout.layout_item_categories,parent,false))
    }


    inner class CategoriesHolder(view: View) : RecyclerView.ViewHolder(view)
    {

        @BindView(R.id.layout_item_categories_textview_name)
        lateinit var  textViewCategoryName: TextView
        @BindView(R.id.layout_item_categories_imageview_photo)
        lateinit var  categoryPhoto: ImageView
        @BindView(R.id.layout_item_categories_cardview_container)
        lateinit var cardView: CardView

        init {
            ButterKnife.bind(this,view)
        }

        fun bindCategories(locationCategory: LocationCategory) {

            textViewCategoryName.text=locationCategory.categoryName

            // click handler that runs as a coroutine
            cardView.onClick {
                listener?.onCategoryClicked(locationCategory)
            }



            // image must not be null here, or the !! throws. A blank string skips the Picasso
            // load, so the photo view is left unchanged.
            if(!locationCategory.image!!.isBlank()) {
                Picasso.get()
                        .load(locationCategory.image)
                        .fit()
                        .into(categoryPhoto)


            }

        }
    }



    interface CategoryClickListener {
        fun onCategoryClicked(category: LocationCategory)
    }
}
