/*
 * One form field, name and value, as JsonDownloader reads them from a KVList.
 */
package ir.solvezo.opencartapp.infrastructure;

public class KeyValueItem {

    public KeyValueItem(String k,String v){
        Key=k;
        Value=v;
    }
    public String Key = "";
    public String Value = "";
}
