/*
 * Plain holder that flattens one home list row into public fields: the feed's push fields, the
 * Topic and Frame objects, a copy of each topic and frame value in its own field, and the
 * collection state. It contains no logic. The code that builds it decides which fields are filled,
 * and fields it leaves unset stay null, zero or false.
 */
package com.evterex.tee.data;

import java.util.Date;
import java.util.List;

/**
 * A feed as a home list row shows it: the feed, its topic and its frame.
 */
public class MyFeed {
    public String pushType;
    public String pushCondition;
    public Date pushTime;
    public String contentType;
    public Topic topic;
    public Frame frame;

    public String topicId;
    public String topicCoverImage;
    public String topicDescription;
    public int topicViewCounter;
    public int topicIndex;
    public boolean topicEditable;
    public String topicName;
    public int topicDuration;
    public int topicRecCounter;
    public String topicCoverWechatImage;
    public String topicCover;
    public String topicSourceCounter;
    public int topicStatus;
    public String topicShareTitle;
    public String topicQrcode;
    /**
     * A raw List, so the element type is checked neither when the list is filled nor when it is
     * read.
     */
    public List topicAuthors;

    public String frameId;
    public int frameIndex;
    public String frameSource;
    public String frameTitle;
    public String frameAuthour;
    public int frameRecCounter;
    public String frameUrl;
    public List<String> frameRecAvatars;
    public String frameReadType;
    public int frameZanCounter;
    public String frameMetaData;
    public String frameFirstImageSize;
    public String frameTopicName;
    public Topic frameTopic;
    /** 1 signed out, 2 not collected, 3 collected. */
    public int collection;

    /**
     * Plain setter; the value is not checked against the three states listed above.
     */
    public void setCollection(int collection) {
        this.collection = collection;
    }
}
