package com.milevo.mobill.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * File Load(from class resources) and Write Utility class
 */
public class FileUtils {

    public static final int FILE_BUFFER_SIZE = 1024;
    public static final String DEFAULT_CHARSET = "utf-8";

    private FileUtils() {
    }

    /**
     * Load file and return Json String
     *
     * @param targetClass Target Class
     * @param resName     Resource Name in Class
     * @return Json String data
     * @throws IOException Loading file or output write failed
     */
    public static String getJsonFromFile(Class targetClass, String resName) throws IOException {
        InputStream in;

        in = targetClass.getResourceAsStream(resName);

        // A missing resource makes in null, which fails on the first read.
        BufferedInputStream bis = new BufferedInputStream(in);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {
            byte[] cbuf = new byte[FILE_BUFFER_SIZE];
            int bytesRead = 0;
            while (-1 != (bytesRead = bis.read(cbuf))) {
                baos.write(cbuf, 0, bytesRead);
            }
        } finally {
            // Streams are closed even when reading throws.
            baos.close();
            bis.close();
        }

        // Bytes are decoded as UTF-8 only after the whole resource is read.
        return baos.toString(DEFAULT_CHARSET);
    }

    /**
     * Load file and return class instance
     *
     * @param targetClass Target Class
     * @param resName     Resource Name in Class
     * @param <T>         Class type
     * @return Class instance
     * @throws IOException            Loading file failed
     * @throws ClassNotFoundException Failed typecasting object from loaded file
     */
    public static <T> T getObjectFromFile(Class targetClass, String resName, Class<T> type) throws IOException, ClassNotFoundException {
        // The stream is not closed here; the cast to T is unchecked and fails only where the
        // result is used.
        InputStream in = targetClass.getResourceAsStream(resName);
        ObjectInputStream ois = new ObjectInputStream(in);
        Object o = ois.readObject();
        return (T) o;
    }

    /**
     * Write datafile from Json
     *
     * @param filename file name
     * @param json     Json Object
     * @param baseClass class of writable path
     * @throws IOException File writing failed
     */
    public static void writeFileFromJson(Class baseClass, String filename, String json) throws IOException {
        // Writes next to the class-path location of baseClass, which must be a directory on the
        // file system.
        String path = baseClass.getResource("./").getPath();
        File file = new File(path + filename);
        BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(file));
        os.write(json.getBytes(DEFAULT_CHARSET));
        // The stream is left open if the write throws.
        os.close();
    }

    /**
     * Write datafile from object
     *
     * @param filename file name
     * @param obj      Object
     * @throws IOException File writing failed
     */
    public static void writeFileFromObject(Class baseClass, String filename, Object obj) throws IOException {
        final String path = baseClass.getResource("./").getPath();
        final File file = new File(path + filename);
        ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(file));
        oos.writeObject(obj);
        oos.close();
    }

}
