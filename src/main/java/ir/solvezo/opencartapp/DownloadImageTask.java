/*
 * Fetches a notification's picture off the main thread, then shows the notification and saves it.
 * The caller must set _context and nofityObj before execute, because doInBackground reads both. If
 * the notify has no image, the URL yields no bitmap, or the download throws, the bundled
 * productpic drawable is used instead.
 */
package ir.solvezo.opencartapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import ir.solvezo.opencartapp.infrastructure.NotifyHelper;
import ir.solvezo.opencartapp.infrastructure.ShopNotify;
import ir.solvezo.opencartapp.model.Notify;

import java.io.InputStream;
import java.net.URL;

class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
    private Exception exception;
    public Context _context;
    public Notify nofityObj;

    protected Bitmap doInBackground(String... urls) {
        try {
            Log.d("AlarmReciever_doDownloadPic", urls[0]);
            Bitmap mIcon11 = null;
            // Only the notify's image field is tested for emptiness; the address actually
            // downloaded is urls[0].
            if (!nofityObj.getImg().equals("")) {
                URL url = new URL(urls[0]);
                InputStream is = (InputStream) url.getContent();
                mIcon11 = BitmapFactory.decodeStream(is);
                is.close();
            }

            if (mIcon11 == null) {
                Bitmap picture = BitmapFactory.decodeResource(_context.getResources(), R.drawable.productpic);
                mIcon11 = picture;
            }
            return mIcon11;
        } catch (Exception e) {
            this.exception = e;
            // A failed download also gets the bundled picture
            return BitmapFactory.decodeResource(_context.getResources(), R.drawable.productpic);
        }
    }

    /**
     * Runs on the main thread after doInBackground. It hands the notify's fields and the
     * downloaded or fallback bitmap to ShopNotify, then stores the notify through NotifyHelper.
     */
    protected void onPostExecute(Bitmap bitmap) {
        // send notify alarm
        ShopNotify shopNotify = new ShopNotify(_context);
        shopNotify.SendNotifyByIntent(nofityObj.getName(), nofityObj.getSubject(), nofityObj.getBody(), nofityObj.getLink(), bitmap);

        //save notify object
        NotifyHelper.SaveNotify(nofityObj);
    }
}
