/*
 * Builds a two-level table of shop categories from the category JSON held in GlobalVariables.
 * onCreate records the top-level category ids, then a background thread downloads the pictures of
 * categories directly under a top-level one and clears the shared loading flag. A Handler on the
 * main thread polls that flag every 300 ms and only then calls FillTable. FillTable adds a
 * coloured title row for each top-level category, followed by a white picture-and-name row for
 * each of its children, and the setTd helpers write into whichever row tr_head holds at that
 * moment. Tapping any row opens ProductListActivity for that category.
 */
package ir.solvezo.opencartapp;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import ir.solvezo.opencartapp.baseview.BaseActivity;
import ir.solvezo.opencartapp.customcontrol.LoadingHelper;
import ir.solvezo.opencartapp.infrastructure.DownloadImg;
import ir.solvezo.opencartapp.infrastructure.GlobalVariables;
import ir.solvezo.opencartapp.infrastructure.JsonDownloader;
import ir.solvezo.opencartapp.infrastructure.Lib;
import ir.solvezo.opencartapp.model.Cat;
import ir.solvezo.opencartapp.model.CatList;

import java.util.ArrayList;
import java.util.List;

public class CategoryListActivity extends BaseActivity {

    private JsonDownloader JDownloader = new JsonDownloader(this);
    private TableLayout mainTable;
    private TableRow tr_head;
    private CatList catList = new CatList();
    private Typeface typeface;
    private Typeface typefacefancy;
    /**
     * Set by the background loop when any category has a non-zero parent; setTdTitle reads it to
     * decide whether a title spans two columns.
     */
    private Boolean hasSub = false;
    /**
     * Ids of categories whose parent is "0"; it is filled before the download thread starts,
     * because that thread uses it to pick which pictures to fetch.
     */
    private List<String> Level0OfCats = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        forceRTLIfSupported();
        setContentView(R.layout.activity_categorylist);

        super.onCreate(savedInstanceState);

        typeface = Typeface.createFromAsset(getAssets(), "customfont.ttf");
        typefacefancy = Typeface.createFromAsset(getAssets(), "customfontfancy.ttf");

        mainTable = (TableLayout) findViewById(R.id.categoryListTableLayout);
        mainTable.setBackgroundColor(Color.parseColor("#" + GlobalVariables.Color_TableHeader));


        Lib.setTitle(this, getString(R.string.AllCatList));

        // The loading flag is shared with the download thread and the polling Runnable: it stays
        // true until every picture request has been attempted, and the table is built only after
        // it turns false.
        GlobalVariables.loadingHelper = new LoadingHelper(this);
        GlobalVariables.loadingHelper.Loading = true;
        GlobalVariables.loadingHelper.start();

        catList.Import(GlobalVariables.CatListJson);

        // Must be done before setImgUrlText, whose thread reads this list.
        Level0OfCats = new ArrayList<String>();
        for (Cat cat : catList) {
            if (cat.getParent_id().equals("0")) {
                Level0OfCats.add(cat.getCategory_id());
            }
        }


        if (catList != null) {
            setImgUrlText(catList);
        }

