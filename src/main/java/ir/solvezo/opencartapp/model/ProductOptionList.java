/*
 * Parses a product's option definitions from JSON and later reads the user's choices back from the
 * Android widgets that display them. Widgets are registered through the AddElement overloads, each
 * tagged with its product_option_id so ExportElement can find its definition. ExportElement walks
 * edit texts, radio groups, checkbox groups and spinners in that order. It builds one JSON object
 * keyed by option id, or returns the name of a missing required option instead.
 */
package ir.solvezo.opencartapp.model;

import android.app.Activity;
import android.util.Log;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductOptionList extends ArrayList<ProductOption> {
    /**
     * These lists grow with each AddElement call and are not cleared anywhere in this class.
     */
    private List<EditText> listEditText = new ArrayList<EditText>();
    private List<RadioGroup> listRadioGroup = new ArrayList<RadioGroup>();
    private List<CheckBoxGroup> listCheckBoxGroup = new ArrayList<CheckBoxGroup> ();
    private List<Spinner> listSpinner = new ArrayList<Spinner>();
    /**
     * Used only to look up the checked RadioButton by its id in ExportElement.
     */
    Activity MyActivity;
    public ProductOptionList(Activity act) {
        MyActivity = act;
    }
    public void Import(String json) {
        List<ProductOption> tempList = new ArrayList<ProductOption>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i=0; i<jsonArray.length(); i++) {
                JSONObject row           = jsonArray.getJSONObject(i);
                ProductOption product   = new ProductOption();

                product.setProduct_option_id(row.getString("product_option_id"));
                product.setOption_id(row.getString("option_id"));
                product.setName(row.getString("name"));
                product.setType(row.getString("type"));
                product.setValue(row.getString("value"));
                product.setRequired(row.getString("required"));

                // The value list is read as a string and parsed again, which accepts both a nested
                // array and an array encoded in a string.
                product.product_option_value = new ArrayList<ProductOptionValue>();
                JSONArray jsonArrayOpVal = new JSONArray(row.getString("product_option_value"));
                for (int j=0; j<jsonArrayOpVal.length(); j++) {
                    JSONObject rowOpVal              = jsonArrayOpVal.getJSONObject(j);
                    ProductOptionValue productOpVal  = new ProductOptionValue();

                    productOpVal.setProduct_option_value_id(rowOpVal.getString("product_option_value_id"));
                    productOpVal.setOption_value_id(rowOpVal.getString("option_value_id"));
                    productOpVal.setName(rowOpVal.getString("name"));
                    productOpVal.setImage(rowOpVal.getString("image"));
                    productOpVal.setPrice(rowOpVal.getString("price"));
                    productOpVal.setPrice_prefix(rowOpVal.getString("price_prefix"));

                    product.product_option_value.add(productOpVal);
                }

                tempList.add(product);
            }
            // The list is replaced only after every row has parsed; on a JSONException the
            // previous options stay.
            clear();
            addAll(tempList);

        } catch (JSONException e) {
            // Json Parsing fail
            e.printStackTrace();
        }
    }
    /**
     * When no id matches it returns a new empty ProductOption instead of null, so callers then see
     * that object's default required flag and name.
     */
    private ProductOption FindBy(String product_option_id)
    {
        for (int i=0; i<this.size(); i++) {
            if (get(i).getProduct_option_id().equals(product_option_id))
                return get(i);
        }
        return new ProductOption();
    }

    public void AddElement(EditText editText)
    {
        listEditText.add(editText);
    }

    public void AddElement(RadioGroup radioGroup)
    {
        listRadioGroup.add(radioGroup);
    }

    public void AddElement(CheckBoxGroup checkBoxGroup)
    {
        listCheckBoxGroup.add(checkBoxGroup);
    }
    public void AddElement(Spinner spinner)
    {
        listSpinner.add(spinner);
    }

    // Returns the selected options as JSON, or the name of a missing required option
    public String ExportElement()
    {
        JSONObject jsonObj_Option = new JSONObject ();
        String res = "";
        int selectId;
        try {
            for (int i = 0; i < listEditText.size(); i++)
            {
                EditText editText = listEditText.get(i);
                // Each registered widget must carry its product_option_id as a non-null tag, since
                // getTag().toString() is called on it.
                ProductOption po = FindBy(editText.getTag().toString());
                if (po.getRequired().equals("1") && editText.getText().toString().trim().equals(""))
                {
                    // Only the last missing required option survives in res, because each later
                    // miss overwrites it.
                    res = this.getErrorMsg(po.getName());
                }
                else
                {
                    jsonObj_Option.put(editText.getTag().toString(), editText.getText().toString());
                }
            }

            for (int i = 0; i < listRadioGroup.size(); i++)
            {
                RadioGroup rg = listRadioGroup.get(i);
                ProductOption po = FindBy(rg.getTag().toString());
                if (po.getRequired().equals("1") && rg.getCheckedRadioButtonId()==-1)
                {
                    res = this.getErrorMsg(po.getName());
                }
                else
                {
                    // findViewById searches the whole activity, so radio button ids must be unique
                    // on screen. The button's tag is exported as the chosen value.
                    RadioButton rb =(RadioButton)MyActivity.findViewById(rg.getCheckedRadioButtonId());
                    if (rb != null) {
                        jsonObj_Option.put(rg.getTag().toString(), rb.getTag());
                    }
                }
            }

            for (int i = 0; i < listCheckBoxGroup.size(); i++)
            {
                JSONArray jsonArr_checkBox = new JSONArray ();
                CheckBoxGroup rg = listCheckBoxGroup.get(i);
                ProductOption po = FindBy(rg.getTag().toString());

                // Checked boxes contribute their tags, so a group exports an array such as
                // ["7","9"], which may be empty when the option is not required.
                for (int j=0; j<rg.size(); j++) {
                    if (rg.get(j).isChecked()) {
                        jsonArr_checkBox.put(rg.get(j).getTag().toString());
                    }
                }
                if (po.getRequired().equals("1") && jsonArr_checkBox.length() == 0)
                {
                    res = this.getErrorMsg(po.getName());
                }
                else
                {
                    jsonObj_Option.put(listCheckBoxGroup.get(i).getTag().toString(), jsonArr_checkBox);
                }
            }

            for (int i = 0; i < listSpinner.size(); i++)
            {
                Spinner spinner = listSpinner.get(i);
                String product_option_id = spinner.getTag().toString();
                ProductOption  po=  FindBy(spinner.getTag().toString());
                selectId = spinner.getSelectedItemPosition();
                // Position 0 counts as no selection, so the spinner needs a placeholder first;
                // position 2 maps to product_option_value index 1.
                if (selectId > 0){
                    jsonObj_Option.put(product_option_id,
                            FindBy(product_option_id).product_option_value.get(selectId-1).getProduct_option_value_id());
                }
                else {
                    if (po.getRequired().equals("1"))
                    {
                        res = this.getErrorMsg(po.getName());
                    }
                }
            }

            Log.d("ProductOptionList", jsonObj_Option.toString());
            // The selections are returned only when no required option was missing; otherwise res
            // already holds the option name.
            if (res.equals(""))
            {
                res = jsonObj_Option.toString();
            }
        } catch (JSONException e) {
            // Json Parsing fail
            Log.d("ProductOptionList_Error", e.getMessage());
            // On a JSONException the result is "[]", even if a missing option name had been
            // recorded.
            res = "[]"; //return empty Json Array
        }
        return res;
    }
    /**
     * Returns the name unchanged, so the error result is just the option's display name.
     */
    private String getErrorMsg(String name)
    {

        return name ;
    }
}
