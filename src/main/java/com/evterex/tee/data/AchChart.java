/*
 * Backend object subclass for AchChart records. It has no typed getters, so fields are read
 * through the generic AVObject methods.
 */
package com.evterex.tee.data;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

/**
 * Binds this subclass to the stored class named "AchChart"; names must match.
 */
@AVClassName(value = "AchChart")
public class AchChart extends AVObject {
    public AchChart() {
        super();
    }
}
