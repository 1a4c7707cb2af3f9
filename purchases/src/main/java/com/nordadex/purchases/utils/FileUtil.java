/*
 * Saves and loads one object at a file path through Java serialization; the object must be
 * Serializable. writeObject returns true on success and false on any exception; readObject returns
 * the deserialized object, or null when the file is missing or reading fails, so callers cast the
 * result and treat null as absent.
 */
package com.nordadex.purchases.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class FileUtil {
    public static boolean writeObject(String filename, Object obj) {
        FileOutputStream fos = null;
        try {
            File aFile = new File(filename);
            // Opening the stream truncates any existing file at the path.
            fos = new FileOutputStream(aFile);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(obj);
            os.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try{
                fos.close();
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static Object readObject(String filename) {
        FileInputStream fis = null;
        try {
            File aFile = new File(filename);
            if (aFile.exists()) {
                fis = new FileInputStream(aFile);
                ObjectInputStream is = new ObjectInputStream(fis);
                Object obj = is.readObject();
                is.close();

                return obj;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try{
                // fis is still null when the file does not exist; the resulting exception is
                // swallowed here.
                fis.close();
            }catch (Exception e) {

            }
        }

        return null;
    }
}
