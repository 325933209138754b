/* Stand-in for the cloud backend SDK (com.avos.avoscloud): a failed backend call. */
package com.avos.avoscloud;

public class AVException extends Exception {
    private final int code;

    public AVException(int code, String message) {
        super(message);
        this.code = code;
    }

    @Override
    public String toString() {
        return "AVException(" + code + "): " + getMessage();
    }
}
