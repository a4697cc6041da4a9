package ir.solvezo.opencartapp.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A sparse table of strings: each cell is a TupleString (row, column, text); rows and columns
 * hold each key once, in the order first seen.
 */
public class MatrixString extends ArrayList<TupleString> {

    public List<String> rows = new ArrayList<>();
    public List<String> columns = new ArrayList<>();

    /**
     * Adding the same row and column twice stores a second cell. find returns the first one.
     */
    public void addNew(String row, String col, String text) {
        this.add(new TupleString(row, col, text));
        // contains scans the whole list, so each add costs time linear in the number of keys.
        if (!rows.contains(row))
            rows.add(row);
        if (!columns.contains(col))
            columns.add(col);
    }

    /**
     * The text of the cell, or "" when the cell is empty.
     */
    public String find(String row, String col) {
        for (TupleString cell : this)
            if (cell.X.equals(row) && cell.Y.equals(col))
                return cell.Text;
        // Cells are searched in insertion order, one by one.
        return "";
    }
}
