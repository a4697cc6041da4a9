/*
 * Builds a side-by-side comparison table for the products held in GlobalVariables.compareProducts.
 * onCreate sets a right-to-left layout, loads the fonts and calls CallServerForCompareProducts,
 * which sends the joined product ids through a JsonDownloader and polls it every 300 ms with a
 * Handler. Once a reply arrives, it is imported into a ProductCompareList and FillTable adds four
 * header rows followed by one row per attribute. The cell builders all append to the shared
 * tr_head field, so a row must be created before its cells are added. A remove button drops its
 * product from the global list and runs the whole fetch-and-draw cycle again.
 */
package ir.solvezo.opencartapp;

import android.annotation.TargetApi;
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
import android.widget.Toast;

import ir.solvezo.opencartapp.baseview.BaseActivity;
import ir.solvezo.opencartapp.baseview.BaseButtonInPageSmall;
import ir.solvezo.opencartapp.infrastructure.DownloadImg;
import ir.solvezo.opencartapp.infrastructure.GlobalVariables;
import ir.solvezo.opencartapp.infrastructure.JsonDownloader;
import ir.solvezo.opencartapp.infrastructure.Lib;
import ir.solvezo.opencartapp.model.Product;
import ir.solvezo.opencartapp.model.ProductCompareList;

public class ProductCompareActivity extends BaseActivity {
	/**
	 * Replaced on every fetch; the polling runnable always reads whichever instance this field
	 * holds at that moment.
	 */
	private JsonDownloader JDownloader = new JsonDownloader(this);
	private Typeface  typeface;
	private Typeface  typefacefancy;
	private TableLayout mainTable;

	/**
	 * The row currently being built; setTd1, setTd2, setTdTitle and AddHeader all add views to it.
	 */
	private TableRow tr_head ;
	private String ProductId="";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		forceRTLIfSupported();

		setContentView(R.layout.activity_productcompare);

