/*
 * Background task that downloads one URL and writes its bytes to a file under
 * FileManager.FolderName on external storage. ImageCacheManager polls getIsFinish to learn when
 * each task has ended, and the flag turns true on success and on failure alike.
 */
package ir.solvezo.opencartapp.infrastructure;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadAndSaveImage extends AsyncTask<String, Integer, Long> {

    String strFolderName;
    private Boolean isFinish = false;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Long doInBackground(String... l) {


        URL url = null;
        try {
            url = new URL(l[0]);

            URLConnection connection = url.openConnection();
            connection.connect();

            String FileName = l[1];

            connection.getContentLength();

            String ImagePath = Environment.getExternalStorageDirectory() + "/" + FileManager.FolderName + "/";

            File myDirC = new File(ImagePath);
            if (!myDirC.exists()) {
                // mkdir creates only the app folder itself, so this step fails if its parent is
                // missing.
                myDirC.mkdir();
            }

            // download the file; both streams are closed also when it fails
            try (InputStream input = new BufferedInputStream(url.openStream());
                 OutputStream output = new FileOutputStream(ImagePath + FileName)) {

                byte data[] = new byte[1024];
                int count;
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }

                output.flush();
            }
            isFinish = true;
        } catch (Exception e) {
            Log.d("DownloadAndSaveImage", e.getMessage());
            // A failed download still counts as finished, so a poller does not wait on it; any
            // partly written file is left in place.
            isFinish = true;
        }
        // The Long result is not used by any caller shown here.
        return null;
    }


    @Override
    protected void onProgressUpdate(Integer... progress) {

    }

    protected void onPostExecute(String result) {
        isFinish = true;
    }

    public Boolean getIsFinish() {
        return isFinish;
    }

    public void setIsFinish(Boolean isFinish) {
        this.isFinish = isFinish;
    }


}
