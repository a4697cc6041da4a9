/*
 * Shows the cart items held in the cart activity's CartsProduct collection, and reads that
 * collection on every call so removals and count changes appear on the next redraw. Each row shows
 * the name, the final price as a whole number, one line per option, a cached thumbnail, a remove
 * button and a quantity picker. Removing an item updates the collection and then asks the activity
 * to refresh the cart. A quantity change only updates the collection and shows a toast asking the
 * user to press refresh. The class also acts as a selection listener, where the selected position
 * plus one becomes the item's count.
 */
package ir.solvezo.opencartapp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ir.solvezo.opencartapp.R;
import ir.solvezo.opencartapp.baseview.BaseCartsActivity;
import ir.solvezo.opencartapp.customcontrol.QtyPicker;
import ir.solvezo.opencartapp.infrastructure.DownloadImg;
import ir.solvezo.opencartapp.infrastructure.JsonDownloader;
import ir.solvezo.opencartapp.infrastructure.Lib;
import ir.solvezo.opencartapp.model.Product;

public class CartsListAdapter extends BaseAdapter implements AdapterView.OnItemSelectedListener  {
	private Context _context;
	private BaseCartsActivity _cartsActivity;
	private Typeface typeface;
	private Bitmap MyImg = null;

	public CartsListAdapter(Context context, BaseCartsActivity activity) {
		this._cartsActivity=activity;
		this._context = context;
		// The font is loaded from assets once, here, and every row reuses the same Typeface.
		this.typeface=Typeface.createFromAsset(context.getAssets(), "customfont.ttf");
	}

	@Override
	public int getCount() {
		return _cartsActivity.CartsProduct.size();
	}

	@Override
	public Object getItem(int position) {
		return _cartsActivity.CartsProduct.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, so an item's id shifts when an item above it is removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Product item = (Product) getItem(position);

		View rowView = convertView;
		// A new row is inflated only when there is no recycled view, so every widget below must be
		// set again for the current item.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) _context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.list_carts_item, null);
		}

		TextView lbCartName = (TextView) rowView.findViewById(R.id.lbCartName);
		lbCartName.setTypeface(typeface);
		lbCartName.setText(item.getName());

		TextView lbCartPrice1= (TextView) rowView.findViewById(R.id.lbCartPrice1);
		lbCartPrice1.setTypeface(typeface);
		// The price string is parsed as a float and cast to int, which drops the fraction, before
		// Lib.SG formats it. For example, "12500.75" becomes "12500". A price that is not a number
		// throws NumberFormatException.
		String pricef = Lib.SG((String.valueOf((int) Float.parseFloat(item.getPriceFinal()))));
		lbCartPrice1.setText(_context.getString(R.string.Price) + " : " + pricef+" "+_context.getString(R.string.TOM));


		TextView lbCartOptions = (TextView) rowView.findViewById(R.id.lbCartOptions);
		lbCartOptions.setTypeface(typeface);
		String OptionsTxt = "";
		// Adds one "Key: Value" line per option, each ending in a newline. A product with no
		// options leaves the label empty.
		for( int j=0;j<item.optionDesc.size();j++){
			OptionsTxt+= item.optionDesc.get(j).Key+": "+item.optionDesc.get(j).Value+"\n";
		}
		lbCartOptions.setText(OptionsTxt);

		final Button cartRemoveBt = (Button) rowView.findViewById(R.id.cartRemoveBt);
		cartRemoveBt.setTypeface(typeface);

		// The tag is reset on every bind and the listener reads the product from the tag, not from
		// the captured item, so a recycled button always acts on the product it currently shows.
		cartRemoveBt.setTag(item);
		cartRemoveBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Product Tag = (Product) v.getTag();
				_cartsActivity.CartsProduct.Remove(Tag.getProduct_id(), Tag.getOption());
				_cartsActivity.RefreshCarts(v);
			}
		});

		ImageView icon = (ImageView) rowView.findViewById(R.id.imgCartIcon1);
		// The image URL is the base URL, then the fixed prefix, then the image path in Base64,
		// then a fixed 240x240 size query. The cached bitmap is set as is.
		icon.setImageBitmap(DownloadImg.getImgCache(_context.getString(R.string.BaseURL)+ JsonDownloader.getImagePreLink+ Lib.ConvertUrlToBase64(item.getImage())+"&width=240&height=240"));

		final QtyPicker MyQty = (QtyPicker) rowView.findViewById(R.id.Qty);
		final Context myContext=_context;
		MyQty.setTag(item);
		// The range is set to 1–50 before the counter is set, so the item's count is applied
		// within that range.
		MyQty.setMinValue(1);
		MyQty.setMaxValue(50);
		MyQty.setCounter(item.getCount());

		MyQty.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Product Tag = (Product) MyQty.getTag();
				// The collection is updated and the toast shown only when the picker differs from
				// the stored count. The new count shows in the totals only after the activity
				// refreshes.
				if(Tag.getCount() != MyQty.getCounter()) {
					_cartsActivity.CartsProduct.ChangeCount(Tag.getProduct_id(), Tag.getOption(), MyQty.getCounter());
					Toast.makeText(myContext, myContext.getString(R.string.PleasePressRefreshBt), Toast.LENGTH_LONG).show();
				}


			}
		});

        return rowView;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View arg1, int position,
			long arg3) {

		// Expects the spinner itself to be tagged with a Product. Positions start at 0, so the
		// count is position + 1: selecting position 2 sets a count of 3.
		Product Tag = (Product) parent.getTag();
		if(Tag.getCount() != (position+1) ){
			_cartsActivity.CartsProduct.ChangeCount(Tag.getProduct_id(),Tag.getOption(),position+1);
			Toast.makeText(parent.getContext(), parent.getContext().getString(R.string.PleasePressRefreshBt), Toast.LENGTH_SHORT).show();
		}



	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}


}
