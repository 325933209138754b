/*
 * Maps the server class "Show" to an object that exposes its name and episode, both read as
 * strings by key.
 */
package com.evterex.tee.data;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

@AVClassName(value = "Show")
public class Show extends AVObject {
    public Show() {
        super();
    }

    public String getEpisode() {
        return getString("episode");
    }

    public String getName() {
        return getString("name");
    }
}
