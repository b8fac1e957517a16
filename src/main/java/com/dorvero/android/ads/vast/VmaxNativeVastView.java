/*
 * Plays one video URI through a MediaPlayer drawn on this view's texture and tracks it with two
 * integer states: currentState is what the player has reached, targetState is what callers asked
 * for. Requests made before preparation are held back: start only records target 3 and seekTo
 * stores the position, and the prepared callback replays both. The player callbacks are built in
 * each constructor, attached when setVideoURI creates the player, and pass completion and errors
 * on to the listeners set by the caller. stopPlayback and suspend release the player, and
 * getDuration caches the length once the player is prepared.
 */
package com.dorvero.android.ads.vast;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.widget.MediaController;

import java.io.IOException;
import java.util.Map;

/**
 * Video view that draws a MediaPlayer onto a TextureView and exposes it through
 * MediaController.MediaPlayerControl. TextureView needs API 14. Playback needs both steps:
 * setVideoURI creates the player, and onSurfaceTextureAvailable hands it the surface, or
 * setVideoURI does when the texture came first.
 */
@TargetApi(14)
public class VmaxNativeVastView extends TextureView implements TextureView.SurfaceTextureListener, MediaController.MediaPlayerControl

{

    private Uri                      videoUri;
    /**
     * Cached length in ms. -1 means unknown: it is set to -1 when a player is created and whenever
     * getDuration runs outside a playback state, and it is read from the player again while it is
     * not positive.
     */
    private int                      duration;
    // Player states: -1 error, 0 idle, 1 preparing, 2 prepared, 3 playing, 4 paused, 5 completed, 7 reset, 8 suspended
    int                              currentState;
    /**
     * Same codes as currentState. start sets 3 and pause sets 4 even with no player, and the
     * prepared callback starts playback only when this is 3.
     */
    int                              targetState;
    /**
     * Null until setVideoURI creates it, and null again after stopPlayback or suspend.
     */
    MediaPlayer                      mediaPlayer;
    /**
     * Video size in pixels as reported by the player, 0 until known; onMeasure uses it to keep the
     * aspect ratio.
     */
    private int                      videoWidth;
    private int                      videoHeight;
    /**
     * Caller's completion listener; it is also called when OK is pressed on the built-in error
     * dialog.
     */
    MediaPlayer.OnCompletionListener onCompletionListener;
    /**
     * Caller's prepared listener; it runs before the pending seek and the pending start are
     * replayed.
     */
    private MediaPlayer.OnPreparedListener onPreparedListener;
    /**
     * Last percentage from the buffering callback; getBufferPercentage reports it only while a
     * player exists.
     */
    private int                      bufferPercentage;
    /**
     * Caller's error listener; returning true from it stops the built-in dialog from showing.
     */
    MediaPlayer.OnErrorListener      onErrorListener;
    /**
     * Position in ms saved by seekTo before preparation. 0 means nothing is pending, so a pending
     * seek to 0 is not replayed; setVideoURI clears it.
     */
    private int                      seekWhenPrepared;
    /**
     * These three start false, so the MediaPlayerControl capability checks report false until the
     * first prepared callback sets them true.
     */
    private boolean                  pausable;
    private boolean                  seekableBackward;
    private boolean                  seekableForward;
    Context                          context;
    /**
     * Internal player callbacks. They update this view's state first and then forward to the
     * caller's listeners.
     */
    private MediaPlayer.OnVideoSizeChangedListener sizeChangedListener;
    private MediaPlayer.OnPreparedListener         preparedListener;
    private MediaPlayer.OnCompletionListener        completionListener;
    private MediaPlayer.OnErrorListener             errorListener;
    private MediaPlayer.OnBufferingUpdateListener   bufferingUpdateListener;
    /**
     * Latest texture from the listener callbacks; setVideoURI wraps it in a new Surface for a
     * player created after the texture appeared.
     */
    public SurfaceTexture                           surfaceTexture;
    /**
     * True from onSurfaceTextureAvailable until onSurfaceTextureDestroyed; setVideoURI checks it
     * before attaching the texture.
     */
    public boolean                                  isSurfaceAvailable = false;
    /**
     * Turns on aspect-ratio fitting in onMeasure, which applies only in portrait.
     */
    public boolean                                  isFullScreen       = false;

