/*
 * Plays one audio or video item named by the "url" entry of extraConfig, drawing it onto a
 * SurfaceView with a MediaControllerView overlay. onCreateView builds the views, a new MediaPlayer
 * and an ongoing-playback notification. When the surface exists, surfaceCreated sets the data
 * source and prepares asynchronously. onPrepared then attaches the controller, fits the video to
 * the screen and starts playback. The MediaPlayerControl methods forward to the player,
 * popFragmentFromStack stops playback and clears the notification and screen flag, and
 * onDestroyView releases the player.
 */
package com.bradabex.codebase;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.io.File;

/**
 * The player, controller and views are created in onCreateView and used later by the surface and
 * prepare callbacks, so those callbacks depend on onCreateView having run first.
 */
public class MediaPlayerFragmentController extends BaseScreenFragment implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, MediaControllerView.MediaPlayerControl {

	
	// variables	
	
	MediaPlayer player;
	PowerManager.WakeLock wl;
	MediaControllerView controller;
	ProgressBar progressBar;
	
	// containers
	
	RelativeLayout view;
	protected SurfaceView videoSurface;
	ImageView imageView;
	
	/**
	 * The uri is only derived from "url" while still null, so a value set earlier through this
	 * protected field is kept.
	 */
	protected Uri uri;
	
	// type of media
	
	String type;
	
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		
		
		// keep screen on
		
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		super.onCreateView(inflater, container, savedInstanceState);
		
		// "type" must be present in extraConfig; onPrepared reads it again to choose between video
		// and audio handling.
		type = (String)extraConfig.get("type");
		
		if (type.equalsIgnoreCase("video")) {
			
		}
		
		view = (RelativeLayout) inflater.inflate(R.layout.media_player, container, false);
		
		// setup header
		
		setupHeader(view);
		
		videoSurface = (SurfaceView) view.findViewById(R.id.videoSurface);
		SurfaceHolder videoHolder = videoSurface.getHolder();
		// Registering this callback is what starts loading, because playback is set up in
		// surfaceCreated rather than here.
		videoHolder.addCallback(this);
		videoHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		imageView = (ImageView) view.findViewById(R.id.imageView);
		
		// set artwork if configured
		
		if (AppConfig.getInstance().getString("app.mediaplayerBackgroundImage") != null) {
			
			String imageName = AppConfig.getInstance().getString("app.mediaplayerBackgroundImage");
			imageView.setImageDrawable(ResourceMap.getInstance().getDrawableByName(getActivity().getBaseContext(), imageName));
			
		}
		
		// set uri
		
		if (uri == null) {
		
			String url = (String) extraConfig.get("url");
			
			// if downloaded file, open from filesystem
			
			if (!url.startsWith("http")) {
				
				File file = new File(url);
				uri = Uri.fromFile(file);
				
			}
			else {
			
				uri = Uri.parse(url);
			
			}
		
		}
		
		// A new player is made for each view, which is why onDestroyView releases it.
		player = new MediaPlayer();
		controller = new MediaControllerView(getActivity().getBaseContext());
		
		// set other params
		
		try {
			
			// set audio stream type
			
			
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			
			// The prepared listener must be set before prepareAsync is called in surfaceCreated,
			// or playback would never start.
			player.setOnPreparedListener(this);
		
		} catch (Exception e) {
			
			e.printStackTrace();
		
		}
		
		videoSurface.setKeepScreenOn(true);
		
		// tap to show controls on top of both video/image
		
		FrameLayout videoContainer = (FrameLayout) view.findViewById(R.id.videoSurfaceContainer);
		videoContainer.setOnClickListener( new View.OnClickListener() {
			
			public void onClick(View v) {
				controller.show();
			}
		
		});
		
		// add notification
		
		NotificationManager nm = (NotificationManager)getActivity().getSystemService(Service.NOTIFICATION_SERVICE);

		
		// REORDER_TO_FRONT brings an existing instance of this activity forward instead of
		// stacking a new one. FLAG_UPDATE_CURRENT makes a matching pending intent with request
		// code 0 take this intent's extras.
		Intent intent = new Intent(getActivity(), getActivity().getClass());
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		PendingIntent pendingIntent = PendingIntent.getActivity(getActivity(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		

		Notification notification = null;
		
		// Empty defaults keep the notification text non-null when the config omits these keys.
		String playingTitle = "";
		String playingText = "";
		
		if (extraConfig.containsKey("playingTitle"))
			playingTitle = (String)extraConfig.get("playingTitle");
		
		if (extraConfig.containsKey("playingText"))
			playingText = (String)extraConfig.get("playingText");
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			
			notification = new Notification(R.drawable.ic_launcher, "Now Playing", System.currentTimeMillis());
			notification.setLatestEventInfo(getActivity(), playingTitle, playingText, pendingIntent);
			
		}
		else {
			
			// use api 11
			
			try {
			
				Notification.Builder builder = new Notification.Builder(getActivity())
			     .setContentTitle(playingTitle)
			     .setContentText(playingText)
			     .setTicker("Now Playing")
			     .setSmallIcon(R.drawable.ic_launcher)
			     .setContentIntent(pendingIntent);
			 
				notification = builder.build();
				
			}
			catch (NoSuchMethodError ex) {
				
				// builder method not available on this api level
				
				Log.e("media", "error creating notification for media player: " + ex);
				
			}
			
		}
		
		// The notification stays null if the Builder threw, and then nothing is posted. The fixed
		// id 2 means a repeat post replaces the earlier notification.
		if (notification != null)
			nm.notify(2, notification);
		
		
		
		return view;
		
	}
	
