/*
 * Builds a vertical product-options form: a quantity picker first, then for each option a label
 * and an input control chosen by the option's type. Each option control, or checkbox group, is
 * registered with the ProductOptionList through AddElement, and Export returns that list's
 * ExportElement result. SetProductOptionList must be called before GenerateForm, because
 * optionList starts as null and both reading options and registering controls go through it. The
 * chosen quantity is tracked apart from the list, in SelectedQty.
 */
package ir.solvezo.opencartapp.customcontrol;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import ir.solvezo.opencartapp.R;
import ir.solvezo.opencartapp.adapter.MySpinnerAdapter;
import ir.solvezo.opencartapp.infrastructure.GlobalVariables;
import ir.solvezo.opencartapp.model.CheckBoxGroup;
import ir.solvezo.opencartapp.model.ProductOption;
import ir.solvezo.opencartapp.model.ProductOptionList;
import ir.solvezo.opencartapp.model.ProductOptionValue;

import java.util.ArrayList;
import java.util.List;

public class ProductOptionForm extends LinearLayout {

    private Context ThisContext;
    private Typeface typeface;
    /**
     * Null until SetProductOptionList; GenerateForm and Export dereference it.
     */
    private ProductOptionList optionList = null;
    /**
     * Starts at 1, matching the picker's initial counter.
     */
    private Integer SelectedQty=1;

    public ProductOptionForm(Context context) {this(context, null, -1);}

    public ProductOptionForm(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ProductOptionForm(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ThisContext = context;
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.START);
        typeface = Typeface.createFromAsset(ThisContext.getAssets(), "customfont.ttf");
    }

    public void SetProductOptionList(ProductOptionList PVL) {
        optionList = PVL;
    }

    /**
     * Adds views without clearing existing ones. The type is lower-cased, so "Radio" and "radio"
     * match; a type outside text, textarea, radio, checkbox and select produces no label and no
     * control.
     */
    public void GenerateForm() {
        GenerateQty();
        for (int i = 0; i < optionList.size(); i++) {
            String ControlType = optionList.get(i).getType().toLowerCase();
            if (ControlType.equals("text"))
                GenerateText(optionList.get(i));

            if (ControlType.equals("textarea"))
                GenerateTextarea(optionList.get(i));

            if (ControlType.equals("radio"))
                GenerateRadio(optionList.get(i));

            if (ControlType.equals("checkbox"))
                GenerateCheckBox(optionList.get(i));

            if (ControlType.equals("select"))
                GenerateSelect(optionList.get(i));
        }
    }

    //--------------------------------------------------------
    //Extra Functionality

    private String getNameOfProductOptionValue(ProductOptionValue productOptionValue) {
        // A price of "false" in any letter case means no surcharge and gives the bare name;
        // otherwise prefix and price follow in brackets, e.g. name "Red", prefix "+", price
        // "10.00" gives "Red (+10.00)".
        String Price = (productOptionValue.getPrice().toLowerCase().equals("false")) ? "" : String.format(" (%s%s)", productOptionValue.getPrice_prefix(), productOptionValue.getPrice());
        return productOptionValue.getName() + Price;
    }



    //--------------------------------------------------------
    //Form Functionality

    private void GenerateLabel(ProductOption Po) {
        // Heading above each control: the option name, a colon, and an asterisk only when
        // getRequired() is exactly "1", e.g. "Size: *".
        TextView EdittextInfo = new TextView(ThisContext);
        EdittextInfo.setTypeface(typeface);

        EdittextInfo.setBackgroundColor(Color.TRANSPARENT);
        EdittextInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        EdittextInfo.setTextColor(Color.parseColor("#" + GlobalVariables.Color_ActionBarBg));
        EdittextInfo.setPadding(0, 10, 0, 0);
        EdittextInfo.setGravity(Gravity.START);
        EdittextInfo.setText(Po.getName() + ": " + ((Po.getRequired().equals("1")) ? "*" : ""));
        addView(EdittextInfo);
    }

    private void GenerateText(ProductOption Po) {
        GenerateLabel(Po);

        EditText myEditText = new EditText(ThisContext);
        myEditText.setTypeface(typeface);

        myEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        myEditText.setPadding(0, 0, 0, 0);
        myEditText.setGravity(Gravity.START);
        // Starts with the option's stored value; the name appears as hint only while the field is
        // empty.
        myEditText.setText(Po.getValue());
        myEditText.setHint(Po.getName());
        myEditText.setTag(Po.getProduct_option_id());
        optionList.AddElement(myEditText);
        addView(myEditText);
    }

