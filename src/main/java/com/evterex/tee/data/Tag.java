/*
 * Maps the server class "Tag" to an object that exposes its name, CSS colour, logo URL and page
 * count, each read by key from the stored data.
 */
package com.evterex.tee.data;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

/**
 *
 * 标签
 *
 */
@AVClassName(value = "Tag")
public class Tag extends AVObject {
    public  Tag(){
        super();
    }
    public  String getName(){
        return getString("name");
    }
    public  String getCssColor(){
        return getString("cssColor");
    }
    public int getPageCounter(){
        return getInt("pageCounter");
    }
    public  String getLogoUrl(){
        return getString("logoUrl");
    }

}
