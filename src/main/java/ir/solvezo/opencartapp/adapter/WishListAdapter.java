/*
 * Adapter that turns a ProductList into wish-list rows, each built as a ProductView flagged for
 * wish-list display, and forwards row taps to one listener set through setOnClickListener. A
 * polling Runnable can append further product pages from a JsonDownloader: it checks readiness
 * every 300 ms, imports the JSON into a new ProductList, appends it to the list this adapter
 * reads, and notifies the list view.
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

public class WishListAdapter extends BaseAdapter {
    private Activity mContext;
    private ProductList productList;
    private Handler handler;
    /**
     * Lets the anonymous Runnable call notifyDataSetChanged on this adapter.
     */
    private BaseAdapter thisObj=this;
    private JsonDownloader JDownloader;
    private int pageNumber=1;
    /**
     * Set once a downloaded page imports as empty, marking that no further products remain.
     */
    private Boolean FullDownloadData=false;
    private View.OnClickListener listenerForWishlistDelete=null;

    // Polls the downloader and appends the next page of products once it is ready
    private Runnable mUpdateTimeTask = new Runnable() {
        @Override
        public void run() {
            if (JDownloader.readyForDisplay()) {
                String result= JDownloader.getJsonResult();
                Log.d("ProductListActivity_mUpdateTimeTask",result);
                ProductList pList = new ProductList();
                pList.Import(result);
                if(pList.size()==0) FullDownloadData=true;
                productList.addAll(pList);
                thisObj.notifyDataSetChanged();
                // Clears any pending repost of this task, so polling ends once a page has been
                // consumed.
                handler.removeCallbacks(mUpdateTimeTask);
            }
            else{
                // Not ready yet: check again in 300 ms on the same handler.
                handler.postDelayed(this, 300);
            }
        }
    };

    public WishListAdapter(Activity context, ProductList productlist) {
        this.mContext = context;
        this.productList = productlist;
        JDownloader= new JsonDownloader(mContext);
    }

    public int getCount() {
        return  productList.size();
    }

    @Override
    public Object getItem(int position) {
        return productList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The product id string must parse as a long; a non-numeric id throws
        // NumberFormatException.
        return Long.parseLong(productList.get(position).getProduct_id());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ProductView myLinearView;
        // Positions inside the list get a fresh ProductView on every call, so convertView is only
        // handed to setLinearView and never returned from this branch.
        if(position<getCount()) {
            Product product = productList.get(position);
            myLinearView = new ProductView(mContext);
            myLinearView.isWishList=true;
            myLinearView.setLinearView(convertView, parent);
            myLinearView.setTitleText( product.getName() );
            myLinearView.setPriceText(product.getPrice(),product.getPriceWithDiscount(),product.getQuantity());
            myLinearView.setImgUrlText( product.getImage() );
            myLinearView.setProductCode(product.getProduct_id());
            myLinearView.setPadding(5,5,5,5);

            // The listener field is read at click time, so a listener set after rows were built
            // still receives clicks; with none set, taps do nothing.
            myLinearView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listenerForWishlistDelete!=null){
                        listenerForWishlistDelete.onClick(view);
                    }
                }
            });
            return myLinearView.ExportAsLinearLayout();
        }else{
            // Positions past the end get a placeholder row titled "null" with the position as both
            // price values.
            myLinearView = new ProductView(mContext);
            myLinearView.isWishList=true;
            myLinearView.setLinearView(convertView, parent);
            myLinearView.setTitleText("null");
            myLinearView.setPriceText(String.valueOf(position),String.valueOf(position),0);
            myLinearView.setProductCode("0");
            myLinearView.setPadding(5,5,5,5);
        }

        // Reached only from the placeholder branch; a recycled view is returned as it is instead
        // of the placeholder.
        if(convertView!=null) return (LinearLayout) convertView;

        return myLinearView.ExportAsLinearLayout();
    }

    public void setOnClickListener(View.OnClickListener action){
        listenerForWishlistDelete=action;
    }
}