    private void GenerateTextarea(ProductOption Po) {
        GenerateLabel(Po);

        EditText myEditText = new EditText(ThisContext);
        myEditText.setTypeface(typeface);
        myEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

        myEditText.setPadding(0, 0, 0, 0);

        // A multi-line input type together with IME_FLAG_NO_ENTER_ACTION lets Enter insert a line
        // break rather than trigger an editor action; the box is two lines tall.
        myEditText.setSingleLine(false);
        myEditText.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
        myEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        myEditText.setLines(2);

        myEditText.setGravity(Gravity.START);
        myEditText.setText(Po.getValue());
        myEditText.setHint(Po.getName());
        myEditText.setTag(Po.getProduct_option_id());
        optionList.AddElement(myEditText);
        addView(myEditText);
    }

    private void GenerateRadio(ProductOption Po) {
        GenerateLabel(Po);

        // Buttons inside one RadioGroup are mutually exclusive; the group carries the option id
        // and each button the id of its option value.
        RadioGroup rg = new RadioGroup(ThisContext);
        rg.setTag(Po.getProduct_option_id());

        List<ProductOptionValue> list = Po.product_option_value;

        RadioButton rdbtn;
        for (int i = 0; i < list.size(); i++) {
            ProductOptionValue currentOption = list.get(i);
            rdbtn = new RadioButton(ThisContext);
            rdbtn.setText(getNameOfProductOptionValue(currentOption));
            rdbtn.setTag(currentOption.getProduct_option_value_id());
            rdbtn.setTypeface(typeface);
            rg.addView(rdbtn, new RadioGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }

        optionList.AddElement(rg);
        addView(rg);
    }

    private void GenerateCheckBox(ProductOption Po) {
        GenerateLabel(Po);

        // The group is never added to the layout: each CheckBox is added to this form directly,
        // and the group only collects them under the option id for registration.
        CheckBoxGroup rg = new CheckBoxGroup();
        rg.setTag(Po.getProduct_option_id());

        List<ProductOptionValue> list = Po.product_option_value;

        CheckBox rdbtn;
        for (int i = 0; i < list.size(); i++) {
            ProductOptionValue currentOption = list.get(i);
            rdbtn = new CheckBox(ThisContext);
            rdbtn.setText(getNameOfProductOptionValue(currentOption));
            rdbtn.setTag(currentOption.getProduct_option_value_id());
            rdbtn.setTypeface(typeface);
            rg.add(rdbtn);
            addView(rdbtn);
        }

        optionList.AddElement(rg);
    }

    private void GenerateSelect(ProductOption Po) {
        GenerateLabel(Po);

        Spinner sr = new Spinner(ThisContext);
        sr.setTag(Po.getProduct_option_id());

        List<String> spinnerArray = new ArrayList<String>();
        // The placeholder takes position 0, so spinner position p maps to
        // product_option_value.get(p - 1); the items hold display text only, with no value ids
        // attached.
        spinnerArray.add(ThisContext.getString(R.string.PleaseChoose));
        for (int i = 0; i < Po.product_option_value.size(); i++) {
            ProductOptionValue currentOption = Po.product_option_value.get(i);
            spinnerArray.add(getNameOfProductOptionValue(currentOption));
        }

        MySpinnerAdapter adapter = new MySpinnerAdapter<>(ThisContext, android.R.layout.simple_spinner_item, spinnerArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sr.setAdapter(adapter);

        optionList.AddElement(sr);
        addView(sr);
    }

    private void  GenerateQty(){
        // A synthetic option used only to draw the label; required "1" gives it the asterisk. It
        // is never added to optionList.
        ProductOption quantity=new ProductOption();
        quantity.setName(ThisContext.getString(R.string.Count));
        quantity.setRequired("1");
        GenerateLabel(quantity);
        final QtyPicker MyQty=new QtyPicker(ThisContext);
        MyQty.setTag("100");
        // The picker is limited to 1 through 50 and starts at 1.
        MyQty.setMinValue(1);
        MyQty.setMaxValue(50);
        MyQty.setCounter(1);
        final Context finalThisContext = ThisContext;
        // SelectedQty changes only when the picker reports a click, so it holds the counter as of
        // the last click; the picker is not registered with optionList and takes no part in
        // Export.
        MyQty.setOnClickListener(new OnClickListener() {


            @Override
            public void onClick(View v) {
                SelectedQty=MyQty.getCounter();
            }
        });
        addView(MyQty);
    }

    public String Export(){
        return optionList.ExportElement();
    }

    public Integer  getSelectedQty(){
        return SelectedQty;
    }

    /**
     * Overwrites the stored quantity without moving the picker.
     */
    public void  setSelectedQty(Integer value){
        SelectedQty=value;
    }
}
