/*
 * A list of CheckBox widgets that also carries one string tag, "" by default, labelling the group
 * as a whole.
 */
package ir.solvezo.opencartapp.model;

import android.widget.CheckBox;

import java.util.ArrayList;

public class CheckBoxGroup extends ArrayList<CheckBox>{

    private String Tag="";

    public String getTag() {
        return Tag;
    }

    public void setTag(String tag) {
        Tag = tag;
    }
}
