/*
 * Two-level bitmap cache keyed by URL: a static map of soft references in memory, and PNG files in
 * a given directory named after the URL's hash code. save writes both levels. load checks memory
 * first and, when that entry is missing or cleared, decodes the file but does not put the result
 * back into memory.
 */
package jp.cysara.image.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;

public class ImageCache {
    /**
     * Values are SoftReference wrappers, so the garbage collector may clear a bitmap under memory
     * pressure and leave a dead entry.
     */
    private static HashMap memory = new HashMap();

    public static String keyFor(String url) {
        // Two URLs with equal hash codes map to the same file name.
        return String.valueOf(url.hashCode());
    }

    public static void save(File cacheDir, String url, Bitmap bitmap) {
        memory.put(url, new SoftReference(bitmap));
        String key = keyFor(url);
        File file = new File(cacheDir, key);
        FileOutputStream output = null;
        try {
            output = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            if(output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public static SoftReference load(File cacheDir, String url) {
        SoftReference ref = (SoftReference) memory.get(url);

        if (ref == null || ref.get() == null) {
            String key = keyFor(url);
            File file = new File(cacheDir, key);
            Bitmap result = null;
            try {
                // decodeFile returns null for a missing or undecodable file, so the returned
                // reference can wrap null and callers must check get().
                result = BitmapFactory.decodeFile(file.getPath() );
                ref = new SoftReference(result);
            } catch (Exception e) {
                e.printStackTrace();
                ref = null;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                // On running out of memory the whole memory map is dropped to release cached
                // bitmaps.
                memory.clear();
                ref = null;
            }
        }
        return ref;
    }

}
