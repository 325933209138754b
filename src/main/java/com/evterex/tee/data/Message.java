/*
 * Backend record for a message. Its typed getters read the stored "content" and "from" fields by
 * key, so renaming either key on the backend stops these getters from finding it.
 */
package com.evterex.tee.data;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

/**
 * Binds this subclass to the stored class named "Message"; names must match.
 */
@AVClassName(value = "Message")
public class Message extends AVObject {
    public Message() {
        super();
    }

    public String getContent() {
        return getString("content");
    }

    public String getFrom() {
        return getString("from");
    }
}
