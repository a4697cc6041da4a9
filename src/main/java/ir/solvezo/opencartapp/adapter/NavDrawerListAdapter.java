/*
 * Binds a list of NavDrawerItem entries to drawer rows, each with an icon, a title and an optional
 * counter. Rows are recycled, so each bind sets icon visibility and counter visibility again for
 * the current item.
 */
package ir.solvezo.opencartapp.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ir.solvezo.opencartapp.R;
import ir.solvezo.opencartapp.baseview.BaseTextviewWithBg;
import ir.solvezo.opencartapp.model.NavDrawerItem;

import java.util.ArrayList;

public class NavDrawerListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<NavDrawerItem> navDrawerItems;
	private Typeface typeface;

	public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems){
		this.context = context;
		this.navDrawerItems = navDrawerItems;
		// The font is loaded once and shared by the title and counter of every row.
		typeface=Typeface.createFromAsset(context.getAssets(), "customfont.ttf");
	}

	@Override
	public int getCount() {
		return navDrawerItems.size();
	}

	@Override
	public Object getItem(int position) {		
		return navDrawerItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = convertView;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.drawer_list_item, null);
		}


		ImageView imgIcon = (ImageView) rowView.findViewById(R.id.icon);
		TextView txtTitle = (TextView) rowView.findViewById(R.id.title);
		BaseTextviewWithBg txtCount = (BaseTextviewWithBg) rowView.findViewById(R.id.counter);
		txtTitle.setTypeface(typeface);
		txtCount.setTypeface(typeface);

		int icon = navDrawerItems.get(position).getIcon();
		// An icon of 0 means there is no resource. INVISIBLE keeps the icon's space, so titles
		// stay aligned with rows that do have icons.
		if(icon==0)
			imgIcon.setVisibility(View.INVISIBLE);
		else {
			imgIcon.setVisibility(View.VISIBLE);
			imgIcon.setImageResource(icon);
		}

		txtTitle.setText(navDrawerItems.get(position).getTitle());
		
		// displaying count
		// check whether it set visible or not
		if(navDrawerItems.get(position).getCounterVisibility()){
			// setText is given the count value directly; a recycled row hidden earlier is shown
			// again.
			txtCount.setVisibility(View.VISIBLE);
			txtCount.setText(navDrawerItems.get(position).getCount());
		}else{
			// hide the counter view
			txtCount.setVisibility(View.GONE);
		}

		return rowView;
	}

}
