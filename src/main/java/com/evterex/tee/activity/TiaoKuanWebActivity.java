/*
 * Reuses the asset page activity, passing the terms layout, its web view id, its return id and the
 * terms HTML file.
 */
package com.evterex.tee.activity;

import com.evterex.tee.R;

/**
 * Shows the terms of service page shipped in assets.
 */
public class TiaoKuanWebActivity extends GuanYuWebActivity {
	public TiaoKuanWebActivity() {
		super(R.layout.yingsitiaokuan_layout, R.id.yingsitiaokuan, R.id.yingsitiaokuan_title_return,
				"yingsitiaokuan.html");
	}
}
