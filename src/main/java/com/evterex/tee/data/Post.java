/*
 * Maps the server class "Post" to an object with its own fields plus cached copies of up to four
 * linked objects. fetchSyncPost resolves the page, live, photo and message pointers with blocking
 * fetches. The id, URL and message getters read only those cached copies and return empty strings
 * until fetchSyncPost has run.
 */
package com.evterex.tee.data;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;

import java.util.List;

@AVClassName(value = "Post")
public class Post extends AVObject {

    private Page page;
    private Message message;
    private Live live;
    private Photo photo;

    public Post() {
        super();
    }

    public String getContent() {
        return getString("content");
    }

    public String getPostType() {
        return getString("postType");
    }

    public boolean isHidden() {
        return getBoolean("hidden");
    }

    public int getTopDCounter() {
        return getInt("topDCounter");
    }

    /**
     * Pointers are fetched in a fixed order: page, live, photo, then message. An AVException
     * therefore stops the later ones from being resolved, and a pointer that is not set keeps
     * whatever was cached for it before.
     */
    public void fetchSyncPost()  throws AVException {
        if (this.getAVObject("page") != null) {
            this.page = (Page)this.getAVObject("page").fetch();
        }
        if (this.getAVObject("fromLive") != null) {
            this.live = (Live)this.getAVObject("fromLive").fetch();
        }
        if (this.getAVObject("fromPhoto") != null) {
            this.photo = (Photo)this.getAVObject("fromPhoto").fetch();
        }
        if (this.getAVObject("fromMessage") != null) {
            this.message = (Message)this.getAVObject("fromMessage").fetch();
        }
    }

    public String getPageId() {
        return page != null ? page.getObjectId() : "";
    }

    public String getLiveId() {
        return live != null ? live.getObjectId() : "";
    }

    /**
     * Delegates to the fetched Live object's getBaseUrl. Returns "" when fromLive was not set or
     * has not been fetched yet.
     */
    public String getLiveUrl() {
        return live != null ? live.getBaseUrl() : "";
    }

    public String getPhotoId() {
        return photo != null ? photo.getObjectId() : "";
    }

    public String getPhotoUrl() {
        return photo != null ? photo.getBaseUrl() : "";
    }

    public String getMsgContent() {
        return message != null ? message.getContent() : "";
    }

    public String getMsgFrom() {
        return message != null ? message.getFrom() : "";
    }

    public List getAlbums() {
        return getList("albums");
    }
}
