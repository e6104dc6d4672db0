/*
 * Static helpers that move data between streams, cache files and the shared state in Constans.
 * saveListCacheChapter writes Constans.arrChapter as JSON to the chapter-list cache file, and
 * getListCacheChapter rebuilds the list from that file. Each file method calls reCheckFileCache
 * first so Constans.fileCache exists. Failures in these methods are caught and end as null, false
 * or a printed stack trace.
 */
package core.object;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Utils {

    /**
     * Copies in 1 KB chunks until read returns -1. A read or write error is thrown to the caller,
     * which counts the copy as failed. Neither stream is closed here, and the caller owns both.
     */
    public static void CopyStream(InputStream in,
                                  OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int count = -1;
        while (true) {
            // read can return fewer bytes than the buffer holds, so only count bytes are written
            // on each pass.
            if ((count = in.read(buffer, 0, buffer.length)) == -1)
                break;
            out.write(buffer, 0, count);
        }
    }

    public static Bitmap decodeFileBitmap(File src) {
        Bitmap bitmap = null;
        try {
            FileInputStream in = new FileInputStream(src);
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
            // Below 4, both sides shrink to scale/4 with integer math: at the default 3, an
            // 801x1200 image becomes 600x900, and at the floor of 2 it becomes 400x600.
            if (bitmap != null && Constans.scale < 4) { // scale down
                int width = bitmap.getWidth() * Constans.scale / 4;
                int height = bitmap.getHeight() * Constans.scale / 4;
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
            }
        } catch (Exception e) {
        }
        // Any failure leaves bitmap null, except a failure inside createScaledBitmap, which
        // returns the unscaled bitmap.
        return bitmap;
    }

    public static void reCheckFileCache(Context c) {
        // Built once from the first Context given; later calls keep it whatever Context they pass.
        if (Constans.fileCache == null)
            Constans.fileCache = new FileCache(c);
    }

    public static void saveListCacheChapter(Context c) {
        reCheckFileCache(c);
        try {
            // A null or empty list writes nothing, so a file from an earlier save is kept rather
            // than replaced with an empty array.
            if (Constans.arrChapter != null && !Constans.arrChapter.isEmpty()) {
                JSONArray arr = new JSONArray();
                for (Chapter ch : Constans.arrChapter) {
                    JSONObject obj = new JSONObject();
                    obj.put("u", ch.getUrl());
                    obj.put("n", ch.getName());
                    JSONArray data = new JSONArray();
                    for (int i = 0; i < ch.size(); i++) {
                        JSONObject d = new JSONObject();
                        d.put("p", ch.getPage(i)); // page
                        d.put("s", ch.getImageSrc(i)); // src
                        data.put(d);
                    }
                    obj.put("d",data);
                    arr.put(obj);
                }
                // The empty prefix makes the file name the bare hashCode of CACHE_CHAPTER_NAME,
                // the same name getListCacheChapter opens.
                File f = Constans.fileCache.getCacheFile(Constans.CACHE_CHAPTER_NAME, "");
                FileOutputStream out = new FileOutputStream(f);
                out.write(arr.toString().getBytes());
                out.close();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static boolean getListCacheChapter(Context c) {
        reCheckFileCache(c);
        FileInputStream fi = null;
        try {
            // The list is replaced before reading, so after a failure Constans.arrChapter is empty
            // or partly filled, never its earlier contents.
            Constans.arrChapter = new ArrayList<>();
            File f = Constans.fileCache.getCacheFile(Constans.CACHE_CHAPTER_NAME, "");
            fi = new FileInputStream(f);

            BufferedReader reader = new BufferedReader(new InputStreamReader(fi));
            StringBuilder str = new StringBuilder();
            String line;
            // readLine drops line breaks, but JSON ignores whitespace between tokens, so joining
            // the lines with no separator still parses.
            while((line = reader.readLine())!=null){
                str.append(line);
            }
            reader.close();

            JSONArray arr = new JSONArray(str.toString());
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                Chapter c1 = new Chapter(obj.getString("u"), obj.getString("n"));
                JSONArray arrD = obj.getJSONArray("d");
                // Pages are added one at a time, so index j of the new chapter matches entry j of
                // d as long as d repeats no page url.
                for(int j = 0;j<arrD.length();j++){
                    JSONObject obj1 = arrD.getJSONObject(j);
                    c1.addPage(obj1.getString("p"));
                    c1.setImageSrc(j,obj1.getString("s"));
                }
                Constans.arrChapter.add(c1);
            }
            // A missing file, bad JSON or any missing u, n, d, p or s key ends in false instead.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fi != null)
                try {
                    fi.close();
                } catch (Exception ex1) {
                }
        }
        return false;
    }


    /**
     * Reads a cache file named by the chapter number, one image entry per line. Returns null when
     * the file is missing or reading fails, and an empty list for an empty file.
     */
    public static List<String> getCacheChapter(int chapter, Context c) {
        try {
            reCheckFileCache(c);
            File cache = Constans.fileCache.getNormalCacheFile(String.valueOf(chapter));
            if (cache.exists()) {
                DataInputStream in = new DataInputStream(new FileInputStream(cache));
                List<String> imgs = new ArrayList<String>();
                String line;
                // DataInputStream.readLine turns each byte into one char, so only single-byte text
                // such as ASCII urls reads back unchanged.
                while ((line = in.readLine()) != null)
                    imgs.add(line);
                in.close();
                return imgs;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
