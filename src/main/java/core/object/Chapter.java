/*
 * Holds one chapter's url, name and two index-aligned lists: page urls and their image sources.
 * addPage, the list form of setImageSrc and clearPage each change both lists together, so index i
 * means the same page in each.
 */
package core.object;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Chapter implements Serializable {
    List<String> pages = new ArrayList<String>();
    List<String> images = new ArrayList<>();
    String url; // url
    String name;

    public Chapter(String url, String name) {
        this.url = url;
        this.name = name;
    }

    public int size() {
        return pages.size();
    }

    public String getImageSrc(int at) {
        return images.get(at);
    }

    public String getPage(int pos) {
        if (pages.isEmpty())
            return "";
        // Any index outside 0..size-1 falls back to the first page, so getPage(-1) or getPage(5)
        // on a 3-page chapter returns page 0.
        pos = pos < 0 || pos >= pages.size() ? 0 : pos;
        return pages.get(pos);
    }


    public boolean containPage(String url) {
        return pages.contains(url);
    }

    public void clearPage() {
        pages.clear();
        images.clear();
    }


    public void setImageSrc(List<String> src) {
        if (images == null)
            images = new ArrayList<>();
        if(pages == null)
            pages = new ArrayList<>();
        // Unlike addPage, this appends entries that are already present again, to both lists.
        pages.addAll(src);
        images.addAll(src);
    }

    public void setImageSrc(int pos, String src){
        if(pages.size()>pos)
            images.set(pos,src);
    }

    public void addPage(String url) {
        if (!pages.contains(url)){
            pages.add(url);
            // The image slot starts as an empty string until setImageSrc(pos, src) fills it.
            images.add("");
        }
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
