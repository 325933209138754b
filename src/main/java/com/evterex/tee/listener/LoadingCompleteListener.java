/*
 * Callback for a load's end with a success flag and two strings.
 */
package com.evterex.tee.listener;

public interface LoadingCompleteListener {
    void result(boolean isSuccess, String data, String data2);
}
