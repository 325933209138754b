/*
 * Maps the server class "Party" to an object that exposes its name and CSS colour strings by key.
 */
package com.evterex.tee.data;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

@AVClassName(value = "Party")
public class Party extends AVObject {
    public Party() {
        super();
    }

    public String getName() {
        return getString("name");
    }

    public String getcssColor() {
        return getString("cssColor");
    }
}
