/*
 * Adds sticky headers to a RecyclerView when it is given an adapter that implements
 * SHRecyclerViewListener. Any other adapter is set with no decoration.
 */
package com.fenvora.stickyheaderrecyclerview

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

class SHRecyclerView : RecyclerView {

  constructor(context: Context) : super(context)
  constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)
  constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr)

  private fun addStickyHeaderDecoration() {
    // The cast throws if the adapter is not a listener, so this runs only after the type check in
    // setAdapter.
    val shRecyclerViewListener = adapter as SHRecyclerViewListener
    val stickyHeaderDecoration = StickyHeaderDecoration(shRecyclerViewListener, this)
    addItemDecoration(stickyHeaderDecoration)
  }

  override fun setAdapter(adapter: Adapter<*>?) {
    super.setAdapter(adapter)

    if (getAdapter() is SHRecyclerViewListener) {
      this.addStickyHeaderDecoration()
    }
  }
}
