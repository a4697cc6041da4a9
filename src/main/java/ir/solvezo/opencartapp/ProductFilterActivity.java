/*
 * Lets the user pick product filters for one category and hands them back to the caller as a
 * comma-separated id string. onCreate starts a download of the category's filter groups and polls
 * it every 300 ms on a Handler. Once the download is ready, one button per group is built and the
 * first group is selected, which fills the checkbox panel with that group's filters. Each checkbox
 * adds or removes its filter id in the static selectedFilters list, which outlives this screen and
 * is reset and read by the product list screen. The filter button folds in the switch, joins the
 * ids and finishes with RESULT_OK.
 */
package ir.solvezo.opencartapp;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.Toast;

import ir.solvezo.opencartapp.baseview.BaseActivity;
import ir.solvezo.opencartapp.infrastructure.GlobalVariables;
import ir.solvezo.opencartapp.infrastructure.JsonDownloader;
import ir.solvezo.opencartapp.infrastructure.Lib;
import ir.solvezo.opencartapp.model.Filter;
import ir.solvezo.opencartapp.model.FilterGroup;
import ir.solvezo.opencartapp.model.FilterGroupList;
import ir.solvezo.opencartapp.model.FilterList;

public class ProductFilterActivity extends BaseActivity{
    /**
     * Started in onCreate and polled by mUpdateTimeTask, which reads its JSON result only after
     * readyForDisplay returns true.
     */
    private JsonDownloader JDownloader = new JsonDownloader(this);
    private String Title ="";
    private LinearLayout linearFilterGroups,linearFilters;
    private Button doFilterBt;
    private Switch txtOnlyExist;
    /**
     * Pseudo-filter with id "0" that stands for the switch; it is added to or removed from
     * selectedFilters only when the filter button is pressed.
     */
    private Filter NotExistFilter;
    private Handler handler;
    /**
     * Filter groups on screen; replaced by the parsed download once it is ready, then searched by
     * group id whenever a group button is clicked.
     */
    private FilterGroupList xList = new FilterGroupList();
    /**
     * Static so ticks survive closing and reopening this screen; ProductListActivity replaces it
     * with an empty list in its onCreate and counts its entries for its filter button label.
     */
    public static FilterList selectedFilters= new FilterList();
    /**
     * Button of the currently highlighted group, or null before the first selection;
     * FilterGroupClick compares against its tag to ignore repeat clicks.
     */
    public Button filterGroupBtOld= null;
    private Typeface typeface;
    /**
     * Stays empty when no extras arrive, so the request then carries an empty category_id.
     */
    private String CatId ="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets the window's decor view to right-to-left before the layout is inflated, on API 17
        // and above.
        forceRTLIfSupported();
        setContentView(R.layout.activity_productfilter);
        super.onCreate(savedInstanceState);

