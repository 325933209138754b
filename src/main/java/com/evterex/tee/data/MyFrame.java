/*
 * Plain holder for the display values and collection state of one topic list row. Identity comes
 * from frameId alone, so lists and sets find, replace or remove a row by its id.
 */
package com.evterex.tee.data;

import java.util.List;

/**
 * A frame as a topic list row shows it. Rows are equal when their frame ids are.
 */
public class MyFrame {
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

    public void setCollection(int collection) {
        this.collection = collection;
    }

    @Override
    public boolean equals(Object o) {
        // A row whose frameId is null equals no row, itself included, so contains and remove never
        // match it.
        return o instanceof MyFrame && frameId != null && frameId.equals(((MyFrame) o).frameId);
    }

    @Override
    public int hashCode() {
        // Equal rows always share the same non-null id, so hashing the id keeps them in the same
        // bucket; a null id hashes to 0.
        return frameId != null ? frameId.hashCode() : 0;
    }
}
