/*
 * An ArrayAdapter for spinners that restyles the rows the base class builds: centered text, the
 * asset font and 13sp text, in both the closed spinner and the drop-down list. Drop-down rows also
 * get extra padding.
 */
package ir.solvezo.opencartapp.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class MySpinnerAdapter<T> extends ArrayAdapter<T>{
	Typeface typeface;
	public  MySpinnerAdapter(Context context, int resource, List<T> objects){
		super(context,resource,objects);
		typeface = Typeface.createFromAsset(getContext().getAssets(), "customfont.ttf");
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The cast requires a layout resource whose root view is a TextView.
		TextView v = (TextView) super.getView(position, convertView, parent);
		v.setGravity(Gravity.CENTER);
		v.setTypeface(typeface);
		v.setTextSize(13f);

		return v;
	}


	@Override
	public View getDropDownView(int position, View convertView,ViewGroup parent) {

		TextView v = (TextView) super.getDropDownView(position, convertView, parent);
		v.setGravity(Gravity.CENTER);
		// Padding is in pixels: 10 on the left and right and 20 on the top and bottom, in the
		// drop-down only.
		v.setPadding(10, 20, 10, 20);
		v.setTypeface(typeface);
		v.setTextSize(13f);

		return v;
	}

}
