/*
 * Supplies a fixed set of 28 bundled event images to a list or grid widget. Positions index the
 * imageIds array directly. getView builds an ImageView for the requested position, center-cropped
 * to a 450 by 300 pixel cell.
 */
package com.fenvora;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class ImageAdapter extends BaseAdapter{

    private Context context;
    /**
     * The array order sets the positions: position 0 is event_image_one and position 27 is
     * event_image_twentyeight. The array is public, and getCount follows its current length.
     */
    public Integer[] imageIds = {R.drawable.event_image_one, R.drawable.event_image_two, R.drawable.event_image_three,
            R.drawable.event_image_four, R.drawable.event_image_five, R.drawable.event_image_six, R.drawable.event_image_seven,
            R.drawable.event_image_eight, R.drawable.event_image_nine, R.drawable.event_image_ten, R.drawable.event_image_eleven, R.drawable.event_image_twelve,
            R.drawable.event_image_thirteen, R.drawable.event_image_fourteen, R.drawable.event_image_fifteen,
            R.drawable.event_image_sixteen, R.drawable.event_image_seventeen, R.drawable.event_image_eighteen,
            R.drawable.event_image_nineteen, R.drawable.event_image_twenty, R.drawable.event_image_twentyone,
            R.drawable.event_image_twentytwo, R.drawable.event_image_twentythree, R.drawable.event_image_twentyfour,
            R.drawable.event_image_twentyfive, R.drawable.event_image_twentysix, R.drawable.event_image_twentyseven, R.drawable.event_image_twentyeight};

    public ImageAdapter(Context c){
        context = c;
    }

    @Override
    public int getCount() {
        // With 28 ids this returns 28, so valid positions run from 0 to 27.
        return imageIds.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed resource id, not a drawable. A position outside 0 to 27 throws
        // ArrayIndexOutOfBoundsException.
        return imageIds[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new ImageView is created on every call.
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(imageIds[position]);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // AbsListView.LayoutParams takes width then height in pixels, so each cell is 450 wide and
        // 300 high.
        imageView.setLayoutParams(new AbsListView.LayoutParams(450,300));
        return imageView;
    }
}
