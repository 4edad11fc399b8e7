/*
 * Shows a list of places with their distances in a RecyclerView. Each row is inflated from
 * item_places_recycler_view and handed to a PlacesRecyclerViewHolder, which gets the groupEvent
 * flag and the click listener when it is created and is filled for each position through bind.
 * PlaceClickListener is the callback type that receives a VoucherPlace.
 */
package com.fenvora.recyclerviews.places;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvora.R;
import com.fenvora.model.PlaceWithDistance;
import com.fenvora.model.VoucherPlace;

import java.util.ArrayList;

public final class PlacesAdapter
extends RecyclerView.Adapter<PlacesRecyclerViewHolder> {
  private final ArrayList<PlaceWithDistance> placesWithDistance;
  private final boolean groupEvent;
  private final PlaceClickListener placeClickListener;
  public PlacesAdapter(ArrayList<PlaceWithDistance> arrayList, boolean groupEvent, PlaceClickListener placeClickListener) {
    super();
    // The list is kept as passed, not copied, so its size and contents at bind time drive
    // getItemCount and onBindViewHolder.
    this.placesWithDistance = arrayList;
    this.groupEvent = groupEvent;
    this.placeClickListener = placeClickListener;
  }
  @Override
  public void onBindViewHolder(final PlacesRecyclerViewHolder placesRecyclerViewHolder, int position) {
    placesRecyclerViewHolder.bind(this.placesWithDistance.get(position));
  }
  @Override
  public int getItemCount() {
    return this.placesWithDistance.size();
  }
  @Override
  public PlacesRecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    return new PlacesRecyclerViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_places_recycler_view, viewGroup, false), this.groupEvent, this.placeClickListener);
  }

  public static interface PlaceClickListener {
    public void onPlaceClick(VoucherPlace place);
  }

}
