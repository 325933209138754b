/*
 * Backend object subclass for Achievement records. It has no typed getters, so fields are read
 * through the generic AVObject methods.
 */
package com.evterex.tee.data;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

/**
 * Binds this subclass to the stored class named "Achievement"; names must match.
 */
@AVClassName(value = "Achievement")
public class Achievement extends AVObject {
    public Achievement() {
        super();
    }
}
