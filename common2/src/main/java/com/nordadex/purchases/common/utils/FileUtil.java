/*
 * Saves one object to a file with Java serialization and reads it back; both methods report
 * failure by return value instead of throwing.
 */
package com.nordadex.purchases.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class FileUtil {

    /**
     * 写入文件
     *
     * @param path
     *            文件路径
     * @param value
     *            序列化的对象
     *
     * @return 是否写入成功
     */
    public static boolean writeObject(String path, Object value) {
        FileOutputStream out = null;
        try {
            File file = new File(path);
            out = new FileOutputStream(file);
            ObjectOutputStream obOut = new ObjectOutputStream(out);
            // The value must be Serializable; otherwise writeObject throws and the method returns
            // false, after the file has already been opened and truncated.
            obOut.writeObject(value);
            obOut.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 读取文件转为的Object
     *
     * @param path
     *            文件路径
     *
     * @return Object
     */
    public static Object readObject(String path) {
        FileInputStream in = null;
        try {
            File file = new File(path);
            // A missing file, a failed read and a stored null all return null, so callers cannot
            // tell them apart.
            if (!file.exists()) {
                return null;
            }

            in = new FileInputStream(file);
            ObjectInputStream obIn = new ObjectInputStream(in);
            // The object comes back as Object, and callers cast it to the type that writeObject
            // stored.
            Object value  = obIn.readObject();
            obIn.close();
            return value;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (Exception e) {
            }
        }
        return null;
    }
}
