/*
 * Fetches the reviews of the product in the ProductId extra and polls the downloader every 300 ms
 * on the main thread until the reply is ready. The reply is parsed into a ReviewList, and
 * AddReview appends each review to the layout as two text views. When the list is empty, the
 * noItems view is shown instead.
 */
package ir.solvezo.opencartapp;

import android.annotation.TargetApi;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.solvezo.opencartapp.baseview.BaseActivity;
import ir.solvezo.opencartapp.infrastructure.JsonDownloader;
import ir.solvezo.opencartapp.infrastructure.Lib;
import ir.solvezo.opencartapp.model.Review;
import ir.solvezo.opencartapp.model.ReviewList;

/**
 * Lists the reviews of one product (extras ProductId, ProductName): author, date, rating and text.
 */
public class ReviewActivity extends BaseActivity {

	private JsonDownloader JDownloader = new JsonDownloader(this);
	private Handler handler;
	private Typeface typeface;
	private Typeface typefacefancy;
	private LinearLayout reviewLinearLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		forceRTLIfSupported();
		setContentView(R.layout.activity_review);
		super.onCreate(savedInstanceState);

		// The regular font is used for review text and the empty notice, and the fancy one for
		// each review's heading.
		typeface = Typeface.createFromAsset(getAssets(), "customfont.ttf");
		typefacefancy = Typeface.createFromAsset(getAssets(), "customfontfancy.ttf");
		reviewLinearLayout = (LinearLayout) findViewById(R.id.reviewLinearLayout);

		String ProductId = getIntent().getStringExtra("ProductId");
		Lib.setTitle(this, getIntent().getStringExtra("ProductName"));

		JDownloader.FetchJson("product/getproductreview&productid=" + ProductId);
		handler = new Handler();
		handler.postDelayed(mUpdateTimeTask, 300);
	}

	/**
	 * Reposts itself until the downloader is ready, then draws once and clears any queued copy, so
	 * the reviews are added only one time.
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			if (JDownloader.readyForDisplay()) {
				Log.d("ReviewActivity", JDownloader.getJsonResult());
				ReviewList reviewList = new ReviewList();
				reviewList.Import(JDownloader.getJsonResult());
				if (reviewList.size() > 0) {
					for (Review review : reviewList)
						AddReview(review);
				} else {
					// The noItems view is only made visible here; nothing in this screen hides it
					// again.
					TextView NoItem = (TextView) findViewById(R.id.noItems);
					NoItem.setVisibility(View.VISIBLE);
					NoItem.setTypeface(typeface);
				}
				handler.removeCallbacks(mUpdateTimeTask);
			} else
				handler.postDelayed(this, 300);
		}
	};

	/**
	 * Title and body are separate views. The title has no bottom padding and the body only 5 px on
	 * top, so each pair sits together, with 20 px gaps between reviews.
	 */
	private void AddReview(Review review) {
		TextView title = new TextView(this);
		title.setTypeface(typefacefancy);
		// The heading is the author, the date and the rating over 5, joined by dashes; the date,
		// the rating and the 5 each pass through Lib.S.
		title.setText(review.getAuthor() + " - " + Lib.S(review.getPersiandate()) + " - " + Lib.S(review.getRating()) + "/" + Lib.S("5"));
		title.setPadding(20, 20, 20, 0);
		reviewLinearLayout.addView(title);

		TextView text = new TextView(this);
		text.setTypeface(typeface);
		text.setText(review.getText());
		text.setPadding(20, 5, 20, 20);
		reviewLinearLayout.addView(text);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.productcommontoolbar, menu);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		finish();
		return super.onMenuItemSelected(featureId, item);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void forceRTLIfSupported() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
	}
}
