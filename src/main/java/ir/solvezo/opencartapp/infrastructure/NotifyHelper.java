/*
 * Keeps a single Notify as JSON under the name "notifyInfo". Saving deletes the old copy first,
 * and loading always returns a fresh Notify filled from the stored text.
 */
package ir.solvezo.opencartapp.infrastructure;

import ir.solvezo.opencartapp.model.Notify;

public class NotifyHelper {

    public static void SaveNotify(Notify NInfo){
        RemoveNotifyInfo();
        FileManager.Write("notifyInfo", NInfo.getJson());
    }

    public static Notify LoadNotify(){
        String info=FileManager.Read("notifyInfo");
        Notify notify=new Notify();
        notify.Import(info);
        return notify;
    }

    public static void RemoveNotifyInfo(){
        FileManager.Remove("notifyInfo");
    }
}
