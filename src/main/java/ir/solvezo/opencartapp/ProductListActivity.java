/*
 * Shows a grid of products in one of three modes chosen by the launching intent: a category with
 * subcategory lists, filters and sort; a keyword search; or a named module, checked in that order.
 * FetchProducts starts a download of the first 30 products and polls it every 300 ms on a Handler.
 * When the download is ready, mUpdateTimeTask gives the grid an adapter holding the parsed list
 * and a query template for later pages. Subcategories come from the cached category JSON and open
 * further instances of this screen. Filter choices return from ProductFilterActivity through
 * onActivityResult and its static list, sort choices come from a dialog, and both trigger a fresh
 * fetch.
 */
package ir.solvezo.opencartapp;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import ir.solvezo.opencartapp.adapter.ProductListAdapter;
import ir.solvezo.opencartapp.adapter.SubCategoryListAdapter;
import ir.solvezo.opencartapp.adapter.SubCategorySimpleListAdapter;
import ir.solvezo.opencartapp.baseview.BaseActivity;
import ir.solvezo.opencartapp.infrastructure.GlobalVariables;
import ir.solvezo.opencartapp.infrastructure.JsonDownloader;
import ir.solvezo.opencartapp.infrastructure.KVList;
import ir.solvezo.opencartapp.infrastructure.KeyValueItem;
import ir.solvezo.opencartapp.infrastructure.Lib;
import ir.solvezo.opencartapp.model.Cat;
import ir.solvezo.opencartapp.model.CatList;
import ir.solvezo.opencartapp.model.FilterList;
import ir.solvezo.opencartapp.model.ProductList;

import java.util.HashMap;

public class ProductListActivity extends BaseActivity{
    private JsonDownloader JDownloader = new JsonDownloader(this);
    private Activity currentAct = this;
    /**
     * Only one mode is used: CatId wins over Keyword, which wins over ModuleName; a missing extra
     * is stored as an empty string so the equals checks below never see null.
     */
    private String CatId ="",
                    Keyword = "",
                    ModuleName = "";
    /**
     * Tracks whether the subcategory panel is expanded; flipped only by subCatBtClick.
     */
    private Boolean listElementGroupVisible= false;
    private Handler handler;
    /**
     * Comma-separated filter ids returned by the filter screen and sent as the filter parameter;
     * empty means no filtering.
     */
    private String selectedFilters="";
    Typeface typeface;
    Typeface typefacefancy;
    /**
     * An empty key means no sort was chosen; the key is sent as the sort parameter and the value
     * is shown on the sort button.
     */
    private KeyValueItem selectedSort = new KeyValueItem("","");
    private KVList sortItems = new KVList();

    ExpandableListView expListView;
    ListView listView;

    ExpandableListAdapter listAdapter;
    BaseAdapter listSimpleAdapter;

    /**
     * Subcategories that have children of their own feed the expandable list; those without feed
     * the plain list; listDataChild maps each expandable header to its children, keyed by the same
     * Cat object stored in listDataHeader.
     */
    CatList listDataHeader;
    CatList listDataHeaderWithoutChild;
    HashMap<Cat, CatList> listDataChild;
    private Button subCatListTextView,FilterBt,SortBt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        forceRTLIfSupported();
        setContentView(R.layout.activity_productlist);
        super.onCreate(savedInstanceState);

        typeface = Typeface.createFromAsset(getAssets(), "customfont.ttf");
        typefacefancy = Typeface.createFromAsset(getAssets(), "customfontfancy.ttf");

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            CatId = extras.getString("CatId");
            if (CatId==null){
             CatId = "";
            }
            Keyword = extras.getString("Keyword");
            if (Keyword==null){
              Keyword = "";
            }
            ModuleName = extras.getString("Module");
            if (ModuleName==null){
                ModuleName = "";
            }

