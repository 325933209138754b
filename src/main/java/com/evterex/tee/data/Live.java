/*
 * Backend record for a live entry. Its one typed getter reads the stored "baseUrl" field; other
 * fields need the generic getters.
 */
package com.evterex.tee.data;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

/**
 * Binds this subclass to the stored class named "Live"; names must match.
 */
@AVClassName(value = "Live")
public class Live extends AVObject {
    public Live() {
        super();
    }

    public String getBaseUrl() {
        return getString("baseUrl");
    }
}
