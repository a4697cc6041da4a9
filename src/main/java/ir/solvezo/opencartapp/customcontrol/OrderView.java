/*
 * Renders one order inside an inflated layout, either as a full view with a product table, order
 * totals and a status history table, or as a compact key/value summary that opens a detail screen
 * when tapped. setIsMinimal picks the mode and enables taps, and it has to be called before
 * setOrder, which fills the view at once using whichever mode is set then. The table helpers share
 * the tr_head field: each row loop puts a new TableRow there and the cell helpers append TextViews
 * to it. A second Order parsed from the order's original JSON is kept for handing to the detail
 * screen.
 */
package ir.solvezo.opencartapp.customcontrol;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import ir.solvezo.opencartapp.AllOrdersActivity;
import ir.solvezo.opencartapp.OrderDetailActivity;
import ir.solvezo.opencartapp.R;
import ir.solvezo.opencartapp.infrastructure.GlobalVariables;
import ir.solvezo.opencartapp.infrastructure.KVList;
import ir.solvezo.opencartapp.infrastructure.KeyValueItem;
import ir.solvezo.opencartapp.infrastructure.Lib;
import ir.solvezo.opencartapp.model.Order;
import ir.solvezo.opencartapp.model.OrderHistory;
import ir.solvezo.opencartapp.model.OrderProduct;
import ir.solvezo.opencartapp.model.OrderTotal;

import java.util.List;

public class OrderView extends LinearLayout {
    private Context MyContext;
    /**
     * Row currently being built; setTd1 and setTd1Minimal always add their cell to whatever row
     * this holds, so every row loop assigns a fresh TableRow before adding cells.
     */
    private TableRow tr_head;
    private Typeface typeface;
    private Typeface typefacefancy;
    /**
     * Set together with IsMinimal by setIsMinimal; when true, lifting a finger on the view opens
     * the order detail screen.
     */
    private Boolean ClickEnable;
    private Boolean IsMinimal ;
    private Order OrderObj;
    /**
     * Distinct Order parsed from the shown order's JsonOrginal; this is the object placed in
     * AllOrdersActivity.SelectedOrderObj on tap.
     */
    private Order OrderObjOriginal;

    public OrderView(Context context) {
        this(context, null);
    }

