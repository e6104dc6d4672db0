/*
 * Holds app-wide mutable static settings and state: scraping urls and regexes, the in-memory
 * chapter list that Utils saves and reloads, the shared FileCache, display flags, and the scale
 * that decodeFileBitmap applies.
 */
package core.object;

import java.util.ArrayList;
import java.util.List;

public class Constans {
    public static String LIST_CHAPTER = "http://www.mangahere.com/manga/naruto/";
    public static String WEBPAGE = "http://manga24h.com/";
    public static String pattern_chapter = "<li>.*?</li>";
    public static String pattern_image = "<option.*?</option>";
    public static String pattern_image_src = "<img[^>]*?id=\"image\"[^>]*?>";
    /**
     * Its hashCode names the saved chapter-list file, which is the one file FileCache.clear keeps.
     */
    public static String CACHE_CHAPTER_NAME = "CHAPTER";

    public static String aOfflineChapter;
    public static List<Chapter> arrChapter = new ArrayList<>();

    public static int height = 1280;
    public static int width = 720;

    public static FileCache fileCache;

    public static int scale = 3;

    public static int preload = 2; // chapters to preload ahead

    public static float ImageView_Scale = 2;
    public static int ImageView_Ori = 1;

    public static boolean hideNotifyBar = true;// hide notify bar when running
    public static boolean showNavigateButton = true; // show next/prev navigate button
    public static boolean showPageNumber = true;// show page number
    public static boolean pageInZoom = true;// turn page in image zoom mode

    public static String tag = "m3g.reader";

    public static void decreaseScale() {
        // Floor of 2: from the default 3, one call gives 2 and later calls stay there, so decoded
        // images end at 2/4 size.
        scale--;
        if (scale < 2)
            scale = 2;
    }
}
