/*
 * Supplies the sound board's grid with sixteen fixed thumbnail images, one ImageView per cell,
 * sized in density-independent pixels; the grid asks getCount for the number of cells and getView
 * for each one, and the position alone selects the image.
 */
package pelvario.soudapp;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class ImageAdapter extends BaseAdapter {
    private Context mContext;

    public ImageAdapter(Context c) {
        mContext = c;
    }

    public int getCount() {
        // Sixteen entries, matching the sixteen sounds the activity maps to the same positions.
        return mThumbIds.length;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    // create a new ImageView for each item referenced by the Adapter
    public View getView(int position, View convertView, ViewGroup parent) {

        ImageView imageView;
        // A recycled view already has its size and padding, so only its image is replaced below.
        if (convertView == null) {
            Resources r = Resources.getSystem();
            // Converts 80 dp using the system display density, e.g. at density 2.0 this gives 160
            // px and the 5 dp padding gives 10 px; the int casts drop any fraction.
            float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, r.getDisplayMetrics());
            float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, r.getDisplayMetrics());
            // if it's not recycled, initialize some attributes
            imageView = new ImageView(mContext);
            imageView.setLayoutParams(new AbsListView.LayoutParams((int)px, (int)px));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setPadding((int)padding, (int)padding, (int)padding, (int)padding);
        } else {
            imageView = (ImageView) convertView;
        }

        imageView.setImageResource(mThumbIds[position]);
        return imageView;
    }

    // references to our images
    private Integer[] mThumbIds = {
            R.drawable.bolt, R.drawable.drama,
            R.drawable.ak47, R.drawable.alarm,
            R.drawable.applause, R.drawable.boo,
            R.drawable.crazy, R.drawable.cricket,
            R.drawable.dokny, R.drawable.evil,
            R.drawable.fart, R.drawable.cake,
            R.drawable.shark2, R.drawable.night,
            R.drawable.bicz, R.drawable.drum
    };
}
