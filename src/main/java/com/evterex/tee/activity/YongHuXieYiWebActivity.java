/*
 * Reuses the asset page activity, passing the user agreement layout, view ids and HTML file.
 */
package com.evterex.tee.activity;

import com.evterex.tee.R;

/**
 * Shows the user agreement page shipped in assets.
 */
public class YongHuXieYiWebActivity extends GuanYuWebActivity {
	public YongHuXieYiWebActivity() {
		super(R.layout.yonghuxieyi_layout, R.id.yonghuxieyi, R.id.yonghuxieyi_title_return,
				"yonghuxieyi.html");
	}
}
