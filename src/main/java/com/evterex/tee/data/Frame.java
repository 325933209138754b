/*
 * Backend record for one content item. Most getters read a single stored field by key. The record
 * also caches a Topic, which is filled only by a blocking fetch. Callers must run fetchSyncFrame
 * on a background thread before they read getTopic or getTopicName. Before that fetch, or when the
 * frame has no topic pointer, both return null.
 */
package com.evterex.tee.data;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 内容：一条微博、视频或网页
 *
 */
@AVClassName(value = "Frame")
public class Frame extends AVObject {
    /**
     * Not a stored field: it exists only in this instance, so a frame loaded again starts with
     * this field null.
     */
    private Topic topic;

    public Frame() {
        super();
    }

    public String getMetaData() {
        return getString("metaData");
    }

    public int getIndex() {
        return getInt("index");
    }

    public String getSource() {
        return getString("source");
    }

    public String getTitle() {
        return getString("title");
    }

    public String getAuthor() {
        return getString("author");
    }

    public int getRecCounter() {
        return getInt("recCounter");
    }

    public String getUrl() {
        return getString("url");
    }

    /**
     * Avatar URLs of the users who collected this frame; an empty list when there are none.
     */
    @SuppressWarnings("unchecked")
    public List<String> getRecAvatars() {
        // When the field is present, the stored list is returned directly. When it is absent, each
        // call returns a new empty list, so callers can iterate the result without a null check.
        List<String> recAvatars = getList("recAvatars");
        return recAvatars != null ? recAvatars : new ArrayList<String>();
    }

    public String getReadType() {
        return getString("readType");
    }

    public int getZanCounter() {
        return getInt("zanCounter");
    }

    public String getFirstImageSize() {
        return getString("firstImageSize");
    }

    public Date getCreateAt() {
        return getDate("createdAt");
    }

    /**
     * Loads the topic with a blocking fetch when its pointer is set; run it off the main thread.
     */
    public void fetchSyncFrame() throws AVException {
        // Without a topic pointer nothing is fetched, and topic keeps its previous value.
        if (this.getAVObject("topic") != null) {
            // The cast requires the pointed object to be a Topic. If the fetch fails, it throws
            // AVException before the assignment, so topic keeps its previous value.
            this.topic = (Topic) this.getAVObject("topic").fetch();
        }
    }

    /**
     * Topic getters return null until fetchSyncFrame has loaded the topic.
     */
    public String getTopicName() {
        return topic != null ? topic.getName() : null;
    }

    public Topic getTopic() {
        return topic;
    }
}
