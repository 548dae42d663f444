// Stand-in for MetaData of the rich link preview library (io.github.ponnamkarthik.richlinkpreview),
// written for this project from its callers: what a page says about itself. Empty when unknown.
package io.github.ponnamkarthik.richlinkpreview;

public class MetaData {
    private String title = "";
    private String description = "";
    private String imageurl = "";
    private String favicon = "";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public String getFavicon() {
        return favicon;
    }

    public void setFavicon(String favicon) {
        this.favicon = favicon;
    }
}
