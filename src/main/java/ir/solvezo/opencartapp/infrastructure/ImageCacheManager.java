/*
 * Keeps the "cache" subfolder of the app folder under a size limit and downloads batches of images
 * into it. The constructor trims the folder, downloadImages starts one DownloadAndSaveImage per
 * link not already on disk, and isFinish reports when every recorded task is done. File names come
 * from Lib.MD5 applied to the link's Base64 form, so one link always maps to the same file.
 */
package ir.solvezo.opencartapp.infrastructure;

import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ImageCacheManager {



    private List<String> ImageLinks = new ArrayList<String>();
    private List<DownloadAndSaveImage> taskArray = new ArrayList<DownloadAndSaveImage>();

    public ImageCacheManager() {
        File DirectoryName = new File(Environment.getExternalStorageDirectory() + "/" + FileManager.FolderName + "/cache/");
        long currentSize = 0;
        // 20971520 bytes is 20 MiB, compared against the summed file lengths.
        final int Max_Cache_Size = 20971520;
        // Deletion uses the same limit, so trimming stops once the total is at or below it.
        long SizeToClear = Max_Cache_Size;

        File[] files = DirectoryName.listFiles();
        for (File file : files) {
            if (file.isFile()) {
                // Only plain files count toward the size.
                currentSize += file.length();
            }
        }
        Log.d("ImageCacheManager", "cache directory size: " + String.valueOf(currentSize));

        if (currentSize > Max_Cache_Size) {
            Log.d("ImageCacheManager", "clear cache started");

            // oldest files first
            Arrays.sort(files, new Comparator<File>() {
                public int compare(File o1, File o2) {
                    return Long.valueOf(o1.lastModified()).compareTo(o2.lastModified());
                }
            });

            for (File file : files) {
                Log.d("ImageCacheManager", "File: " + file.getName() + " Last Modified:" + new Date(file.lastModified()));
            }

            // oldest files go until the rest fits
            for (File file : files) {
                // Example: with 25 MiB stored, the oldest files are deleted one at a time until
                // the running total is 20 MiB or less, and the newer files stay.
                if (currentSize > SizeToClear) {
                    currentSize = currentSize - file.length();
                    file.delete();
                }
            }
        }
    }

    public void downloadImages(List<String> imageLinks) {
        // The list is replaced but taskArray keeps growing across calls, so isFinish also waits on
        // tasks from earlier batches.
        ImageLinks = imageLinks;
        for (int i = 0; i < ImageLinks.size(); i++) {
            DownloadAndSaveImage task = new DownloadAndSaveImage();
            String fileName = convertLinkToFileURL(ImageLinks.get(i));
            if (!FileManager.CheckExist("cache/" + fileName + ".jph")) {
                task.execute(new String[]{ImageLinks.get(i), "cache/" + fileName + ".jph"});
            } else {
                // An image already on disk counts as done without starting its task.
                task.setIsFinish(true);
            }
            taskArray.add(task);
        }
    }

    public String convertLinkToFileURL(String link) {
        try {
            String encodedLink = Base64.encodeToString(link.getBytes("UTF-8"), Base64.DEFAULT).trim();
            encodedLink = encodedLink.replace("\n", "").replace("\r", "");
            return Lib.MD5(encodedLink);
        } catch (Exception ex) {
            Log.d("ImageCacheManager_E1", ex.getMessage());
        }
        // After an encoding error the name becomes "", so the target is "cache/.jph".
        return "";
    }

    public Boolean isFinish() {
        // An empty task list reports true.
        Boolean Res = true;
        for (DownloadAndSaveImage task : taskArray) {
            if (!task.getIsFinish()) {
                Res = false;
            }
        }
        Log.d("ImageCacheManager", "isFinish:" + Res);
        return Res;
    }
}
