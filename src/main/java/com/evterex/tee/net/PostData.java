/*
 * Holder for one upload's bytes, string parameters and file name.
 */
package com.evterex.tee.net;

import java.util.Map;

public class PostData {
	public byte[] data;
	public Map<String, String> params;
	public String fileName;
}
