/*
 * Maps the server class "Topic" to an object in which each getter reads one stored key.
 * Recommendation reaches these getters through its cached topic.
 */
package com.evterex.tee.data;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

import java.util.Date;
import java.util.List;

/**
 * 话题
 *
 */
@AVClassName(value = "Topic")
public class Topic extends AVObject{


    public String getDescription() {
        return  getString("description");
    }

    public Date getPublishedAt() {
        return getDate("publishedAt");
    }

    public int getViewCounter() {
        return getInt("viewCounter");
    }

    public int getIndex() {
       return getInt("index");
    }

    public boolean getEditable() {
        return getBoolean("editable");
    }

    public String getName() {
        return getString("name");
    }

    public int getDuration() {
        return getInt("duration");
    }

    public String getCoverImage() {
        return getString("coverImage");
    }

    public String getCoverWechatImage() {
        return getString("coverWechatImage");
    }

    public String getTopicCover() {
        return getString("topicCover");
    }

    public int getStatus() {
        return getInt("status");
    }

    public int getRecCounter() {
        return getInt("recCounter");
    }

    public String getShareTitle() {
        return getString("shareTitle");
    }

    public String getQrcode() {
        return getString("qrcode");
    }

    /**
     * The key is spelled with a capital A, "Authors", and the stored key must match that spelling
     * exactly.
     */
    public List getAuthors() {
        return getList("Authors");
    }

    /**
     * This counter is stored and returned as a String, not as an int like viewCounter.
     */
    public String getSourceCounter() {
        return getString("sourceCounter");
    }

    /**
     * Reads "createdAt" by key through getDate instead of using the base getCreatedAt.
     */
    public Date getCreateAt() {
        return getDate("createdAt");
    }

    /**
     * Overrides the base method with a plain getDate lookup of "updatedAt".
     */
    @Override
    public Date getUpdatedAt() {
        return getDate("updatedAt");
    }
}