            Lib.setTitle(this,extras.getString("CatName"));
        }

        subCatListTextView = (Button)findViewById(R.id.subCatListTextView);
        subCatListTextView.setTypeface(typefacefancy);

        FilterBt = (Button)findViewById(R.id.FilterBt);
        FilterBt.setTypeface(typefacefancy);


        SortBt = (Button)findViewById(R.id.SortBt);
        SortBt.setTypeface(typefacefancy);

        // Starts the shared filter list empty so a new product list does not inherit ticks from an
        // earlier one.
        ProductFilterActivity.selectedFilters=new FilterList();
        // Runs before the subcategory setup; in keyword or module mode it hides the subcategory
        // button and the filter and sort bar.
        FetchProducts();

        // Subcategory lists exist only in category mode; outside it, expListView, listView and
        // their adapters stay null.
        if (!CatId.equals("")) {
            expListView = (ExpandableListView) findViewById(R.id.subCategoryExpandableListView);
            listView = (ListView) findViewById(R.id.subCategoryListView);
            prepareListData();
            listAdapter = new SubCategoryListAdapter(this, listDataHeader, listDataChild);
            listSimpleAdapter = new SubCategorySimpleListAdapter(this, listDataHeaderWithoutChild);

            // setting list adapter
            expListView.setAdapter(listAdapter);
            listView.setAdapter(listSimpleAdapter);

            expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                    // Returning false lets the list expand or collapse the group as usual.
                    return false;
                }
            });

            // Listview on child click listener
            expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                @Override
                public boolean onChildClick(ExpandableListView parent, View v,
                                            int groupPosition, int childPosition, long id) {
                    // The header Cat at groupPosition is the same object used as the map key in
                    // prepareListData, so this lookup finds its children.
                    Cat xCat = listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition);

                    // Each subcategory opens a new instance of this screen on top of the current
                    // one, in category mode.
                    Intent i = new Intent(currentAct, ProductListActivity.class);
                    i.putExtra("CatId",String.valueOf(xCat.getCategory_id()));
                    i.putExtra("CatName",xCat.getName());
                    startActivity(i);
                    return false;
                }
            });


            listView.setClickable(true);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    Cat xCat = listDataHeaderWithoutChild.get(position);
                    Intent i = new Intent(currentAct, ProductListActivity.class);
                    i.putExtra("CatId",String.valueOf(xCat.getCategory_id()));
                    i.putExtra("CatName",xCat.getName());
                    startActivity(i);


                }
            });


        }

    }

    /**
     * Runs on the main thread every 300 ms until the current downloader is ready, then installs a
     * fresh adapter on the grid and stops re-posting.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            if (JDownloader.readyForDisplay()) {
                ProductList xList = new ProductList();
                xList.Import(JDownloader.getJsonResult());
                TextView productlistNoItemsTextView = (TextView)findViewById(R.id.productlistNoItems);

                GridView Glist = (GridView)findViewById(R.id.productListGridview);

                if (!CatId.equals("")) {
                    // The adapter gets the same query with from replaced by the %f% token and
                    // limit 30, for use on later pages; the filter and sort are those current when
                    // this fetch finished.
                    Glist.setAdapter(new ProductListAdapter(currentAct, xList, "product/getallproduct&cat=" + CatId + "&filter=" + selectedFilters + "&sort=" + selectedSort.Key + "&from=%f%&limit=30"));
                }
                else if (!Keyword.equals("")) {
                    Glist.setAdapter(new ProductListAdapter(currentAct, xList, "product/searchproductbykeyword&query=" + Lib.ConvertUrlToBase64(Keyword) + "&from=%f%&limit=30"));
                }
                else if (!ModuleName.equals("")) {
                    Glist.setAdapter(new ProductListAdapter(currentAct, xList, "product/getallproductbymodule&module=" + ModuleName + "&from=%f%&limit=30"));
                }

                // The no-items text is hidden in every case; an empty result opens the subcategory
                // panel instead.
                productlistNoItemsTextView.setVisibility(View.GONE);

                // With no products, the subcategory panel is opened if it is hidden.
                if (xList.size()==0 && !listElementGroupVisible){

                    // subCatBtClick does not read its view argument, so any view can be passed.
                    subCatBtClick(productlistNoItemsTextView);
                }
                handler.removeCallbacks(mUpdateTimeTask);
            } else {
                handler.postDelayed(this, 300);
            }
        }
    };

    /**
     * Replaces the downloader so that polling after a filter or sort change reads the new
     * request's result, then starts polling with a new Handler. In category mode with CatId 20,
     * filters "12,15" and sort price-ASC, the request is
     * product/getallproduct&cat=20&filter=12,15&sort=price-ASC&from=0&limit=30.
     */
    public void FetchProducts(){
        JDownloader = new JsonDownloader(this);
        if (!CatId.equals("")) {
            JDownloader.FetchJson("product/getallproduct&cat="+ CatId +"&filter="+selectedFilters+"&sort="+selectedSort.Key+"&from=0&limit=30");
        }
        else if (!Keyword.equals("")) {
            // Search results show no subcategories, filters or sort, so those controls are hidden.
            subCatListTextView.setVisibility(View.GONE);
            LinearLayout filterSortLinearLayout=(LinearLayout)findViewById(R.id.filterSortLinearLayout);
            filterSortLinearLayout.setVisibility(View.GONE);
            JDownloader.FetchJson("product/searchproductbykeyword&query="+Lib.ConvertUrlToBase64(Keyword)+"&from=0&limit=30");
        }
        else if (!ModuleName.equals("")) {
            subCatListTextView.setVisibility(View.GONE);
            LinearLayout filterSortLinearLayout=(LinearLayout)findViewById(R.id.filterSortLinearLayout);
            filterSortLinearLayout.setVisibility(View.GONE);
            JDownloader.FetchJson("product/getallproductbymodule&module="+ModuleName+"&from=0&limit=30");
        }
        handler = new Handler();
        handler.postDelayed(mUpdateTimeTask, 300);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.productcommontoolbar, menu);
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Any toolbar item closes the screen.
        finish();
        return super.onMenuItemSelected(featureId, item);
    }

    /*
     * Preparing the list data
     */
    private void prepareListData() {

        // Two levels are read from GlobalVariables.CatListJson: the direct children of CatId, and
        // for each of them its own children. With CatId 20, a child 21 that has a child 30 becomes
        // an expandable header over [30], while a childless child 22 goes to the plain list.
        listDataHeader = new CatList();
        listDataHeaderWithoutChild = new CatList();
        listDataChild = new HashMap<Cat, CatList>();

        CatList CList = new CatList();
        CList.Import(GlobalVariables.CatListJson);

        CatList ParentCatList = FindSubCat(CList,CatId);

        for (int i=0;i<ParentCatList.size();i++){
            CatList ChildCatList = FindSubCat(CList,ParentCatList.get(i).getCategory_id());
            if (ChildCatList.size()>0){
                // Adding parent cat
                listDataHeader.add(ParentCatList.get(i));

                listDataChild.put(ParentCatList.get(i), ChildCatList);
            }
            else{
                listDataHeaderWithoutChild.add(ParentCatList.get(i));//for ListView
            }
        }

        // With no subcategories at all, the button is hidden and collapsed to zero height so it
        // takes no space.
        if ((listDataHeader.size() == 0) && (listDataChild.size() == 0) && (listDataHeaderWithoutChild.size() == 0)) {

            subCatListTextView.setVisibility(View.INVISIBLE);

            ViewGroup.LayoutParams layoutParams = subCatListTextView.getLayoutParams();
            layoutParams.height = 0;
            subCatListTextView.setLayoutParams(layoutParams);
        }

    }

    /**
     * Linear scan returning, in input order, every category whose parent id equals CatId as a
     * string; the list is empty when none match.
     */
    private CatList FindSubCat(CatList xCatList, String CatId){
        CatList results = new CatList();

        for (int i = 0; i < xCatList.size(); i++) {
            if (xCatList.get(i).getParent_id().equals(CatId)){
                results.add(xCatList.get(i));
            }
        }

        return results;
    }

    /**
     * Bound from the layout and also called when a fetch returns no products. Height is set along
     * with visibility because INVISIBLE alone would still reserve the panel's space.
     */
    public void subCatBtClick(View view) {
        LinearLayout listElementGroup=(LinearLayout)findViewById(R.id.listElementGroup);
        if(!listElementGroupVisible){
            //show
            ViewGroup.LayoutParams layoutParams = listElementGroup.getLayoutParams();
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            listElementGroup.setLayoutParams(layoutParams);

            listElementGroup.setVisibility(View.VISIBLE);
            listElementGroupVisible=true;
        }else{
            //hide
            ViewGroup.LayoutParams layoutParams = listElementGroup.getLayoutParams();
            layoutParams.height = 0;
            listElementGroup.setLayoutParams(layoutParams);

            listElementGroup.setVisibility(View.INVISIBLE);
            listElementGroupVisible=false;
        }
    }

    /**
     * Request code 101 is matched in onActivityResult; the filter screen loads the filter groups
     * of this category.
     */
    public void FilterBtClick(View view) {
        Intent i = new Intent(this,ProductFilterActivity.class);
        i.putExtra("CatId",String.valueOf(CatId));
        startActivityForResult(i, 101);
    }

    public void SortBtClick(View view) {
        // The options are rebuilt each time the dialog opens; keys are sent to the server, and the
        // values, built from localized strings, are shown.
        sortItems.clear();
        sortItems.add("name-ASC", getString(R.string.ProductName)+" "+getString(R.string.ASC));
        sortItems.add("name-DESC",getString(R.string.ProductName)+" "+getString(R.string.DESC));
        sortItems.add("price-ASC", getString(R.string.Price)+" "+getString(R.string.ASC));
        sortItems.add("price-DESC", getString(R.string.Price)+" "+getString(R.string.DESC));
        sortItems.add("model-ASC", getString(R.string.Model)+" "+getString(R.string.ASC));
        sortItems.add("model-DESC", getString(R.string.Model)+" "+getString(R.string.DESC));
        sortItems.add("points-ASC", getString(R.string.Point)+" "+getString(R.string.ASC));
        sortItems.add("points-DESC", getString(R.string.Point)+" "+getString(R.string.DESC));

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_sort);

        final RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.radio_group);

        for (int i=0;i<sortItems.size();i++){
            final RadioButton checkBox = new RadioButton(this);
            checkBox.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            checkBox.setTypeface(typeface);
            checkBox.setPadding(200, 20, 20, 20);
            checkBox.setText(sortItems.get(i).Value);
            // The tag holds the option's index in sortItems so the listener can map the checked
            // button back to its key.
            checkBox.setTag(i);
            if (sortItems.get(i).Key.equals(selectedSort.Key)){
                // Checked before the button joins the group and before the listener is set, so
                // restoring the current sort triggers no fetch.
                checkBox.setChecked(true);
            }
            // add radio button to radiogroup
            radioGroup.addView(checkBox);
        }

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i)
            {
                // This will get the radiobutton that has changed in its check state
                int count = radioGroup.getChildCount();
                for (int j = 0; j < count; j++)
                {
                    RadioButton checkBox = (RadioButton)radioGroup.getChildAt(j);
                    if (checkBox.getId() == i) {
                        int tag = (int)checkBox.getTag();
                        selectedSort = sortItems.get(tag);
                        Log.e("selected sort->", selectedSort.Key);
                        FillFilterSortBtText();
                        // Choosing an option applies it at once: the label updates, products are
                        // fetched with the new sort key, and the dialog closes.
                        FetchProducts();
                        dialog.dismiss();
                    }
                }
            }
        });

        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // See which child activity is calling us back.
        switch (requestCode) {
            case 101:
                // Only RESULT_OK applies filters; closing the filter screen any other way keeps
                // the current filter string and does not refetch.
                if (resultCode == Activity.RESULT_OK) {
                    if (data.hasExtra("filters")) {
                        selectedFilters = data.getExtras().getString("filters");
                        Log.d("ProductListActivity",selectedFilters);
                        FillFilterSortBtText();
                        FetchProducts();
                    }
                }
                break;


        }
    }

    private void FillFilterSortBtText(){

        // The count reads the shared static list, not the filter string, and includes the switch's
        // id "0" entry, so two ticked filters with the switch on show (3).
        Integer filterCount = ProductFilterActivity.selectedFilters.size() ;
        FilterBt.setText(getString(R.string.Filtering)+" "+ ((filterCount>0)?"("+Lib.S(String.valueOf(filterCount))+")"   :"") );
        SortBt.setText(getString(R.string.Sort)+" "+ ((!selectedSort.Key.equals(""))?"("+selectedSort.Value+")"   :"") );
    }
    /**
     * On API 17 and above the window's decor view is set to right-to-left; onCreate calls this
     * before setContentView.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void forceRTLIfSupported()
    {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }
}
