/*
 * Keeps an in-memory bitmap cache and fetches images over HTTP or from the app folder on external
 * storage. downloadFile checks the cache first and adds each newly decoded bitmap to it.
 * doDownloadPic sends ".jpg" links to downloadFile and uses the launcher icon for anything else.
 * savePicToSD hands saving to a DownloadAndSaveImage task, and loadPicFromSD reads such files
 * back. All state is static and shared by every caller.
 */
package ir.solvezo.opencartapp.infrastructure;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import ir.solvezo.opencartapp.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class DownloadImg {

    /**
     * Holds at most 30 bitmaps, keyed by the Base64 form of the URL; ImgCacheKeys keeps insertion
     * order so the oldest entry is dropped first.
     */
    public static Hashtable ImgCache = new Hashtable();
    public static List<String> ImgCacheKeys = new ArrayList<String>();
    /**
     * Incremented after each downloadFile call and each placeholder load, whether or not a bitmap
     * was obtained.
     */
    public static Integer Counter = 0;

    public static void setImgCache(String Key, Bitmap b) {
        try {
            // Base64 breaks long output into lines, so removing line breaks gives one fixed string
            // per key that matches the one getImgCache builds.
            String cacheKey = Base64.encodeToString(Key.getBytes("UTF-8"), Base64.DEFAULT).trim();
            cacheKey = cacheKey.replace("\n", "").replace("\r", "");
            // A key already present is not re-added or moved, so eviction follows first insertion,
            // not last use; null bitmaps are never stored.
            if (!ImgCache.containsKey(cacheKey) && b != null) {
                ImgCache.put(cacheKey, b);
                ImgCacheKeys.add(cacheKey);
                // The 31st insert makes the size 31, so the first key in insertion order is
                // removed and the size returns to 30.
                if (ImgCache.size() > 30) {
                    ImgCache.remove(ImgCacheKeys.get(0));
                    ImgCacheKeys.remove(0);
                }
            }
        } catch (Exception ex) {
            Log.d("DownloadImg_setImgCache_Error", ex.getMessage());
        }
    }

    public static Bitmap getImgCache(String Key) {
        try {
            String cacheKey = Base64.encodeToString(Key.getBytes("UTF-8"), Base64.DEFAULT).trim();
            cacheKey = cacheKey.replace("\n", "").replace("\r", "");
            if (ImgCache.containsKey(cacheKey))
                return (Bitmap) ImgCache.get(cacheKey);
        } catch (Exception ex) {
            Log.d("DownloadImg_getImgCache_Error", ex.getMessage());
        }
        return null;
    }

    public static Bitmap downloadFile(String imageUrl) {
        Log.d("DownloadImg_downloadFile", imageUrl);
        URL url = null;
        Bitmap bm = null;
        Boolean ok = true;

        try {
            url = new URL(imageUrl);
        } catch (Exception e) {
            Log.d("DownloadImg_downloadFile_Error1", " " + e.getMessage());
            ok = false;
        }

        if (ok) {
            // A cache hit skips the network entirely.
            bm = getImgCache(imageUrl);
            if (bm != null) {
                Log.d("DownloadImg_downloadFile", " " + imageUrl + " get from cache successfully!");
            } else {
                try {
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setDoInput(true);
                    conn.connect();
                    conn.getContentLength();
                    InputStream is = conn.getInputStream();

                    // decodeStream yields null for data it cannot decode; setImgCache then skips
                    // it, so that URL is fetched again on the next call.
                    bm = BitmapFactory.decodeStream(is);
                    is.close();
                    conn.disconnect();

                    setImgCache(imageUrl, bm);
                    Log.d("DownloadImg_downloadFile", imageUrl + " download successfully! ");
                } catch (IOException e) {
                    Log.d("DownloadImg_downloadFile_Error2", " " + e.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        Counter++;
        return bm;
    }

    public static Bitmap doDownloadPic(Context c, String pic) {
        Bitmap bm1 = null;

        // Any value without ".jpg" gets the launcher icon, cached under that value.
        if (pic.contains(".jpg")) {
            try {
                bm1 = downloadFile(pic);
            } catch (Exception ex) {
                Log.d("doDownloadPic_Error", ex.getMessage());
            }
        } else {
            bm1 = BitmapFactory.decodeResource(c.getResources(), R.drawable.ic_launcher);
            setImgCache(pic, bm1);
            Counter++;
        }
        return bm1;
    }

    public static String URLEncoder(String url) {
        // Returns the link unchanged.
        return url;
    }

    public static void savePicToSD(String path, String fileName) {
        Log.d("DownloadImg", "savePicToSD " + path + " " + fileName);
        // Runs asynchronously, so the file may not exist yet when this returns; path is the source
        // URL.
        new DownloadAndSaveImage().execute(new String[]{path, fileName});
    }

    public static Bitmap loadPicFromSD(String path) {
        Bitmap bm = null;
        try {
            // CheckExist and loadImageFromStorage both resolve path relative to the app folder.
            if (FileManager.CheckExist(path)) {
                bm = loadImageFromStorage(path);
            }

        } catch (Exception ex) {
            Log.d("savepic_loadPicFromSD_Error", " " + ex.getMessage());
        }
        return bm;
    }

    private static Bitmap loadImageFromStorage(String path) {
        try {
            File f = null;
            File dir = new File(Environment.getExternalStorageDirectory() + "/" + FileManager.FolderName + "/");

            if (dir.exists() && dir.isDirectory()) {
            } else {
                dir.mkdirs();
            }

            f = new File(dir, path);
            FileInputStream fis = new FileInputStream(f);
            Bitmap b1 = BitmapFactory.decodeStream(fis);
            fis.close();

            return b1;
        } catch (IOException e) {
            e.printStackTrace();
            // A missing file raises FileNotFoundException, an IOException, so it also ends here
            // with null.
            return null;
        }
    }
}
