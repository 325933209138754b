/*
 * Maps the server class "Page" to a typed object that reads its own fields by key. After
 * fetchSyncPage has run, it also exposes details of its linked owner and show. fetchSyncPage
 * resolves those two pointers with blocking fetch calls and caches the results in private fields.
 * The owner and show getters read only that cache, so they return empty strings until
 * fetchSyncPage has been called.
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
 * 会场
 *
 */
@AVClassName(value = "Page")
public class Page extends AVObject {

    private AVRelation<Party> relation;
    private AVUser owner;
    private Tag tag;
    private Show show;
    public Page() {
        super();
    }

    public String getTitle() {
        return getString("title");
    }

    public String getCategory() {
        return getString("category");
    }

    public String getCoverImage() {
        return getString("coverImage");
    }

    public int getDuiCounter() {
        return getInt("duiCounter");
    }

    /**
     * Returns the list stored under "tags" as it is, without resolving its entries.
     */
    public List getTags() {
        return getList("tags");
    }

    /**
     * Reads the "shows" list, which is a separate key from the single "show" pointer that
     * fetchSyncPage resolves.
     */
    public List getShow() {
        return getList("shows");
    }

    /**
     * The owner is fetched before the show, so an AVException from the owner fetch leaves the show
     * unresolved. A pointer that is not set is skipped, and any value cached earlier for it stays
     * in place.
     */
    public void fetchSyncPage() throws AVException {
        if (this.getAVObject("owner") != null) {
            this.owner = (AVUser)this.getAVObject("owner").fetch();
        }
        if (this.getAVObject("show") != null) {
            this.show = (Show)this.getAVObject("show").fetch();
        }

    }

    public String getOwnerId() {
        return owner != null ? owner.getObjectId() : "";
    }

    /**
     * Reads raw keys off the owner, so it works on any AVUser, not only on MyUser.
     */
    public String getOwnerName() {
        return owner != null ? owner.getString("username") : "";
    }

    public String getOwnerImg() {
        return owner != null ? owner.getString("avatarUrl") : "";
    }

    public String getOwnerDesc() {
        return owner != null ? owner.getString("userDescription") : "";
    }

    public String getShowName() {
        return show != null ? show.getName() : "";
    }

    public String getShowEpisode() {
        return show != null ? show.getEpisode() : "";
    }

    public Date getStartTime() {
        return getDate("startTime");
    }

    public Date getEndTime() {
        return getDate("endTime");
    }

    public Date getCreateTime() {
        return getDate("createdAt");
    }

    public Date getPublishedTime() {
        return getDate("publishedTime");
    }

    public String getPageType() {
        return getString("pageType");
    }

    public String getStatus() {
        return getString("status");
    }

    public String getPageDescription() {
        return getString("pageDescription");
    }

    public int getViewCounter() {
        return getInt("viewCounter");
    }

    public boolean getFrontPage() {
        return getBoolean("frontPage");
    }

    public int getImgCounter() {
        return getInt("imgCounter");
    }

    public int getTxtCounter() {
        return getInt("txtCounter");
    }

    public int getPostCounter() {
        return getInt("postCounter");
    }
}