	@Override
    protected void popFragmentFromStack() {
		
		// clear screen on
		
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// clear notifications
		NotificationManager nm = (NotificationManager)getActivity().getSystemService(Service.NOTIFICATION_SERVICE);
		// cancelAll removes every notification this app has posted, not only the playback one.
		nm.cancelAll();
		
		// Playback is only stopped here; the player is released later in onDestroyView.
		if (player.isPlaying()) {
			
			player.stop();
			
		}
		
		super.popFragmentFromStack();
		
	}
	
	@Override
	public void onDestroyView() {
		
		// A new player is made with each view, so this view's player is released with it.
		controller.hide();
		// The controller, which forwards to the player, is hidden before the player is released.
		player.release();
		
		super.onDestroyView();
		
	}
	
	/**
	 * Sends a screen view for the current media type
	 * @param context	Application context
	 */

	@Override
	protected void trackScreenView(Context context) {
		
		// google analytics
		
		if (AppConfig.getInstance().getString("app.googleAnalyticsId") != null) {
		
			// A screen view is sent only when a tracking id is configured, and only for the
			// "audio" and "video" types; any other type sends nothing.
			GoogleAnalytics ga = GoogleAnalytics.getInstance(context);
            Tracker tracker = ga.getTracker(AppConfig.getInstance().getString("app.googleAnalyticsId"));
            
            if (extraConfig != null) {
            	
            	// add config for screenview url
            	
            	String type = (String)extraConfig.get("type");
            	
            	// This local type is read again from extraConfig and shadows the field.
            	if (type.equalsIgnoreCase("audio")) {
                	
                	tracker.sendView("listenAudio");
                	
                }
                else if (type.equalsIgnoreCase("video")) {
                	
                	tracker.sendView("watchVideo");
                	
                }
            	
            }
        
		}
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    
		super.onConfigurationChanged(newConfig);
	    
    }
	
	
	/* Video player interface */
	
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves the touch unconsumed after showing the controls.
		controller.show();
		return false;
	}
	

	 @Override
	 public void surfaceCreated(SurfaceHolder holder) {
		 

		 
		 try {
			
			// The display is attached before preparing. setDataSource is only allowed while the
			// player is idle. A failure here is printed, and the spinner hidden, as onPrepared
			// then never runs.
			player.setDisplay(holder);
			player.setDataSource(getActivity().getBaseContext(), uri);
			
			player.prepareAsync();
		
		 } catch (Exception e) {
			
			e.printStackTrace();
			progressBar.setVisibility(View.GONE);
		
		 }
		
	 }

	 @Override
	 public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	    
	 }

	 @Override
	 public void surfaceDestroyed(SurfaceHolder holder) {
	 }

	@Override
	public void onPrepared(MediaPlayer mp) {
		
		// set media controller
		
		controller.setMediaPlayer(this);
		// The controller is attached only after preparing, so its controls can't reach the player
		// before it is ready.
		controller.setAnchorView((FrameLayout) view.findViewById(R.id.videoSurfaceContainer));
		
		// hide spinner
		
		progressBar.setVisibility(View.GONE);
		
		// show controller on open
		
		if (type.equalsIgnoreCase("video")) {
			
			// For video, the artwork is hidden so the surface shows; audio keeps the background
			// image.
			imageView.setVisibility(View.GONE);
			controller.show();
			
		}
		else {
			
			controller.show(0);
			
		}
			
		
		// set up video output size
		
		if (type.equalsIgnoreCase("video")) {
			
			int videoWidth = player.getVideoWidth();
			int videoHeight = player.getVideoHeight();
			
			// The video is fitted inside the screen with its aspect ratio kept. For example, a
			// 1280x720 video (1.78) on a 1280x800 screen (1.6) is wider, so it gets 1280x720. A
			// 640x480 video (1.33) on the same screen becomes 1066x800.
			float videoProportion = (float) videoWidth / (float) videoHeight;
				
			int screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
			int screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
			
			float screenProportion = (float) screenWidth / (float) screenHeight;
	
			// Get the SurfaceView layout parameters
			android.view.ViewGroup.LayoutParams lp = videoSurface.getLayoutParams();
			
			if (videoProportion > screenProportion) {
				
				lp.width = screenWidth;
				lp.height = (int) ((float) screenWidth / videoProportion);
						
			} 
			else {
				
				lp.width = (int) (videoProportion * (float) screenHeight);
				lp.height = screenHeight;
									
			}
			videoSurface.setLayoutParams(lp);
			
		}
		
		// start video/audio
		
		if (player.isPlaying() == false) {
			
			player.start();
			
			controller.updatePausePlay();
			
		}
		
	}

	@Override
	public boolean canPause() {
		
		// The pause and both seek capabilities all report true, so the controller always offers
		// them.
		return true;
		
	}

	@Override
	public boolean canSeekBackward() {
		
		return true;
		
	}

	@Override
	public boolean canSeekForward() {
		
		return true;
		
	}

	@Override
	public int getBufferPercentage() {
		
		// Buffer progress is always reported as 0.
		return 0;
	
	}

	@Override
	public int getCurrentPosition() {
		
		return player.getCurrentPosition();
	
	}

	@Override
	public int getDuration() {
		
		return player.getDuration();
	
	}

	@Override
	public boolean isPlaying() {
		
		return player.isPlaying();
	
	}

	@Override
	public void pause() {
		
		player.pause();
	
	}

	@Override
	public void seekTo(int pos) {
		
		player.seekTo(pos);
	
	}

	@Override
	public void start() {
		player.start();
	
	}

	@Override
	public boolean isFullScreen() {
		
		// Full screen is always reported as off.
		return false;
	
	}

	@Override
	public void toggleFullScreen() {
		
	}
	
}