    public OrderView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        IsMinimal = ClickEnable = false;
        MyContext = context;
        // Both fonts are loaded from the app assets for each instance: customfont for body text
        // and cells, customfontfancy for the history heading.
        typeface = Typeface.createFromAsset(MyContext.getAssets(), "customfont.ttf");
        typefacefancy = Typeface.createFromAsset(MyContext.getAssets(), "customfontfancy.ttf");
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the layout's children become children of this view and the
        // findViewById calls in Fill and FillMinimal find them.
        inflater.inflate(R.layout.customcontrol_orderview, this, true);
    }

    public void setLinearView(View Root, ViewGroup Layout) {
        LayoutInflater inflater = LayoutInflater.from(MyContext);
        inflater.inflate(R.layout.customcontrol_productview, Layout, false);
    }

    public void setOrder(Order _OrderObj) {
        OrderObj = _OrderObj;

        OrderObjOriginal = new Order();
        OrderObjOriginal.Import(_OrderObj.JsonOrginal);

        // The mode is read here, so setIsMinimal must come before this call to have any effect on
        // the layout.
        if (IsMinimal) {
            FillMinimal();
        } else {
            Fill();
        }
    }

    public void setIsMinimal(Boolean _IsMinimal) {
        // One flag drives both the compact layout and tap handling: compact views are clickable,
        // full views are not.
        IsMinimal = ClickEnable = _IsMinimal;
    }

    private void Fill() {
        TextView mainDate1 = (TextView) findViewById(R.id.mainDate);
        TextView orderNumberLv = (TextView) findViewById(R.id.orderNumber);
        TextView historyOrder = (TextView) findViewById(R.id.historyOrder);
        TableLayout productsTableLayout = (TableLayout) findViewById(R.id.productsTableLayout);
        TableLayout historyTableLayout = (TableLayout) findViewById(R.id.historyTableLayout);

        mainDate1.setTypeface(typeface);
        orderNumberLv.setTypeface(typeface);
        historyOrder.setTypeface(typefacefancy);

        mainDate1.setText(OrderObj.getPersianDateAdded());
        // An empty order id hides the whole title row, number label included; otherwise the label
        // shows the localized caption and the id passed through Lib.S.
        if (OrderObj.getOrderId().equals("")) {
            findViewById(R.id.titleLinearLayout).setVisibility(View.GONE);
        } else {
            orderNumberLv.setText(MyContext.getString(R.string.OrderNumber) + ": " + Lib.S(OrderObj.getOrderId()));
        }
        // Both helpers insert a header row, and the product helper also the totals, into these
        // lists of OrderObj itself rather than into copies.
        FillProductTable(productsTableLayout, OrderObj.orderProductList, OrderObj.orderTotalList);
        FillHistoryTable(historyTableLayout, OrderObj.orderHistoryList);

        historyOrder.setText(MyContext.getString(R.string.HistoryOrder) + ":");
    }

    private void FillMinimal() {
        LinearLayout titleLinearLayout = (LinearLayout) findViewById(R.id.titleLinearLayout);
        TextView mainDate1 = (TextView) findViewById(R.id.mainDate);
        TextView orderNumberLv = (TextView) findViewById(R.id.orderNumber);
        TextView historyOrder = (TextView) findViewById(R.id.historyOrder);
        TableLayout productsTableLayout = (TableLayout) findViewById(R.id.productsTableLayout);
        TableLayout historyTableLayout = (TableLayout) findViewById(R.id.historyTableLayout);

        mainDate1.setTypeface(typeface);
        orderNumberLv.setTypeface(typeface);
        historyOrder.setTypeface(typefacefancy);

        // Compact mode shows neither the title row nor the history section; the product table is
        // reused for the key/value rows.
        titleLinearLayout.setVisibility(View.GONE);
        historyOrder.setVisibility(View.GONE);
        historyTableLayout.setVisibility(View.GONE);

        // The order of these five rows matters: FillMinimalTable colours row index 1 (show detail)
        // and the value of row index 3 (the total).
        KVList kvList = new KVList();
        kvList.add(MyContext.getString(R.string.OrderNumber), Lib.S(OrderObj.getOrderId()));
        kvList.add(MyContext.getString(R.string.ShowDetail), ">");
        kvList.add(MyContext.getString(R.string.Date), Lib.S(OrderObj.getPersianDateAdded()));
        // Float.valueOf throws NumberFormatException on a non-numeric total; the (int) cast then
        // drops the fraction, so "12500.75" becomes "12500" before Lib.SG and the TOM caption are
        // applied.
        float TotalSum = Float.valueOf(OrderObj.getTotal());
        kvList.add(MyContext.getString(R.string.TotalSum), Lib.SG(String.valueOf((int) TotalSum)) + " " + MyContext.getString(R.string.TOM));
        kvList.add(MyContext.getString(R.string.Status), Lib.S(OrderObj.getStatus()));

        FillMinimalTable(productsTableLayout, kvList);
    }

    /**
     * Returns this view itself, not a new layout.
     */
    public LinearLayout ExportAsLinearLayout()
    {
        return this;
    }


    /**
     * Clears the table, then adds one two-cell row per key/value item in list order.
     */
    public void FillMinimalTable(TableLayout t, KVList kvListItems) {
        t.removeAllViews();

        for (int i = 0; i < kvListItems.size(); i++) {
            KeyValueItem kv = kvListItems.get(i);

            tr_head = new TableRow(MyContext);
            tr_head.setGravity(Gravity.RIGHT);

            TableLayout.LayoutParams lp = new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            // Leaves a 2-pixel gap below each row.
            lp.setMargins(0, 0, 0, 2);
            tr_head.setLayoutParams(lp);
            tr_head.setBackgroundColor(Color.parseColor("#FFFFFF"));

            String ColorKey = "";
            String ColorValue = "";
            // Colour is chosen by position: with FillMinimal's list, index 1 (show detail) is
            // drawn wholly in the table header colour and index 3 (the total) has its value in the
            // action bar colour; every other cell keeps the empty string and falls back to the
            // default text colour in setTd1Minimal.
            if (i == 1) {
                ColorKey = "#" + GlobalVariables.Color_TableHeader;
                ColorValue = "#" + GlobalVariables.Color_TableHeader;
            }

            if(i == 3)
            {
                ColorValue = "#" + GlobalVariables.Color_ActionBarBg;
            }

            // The key goes in the start-aligned cell, the value in the end-aligned one.
            setTd1Minimal(kv.Key, ColorKey, true);
            setTd1Minimal(kv.Value, ColorValue, false);
            t.addView(tr_head, lp);
        }
    }

    public void FillProductTable(TableLayout t, List<OrderProduct> productLlist,List<OrderTotal> totals) {
        t.removeAllViews();
        // Header captions reuse OrderProduct's name, quantity and total slots, so the header
        // passes through the same row loop as the products.
        OrderProduct productHeaders = new OrderProduct(MyContext.getString(R.string.ProductName), MyContext.getString(R.string.Count),MyContext.getString(R.string.TotalSum));

        // header row first, then the order totals appended as extra rows
        productLlist.add(0, productHeaders);

        // Each order total becomes a pseudo-product with an empty quantity and its value in the
        // total column, listed after the real products.
        for(int i=0;i<totals.size();i++)
        {
            OrderTotal orderTotal = totals.get(i);
            OrderProduct orderTotalProduct = new OrderProduct(orderTotal.getTitle(),"",orderTotal.getValue());
            productLlist.add(orderTotalProduct);
        }

        for (int i = 0; i < productLlist.size(); i++) {
            OrderProduct item = productLlist.get(i);

            tr_head = new TableRow(MyContext);
            tr_head.setGravity(Gravity.RIGHT);

            TableLayout.LayoutParams lp = new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 0, 0, 2);
            tr_head.setLayoutParams(lp);

            // Only row 0, the inserted header, gets the configurable header colour; setTd1 pairs
            // it with larger white text.
            if (i == 0)
                tr_head.setBackgroundColor(Color.parseColor("#" + GlobalVariables.Color_TableHeader));
            else
                tr_head.setBackgroundColor(Color.parseColor("#FFFFFF"));

            // Column weights 0.6, 0.2 and 0.2 split the row width; only the name column uses the
            // start-aligned form with a leading space.
            setTd1(item.getName(),  i == 0, 0.6f,true);
            setTd1(Lib.S(item.getQuantity()), i == 0, 0.2f, false);

            // The header's total cell is a caption and is not parsed; every other row, totals
            // included, has its total parsed as a float and truncated, so "1500.50" is shown as
            // Lib.SG("1500"). A non-numeric value throws NumberFormatException.
            if (i == 0) {
                setTd1(item.getTotal(), i == 0, 0.2f, false);
            } else {
                String PriceTosom = Lib.SG(String.valueOf((int) Float.parseFloat(item.getTotal())));
                setTd1(PriceTosom, i == 0, 0.2f, false);
            }

            t.addView(tr_head, lp);
        }
    }

    /**
     * Appends one text cell to tr_head: IsTitle selects header styling, Weight the share of row
     * width, and IsRtl a leading space with start gravity instead of centred text.
     */
    private void  setTd1(String Value,Boolean IsTitle,float Weight,Boolean IsRtl)
    {
        TextView TextViewTd1 = new TextView(MyContext);
        if(IsRtl)
            TextViewTd1.setText(" " + Value);
        else
            TextViewTd1.setText(Value);

        if (IsTitle) {
            TextViewTd1.setTextSize(13);
            TextViewTd1.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            TextViewTd1.setTextSize(12);
            TextViewTd1.setTextColor(Color.parseColor("#575b61"));
        }

        TextViewTd1.setPadding(10, 10, 10, 10);
        if(IsRtl)
            TextViewTd1.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        else
            TextViewTd1.setGravity(Gravity.CENTER | Gravity.CENTER_VERTICAL);


        TextViewTd1.setTypeface(typeface);

        TableRow.LayoutParams lp2 = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,Weight);
        // With a weight set, a base width of 1 pixel leaves nearly all space to be divided by
        // weight, so columns follow the given ratios rather than their text lengths.
        lp2.width = 1;
        TextViewTd1.setLayoutParams(lp2);
        tr_head.addView(TextViewTd1, lp2);
    }

    /**
     * Compact-table counterpart of setTd1: fixed 12sp text, equal 0.5 weights, three spaces on the
     * side facing the other cell, and an empty TextColor meaning the default text colour.
     */
    private void setTd1Minimal(String Value, String TextColor, Boolean IsLeftAlign) {
        TextView TextViewTd1 = new TextView(MyContext);

        if (IsLeftAlign)
            TextViewTd1.setText("   " + Value);
        else
            TextViewTd1.setText(Value + "   ");

        TextViewTd1.setTextSize(12);

        if (TextColor != "")
            TextViewTd1.setTextColor(Color.parseColor(TextColor));
        else
            TextViewTd1.setTextColor(Color.parseColor("#575b61"));

        TextViewTd1.setPadding(10, 10, 10, 10);
        if (IsLeftAlign)
            TextViewTd1.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        else
            TextViewTd1.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);

        TextViewTd1.setTypeface(typeface);

        TableRow.LayoutParams lp2 = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, 0.5f);
        lp2.width = 1;
        TextViewTd1.setLayoutParams(lp2);
        tr_head.addView(TextViewTd1, lp2);
    }

    /**
     * With an empty list nothing is added and only the history heading is hidden; the table itself
     * is neither cleared nor hidden here. Otherwise a header row is inserted at index 0 of the
     * given list and each entry becomes a three-cell row weighted 0.5, 0.2, 0.3 for date, status
     * and comment.
     */
    public void FillHistoryTable(TableLayout t, List<OrderHistory> orderHistoryLlist) {
        if (orderHistoryLlist.size() > 0) {
            t.removeAllViews();
            OrderHistory orderHistory = new OrderHistory(MyContext.getString(R.string.AddDate), MyContext.getString(R.string.Status), MyContext.getString(R.string.Description));

            orderHistoryLlist.add(0, orderHistory);

            for (int i = 0; i < orderHistoryLlist.size(); i++) {
                OrderHistory item = orderHistoryLlist.get(i);

                tr_head = new TableRow(MyContext);
                tr_head.setGravity(Gravity.RIGHT);

                TableLayout.LayoutParams lp = new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, 0, 0, 2);
                tr_head.setLayoutParams(lp);

                if (i == 0)
                    tr_head.setBackgroundColor(Color.parseColor("#" + GlobalVariables.Color_TableHeader));
                else
                    tr_head.setBackgroundColor(Color.parseColor("#FFFFFF"));


                setTd1(item.getPersianDateAdded(),  i== 0, 0.5f,false);
                setTd1(item.getStatus(), i == 0, 0.2f,false);
                setTd1(item.getComment(), i == 0, 0.3f,false);

                t.addView(tr_head, lp);
            }
        } else {
            ((TextView) findViewById(R.id.historyOrder)).setVisibility(View.GONE);
        }
    }

    /**
     * Returns true for every event so the view receives the whole gesture; the detail screen opens
     * only on ACTION_UP and only when ClickEnable is set.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (ClickEnable) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP) {
                // The Order is handed over through this static field, not through Intent extras.
                AllOrdersActivity.SelectedOrderObj=OrderObjOriginal;
                Intent intent = new Intent(MyContext, OrderDetailActivity.class);
                MyContext.startActivity(intent);
            }
        }
        return true;
    }
}
