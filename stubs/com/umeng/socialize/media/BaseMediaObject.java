/*
 * Stand-in for the Umeng share SDK (not served by any registry reachable here): only what the app calls.
 * The common part of the media to share: its address, title, description and thumbnail.
 */
package com.umeng.socialize.media;

public abstract class BaseMediaObject {
    final String url;
    String title;
    String description;
    UMImage thumb;

    BaseMediaObject(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + url + ", " + title + ")";
    }
}