        typeface = Typeface.createFromAsset(getAssets(), "customfont.ttf");

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            CatId = extras.getString("CatId");
        }

        Lib.setTitle(this,getString(R.string.Filtering));

        Log.d("ProductFilterActivity", String.valueOf(xList.size()) );

        linearFilterGroups= (LinearLayout)findViewById(R.id.linearFilterGroups);
        linearFilters= (LinearLayout)findViewById(R.id.linearFilters);
        doFilterBt= (Button) findViewById(R.id.doFilterBt);

        final ScrollView scrollFilterGroups = (ScrollView)findViewById(R.id.scrollFilterGroups);
        txtOnlyExist = (Switch)findViewById(R.id.txtOnlyExist);
        // The switch starts from whether id "0" is saved and keeps what the user sets until
        // the filter button is pressed.
        txtOnlyExist.setChecked(selectedFilters.Has("0"));

        NotExistFilter= new Filter();
        NotExistFilter.setFilterID("0");
        NotExistFilter.setName("NotExist");

        scrollFilterGroups.setBackgroundColor(Color.parseColor("#" + GlobalVariables.Color_TableHeader));

        doFilterBt.setTypeface(typeface);
        txtOnlyExist.setTypeface(typeface);
        txtOnlyExist.setBackgroundColor(Color.parseColor("#" + GlobalVariables.Color_ButtonInPage));


        // The request is only started here; the first poll is scheduled 300 ms later, and
        // mUpdateTimeTask keeps re-posting itself until the result is ready.
        JDownloader.FetchJson("product/getfiltergroupandfilterofcategory&category_id="+CatId);
        handler = new Handler();
        handler.postDelayed(mUpdateTimeTask, 300);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.productclosetoolbar, menu);
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Any toolbar item closes the screen without setting a result, so the caller gets
        // RESULT_CANCELED and does not apply new filters.
        finish();
        return super.onMenuItemSelected(featureId, item);
    }

    /**
     * Runs on the main thread through handler: while the downloader is not ready it re-posts
     * itself every 300 ms; once ready it parses the groups, builds the layout a single time and
     * drops any pending copy of itself.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            if (JDownloader.readyForDisplay()) {
                xList = new FilterGroupList();
                xList.Import(JDownloader.getJsonResult());

                if (xList !=null){
                    GenerateAllLayout();

                } else{
                    Log.d("ProductFilterActivity", "Obj null!");
                }

                handler.removeCallbacks(mUpdateTimeTask);
            } else {
                handler.postDelayed(this, 300);
            }
        }
    };

    private void GenerateAllLayout()
    {
        // An empty result closes the screen with a notice; the loop below then adds nothing.
        if (xList.size()==0){
            finish();
            Toast.makeText(this,getString(R.string.ThereIsNoFilterForCategory),Toast.LENGTH_LONG).show();
        }

        for (int i = 0; i < xList.size(); i++) {
            FilterGroup xGroup = xList.get(i);

            // dynamically create a Button
            Button tvText = new Button(this);
            tvText.setTypeface(typeface);
            tvText.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            tvText.setPadding(10, 0, 10, 0);
            tvText.setTextSize(14);
            tvText.setText(xGroup.getName());
            // The group id is kept as the tag so a click can find that group's filters in xList.
            tvText.setTag(xGroup.getFilterGroupID());
            tvText.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            tvText.setTextColor(Color.parseColor("#FFFFFF"));


            tvText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    FilterGroupClick(v);
                }
            });
            // Add Button to LinearLayout
            linearFilterGroups.addView(tvText);
            //select the first group
            if (i==0){
                // Selecting the first group right away fills the checkbox panel without a user
                // click; filterGroupBtOld is still null here, so the clicked tag is compared
                // against an empty string.
                FilterGroupClick(tvText);
            }
        }

    }

    /**
     * Highlights the clicked group button, restores the colors of the previous one and rebuilds
     * the checkbox panel; clicking the group that is already selected changes nothing.
     */
    private void FilterGroupClick(View v){
        String controllTag = (String)v.getTag();
        String oldTag = (filterGroupBtOld!=null)? (String)filterGroupBtOld.getTag():"";
        Log.d("GenerateAllLayout", controllTag);
        if (!oldTag.equals(controllTag)) {
            v.setBackgroundColor(Color.parseColor("#" + GlobalVariables.Color_ActivityBg));
            ((Button) v).setTextColor(Color.parseColor("#000000"));


            if (filterGroupBtOld != null) {
                filterGroupBtOld.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                filterGroupBtOld.setTextColor(Color.parseColor("#FFFFFF"));
            }

            filterGroupBtOld = (Button) v;

            GenerateFilterLinear(controllTag);
        }
    }

    /**
     * Replaces the checkbox panel with the filters of the group whose id equals xTag.
     */
    private void GenerateFilterLinear(String xTag){
        for (int i = 0; i < xList.size(); i++) {
            FilterGroup xGroup = xList.get(i);
            if (xGroup.getFilterGroupID().equals(xTag)) {

                // The panel is cleared only when a matching group is found, so an unknown id
                // leaves the old checkboxes in place.
                linearFilters.removeAllViews();
                for (int j = 0; j < xGroup.Filters.size(); j++) {
                    Filter xFilter = xGroup.Filters.get(j);

                    // dynamically create a CheckBox
                    final CheckBox chkBox = new CheckBox(this);
                    chkBox.setTypeface(typeface);
                    chkBox.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                    chkBox.setGravity(Gravity.START);
                    chkBox.setTextSize(13);

                    final LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT );
                    p.setMargins(0, 20, 30, 0);
                    chkBox.setLayoutParams(p);
                    chkBox.setText(xFilter.getName());
                    chkBox.setTag(xFilter.getFilterID());
                    chkBox.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    chkBox.setTextColor(Color.parseColor("#000000"));
                    // Checked state comes from the shared list, so ticks survive switching between
                    // groups and reopening the screen.
                    chkBox.setChecked(selectedFilters.Has(xFilter.getFilterID()));


                    chkBox.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            CheckBox cb = (CheckBox)v;
                            String xTag = (String)cb.getTag();
                            Log.d("GenerateFilterLinear", xTag);

                            // Only the id is set on this Filter, so entries added from checkboxes
                            // carry no name.
                            Filter tmp = new Filter();
                            tmp.setFilterID(xTag);
                            if (cb.isChecked()){
                                selectedFilters.AddUnique(tmp);
                            }
                            else{
                                selectedFilters.Remove(tmp);
                            }

                        }
                    });
                    // Add CheckBox to LinearLayout
                    linearFilters.addView(chkBox);

                }
            }

        }
    }

    /**
     * Bound from the layout: syncs the switch into the list as id "0", joins every id in list
     * order with commas and returns the text under the "filters" extra. If 12 and then 15 were
     * ticked and the switch is on, the result is "12,15,0".
     */
    public void doFilterBtClick(View view){
        if (txtOnlyExist.isChecked()) {
            selectedFilters.AddUnique(NotExistFilter);
        }
        else{
            selectedFilters.Remove(NotExistFilter);
        }

        String filters="";
        for (int i=0;i<selectedFilters.size();i++){
            filters += (filters!="")?",":"";
            filters += selectedFilters.get(i).getFilterID();
        }
        Intent resultIntent = new Intent();
        resultIntent.putExtra("filters", filters);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Fills xList with sample data: six groups with ids "60" to "65", each holding ten filters
     * whose ids are "70" plus the group id plus a digit 0 to 9, so group "63" gets "70630" to
     * "70639".
     */
    private void FillFilterGroupTemp(){
        xList.clear();
        for (int i = 0; i < 6; i++) {
            FilterGroup xGroup= new FilterGroup();
            String FilterGroupID ="6"+ String.valueOf(i);
            xGroup.setFilterGroupID(FilterGroupID);
            xGroup.setName(getString(R.string.MostOrder)+" "+FilterGroupID);

            for (int j=0;j<10;j++){
                Filter xFilter = new Filter();
                String FilterId= "70"+FilterGroupID+String.valueOf(j);
                xFilter.setFilterID(FilterId);
                xFilter.setName(getString(R.string.SignUp)+" "+FilterId);
                xGroup.Filters.add(xFilter);
            }
            xList.add(xGroup);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops a pending poll so the runnable does not touch views after the activity is gone.
        handler.removeCallbacks(mUpdateTimeTask);
        super.onDestroy();
    }

    /**
     * The runtime check keeps devices below API 17 from calling setLayoutDirection, which the
     * annotation allows past lint.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void forceRTLIfSupported()
    {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

}
