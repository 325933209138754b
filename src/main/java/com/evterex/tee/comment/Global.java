/*
 * Static holder for the window's width and height in pixels; both stay 0 until they are assigned.
 */
package com.evterex.tee.comment;

/**
 * Window size in pixels, set by MainActivity when it starts.
 */
public class Global {
	public static int WIN_WIDTH;
	public static int WIN_HEIGHT;
}
