/*
 * File helpers rooted at the folder named by FolderName on external storage. Text goes through
 * Write and Read, which pass it through MCrypt's encrypt and decrypt; byte arrays go through
 * Write(String, byte[]) and ReadByte unchanged. The writers, readers and Remove create the folder
 * if it is missing, and the writers and readers also create an empty target file first. Errors are
 * printed or logged rather than thrown, so callers get an empty string, null or an array instead
 * of an exception.
 */
package ir.solvezo.opencartapp.infrastructure;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class FileManager {

    /**
     * DownloadImg, DownloadAndSaveImage and ImageCacheManager build their paths from this field,
     * so changing it moves every stored file.
     */
    public static String FolderName="OpencartApp";
    public static void Write(String filename,String Content){

        try {

            File dir = new File(Environment.getExternalStorageDirectory() + "/" + FolderName+"/");

            if (dir.exists() && dir.isDirectory()) {
            } else {
                dir.mkdirs();
            }
            File file = new File(dir, filename);
            String path = file.getAbsolutePath();
            FileOutputStream fOut;
            try {
                if(!file.exists())
                {
                   fOut= new FileOutputStream(path, true);
                    fOut.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                MCrypt mcrypt = new MCrypt();
             /* Encrypt */
                Content = mcrypt.encrypt(Content);
                // FileWriter without append mode replaces earlier content, so each file holds one
                // encrypted value; if encrypt throws, the file created above stays as it was,
                // empty when new.
                BufferedWriter wr = new BufferedWriter(new FileWriter(path));
                wr.write(Content);
                wr.flush();
                wr.close();

            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    public static String Read(String path) {

        String decrypted="";
        try
        {
            File dir = new File(Environment.getExternalStorageDirectory() + "/" + FolderName+"/");

            if (dir.exists() && dir.isDirectory()) {
            } else {
                dir.mkdirs();
            }

            // Read also creates the "cache" subfolder, which ImageCacheManager lists and image
            // downloads write into.
            File dirC = new File(Environment.getExternalStorageDirectory() + "/" + FolderName+"/cache/");

            if (dirC.exists() && dirC.isDirectory()) {
            } else {
                dirC.mkdirs();
            }


            File file = new File(dir, path);
            String pathC = file.getAbsolutePath();
            FileOutputStream fOut;
            try {
                // Reading a missing name leaves behind an empty file of that name.
                if(!file.exists())
                {
                    fOut= new FileOutputStream(pathC, true);
                    fOut.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            StringBuilder str = new StringBuilder();
            String Res = "";
            try {

                BufferedReader wr = new BufferedReader(new FileReader(pathC));
                String line = "";
                // readLine drops line breaks, so stored text spread over lines is joined before
                // decrypting: "ab\ncd" becomes "abcd".
                while ((line = wr.readLine()) != null) {
                    str.append(line);
                }
                wr.close();

                Res = str.toString();
                MCrypt mcrypt = new MCrypt();
                /* Decrypt */
                decrypted = mcrypt.decrypt(Res);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        // Stays "" when any step fails.
        return decrypted;
    }

    public static void Remove(String filename){

        try {

            File dir = new File(Environment.getExternalStorageDirectory() + "/" + FolderName+"/");

            if (dir.exists() && dir.isDirectory()) {
            } else {
                dir.mkdirs();
            }

            File file = new File(dir, filename);
            // delete on a missing file returns false, which is ignored.
            file.delete();
        }
         catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    public static void Write(String filename,byte[] Content){

        try {

            File dir = new File(Environment.getExternalStorageDirectory() + "/" + FolderName+"/");

            if (dir.exists() && dir.isDirectory()) {
            } else {
                dir.mkdirs();
            }
            File file = new File(dir, filename);
            String path = file.getAbsolutePath();
            FileOutputStream fOut;
            try {
                if(!file.exists())
                {
                    fOut= new FileOutputStream(path, true);
                    fOut.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                 FileOutputStream fos = new FileOutputStream(file);
                 // FileOutputStream without append replaces the whole file with the raw bytes.
                 fos.write(Content);
                 fos.close();

            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    public static Boolean CheckExist(String Filename)
    {
        // Filename may contain subfolders such as "cache/x.jph"; a directory also counts as
        // existing.
        File dir = new File(Environment.getExternalStorageDirectory() + "/" + FolderName+"/"+Filename);
        return dir.exists();

    }

    public static Boolean CheckFile(String Filename)
    {
        File f = new File(Environment.getExternalStorageDirectory() + "/" + FolderName+"/"+Filename);
        // Unlike CheckExist, this is false for directories and for unreadable files.
        if (f.isFile() && f.canRead()) return true;
        else return false;

    }

    public static byte[] ReadByte(String path) {

        byte[] Res=null;
        try
        {
            File dir = new File(Environment.getExternalStorageDirectory() + "/" + FolderName+"/");

            if (dir.exists() && dir.isDirectory()) {
            } else {
                dir.mkdirs();
            }


            File file = new File(dir, path);
            String pathC = file.getAbsolutePath();
            Log.d("FileManager_ReadByte"," "+pathC);
            FileOutputStream fOut;
            try {
                if(!file.exists())
                {
                    fOut= new FileOutputStream(pathC, true);
                    fOut.close();
                }
            } catch (FileNotFoundException e) {
                Log.d("FileManager_ReadByte_Error"," "+e.getMessage());
            } catch (IOException e) {
                Log.d("FileManager_ReadByte_Error1"," "+e.getMessage());
            }
            Log.d("FileManager_ReadByte"," nextStep");
            // Sized from the file length, so an empty or newly created file gives a zero-length
            // array; if opening fails below, the array is returned zero-filled.
            Res = new byte[(int) file.length()];
            try {
                BufferedInputStream buf = new BufferedInputStream(new FileInputStream(
                        file));
                buf.read(Res, 0, Res.length);
                buf.close();
            }
            catch (FileNotFoundException e) {
                Log.d("FileManager_ReadByte_Error3"," "+e.getMessage());
            } catch (IOException e) {
                Log.d("FileManager_ReadByte_Error4"," "+e.getMessage());
            }
            catch(Exception ex){
                Log.d("FileManager_ReadByte_Error4.5"," "+ex.getMessage());
            }
        }
        catch (Exception ex)
        {
            Log.d("FileManager_ReadByte_Error5"," "+ex.getMessage());
        }

        return Res;
    }

}