    /**
     * The context is cast to Activity here, so any other Context type throws ClassCastException.
     * The listeners must exist before setVideoURI attaches them, and registering this view as its
     * own SurfaceTextureListener is what routes the texture to the player.
     */
    public VmaxNativeVastView(Context context)
    {
        super(context);
        currentState = 0;
        targetState = 0;
        mediaPlayer = null;
        sizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener()
        {
            public final void onVideoSizeChanged(MediaPlayer mp, int width, int height)
            {
                // The size is read back from the player rather than taken from the callback
                // arguments.
                videoWidth = mp.getVideoWidth();
                videoHeight = mp.getVideoHeight();
            }
        };
        preparedListener = new MediaPlayer.OnPreparedListener()
        {
            // Steps run in order: state 2, capability flags, caller's listener, video size,
            // pending seek, pending start. Because the caller's listener runs first, it can call
            // start or seekTo itself and still see a prepared player. The parameter shadows the
            // field, and the field is what gets passed on.
            public final void onPrepared(MediaPlayer mediaPlayer) {
                currentState = 2;
                Log.d(tag, "OnPreparedListener: " );
                seekableForward = true;
                pausable = (seekableBackward = true);
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(VmaxNativeVastView.this.mediaPlayer);
                }
                videoWidth = mediaPlayer.getVideoWidth();
                videoHeight = mediaPlayer.getVideoHeight();
                if (seekWhenPrepared != 0) {
                    seekTo(seekWhenPrepared);
                }
                if ((videoWidth != 0) && (videoHeight != 0))
                {
                    // The surface size is never tracked, so a pending start runs whatever the video size.
                    if (targetState == 3) {
                        start();
                    }

                } else if (targetState == 3) {
                   start();

                }
            }
        };
        completionListener = new MediaPlayer.OnCompletionListener()
        {
            // Both states become 5. isInPlaybackState still counts 5 as playing, so position and
            // duration stay readable after the end.
            public final void onCompletion(MediaPlayer mediaPlayer) {
                currentState = 5;
                targetState = 5;
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(VmaxNativeVastView.this.mediaPlayer);
                }
            }
        };
        errorListener = new MediaPlayer.OnErrorListener()
        {
            // Both states become -1, so later start, seekTo and the getters act as if there were
            // no player. The caller's listener is asked first; only when it is absent or returns
            // false is a non-cancelable dialog shown, and only while the view is attached to a
            // window. Its OK button calls the completion listener, so the caller handles the
            // failure as the end of playback.
            public final boolean onError(MediaPlayer mp, int what, int extra)
            {
                Log.d(tag, "Error: " + what + "," + extra);
                currentState = -1;
                targetState = -1;
                if (onErrorListener != null && (onErrorListener.onError(mediaPlayer, what, extra)))
                	;
                else if (getWindowToken() != null)
                {
                    context.getResources();
                    new android.app.AlertDialog.Builder(context).setTitle("Video").setMessage("error message").setPositiveButton("OK", new DialogInterface.OnClickListener()
                    {
                        public final void onClick(DialogInterface dialog, int which)
                        {
                            if (onCompletionListener != null) {
                                onCompletionListener.onCompletion(mediaPlayer);
                            }
                        }
                    }).setCancelable(false).show();
                }

                // Returning true tells MediaPlayer the error was handled, so it does not follow up
                // with its own completion callback.
                return true;
            }
        };
        bufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener()
        {
            public final void onBufferingUpdate(MediaPlayer mp, int percent)
            {
                bufferPercentage = percent;
            }
        };
        // Kept for setDataSource, the error dialog and the orientation check in onMeasure.
        this.context = context;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Sets the video size and both states to 0 again and takes focus so key events reach this
        // view.
        initVideoView(context);
        setSurfaceTextureListener(this);
    }

    /**
     * Same setup as the one-argument constructor, used when the view is inflated from a layout.
     */
    public VmaxNativeVastView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    	currentState = 0;
        targetState = 0;
        mediaPlayer = null;

        sizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener()
        {
            public final void onVideoSizeChanged(MediaPlayer mp, int width, int height)
            {
                videoWidth = mp.getVideoWidth();
                videoHeight = mp.getVideoHeight();
            }
        };
        preparedListener = new MediaPlayer.OnPreparedListener()
        {
            public final void onPrepared(MediaPlayer mediaPlayer)
            {

                currentState = 2;
                Log.d(tag, "OnPreparedListener: " );
                seekableForward = true;
                pausable = (seekableBackward = true);

                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(VmaxNativeVastView.this.mediaPlayer);
                }
                videoWidth = mediaPlayer.getVideoWidth();
                videoHeight = mediaPlayer.getVideoHeight();
                if (seekWhenPrepared != 0) {
                    seekTo(seekWhenPrepared);
                }
                if ((videoWidth != 0) && (videoHeight != 0))
                {
                    // The surface size is never tracked, so a pending start runs whatever the video size.
                    if (targetState == 3) {
                        start();
                    }

                } else if (targetState == 3) {
                    start();
                }
            }
        };
        completionListener = new MediaPlayer.OnCompletionListener()
        {
            public final void onCompletion(MediaPlayer mediaPlayer) {
            	currentState = 5;
                targetState = 5;
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(VmaxNativeVastView.this.mediaPlayer);
                }
            }
        };
        errorListener = new MediaPlayer.OnErrorListener()
        {
            public final boolean onError(MediaPlayer mp, int what, int extra)
            {
                Log.d(tag, "Error: " + what + "," + extra);
                currentState = -1;
                targetState = -1;
                if (onErrorListener != null && (onErrorListener.onError(mediaPlayer, what, extra)))
                	;
                else if (getWindowToken() != null)
                {
                    context.getResources();
                    new android.app.AlertDialog.Builder(context).setTitle("Video").setMessage("error message").setPositiveButton("OK", new DialogInterface.OnClickListener()
                    {
                        public final void onClick(DialogInterface dialog, int which)
                        {
                            if (onCompletionListener != null) {
                                onCompletionListener.onCompletion(mediaPlayer);
                            }
                        }
                    }).setCancelable(false).show();
                }

                return true;
            }
        };
        bufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener()
        {
            public final void onBufferingUpdate(MediaPlayer mp, int percent)
            {
                bufferPercentage = percent;
            }
        };
        this.context = context;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        initVideoView(context);
        setSurfaceTextureListener(this);
    }

    /**
     * Same setup as the one-argument constructor, with a default style attribute.
     */
    public VmaxNativeVastView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        currentState = 0;
        targetState = 0;
        mediaPlayer = null;
        sizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener()
        {
            public final void onVideoSizeChanged(MediaPlayer mp, int width, int height)
            {
                videoWidth = mp.getVideoWidth();
                videoHeight = mp.getVideoHeight();
            }
        };
        preparedListener = new MediaPlayer.OnPreparedListener()
        {
            public final void onPrepared(MediaPlayer mediaPlayer) {
            	currentState = 2;
                Log.d(tag, "OnPreparedListener: " );
                seekableForward = true;
                pausable = (seekableBackward = true);
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(VmaxNativeVastView.this.mediaPlayer);
                }
                videoWidth = mediaPlayer.getVideoWidth();
                videoHeight = mediaPlayer.getVideoHeight();
                if (seekWhenPrepared != 0) {
                    seekTo(seekWhenPrepared);
                }
                if ((videoWidth != 0) && (videoHeight != 0))
                {
                    // The surface size is never tracked, so a pending start runs whatever the video size.
                    if (targetState == 3) {
                        start();
                    }

                } else if (targetState == 3) {
                    start();
                }
            }
        };
        completionListener = new MediaPlayer.OnCompletionListener()
        {

            public final void onCompletion(MediaPlayer mediaPlayer) {
                currentState = 5;
                targetState = 5;
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(VmaxNativeVastView.this.mediaPlayer);
                }
            }
        };
        errorListener = new MediaPlayer.OnErrorListener()
        {
            public final boolean onError(MediaPlayer mp, int what, int extra)
            {
                Log.d(tag, "Error: " + what + "," + extra);
                currentState = -1;
                targetState = -1;
                if (onErrorListener != null && (onErrorListener.onError(mediaPlayer, what, extra)))
                	;
                else if (getWindowToken() != null)
                {
                    context.getResources();
                    new android.app.AlertDialog.Builder(context).setTitle("Video").setMessage("error message").setPositiveButton("OK", new DialogInterface.OnClickListener()
                    {
                        public final void onClick(DialogInterface dialog, int which)
                        {
                            if (onCompletionListener != null) {
                                onCompletionListener.onCompletion(mediaPlayer);
                            }
                        }
                    }).setCancelable(false).show();
                }

                return true;
            }
        };
        bufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener()
        {
            public final void onBufferingUpdate(MediaPlayer mp, int percent)
            {
                bufferPercentage = percent;
            }
        };
        this.context = context;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        initVideoView(context);
        setSurfaceTextureListener(this);
    }

    /**
     * Same setup as the one-argument constructor; the four-argument TextureView constructor needs
     * API 21.
     */
    @TargetApi(21)
	public VmaxNativeVastView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	  {
	    super(context, attrs, defStyleAttr, defStyleRes);

	    currentState = 0;
 	    targetState = 0;
	    mediaPlayer = null;
	    sizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener()
	    {
	      public final void onVideoSizeChanged(MediaPlayer mp, int width, int height)
	      {
	    	  videoWidth = mp.getVideoWidth();
	    	  videoHeight = mp.getVideoHeight();
	      }
	    };
	    preparedListener = new MediaPlayer.OnPreparedListener(){
			@Override
			public final void onPrepared(MediaPlayer mediaPlayer) {
				currentState = 2;
				Log.d(tag, "OnPreparedListener: " );
                seekableForward = true;
                pausable = (seekableBackward = true);
                if (onPreparedListener != null) {
                	onPreparedListener.onPrepared(VmaxNativeVastView.this.mediaPlayer);
                }
                videoWidth = mediaPlayer.getVideoWidth();
                videoHeight = mediaPlayer.getVideoHeight();
                if (seekWhenPrepared != 0) {
                    seekTo(seekWhenPrepared);
                }
                if ((videoWidth != 0) && (videoHeight != 0))
                {
                    // The surface size is never tracked, so a pending start runs whatever the video size.
                    if (targetState == 3) {
                        start();
                    }

                } else if (targetState == 3) {
                    start();
                }				
			}};
	    completionListener = new MediaPlayer.OnCompletionListener()
	    {

			@Override
			public final void onCompletion(MediaPlayer mediaPlayer) {
				currentState = 5;
                targetState = 5;
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(VmaxNativeVastView.this.mediaPlayer);
                }				
			}
	    };
	    errorListener = new MediaPlayer.OnErrorListener()
	    {
			@Override
			public final boolean onError(MediaPlayer mp, int what, int extra) {
				Log.d(tag, "Error: " + what + "," + extra);
                currentState = -1;
                targetState = -1;
				
				if ((onErrorListener != null) && (onErrorListener.onError(VmaxNativeVastView.this.mediaPlayer, what, extra))){
					;
					
				}else{
					if (getWindowToken() != null){
					    context.getResources();
					    new AlertDialog.Builder(context).setTitle("Video").setMessage("error message")
						.setPositiveButton("OK", new DialogInterface.OnClickListener()
		                {
		                    public final void onClick(DialogInterface dialog, int which)
		                    {
		                        if (onCompletionListener != null) {
		                            onCompletionListener.onCompletion(VmaxNativeVastView.this.mediaPlayer);
		                        }
		                    }
		                    	
						}).setCancelable(false)
               	   .show();
					}
				}
				return true;
			}
	    };
	    bufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener(){
			@Override
			public final void onBufferingUpdate(MediaPlayer mp, int percent) {
				bufferPercentage = percent;
			}};

	    this.context = context;

	    DisplayMetrics displayMetrics = new DisplayMetrics();
	    ((Activity)this.context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

	    initVideoView(context);
	    setSurfaceTextureListener(this);
	  }
	 private void initVideoView(Context context)
	  {
	    this.videoWidth = 0;
	    this.videoHeight = 0;
	    setFocusable(true);
	    setFocusableInTouchMode(true);
	    requestFocus();
	    this.currentState = 0;
	    this.targetState = 0;
	    this.context = context;
	    return;
	  }
	 String                                          tag  = "Vmax";
	 /**
	  * True for every state except -1, 0 and 1, provided a player exists. Example: right after
	  * setVideoURI the state is 1, so this is false; after the prepared callback it is 2, so it is
	  * true. States 7 and 8 also count as playing while the player is still set.
	  */
	 private boolean isInPlaybackState()
	  {
	    return (this.mediaPlayer != null) && (this.currentState != -1) && (this.currentState != 0) && (this.currentState != 1);
	  }

	@Override
	public boolean canPause()
	{
		return this.pausable;
	}

	@Override
	public boolean canSeekBackward()
	{
		return this.seekableBackward;
	}

	@Override
	public boolean canSeekForward()
	{
		return this.seekableForward;
	}

	@Override
	public int getAudioSessionId()
	{
		// Always 0 instead of the player's audio session id.
		return 0;
	}

	@Override
	public int getBufferPercentage()
	{
	    if (mediaPlayer != null)
		{
	    	return this.bufferPercentage;
		}
	    else
	    {
			return 0;	 		
	    }
	}

	/**
	 * Returns 0 outside a playback state, and also when the player throws IllegalStateException.
	 */
	@Override
	public int getCurrentPosition()
	{
		int position = 0;

		if (isInPlaybackState())
		{
			if(mediaPlayer!=null)
			{
				try {
					 position = mediaPlayer.getCurrentPosition();
				} catch (IllegalStateException e) {					
					 position = 0;
				}
			}
		}
		return position;
	}

	/**
	 * Outside a playback state this writes -1 into the cache and returns it, so the next call
	 * after preparation asks the player again. Example: the first call after preparation reads
	 * 30000 from the player and caches it, and later calls return 30000 without touching the
	 * player. If the player itself reports -1, nothing is cached and each call asks again.
	 */
	@Override
	public int getDuration()
	  {
		int durationMs=0;
	    if (this.isInPlaybackState()){
	      if (this.duration > 0){
	        durationMs = this.duration;
	      }else{
	    	  if(this.mediaPlayer!= null)
	    		  this.duration = this.mediaPlayer.getDuration();
	          durationMs = this.duration;
	      }
	    }else{
	      this.duration = -1;
	      durationMs = this.duration;
	    }
	    return durationMs;
	  }

	@Override
	public boolean isPlaying()
	  {
	    // The state check comes first, so a null player is never dereferenced.
	    return (isInPlaybackState()) && (this.mediaPlayer.isPlaying());
	  }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	  {
	    return super.onKeyDown(keyCode, event);
	  }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		// The aspect ratio is kept only in portrait with full screen set.
		// Otherwise the incoming values go straight to setMeasuredDimension.
		if (this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && this.isFullScreen){
			// getDefaultSize returns the measure-spec size for AT_MOST and EXACTLY, and the video
			// size when the spec is UNSPECIFIED.
			int width = getDefaultSize(this.videoWidth, widthMeasureSpec);
			int height = getDefaultSize(this.videoHeight, heightMeasureSpec);
			if ((this.videoWidth > 0) && (this.videoHeight > 0)){
				// Comparing the cross products compares the two aspect ratios without dividing.
				// Example: a 1080x1920 area with a 1280x720 video gives k = 777600 and l =
				// 2457600, so k < l and height becomes 1080 * 720 / 1280 = 607 while width stays
				// 1080.
				int k = width * this.videoHeight;
				int l = height * this.videoWidth;
				if (k > l)
					width = height * this.videoWidth / this.videoHeight;
				else if (k < l)
					height = width * this.videoHeight / this.videoWidth;
			}
			this.setMeasuredDimension(width, height);
		}else{
			this.setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
		}

	}

	@Override
	  public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height)
	  {
	    // With no player yet the call throws NullPointerException, which the last catch takes, and
	    // both states become -1; setVideoURI then hands the texture to the player it creates. The
	    // Surface wrapping the texture goes to the player and is not kept here.
	    try
	    {
	      // The flag and texture are stored before setSurface, so they survive the exception when
	      // no player exists yet, and setVideoURI can still use them.
	      isSurfaceAvailable = true;
	      this.surfaceTexture = surface;
	      Surface videoSurface = new Surface(surface);
	      this.mediaPlayer.setSurface(videoSurface);
	    }
	    catch (IllegalArgumentException e)
	    {
	      this.currentState = -1;
	      this.targetState = -1;
	    }
	    catch (IllegalStateException e)
	    {
	      this.currentState = -1;
	      this.targetState = -1;
	    }
	    catch (Exception e)
	    {
	      this.currentState = -1;
	      this.targetState = -1;
	    }
	    return;
	  }

	/**
	 * Returning false tells TextureView not to release the texture itself. The reference stays in
	 * surfaceTexture, and the player keeps the surface it was given.
	 */
	@Override
	  public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
	  {
		this.surfaceTexture = surface;
		isSurfaceAvailable = false;
	    return false;

	  }

	@Override
	  public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height)
	  {
		// Only the stored texture reference is refreshed; the player's surface is not changed.
		this.surfaceTexture = surface;
	  }

	@Override
	  public void onSurfaceTextureUpdated(SurfaceTexture surface)
	  {
		this.surfaceTexture = surface;
	  }

	 /**
	  * Trackball events are not consumed.
	  */
	 @Override
	 public boolean onTrackballEvent(MotionEvent event)
	  {
	    return false;
	  }

	 /**
	  * targetState becomes 4 even when nothing is paused. That cancels a pending start, because
	  * the prepared callback starts playback only when the target is 3.
	  */
	 @Override
	  public void pause()
	  {
	    if ((isInPlaybackState()) && (this.mediaPlayer!=null) && (this.mediaPlayer.isPlaying()))
	    {
	      Log.i("vmax","mediaplayer pause: ");
	      this.mediaPlayer.pause();
	      this.currentState = 4;
	    }
	    this.targetState=4;
	  }

	 public void resume(){
	    if (this.mediaPlayer != null && this.currentState == 6){
	      Log.w(tag, "Unable to resume video");
	    }
	}

	 /**
	  * In a playback state the seek runs now and any pending seek is cleared. Otherwise msec is
	  * stored for the prepared callback, so calling this with 0 before preparation only clears a
	  * pending seek.
	  */
	 @Override
	  public void seekTo(int msec)
	  {
	    if (this.isInPlaybackState()){
	      Log.i("vmax","mediaplayer seekTo: ");
	      this.mediaPlayer.seekTo(msec);
	      this.seekWhenPrepared = 0;
	    }else{
	      this.seekWhenPrepared = msec;
	    }
	  }

	 /**
	  * Read only in onMeasure, so the change shows at the next layout pass.
	  */
	 public void setFullScreen(boolean fullScreen)
	  {
	    this.isFullScreen = fullScreen;
	  }

	 public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener)
	  {
	    this.onCompletionListener = listener;
	  }

	 /**
	  * Returning true from the listener suppresses the built-in error dialog.
	  */
	 public void setOnErrorListener(MediaPlayer.OnErrorListener listener)
	  {
	    this.onErrorListener = listener;
	  }

	 public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener)
	  {
	    this.onPreparedListener = listener;
	  }

	 /**
	  * Both states become 7. isInPlaybackState still counts 7 as playing while a player exists,
	  * and because the target is no longer 3, a pending start is dropped.
	  */
	 public void setStatesReset()
	  {
	    this.currentState = 7;
	    this.targetState = 7;
	  }

	 public void setVideoPath(String path)
	  {
	    this.setVideoURI(Uri.parse(path));
	  }

	 public void setVideoURI(Uri uri)
	  {
	    this.setVideoURI(uri, null);
	  }

	 /**
	  * A player is built and prepared only when none exists. With an existing player, only the
	  * stored URI changes and the pending seek is cleared, so a different video needs stopPlayback
	  * first. Any exception sets both states to -1 and calls the internal error listener directly,
	  * which can show the dialog.
	  */
	 public void setVideoURI(Uri uri, Map<String, String> headers)
	  {
	    this.videoUri = uri;
	    this.seekWhenPrepared = 0;
	    requestLayout();
	    invalidate();
	    try
	    {
	      Log.i("vmax","prepareMedia");
	      {
	        if (this.mediaPlayer == null)
	        {
	        	this.mediaPlayer = new MediaPlayer();
	        	this.mediaPlayer.setOnPreparedListener(this.preparedListener);
	        	this.mediaPlayer.setOnVideoSizeChangedListener(this.sizeChangedListener);
	        	// -1 makes getDuration read the length from this new player instead of a cached
	        	// value.
	        	this.duration = -1;
	        	this.mediaPlayer.setOnCompletionListener(this.completionListener);
	        	this.mediaPlayer.setOnErrorListener(this.errorListener);
	        	this.mediaPlayer.setOnBufferingUpdateListener(this.bufferingUpdateListener);
	        	this.bufferPercentage = 0;
	        	// A texture that is already there is handed to the new player here.
	        	if (this.isSurfaceAvailable)
	        	{
	        		this.mediaPlayer.setSurface(new Surface(this.surfaceTexture));
	        	}
	        	try
	        	{
	        		this.mediaPlayer.setDataSource(this.context, this.videoUri);
	        	}
	        	catch (IOException e)
	        	{
	        		e.printStackTrace();
	        		// The player stays idle, so prepareAsync below throws and the last catch reports it.
	        	}
	        	// MediaPlayer takes the stream type only before preparation, so this call must
	        	// come before prepareAsync.
	        	this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	        	// prepareAsync returns at once; the prepared callback later moves the state from 1
	        	// to 2 and replays any pending seek and start.
	        	this.mediaPlayer.prepareAsync();
	        	this.currentState = 1;
	        }
	      }

	    }
	    catch (Exception e)
	    {
	    	Log.i("vmax","prepareMedia Exception");
	      e.printStackTrace();
	      this.currentState = -1;
	      this.targetState = -1;
	      this.errorListener.onError(this.mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
	    }
	  }

	 /**
	  * Needs a player created by setVideoURI; with none the call throws NullPointerException. The
	  * same level is applied to both channels.
	  */
	 public void setVolume(float volume)
	  {
	    this.mediaPlayer.setVolume(volume, volume);
	  }

	 /**
	  * Outside a playback state only the target is recorded. Example: setVideoURI followed at once
	  * by start leaves state 1 and target 3; when preparation finishes the callback sets 2, calls
	  * start again, and the state becomes 3.
	  */
	 @Override
	  public void start()
	  {
	    if (isInPlaybackState())
	    {
	      Log.i("vmax","mediaplayer start: ");
	      this.mediaPlayer.start();
	      this.currentState = 3;
	    }
	    this.targetState=3;
	  }

	 /**
	  * Afterwards both states are 0 and the player is null, so getters return their defaults and
	  * the next setVideoURI builds a new player.
	  */
	 public void stopPlayback()
	  {
	    if (this.mediaPlayer != null)
	    {
	    	// stop is only valid once prepared and before an error.
	    	if (isInPlaybackState())
	    	{
	    		this.mediaPlayer.stop();
	    	}
	    	// release frees the player's native resources, so the reference must be cleared and
	    	// never reused.
	    	this.mediaPlayer.release();
	    	this.mediaPlayer = null;
	    	this.currentState = 0;
	    	this.targetState = 0;
	    }
	  }

	 /**
	  * Acts only in a playback state. The player is reset, released and cleared, the temporary 0
	  * is replaced by 8, and targetState is left unchanged. With the player gone,
	  * isInPlaybackState is false until setVideoURI creates a new one.
	  */
	 public void suspend()
	  {
	    if (isInPlaybackState()){
	      if (this.mediaPlayer != null)
	      {
	    	  this.mediaPlayer.reset();
	    	  this.mediaPlayer.release();
	    	  this.mediaPlayer = null;
	    	  this.currentState = 0;
	      }
	      this.currentState = 8;
	      Log.w(tag, "Unable to suspend video. Release MediaPlayer.");
	    }
	  }
}
