/*
 * Parses a comparison payload of products, each carrying its attributes as a nested JSON string,
 * then lays those attributes out in a MatrixString. Import must run before FillCompareMatrix,
 * which walks the list Import builds. FillCompareMatrix never clears compareMatrix, so repeated
 * calls write into the same matrix.
 */
package ir.solvezo.opencartapp.model;

import ir.solvezo.opencartapp.infrastructure.GlobalVariables;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductCompareList extends ArrayList<ProductCompare> {
    public MatrixString compareMatrix = new MatrixString();
    public void Import(String json) {
        List<ProductCompare> tempList = new ArrayList<ProductCompare>();
        try
        {
            JSONArray jsonArray = new JSONArray(json);
            for (int i=0; i<jsonArray.length(); i++) {
                JSONObject row           = jsonArray.getJSONObject(i);
                ProductCompare product   = new ProductCompare();
                product.setProduct_id(row.getString("product_id"));
                ProductAttributeList l = new ProductAttributeList();
                l.Import(row.getString("list"));
                product.setProductAttributeList(l);
                tempList.add(product);
            }
            clear();
            addAll(tempList);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public Boolean FillCompareMatrix()
    {
        Boolean hasError = false;
        for (int i=0; i<this.size(); i++) {
            String product_id   = this.get(i).getProduct_id();
            ProductAttributeList l = this.get(i).getProductAttributeList();
            // A product with no attributes is removed from GlobalVariables.compareProducts and
            // reported through the returned flag, and the loop goes on to the next product.
            if (l.size() == 0)
            {
                GlobalVariables.compareProducts.Remove(product_id);
                hasError = true;
            }

            for (int j=0; j<l.size(); j++) {
                ProductAttribute attr = l.get(j);
                String attId            = attr.getAttribute_id();
                String group_id         = attr.getAttribute_group_id();
                String group_name       = attr.getGroup_name();
                String name             = attr.getName();
                String text             = attr.getText();
                // Each attribute writes three cells. Row "G"+group id, column "0" holds the group
                // name. Row attribute id, column "0" holds the attribute name. Row attribute id,
                // column product id holds this product's value. For group 3, attribute 12, product
                // 40 and text 8GB that gives (G3,0), (12,0) and (12,40)=8GB. Group and name cells
                // are written again for every product sharing the attribute.
                String matrix_row_id    =  "G" + group_id;
                String matrix_col_name  = "0"; //group title(number + name)
                String matrix_item      = group_name; //group title(number + name)
                compareMatrix.addNew(matrix_row_id, matrix_col_name, matrix_item);
                matrix_row_id    = attId;
                matrix_col_name  = "0";
                matrix_item      = name; //attribute name
                compareMatrix.addNew(matrix_row_id, matrix_col_name, matrix_item);

                matrix_row_id         = attId;
                matrix_col_name       = product_id;
                matrix_item           = text; //attribute value
                compareMatrix.addNew(matrix_row_id, matrix_col_name, matrix_item);
            }
        }
        return hasError;
    }
}
