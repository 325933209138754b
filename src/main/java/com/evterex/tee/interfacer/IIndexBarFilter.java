package com.evterex.tee.interfacer;

/**
 * Callback for filtering a list as the finger moves over the index bar.
 */
public interface IIndexBarFilter {
    /**
     * 索引栏的过滤
     * 
     * @param s1pos
     *            手指当前在索引栏区域中的百分比
     * @param sectionIndex
     *            索引栏中，手指所在tag的位置，范围为 (0 ~ section.length - 1)
     * @param tag
     *            索引栏中，手指所在tag的名称。
     */
    public void filterList(float s1pos, int sectionIndex, String tag);
}
