package com.melrerel.internal.ui;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.URLUtil;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.melrerel.sdk.R;

public class VideoDialog extends Activity
{
	private String videoLink;
	private VideoView videoView;
	private TextView bufferingTextView;
	// Save current playback position (in milliseconds) to the instance state.
	private int currentPosition = 0;
	// Key to store the position of playback to restore when rotated.
	private static final String PLAYBACK_TIME = "play_time";

	private MediaPlayer.OnErrorListener mOnErrorListener = new MediaPlayer.OnErrorListener()
	{
		@Override
		public boolean onError(MediaPlayer mediaPlayer, int what, int extra)
		{
			// We return true so the OnCompletionListener is not called.
			return true;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_streaming_dialog_layout);

		videoLink = getIntent().getStringExtra("mappVideoLink");

		videoView = findViewById(R.id.videoView);
		bufferingTextView = findViewById(R.id.bufferingLabel);

		// Check if there is any saved time
		if (savedInstanceState != null)
		{
			currentPosition = savedInstanceState.getInt(PLAYBACK_TIME);
		}

		MediaController controller = new MediaController(this);
		controller.setMediaPlayer(videoView);
		controller.setAnchorView(videoView);
		videoView.setMediaController(controller);

		System.out.println("sta sad? onCreate");
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		initializePlayer();
		System.out.println("sta sad? onStart");
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Captured here because the position is gone once onStop releases the player.
		currentPosition = videoView.getCurrentPosition();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// The player is released and the dialog finished whenever it stops being visible, so
		// leaving it ends playback.
		releasePlayer();
		finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle instanceState)
	{
		super.onSaveInstanceState(instanceState);
		// Read back in onCreate; 0 means playback starts from the beginning.
		instanceState.putInt(PLAYBACK_TIME, currentPosition);
	}

	private void initializePlayer()
	{
		// The buffering label stays visible until onPrepared hides it.
		bufferingTextView.setVisibility(VideoView.VISIBLE);

		Uri videoUri = getMedia(videoLink);
		videoView.setVideoURI(videoUri);

		videoView.requestFocus();
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{
			@Override
			public void onPrepared(MediaPlayer mediaPlayer)
			{
				bufferingTextView.setVisibility(VideoView.INVISIBLE);

				// Skip if there is no saved time
				if (currentPosition > 0)
				{
					videoView.seekTo(currentPosition);
				}
				else
				{
					videoView.seekTo(1);
				}

				// Play video when data are prepared
				videoView.start();
			}
		});

		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{

			@Override
			public void onCompletion(MediaPlayer mp)
			{
				// Rewinds to the start without starting playback again.
				videoView.seekTo(0);
			}
		});
		videoView.setOnErrorListener(mOnErrorListener);
	}

	private void releasePlayer()
	{
		videoView.stopPlayback();
	}

	// Get a Uri for the media sample regardless of whether that sample is
	// embedded in the app resources or available on the internet.
	private Uri getMedia(String mediaName)
	{
		if (URLUtil.isValidUrl(mediaName))
		{
			// Media name is an external URL.
			return Uri.parse(mediaName);
		}
		else
		{
			// Media name is a raw resource embedded in the app.
			return Uri.parse("android.resource://" + getPackageName() + "/raw/" + mediaName);
		}
	}

	@Override
	public void finish()
	{
		super.finish();
		// Zero animations make every finish, including the one from onStop, close without a
		// transition.
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
		// A new link starts from the beginning instead of the old video's position.
		currentPosition = 0;

		videoLink = intent.getStringExtra("mappVideoLink");
		initializePlayer();
	}
}
