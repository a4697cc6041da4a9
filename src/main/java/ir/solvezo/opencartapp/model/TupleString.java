/*
 * Groups two string coordinates, X and Y, with a Text value.
 */
package ir.solvezo.opencartapp.model;

public class TupleString {
    public String X, Y, Text;
    public TupleString(String x, String y, String text)
    {
        X = x;
        Y = y;
        Text = text;
    }
}
