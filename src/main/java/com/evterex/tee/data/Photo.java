/*
 * Maps the server class "Photo" to an object that exposes only its "baseUrl" string.
 */
package com.evterex.tee.data;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

@AVClassName(value = "Photo")
public class Photo extends AVObject {
    public Photo() {
        super();
    }

    public String getBaseUrl() {
        return getString("baseUrl");
    }
}
