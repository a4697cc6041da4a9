/*
 * Stores a Customer and a password as files through FileManager under three fixed names: "cusInfo"
 * for the signed-in customer, "cusInfooffline" for the offline cart copy and "cusOtherInfo" for
 * the password. Each save deletes the old file before writing. Each load reads the stored text and
 * passes it to Customer.Import; the password is returned as read.
 */
package ir.solvezo.opencartapp.infrastructure;

import android.util.Log;

import ir.solvezo.opencartapp.model.Customer;

public class CustomerHelper {
    public static void SaveCustomerInfo(Customer c) {
        RemoveCustomerInfo();
        String CusInfo = c.getJson();
        FileManager.Write("cusInfo", CusInfo);
    }

    public static Customer LoadCustomerInfo() {
        String CusInfo = FileManager.Read("cusInfo");
        Customer c = new Customer();
        // Import gets whatever FileManager.Read returns, including its empty-string fallback when
        // the file is missing or cannot be read or decrypted.
        c.Import(CusInfo);
        return c;
    }


    public static void SaveCartsOffline(Customer c) {
        RemoveCustomerInfoOffline();
        String CusInfo = c.getJson();
        FileManager.Write("cusInfooffline", CusInfo);
    }

    public static Customer LoadCartsOffline() {
        String CusInfo = FileManager.Read("cusInfooffline");
        Log.d("SaveCustomerInfoOffline5", " " +CusInfo);
        Customer c = new Customer();
        c.Import(CusInfo);
        return c;
    }

    public static void RemoveCustomerInfo() {
        FileManager.Remove("cusInfo");
    }

    public static void RemoveCustomerInfoOffline() {
        FileManager.Remove("cusInfooffline");
    }

    public static void SavePassword(String pass) {
        RemovePassword();
        FileManager.Write("cusOtherInfo", pass);
    }

    public static String LoadPassword() {
        return FileManager.Read("cusOtherInfo");
    }

    public static void RemovePassword() {
        FileManager.Remove("cusOtherInfo");
    }


}
