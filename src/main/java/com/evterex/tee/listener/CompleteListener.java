/*
 * Callback for an operation's end, reporting success and two strings.
 */
package com.evterex.tee.listener;

public interface CompleteListener {
	 void result(boolean isSuccess, String info, String data);
}
