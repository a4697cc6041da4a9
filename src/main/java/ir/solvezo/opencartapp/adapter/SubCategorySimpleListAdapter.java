/*
 * Feeds a ListView from a CatList and shows each category's name in list_subcategory_item, using
 * the font loaded from assets once in the constructor.
 */
package ir.solvezo.opencartapp.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ir.solvezo.opencartapp.R;
import ir.solvezo.opencartapp.model.CatList;

/**
 * One-level category list, the plain sibling of SubCategoryListAdapter: one row per category, in
 * list order.
 */
public class SubCategorySimpleListAdapter extends BaseAdapter {

    private Context _context;
    private CatList _listData;
    private Typeface typeface;

    public SubCategorySimpleListAdapter(Context context, CatList listData) {
        this._context = context;
        this._listData = listData;
        this.typeface = Typeface.createFromAsset(context.getAssets(), "customfont.ttf");
    }

    @Override
    public int getCount() {
        // Reads the list live, so changes to the CatList appear after notifyDataSetChanged.
        return _listData.size();
    }

    @Override
    public Object getItem(int position) {
        return _listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so if the list changes, ids follow the row and not the
        // category.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when the ListView has none to recycle; a recycled row just gets
        // new text and font.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_subcategory_item, null);
        }
        TextView txtListChild = (TextView) convertView.findViewById(R.id.lblListItem);
        txtListChild.setTypeface(typeface);
        txtListChild.setText(_listData.get(position).getName());
        return convertView;
    }
}
