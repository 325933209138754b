/*
 * Backend object subclass for Album records. It has no typed getters, so fields are read through
 * the generic AVObject methods.
 */
package com.evterex.tee.data;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

/**
 * Binds this subclass to the stored class named "Album"; names must match.
 */
@AVClassName(value = "Album")
public class Album extends AVObject {
    public Album() {
        super();
    }
}