		super.onCreate(savedInstanceState);
		//customizing
		typeface = Typeface.createFromAsset(getAssets(), "customfont.ttf");
		typefacefancy = Typeface.createFromAsset(getAssets(), "customfontfancy.ttf");
		mainTable=(TableLayout)findViewById(R.id.productAttributeTableLayout);
		Lib.setTitle(this,getString(R.string.CompareProducts));

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			ProductId = extras.getString("ProductId");
			String productName= extras.getString("ProductName");

		}

		// The table is built from GlobalVariables.compareProducts, not from the extras read above.
		CallServerForCompareProducts();
	}


	private void CallServerForCompareProducts(){

		// Cleared first, so a redraw after a removal does not stack new rows under the old ones.
		mainTable.removeAllViews();

		//fill list with products
		String ProductIDs="";
		for (Product product:GlobalVariables.compareProducts){
			// The separator is added before every id except the first, e.g. ids 5 and 8 give
			// "5,8"; the check holds only while ProductIDs is still the initial literal.
			ProductIDs+=(ProductIDs==""?"":",")+product.getProduct_id();
		}



		//fetch infos
		JDownloader=new JsonDownloader(this);
		JDownloader.FetchJson("product/getproductattribute&productid="+ProductIDs+"&languageid=1");

		handler = new Handler();
		// Polling starts 300 ms after the request is sent; mUpdateTimeTask takes over from here.
		handler.postDelayed(mUpdateTimeTask, 300);
	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.productcommontoolbar, menu);
		return true;
	}

	//----------------------------------------------------------------------

	private Handler handler;
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			// Until the download is ready, the task posts itself again every 300 ms, with no limit
			// on the number of attempts.
			if (JDownloader.readyForDisplay())
			{
				Log.d("ProductCompareActivity_mUpdateTimeTask",JDownloader.getJsonResult());
				ProductCompareList productCompareList=new ProductCompareList();
				productCompareList.Import(JDownloader.getJsonResult());
				// FillTable runs only when the reply held at least one product.
				if (productCompareList.size()>0) {
					FillTable(productCompareList);
				}else{
					Log.d("ProductCompareActivity_mUpdateTimeTask","Table null!");
					// The reply is empty once the last product is removed; the screen closes then.
					if (GlobalVariables.compareProducts.size()==0)
						finish();
				}
				// Drops any pending copies of this task, so polling stops after one complete
				// reply.
				handler.removeCallbacks(mUpdateTimeTask);
			}else{
				handler.postDelayed(this, 300);
			}
		}
	};

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		// Every menu item closes the screen, whatever featureId or item was chosen.
		finish();
		return super.onMenuItemSelected(featureId, item);
	}


	/**
	 * Shows a hint toast, chosen by the result of FillCompareMatrix (true selects the
	 * no-attributes text), then adds the header rows and one table row per matrix row.
	 */
	public void FillTable(ProductCompareList productCompareList){

		//no data
		Boolean noData=productCompareList.FillCompareMatrix();
		//hint
		Toast.makeText(this,(noData?getString(R.string.ThereIsNoAttr):getString(R.string.CompareHint)), Toast.LENGTH_LONG).show();

		// Closes the screen when the compare list has emptied; the rows below are still added
		// before the activity finishes.
		if (GlobalVariables.compareProducts.size()==0){
			finish();
		}


		//fill
		AddHeader();
		// Each matrix row becomes one table row, and each cell is looked up with find(row, column)
		// for every matrix column.
		for (String attrRow:productCompareList.compareMatrix.rows){
			tr_head= new TableRow(this);
			tr_head.setGravity(Gravity.RIGHT);
			TableLayout.LayoutParams layoutTable=new TableLayout.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
			// The 2 px bottom margin leaves a visible gap between attribute rows.
			layoutTable.setMargins(0,0,0,2);
			tr_head.setLayoutParams(layoutTable);
			Boolean isTitle=false;
			for (String attrColumn:productCompareList.compareMatrix.columns){
				String value=productCompareList.compareMatrix.find(attrRow,attrColumn);
				// A row whose key starts with "G" is a group title: only its non-empty values are
				// shown, through setTdTitle, and the row keeps no white background. For example, a
				// "G" row with one non-empty cell shows a single title cell.
				if (attrRow.startsWith("G")) {
					if (!value.equals("")) {
						setTdTitle(value);
						isTitle = true;
					}
				}else{
					setTd1(value);
				}
			}
			if (!isTitle){
				tr_head.setBackgroundColor(Color.parseColor("#FFFFFF"));
			}

			mainTable.addView(tr_head, layoutTable);
		}

	}

	/**
	 * Adds four rows (images, names, prices, remove buttons), each opened with an empty setTd1
	 * cell so that the product cells fill the columns after the first.
	 */
	public void AddHeader(){
		TableLayout.LayoutParams layoutTable=null;
		//row
		tr_head= new TableRow(this);
		tr_head.setGravity(Gravity.RIGHT);
		layoutTable=new TableLayout.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
		layoutTable.setMargins(0,0,0,0);
		tr_head.setLayoutParams(layoutTable);
		tr_head.setBackgroundColor(Color.parseColor("#FFFFFF"));
		//first column - empty
		setTd1("");
		//image
		for (Product product:GlobalVariables.compareProducts){
			// The URL is the base URL, then the image prefix, then the Base64 form of the product
			// image path, then a fixed 200×200 size.
			final String imgUrl = getString(R.string.BaseURL)+JsonDownloader.getImagePreLink+ Lib.ConvertUrlToBase64(product.getImage())+"&width=200&height=200";
			final ImageView productImage = new ImageView(this);
			// The image is downloaded on its own thread, as Android allows no network access on
			// the main one, and shown when it arrives; on failure the empty image view still
			// takes the column slot.
			new Thread(new Runnable() {
				public void run() {
					Bitmap bitmapSrc = null;
					try {
						bitmapSrc = DownloadImg.downloadFile(imgUrl);
					} catch (Exception e) {
						Log.d("compare_doDownloadPic_Error", imgUrl+" "+e.getMessage());
					}
					final Bitmap shown = bitmapSrc;
					runOnUiThread(new Runnable() {
						public void run() {
							productImage.setImageBitmap(shown);
						}
					});
				}
			}).start();
			tr_head.addView(productImage );

		}
		mainTable.addView(tr_head,layoutTable);//attach table row to TableLayout

		//row
		tr_head= new TableRow(this);
		tr_head.setGravity(Gravity.RIGHT);
		layoutTable=new TableLayout.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
		layoutTable.setMargins(0,0,0,0);
		tr_head.setLayoutParams(layoutTable);
		tr_head.setBackgroundColor(Color.parseColor("#FFFFFF"));
		//first column - empty
		setTd1("");
		//pname
		for (Product product:GlobalVariables.compareProducts){
			TextView productName = new TextView(this);
			productName.setText(product.getName());
			productName.setTextColor(Color.parseColor("#0D0D0D"));
			productName.setPadding(5, 10, 25, 10);
			productName.setWidth(250);
			productName.setGravity(Gravity.CENTER);
			productName.setTypeface(typefacefancy);
			tr_head.addView(productName);
		}
		mainTable.addView(tr_head,layoutTable);//attach table row to TableLayout

		//row
		tr_head= new TableRow(this);
		tr_head.setGravity(Gravity.RIGHT);
		layoutTable=new TableLayout.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
		layoutTable.setMargins(0,0,0,0);
		tr_head.setLayoutParams(layoutTable);
		tr_head.setBackgroundColor(Color.parseColor("#FFFFFF"));
		//first column - empty
		setTd1("");
		//price
		for (Product product:GlobalVariables.compareProducts){
			TextView productPrice = new TextView(this);
			// The price is parsed as a float and truncated to an int, so "1250.75" is shown as
			// 1250; a non-numeric price throws NumberFormatException.
			productPrice.setText(Lib.S(String.valueOf((int) Float.parseFloat(product.getPrice()))) + " " + getString(R.string.TOM));
			productPrice.setTextColor(Color.parseColor("#0D0D0D"));
			productPrice.setPadding(5, 10, 25, 10);
			productPrice.setWidth(250);
			productPrice.setGravity(Gravity.CENTER);
			productPrice.setTypeface(typefacefancy);
			tr_head.addView(productPrice);
		}
		mainTable.addView(tr_head,layoutTable);//attach table row to TableLayout

		//row
		tr_head= new TableRow(this);
		tr_head.setGravity(Gravity.RIGHT);
		layoutTable=new TableLayout.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
		layoutTable.setMargins(0,0,0,2);
		tr_head.setLayoutParams(layoutTable);
		tr_head.setBackgroundColor(Color.parseColor("#FFFFFF"));
		//first column - empty
		setTd1("");
		//remove buttons
		for (Product product:GlobalVariables.compareProducts){
			final BaseButtonInPageSmall removeButtonInPageSmall = new BaseButtonInPageSmall(this);
			removeButtonInPageSmall.setText(getString(R.string.Remove));
			removeButtonInPageSmall.setTextColor(Color.parseColor("#FFFFFF"));
			removeButtonInPageSmall.setWidth(100);
			removeButtonInPageSmall.setGravity(Gravity.CENTER);
			removeButtonInPageSmall.setTypeface(typeface);
			// The tag carries the product id, which the click handler reads back to know which
			// product to remove.
			removeButtonInPageSmall.setTag(product.getProduct_id());
			removeButtonInPageSmall.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// After the removal, the whole table is fetched and rebuilt from the shortened
					// list.
					GlobalVariables.compareProducts.Remove((String) v.getTag());
					CallServerForCompareProducts();
				}
			});

			tr_head.addView(removeButtonInPageSmall);
		}
		mainTable.addView(tr_head,layoutTable);//attach table row to TableLayout

	}

	/**
	 * A grey cell 250 px wide, used both as the empty spacer in the header rows and for attribute
	 * values.
	 */
	private void setTd1(String text) {
		TextView td2 = new TextView(this);
		td2.setText(text);
		td2.setTextColor(Color.parseColor("#adadad"));
		td2.setPadding(30, 10, 30, 10);
		td2.setGravity(Gravity.RIGHT);
		td2.setWidth(250);
		td2.setTypeface(typeface);
		tr_head.addView(td2);

	}

	private void setTd2(String text) {
		TextView td1 = new TextView(this);
		td1.setText(text);
		td1.setTextColor(Color.parseColor("#363636"));
		td1.setPadding(5, 10, 25, 10);
		td1.setGravity(Gravity.RIGHT);
		td1.setWidth(250);
		td1.setTypeface(typeface);
		tr_head.addView(td1);

	}

	/**
	 * Unlike the other cell builders, this one sets no fixed width, so a title cell takes the
	 * width of its text.
	 */
	private void setTdTitle(String text) {
		TextView tdTitle = new TextView(this);
		tdTitle.setText(text);

		tdTitle.setTextColor(Color.parseColor("#0D0D0D"));
		tdTitle.setPadding(5, 10, 25, 10);
		tdTitle.setGravity(Gravity.RIGHT);
		tdTitle.setTypeface(typefacefancy);
		tr_head.addView(tdTitle);

	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void forceRTLIfSupported(){
		// Layout direction can only be set from API 17 on; older devices keep the default
		// direction.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
		}
	}
}
