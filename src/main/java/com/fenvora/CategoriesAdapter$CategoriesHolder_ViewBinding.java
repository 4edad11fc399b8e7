package com.fenvora;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenvora.R;

/**
 * Fills the bound view fields of CategoriesAdapter.CategoriesHolder from source, and nulls them again in unbind().
 * ButterKnife.bind finds this class by name and calls the (target, View) constructor.
 */
public final class CategoriesAdapter$CategoriesHolder_ViewBinding implements Unbinder {
  private CategoriesAdapter.CategoriesHolder target;

  public CategoriesAdapter$CategoriesHolder_ViewBinding(CategoriesAdapter.CategoriesHolder target, View source) {
    this.target = target;

    target.textViewCategoryName = Utils.findRequiredViewAsType(source, R.id.layout_item_categories_textview_name, "field 'textViewCategoryName'", TextView.class);
    target.categoryPhoto = Utils.findRequiredViewAsType(source, R.id.layout_item_categories_imageview_photo, "field 'categoryPhoto'", ImageView.class);
    target.cardView = Utils.findRequiredViewAsType(source, R.id.layout_item_categories_cardview_container, "field 'cardView'", CardView.class);
  }

  @Override
  public void unbind() {
    CategoriesAdapter.CategoriesHolder target = this.target;
    // A second unbind() throws; the binding cannot be reused after clearing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textViewCategoryName = null;
    target.categoryPhoto = null;
    target.cardView = null;
  }
}
