/*
 * Backend record for one pushed feed entry. Each getter reads a single stored field by its key, so
 * the keys must match the stored column names exactly.
 */
package com.evterex.tee.data;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

import java.util.Date;

/**
 * 推送：首页的一条话题或内容
 *
 */
@AVClassName(value = "Feed")
public class Feed extends AVObject {
    public Feed() {
        super();
    }

    public String getPushType() {
        return getString("pushType");
    }

    public String getPushCondition() {
        return getString("pushCondition");
    }

    /**
     * getDate reads a field of date type, so pushTime must be stored as a date.
     */
    public Date getPushTime() {
        return getDate("pushTime");
    }

    public String getContentType() {
        return getString("contentType");
    }
}
