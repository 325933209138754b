/*
 * Single no-argument action that AlertDialogFragment runs after a confirming click.
 */
package com.evterex.tee.view;

//用作回调
public interface CallBack {
	public void execute();
}