        handler = new Handler();
        // First check after 300 ms; mUpdateTimeTask reschedules itself until loading ends.
        handler.postDelayed(mUpdateTimeTask, 300);

    }

    /**
     * Runs the whole loop on one new thread, so pictures are fetched one after another off the UI
     * thread; Loading becomes false only after the last category has been visited, even if
     * downloads failed.
     */
    public void setImgUrlText(CatList catList) {
        final String imgUrlText = getString(R.string.BaseURL);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                for (final Cat cat : catList) {

                    if (!cat.getParent_id().equals("0")) {

                        hasSub = true;
                    }
                    // Categories with an empty image string get no request; setTd2 shows the
                    // default drawable for them.
                    if (!cat.getImage().equals("")) {
                        // Only images of second-level categories are shown in the table
                        if (Level0OfCats.contains(cat.getParent_id()))
                        {
                            // For image path P the URL is BaseURL + getImagePreLink + base64(P) +
                            // "&width=240&height=240"; setTd2 builds the identical string to look
                            // the picture up with DownloadImg.getImgCache.
                            String url = imgUrlText + JsonDownloader.getImagePreLink + Lib.ConvertUrlToBase64(cat.getImage()) + "&width=240&height=240";
                            Log.d("CategoryListActivity_setImgUrlText", cat.getName() + " " + url);

                            doDownloadPic(url);
                        }

                    }
                }
                GlobalVariables.loadingHelper.Loading = false;

            }
        };

        Thread t = new Thread(runnable);

        t.start();
    }

    /**
     * Returns the downloaded Bitmap, or null when DownloadImg.downloadFile throws; the exception
     * is only logged.
     */
    public android.graphics.Bitmap doDownloadPic(String urlString) {
        android.graphics.Bitmap result = null;
        try {
            result = DownloadImg.downloadFile(urlString);

        } catch (Exception ex) {
            Log.d("CategoryListActivity_doDownloadPic_Error", ex.getMessage());

        }
        return result;
    }

    private Handler handler;

    // Waits until the images are downloaded, then builds the table
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {

            // Runs on the main thread, so FillTable can add views here; while loading continues it
            // re-posts itself every 300 ms.
            if (!GlobalVariables.loadingHelper.Loading) {
                FillTable(catList, "0");
                handler.removeCallbacks(mUpdateTimeTask);
            } else {
                handler.postDelayed(this, 300);
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.productcommontoolbar, menu);
        return true;
    }

    /**
     * Every menu item closes the screen, whatever its id.
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        finish();
        return super.onMenuItemSelected(featureId, item);
    }

    /**
     * Adds one row per category whose parent is ParentId, in list order. Called with "0", it adds
     * each top-level title row and then recurses with that category's id to add its children;
     * children never recurse, so deeper levels are not shown. Example: categories 1 (parent 0), 5
     * (parent 1), 6 (parent 1) and 2 (parent 0) give rows 1, 5, 6, 2.
     */
    public void FillTable(final CatList ThisCatList, final String ParentId) {
        {
            CatList currentCats = GetSubCats(ThisCatList, ParentId);

            for (int i = 0; i < currentCats.size(); i++) {

                final Cat c = currentCats.get(i);

                tr_head = new TableRow(this);
                tr_head.setGravity(Gravity.RIGHT);
                TableLayout.LayoutParams tableRowParam = new TableLayout.LayoutParams(
                        TableLayout.LayoutParams.WRAP_CONTENT,
                        TableLayout.LayoutParams.WRAP_CONTENT);
                tableRowParam.setMargins(0, 0, 0, 2);
                tr_head.setLayoutParams(tableRowParam);
                // The row id carries the category id for the click handler; parseInt throws if the
                // id is not a decimal integer.
                tr_head.setId(Integer.parseInt(c.getCategory_id()));

                if (c.getParent_id().equals("0")) {
                    tr_head.setBackgroundColor(Color.parseColor("#" + GlobalVariables.Color_TableHeader));
                    setTdTitle(c.getName());
                } else {
                    tr_head.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    // The picture cell is added before the name cell; their weights of 0.2 and 0.8
                    // share the row width.
                    setTd2(c.getImage());
                    setTd1(c.getName());
                }


                final Activity ThisActiviy = this;
                tr_head.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(ThisActiviy, ProductListActivity.class);
                        intent.putExtra("CatId", String.valueOf(v.getId()));
                        // findCatById returns a new Cat instead of null when the id is missing, so
                        // getName can always be called.
                        intent.putExtra("CatName", findCatById(ThisCatList, String.valueOf(v.getId())).getName());
                        startActivity(intent);

                    }
                });

                mainTable.addView(tr_head, tableRowParam);


                if (c.getParent_id().equals("0")) {
                    FillTable(ThisCatList, c.getCategory_id());
                }

            }
        }
    }

    /**
     * A linear scan that keeps list order; it returns an empty CatList when nothing matches.
     */
    private CatList GetSubCats(CatList list, String parentId) {
        CatList result = new CatList();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getParent_id().equals(parentId)) {
                result.add(list.get(i));
            }
        }
        return result;
    }

    private Cat findCatById(CatList list, String catId) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getCategory_id().equals(catId)) {
                return list.get(i);
            }
        }
        return new Cat();
    }

    /**
     * Writes into tr_head, so it must only be called after FillTable has created the current row.
     * The cell has width 0 with weight 0.8, so it takes the space the picture leaves, on a single
     * line.
     */
    private void setTd1(String Value) {

        TextView textView = new TextView(this);
        textView.setText(Value);
        textView.setTextSize(14);
        textView.setTextColor(Color.parseColor("#0D0D0D"));
        textView.setPadding(0, 0, 0, 0);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTypeface(typeface);
        TableRow.LayoutParams params = new TableRow.LayoutParams(0, TableRow.LayoutParams.FILL_PARENT, 0.8f);
        params.setMargins(0, 0, 0, 0);
        textView.setLayoutParams(params);
        textView.setSingleLine();
        tr_head.addView(textView, params);

    }

    private void setTd2(String Picurl) {
        ImageView iv = new ImageView(this);

        if (Picurl.equals("")) {
            iv.setImageResource(R.drawable.productpic);
        } else {

            // Reads only from DownloadImg's cache; no download happens on this path.
            Bitmap MyBitmap = DownloadImg.getImgCache(this.getString(R.string.BaseURL) + JsonDownloader.getImagePreLink + Lib.ConvertUrlToBase64(Picurl) + "&width=240&height=240");
            iv.setImageBitmap(MyBitmap);
        }
        iv.setLayoutParams(new TableRow.LayoutParams(0, Lib.GetPixel(80, this), 0.2f));
        iv.setPadding(30, 10, 30, 10);
        tr_head.addView(iv);

    }

    private void setTdTitle(String Value) {
        TextView textView = new TextView(this);
        textView.setText(Value);
        textView.setTextSize(22);
        textView.setTextColor(Color.parseColor("#FFFFFF"));
        textView.setPadding(5, 10, 25, 10);
        textView.setGravity(Gravity.RIGHT);
        textView.setTypeface(typefacefancy);
        TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        // When sub-categories exist, each white row has two cells, so the title spans both.
        if (hasSub) {
            params.span = 2;
        }
        textView.setLayoutParams(params);
        tr_head.addView(textView);
    }

    /**
     * On API 17 and above it forces right-to-left layout on the whole window; on older versions it
     * does nothing.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void forceRTLIfSupported() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(
                    View.LAYOUT_DIRECTION_RTL);
        }
    }

}
