/*
 * Provides an endless product list. It renders each item with a ProductView. When the last row is
 * bound, it requests the next page from URLPattern with an item offset. A Handler polls the
 * downloader every 300 ms until the JSON is ready, then parses it, appends the products and
 * notifies the list. StopDownloadData stops a second request from starting while one is pending,
 * and stays true after an empty page, which ends paging.
 */
package ir.solvezo.opencartapp.adapter;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import ir.solvezo.opencartapp.customcontrol.ProductView;
import ir.solvezo.opencartapp.infrastructure.JsonDownloader;
import ir.solvezo.opencartapp.model.Product;
import ir.solvezo.opencartapp.model.ProductList;

public class ProductListAdapter extends BaseAdapter {
	private Activity mContext;
	private ProductList productList;
	private JsonDownloader JDownloader;
	private Handler handler;



	/**
	 * Multiplied by 30 to give the offset, so the first request asks for offset 30 and assumes the
	 * starting list already holds the first 30 products.
	 */
	private int pageNumber=1;
	private Boolean StopDownloadData=false;
	/**
	 * Keeps a reference to the adapter so the Runnable can call notifyDataSetChanged on it.
	 */
	private BaseAdapter thisObj=this;
	private String URLPattern="";


	public ProductListAdapter(Activity mainActivity,ProductList productList,String URPattern) {
		this.mContext = mainActivity;
		this.productList=productList;
		JDownloader=new JsonDownloader(mContext);
		URLPattern=URPattern;
	}

	@Override
	public int getCount() {
		return productList.size();
	}

	@Override
	public Object getItem(int position) {
		return productList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the product id parsed as a long. An id that is not numeric throws
		// NumberFormatException.
		return Long.parseLong(productList.get(position).getProduct_id());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Near the end of the list, fetch the next page (30 items per page)
		if (!StopDownloadData && position > (getCount() - 2)) {
			// The post-increment gives offsets 30, 60, 90 and so on for successive pages, each
			// replacing "%f%" in the pattern.
			final String url = URLPattern.replace("%f%", String.valueOf(pageNumber++*30));
			// Set before the fetch so that more getView calls near the end do not start a second
			// request.
			StopDownloadData = true;
			// A new downloader is made for each page, and the polling Runnable reads this field.
			JDownloader = new JsonDownloader(mContext);
			JDownloader.FetchJson(url);
			handler=new Handler();
			handler.postDelayed(mUpdateTimeTask,300);

		}

		if (position < getCount()) {
			final Product D = productList.get(position);
			ProductView productView = new ProductView(mContext);
			productView.setLinearView(convertView, parent);
			productView.setTitleText(D.getName());
			productView.setPriceText(D.getPrice(), D.getPriceWithDiscount(), D.getQuantity());
			productView.setImgUrlText(D.getImage());
			productView.setProductCode(D.getProduct_id());
			productView.setPadding(5, 5, 5, 5);
			return productView.ExportAsLinearLayout();
		}else{
			// A placeholder row for a position past the end of the list. It reuses convertView
			// when one is given.
			ProductView productView = new ProductView(mContext);
			productView.setLinearView(convertView, parent);
			productView.setTitleText("null");
			productView.setPriceText(String.valueOf(position), String.valueOf(position), 0);
			productView.setProductCode("0");
			productView.setPadding(5, 5, 5, 5);
			if(convertView==null){
				return productView.ExportAsLinearLayout();
			}
			return (LinearLayout)convertView;

		}
	}

	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			if (true != JDownloader.readyForDisplay()) {
				// postDelayed : Runnable을 `n` milliseconds 이후에
				handler.postDelayed(this, 300);
			} else {
				String jsonStr= JDownloader.getJsonResult();
				Log.d("ProductListActivity_mUpdateTimeTask",jsonStr);
				ProductList pList=new ProductList();
				pList.Import(jsonStr);
				// An empty page stops any further paging, while a non-empty page allows the next
				// request.
				if(pList.size()==0)
					StopDownloadData=true;
				else{
					StopDownloadData=false;
				}
				productList.addAll(pList);

				thisObj.notifyDataSetChanged();
				// removeCallbacks : 더이상 Handler를 사용하지 않을 시
				handler.removeCallbacks(mUpdateTimeTask);
			}
		}
	};

}
