/*
 * Abstract base activity whose static cart list is one instance shared by every subclass; each
 * must implement RefreshCarts.
 */
package ir.solvezo.opencartapp.baseview;

import android.view.View;

import ir.solvezo.opencartapp.model.ProductList;

public abstract class BaseCartsActivity  extends BaseActivity{
    public static ProductList CartsProduct = new ProductList();

    public abstract void RefreshCarts(View view);

}
