/*
 * Backs an expandable list of categories. Groups come from the header CatList in its order. Each
 * group's children are found in a HashMap keyed by the header's Cat. Group and child rows both
 * reuse inflated layouts and show the category name in the asset font, with headers in bold. Ids
 * are plain positions, which is why hasStableIds returns false.
 */
package ir.solvezo.opencartapp.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import ir.solvezo.opencartapp.R;
import ir.solvezo.opencartapp.model.Cat;
import ir.solvezo.opencartapp.model.CatList;

import java.util.HashMap;

public class SubCategoryListAdapter  extends BaseExpandableListAdapter {
	
    private Context _context;
    private CatList _listDataHeader; // header titles
    // child data in format of header title, child title
    private HashMap<Cat, CatList> _listDataChild;

	private Typeface typeface;
    
    public SubCategoryListAdapter(Context context, CatList listDataHeader,
            HashMap<Cat, CatList> listChildData) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;

		// The font is loaded once and shared by all header and child rows.
		this.typeface=Typeface.createFromAsset(context.getAssets(), "customfont.ttf");
    }
 
    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Every header needs an entry in the map. For a missing header, HashMap.get returns null
        // and this call throws NullPointerException.
        return this._listDataChild.get(this._listDataHeader.get(groupPosition))
                .get(childPosititon);
    }
 
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child id is only its position within the group, so children in different groups can
        // share an id.
        return childPosition;
    }
 
    @Override
    public View getChildView(int groupPosition, final int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
 
        final Cat childText = (Cat) getChild(groupPosition, childPosition);
 
        // A new row is inflated only when there is no recycled view. The name is reset on every
        // call.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_subcategory_item, null);
        }

		TextView txtListChild = (TextView) convertView
				.findViewById(R.id.lblListItem);

		txtListChild.setTypeface(typeface);
		txtListChild.setText(childText.getName());




 
        return convertView;
    }
 
    @Override
    public int getChildrenCount(int groupPosition) {
        // This needs the same map entry as getChild, so a header with no subcategories must map to
        // an empty CatList.
        return this._listDataChild.get(this._listDataHeader.get(groupPosition))
                .size();
    }
 
    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }
 
    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }
 
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }
 
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        Cat headerTitle = (Cat) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_subcategory_header, null);
        }
 
		TextView txtListHeader = (TextView) convertView
				.findViewById(R.id.lblListHeader);
		// Headers use the same font as children, with bold style added to tell them apart.
		txtListHeader.setTypeface(typeface,Typeface.BOLD);
        txtListHeader.setText(headerTitle.getName());



        return convertView;
    }
 
    @Override
    public boolean hasStableIds() {
        // Ids are positions, so they do not follow an item when the data changes.
        return false;
    }
 
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child can be selected, so taps reach the list's child-click listener.
        return true;
    }
}
