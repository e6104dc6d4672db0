/*
 * Picks two app folders once in the constructor: a cache folder, and a download folder with one
 * subfolder per manga. It maps keys to files inside them, naming each file by String.hashCode of
 * the manga or url, optionally after a prefix, so a key rebuilds the same path and two keys with
 * equal hashes share a file. The cleanup methods walk only the cache folder's top level and delete
 * files by age, prefix or name.
 */
package core.object;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileCache {
    /**
     * 1000*60*60*24 = 86,400,000 ms, one day.
     */
    final Long MAXFILEAGE = (long) 1000*60*60*24; // 1day
    private File cacheDir;
    private File downloadDir;

    public FileCache(Context context) {
        // Find the dir to save cached images
        cacheDir = getCacheDir(context);
        downloadDir = getDownloadDir(context);
    }


    public File getCacheDir(Context context) {
        File cacheDir = null;
        // Returns null when storage is not mounted, rather than falling back to internal storage;
        // delCacheOld and getCacheSize test for that null.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Find the dir to save cached images
            cacheDir = context.getExternalCacheDir();
            if (cacheDir == null)
                cacheDir = context.getCacheDir();
            if (!cacheDir.exists())
                cacheDir.mkdirs();
        }
        return cacheDir;
    }

    public File getDownloadDir(Context context) {
        File downloadDir = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            downloadDir = context.getExternalFilesDir(null);
            if (downloadDir == null)
                downloadDir = context.getFilesDir();
            if (!downloadDir.exists())
                downloadDir.mkdirs();
        }
        return downloadDir;
    }

    public void delCacheOld() {
        File[] files = cacheDir == null ? null : cacheDir.listFiles();
        if (files != null)
            for (File f : files) {
                // Removes files older than a day: a file last touched 25 hours ago has
                // lastModified + 86,400,000 below the current time.
                if (f.lastModified() + MAXFILEAGE < System.currentTimeMillis())
                    f.delete();
            }
    }

    /**
     * Deletes the file that getDownloadFile gives for the same manga and url, and returns whether
     * it was deleted.
     */
    public boolean deleteDownloadfile(String manga, String url) {
        // getDownloadFile creates the manga folder if it is missing, so this call can leave an
        // empty folder behind.
        File f = getDownloadFile(manga, url);
        return f.delete();
    }

    /**
     * Deletes top-level cache files whose names start with prefix, using the same steps as
     * clearWithPrefix.
     */
    public void clearChapter(Context context, String prefix) {
        try {
            // If the folder is still null, listFiles throws, and the catch turns that into a
            // printed stack trace.
            if (cacheDir == null)
                cacheDir = getCacheDir(context);
            File[] files = cacheDir.listFiles();
            if (files != null)
                for (File f : files) {
                    if (f.getName().startsWith(prefix))
                        f.delete();
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearWithPrefix(Context context, String prefix) {
        try {
            if (cacheDir == null)
                cacheDir = getCacheDir(context);
            File[] files = cacheDir.listFiles();
            if (files != null)
                for (File f : files) {
                    if (f.getName().startsWith(prefix))
                        f.delete();
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clear(Context context) {
        try {
            if (cacheDir == null)
                cacheDir = getCacheDir(context);
            // The chapter-list file is written with an empty prefix, so its name is exactly this
            // hash string and it survives while every other file is deleted.
            String listCacheChapterName = String.valueOf(Constans.CACHE_CHAPTER_NAME.hashCode());
            File[] files = cacheDir.listFiles();
            if (files != null)
                for (File f : files) {
                    if (!f.getName().equals(listCacheChapterName))
                        f.delete();
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public File getDownloadFile(String manga, String url) {
        File comic = new File(downloadDir + "/" + manga.hashCode() + "/");
        if (!comic.exists())
            comic.mkdir();
        String filename = String.valueOf(url.hashCode());
        return new File(comic.getAbsolutePath(), filename);
    }

    public File getCacheFile(String url, String prefix) {
        return new File(cacheDir, prefix + url.hashCode());
    }

    public File getNormalCacheFile(String url) {
        // The url is used as the file name without hashing; getCacheChapter passes a chapter
        // number here, giving a file named like 12.
        return new File(cacheDir, url);
    }

    public long getCacheSize() {
        long cacheSize = 0;
        File f[] = cacheDir == null ? null : cacheDir.listFiles();
        if (f != null)
            for (File file : f)
                cacheSize += file.length();
        // Integer division truncates to whole megabytes: 1.9 MB of files reports 1, and anything
        // under 1 MB reports 0.
        return cacheSize / 1024 / 1024;
    }
}
