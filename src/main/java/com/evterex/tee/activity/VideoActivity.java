/*
 * Full-screen activity that plays the video at the URL in the "videoUrl" extra in a VideoView,
 * starting as soon as it is created. It registers with ExitApplication so that a global exit also
 * closes it.
 */
package com.evterex.tee.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.widget.MediaController;
import android.widget.VideoView;

import com.evterex.tee.R;
import com.evterex.tee.application.ExitApplication;

/**
 * Plays the video at the extra "videoUrl", with the standard playback controls.
 */
public class VideoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_layout);
		ExitApplication.getInstance().addActivity(this);
		VideoView videoView = (VideoView) findViewById(R.id.video_vv);
		// The MediaController supplies play, pause and seek controls that are attached to the
		// video view.
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("videoUrl")));
		// start may be called before the stream is prepared; VideoView then begins playback once
		// preparation finishes.
		videoView.start();
	}
}
