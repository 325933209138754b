/*
 * Maps the server class "Recommendation" to an object that flattens fields of its linked topic and
 * frame into getters of its own. fetchSyncRecommendation must run first: it fetches the topic,
 * frame and user pointers and caches them, and every topic, frame or user getter reads that cache.
 * Until then, the id getters return "", the other reference getters return null, the numeric ones
 * return 0 and getTopicEditable returns false. Callers must treat those values as not yet loaded.
 */
package com.evterex.tee.data;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVRelation;
import com.avos.avoscloud.AVUser;

import java.util.Date;
import java.util.List;

/**
 *
 * 推荐
 *
 */
@AVClassName(value = "Recommendation")
public class Recommendation extends AVObject {

    private AVRelation<AVObject> targetRelation;
    private List<AVObject> targetUsers;
    private Topic topic;
    private Frame frame;
    private AVUser user;
    public Recommendation() {
        super();
    }

    public String getWeiboUid() {
        return getString("weiboUid");
    }

    public String getAuthor() {
        return getString("author");
    }

    public String getContent() {
        return getString("content");
    }

    /**
     * Reads "createdAt" from the stored data through getDate, the same way Topic.getCreateAt does.
     */
    public Date getCreateAt() {
        return getDate("createdAt");
    }

    /**
     * Overrides the base method so that it reads "updatedAt" by key through getDate.
     */
    @Override
    public Date getUpdatedAt() {
        return getDate("updatedAt");
    }

    /**
     * Topic, frame and user are fetched in that order, each only if its pointer is set. An
     * AVException aborts the remaining fetches. A pointer that is not set leaves any previously
     * cached object in place.
     */
    public void fetchSyncRecommendation() throws AVException {
        if (this.getAVObject("topic") != null) {
            this.topic = (Topic)this.getAVObject("topic").fetch();
        }
        if (this.getAVObject("frame") != null) {
            this.frame = (Frame)this.getAVObject("frame").fetch();
        }
        // The user pointer is read with getAVUser rather than getAVObject, and the fetched result
        // is cast back to AVUser.
        if (this.getAVUser("user") != null) {
            this.user = (AVUser)this.getAVUser("user").fetch();
        }
    }

    public String getUserId() {
        return user != null ? user.getObjectId() : "";
    }

    public String getTopicId() {
        return topic != null ? topic.getObjectId() : "";
    }

    public String getTopicCoverImage() {
        return topic != null ? topic.getCoverImage() : "";
    }

    public String getTopicCover() {
        return topic != null ? topic.getTopicCover() : "";
    }

    public String getTopicDescription() {
        return topic != null ? topic.getDescription() : "";
    }

    public int getTopicViewCounter() {
        return topic != null ? topic.getViewCounter() : 0;
    }

    public int getTopicIndex() {
        return topic != null ? topic.getIndex() : 0;
    }

    public boolean getTopicEditable() {
        return topic != null ? topic.getEditable() : false;
    }

    /**
     * Unlike getTopicId, this getter falls back to null, not to an empty string.
     */
    public String getTopicName() {
        return topic != null ? topic.getName() : null;
    }

    public int getTopicDuration() {
        return topic != null ? topic.getDuration() : 0;
    }

    public String getTopicCoverWechatImage() {
        return topic != null ? topic.getCoverWechatImage() : null;
    }

    public int getTopicStatus() {
        return topic != null ? topic.getStatus() : 0;
    }

    public String getTopicShareTitle() {
        return topic != null ? topic.getShareTitle() : null;
    }

    public String getTopicQrcode() {
        return topic != null ? topic.getQrcode() : null;
    }

    /**
     * Returns the topic's "Authors" list, or null when no topic has been cached.
     */
    public List getTopicAuthors() {
        return topic != null ? topic.getAuthors() : null;
    }

    public Date getTopicCreateAt() {
        return topic != null ? topic.getCreateAt() : null;
    }

    public Date getTopicUpdatedAt() {
        return topic != null ? topic.getUpdatedAt() : null;
    }

    public String getFrameId() {
        return frame != null ? frame.getObjectId() : "";
    }

    public int getFrameIndex() {
        return frame != null ? frame.getIndex() : 0;
    }

    public String getFrameSource() {
        return frame != null ? frame.getSource() : null;
    }

    public String getFrameTitle() {
        return frame != null ? frame.getTitle() : null;
    }

    public String getFrameAuthour() {
        return frame != null ? frame.getAuthor() : null;
    }

    public int getFrameRecCounter() {
        return frame != null ? frame.getRecCounter() : 0;
    }

    public String getFrameUrl() {
        return frame != null ? frame.getUrl() : null;
    }

    public List getFrameRecAvatars() {
        return frame != null ? frame.getRecAvatars() : null;
    }

    public String getFrameReadType() {
        return frame != null ? frame.getReadType() : null;
    }

    public int getFrameZanCounter() {
        return frame != null ? frame.getZanCounter() : 0;
    }

    public Date getFrameUpdatedAt() {
        return frame != null ? frame.getUpdatedAt() : null;
    }

    public Date getFrameCreaateAt() {
        return frame != null ? frame.getCreateAt() : null;
    }

    public String getFrameMetaData() {
        return frame != null ? frame.getMetaData() : null;
    }

    /**
     * Calls frame.fetchSyncFrame on every call before reading the name, so it can throw
     * AVException. Returns null when fetchSyncRecommendation has not cached a frame.
     */
    public String getFrameTopicName() throws AVException {
        String topicName = null;
        if (frame!=null){
            frame.fetchSyncFrame();
            topicName = frame.getTopicName();
        }
        return topicName;
    }
}
