/*
 * Wraps an Android MediaPlayer so that video is played into an OpenGL ES texture: each instance
 * registers itself in a static index map, and the static RenderPlayer and RendererSetupPlayer
 * entry points find a player by that index. Calls need an order: Initialise creates the player and
 * command queue, RendererSetup on the rendering thread creates the renderer and binds its texture
 * as the player's output surface, and OpenVideoFromFile then opens a source and prepares it
 * asynchronously. Play, Pause, Stop and Seek only queue commands, which run once onPrepared or the
 * render-target creation in Render opens the accept gate. Frames are counted in onFrameAvailable
 * under the instance lock and drawn by Render. A static flag, initialised to false, adds a moving
 * watermark overlay and makes rendering depend on checks of its image data.
 */
package com.ZalsaTec.AVProVideo;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.Surface;

import com.android.vending.expansion.zipfile.ZipResourceFile;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Random;

public class AVProMobileVideo implements SurfaceTexture.OnFrameAvailableListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener
{
	/**
	 * Queued request built by AddVideoCommandInt and consumed by UpdateCommandQueue; _command
	 * holds one of the VideoCommand_ constants and _intValue the seek target in milliseconds,
	 * while the constructor's -1 matches no constant, so such a command would be polled and
	 * ignored.
	 */
	private final class VideoCommand
	{
		int _command;
		int _intValue;
		float _floatValue;

		VideoCommand()
		{
			this._command = -1;
			this._intValue = 0;
			this._floatValue = 0.0f;
		}
	}

	/**
	 * Renderer identifiers read by RendererSetupPlayer: 8 selects OpenGL ES 2 and 11 selects
	 * OpenGL ES 3, and any other value keeps the version detected in Initialise.
	 */
	public static final int kUnityGfxRendererOpenGLES20 = 8;
	public static final int kUnityGfxRendererOpenGLES30 = 11;

	/**
	 * Sources are tried in turn: http, https and rtsp URLs go straight to the player as a stream;
	 * any other path tries an entry inside an .obb archive, then an app asset, then a file URI,
	 * then a raw file descriptor, each fallback running only when the previous one throws
	 * IOException. Returns true once a source is set and prepareAsync has started, and false when
	 * there is no player or every attempt failed.
	 */
	public boolean OpenVideoFromFile(String path)
	{
		CloseVideo();

		m_VideoState = VideoState_Opening;
		boolean bFileExists = false;

		// Reset the render surface flags
		m_bVideo_CreateRenderSurface = false;
		// Clearing the destroy request that CloseVideo may have set keeps the old render target;
		// the create path in Render destroys and rebuilds it once onVideoSizeChanged reports the
		// new size.
		m_bVideo_DestroyRenderSurface = false;

		// Commands queued from here on wait until onPrepared or Render opens the gate again.
		m_bVideo_AcceptCommands = false;
		m_bSourceHasVideo = false;
		m_bSourceHasAudio = false;
		m_bSourceHasTimedText = false;
		m_bSourceHasSubtitles = false;

		m_DurationMs = 0;
		m_FrameCount = 0;
		// With these zeroed, GetDurationMs and GetFrameCount read 0 until the new source is
		// prepared and drawn.
		m_bIsStream = false;

		if (m_MediaPlayerAPI != null)
		{
			bFileExists = true;
			try
			{
				// Only these three schemes count as streams; a stream skips the wait for a render
				// target in onPrepared and is assumed to carry audio.
				if (path.startsWith("http://") || path.startsWith("https://") || path.startsWith("rtsp://"))
				{
					Uri uri = Uri.parse(path);
					m_MediaPlayerAPI.setDataSource(m_Context, uri);
					m_bIsStream = true;
				}
				else
				{
					try
					{
						// Find index of the obb file locator
						int index = path.lastIndexOf(".obb!/");
						// Throwing here is how a path without an .obb locator falls through to the
						// asset attempt in the catch below.
						if (index < 0)
						{
							throw new IOException("Not an obb file");
						}
						// Get the path to the obb file, skipping the "jar:file://" prefix
						int endOfObbLocator = index + 6;
						// With the 11-character prefix followed by /x/a.obb!/v/b.mp4, index points
						// at .obb!/, endOfObbLocator lands just past its slash, obbPath becomes
						// /x/a.obb with the prefix and the trailing !/ dropped, and jarPath
						// becomes v/b.mp4.
						String obbPath = path.substring(11, endOfObbLocator - 2);
						// Get the path to the file within the jar
						String jarPath = path.substring(endOfObbLocator);

						setMediaPlayerDataSourceFromZip(m_MediaPlayerAPI, obbPath, jarPath);
					}
					catch (IOException eObb)
					{
						try
						{
							// Strip off the asset path
							String assetPath = path.substring(path.lastIndexOf("/assets/") + 8);
							AssetFileDescriptor assetFD = m_Context.getAssets().openFd(assetPath);
							if (assetFD != null)
							{
								// The start offset and length confine the player to this asset's
								// bytes inside the package file the descriptor refers to.
								m_MediaPlayerAPI.setDataSource(assetFD.getFileDescriptor(), assetFD.getStartOffset(), assetFD.getLength());
								// The player keeps its own copy of the descriptor.
								assetFD.close();
							}
						}
						catch (IOException eAsset)
						{
							try
							{
								// Try to open the file as a URI
								Uri uri = Uri.parse("file://" + path);
								// A plain filesystem path is given the file scheme so the player
								// can open it through the context.
								m_MediaPlayerAPI.setDataSource(m_Context, uri);
							}
							catch (IOException eUri)
							{
								// Try to open the file as a file descriptor
								FileInputStream inputStream = new FileInputStream(path);
								try
								{
									FileDescriptor fileDescriptor = inputStream.getFD();
									// The whole file is played, from offset 0 to the channel size;
									// the finally block closes the stream whether or not
									// setDataSource succeeds.
									m_MediaPlayerAPI.setDataSource(fileDescriptor, 0, inputStream.getChannel().size());
								}
								finally
								{
									inputStream.close();
								}
							}
						}
					}
				}
			}
			catch (IOException e)
			{
				// Any IOException from the last fallback, including a missing file reported by the
				// FileInputStream constructor, lands here and makes the method report failure.
				bFileExists = false;
			}

			m_MediaPlayerAPI.setOnPreparedListener(this);
			m_MediaPlayerAPI.setOnVideoSizeChangedListener(this);
			m_MediaPlayerAPI.setOnErrorListener(this);
			m_MediaPlayerAPI.setOnCompletionListener(this);
			// Listeners are registered even when no source was set, and looping is pushed from
			// m_bLooping so the setting holds for the new source.
			m_MediaPlayerAPI.setLooping(m_bLooping);
			if( bFileExists )
			{
				m_bInPrepared = false;
				// prepareAsync returns at once; onPrepared runs later and moves the state on from
				// Preparing.
				m_MediaPlayerAPI.prepareAsync();
				m_VideoState = VideoState_Preparing;
			}
		}

		return bFileExists;
	}

	/**
	 * Records the duration, opens the command gate when it can, and scans the track list to set
	 * the HasVideo, HasAudio, HasSubtitles and HasTimedText flags; if reading the tracks throws,
	 * the exception is swallowed and the flags keep whatever was set so far.
	 */
	public void onPrepared(MediaPlayer mp) 
	{
		m_VideoState = VideoState_Prepared;

		UpdateGetDuration();

		// Accept commands straight away for streams, otherwise once the render surface is ready
		if( m_bIsStream || (m_bVideo_RenderSurfaceCreated == true && m_bVideo_DestroyRenderSurface == false && m_bVideo_CreateRenderSurface == false) )
		{
			// For a file, an existing render target with no pending create or destroy is enough;
			// otherwise the state stays Prepared and Render opens the gate after creating the
			// target, since its check needs a state of at least Prepared.
			m_bVideo_AcceptCommands = true;	
			m_VideoState = VideoState_Stopped;
		}

		// If a stream, assume it has audio
		if( m_bIsStream )
		{
			m_bSourceHasAudio = true;
		}

		if( m_MediaPlayerAPI != null )
		{
			try
			{
				MediaPlayer.TrackInfo[] tracks = m_MediaPlayerAPI.getTrackInfo();
				if( tracks != null )
				{
					if (tracks.length > 0)
					{
						for (MediaPlayer.TrackInfo track : tracks)
						{
							if (track != null)
							{
								switch (track.getTrackType())
								{
									case MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO:
										m_bSourceHasAudio = true;
										break;
									case MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO:
										m_bSourceHasVideo = true;
										break;
									case MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE:
										m_bSourceHasSubtitles = true;
										break;
									case MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT:
										m_bSourceHasTimedText = true;
										break;
								}
							}
						}
					}
				}
			}
			catch (Exception e)
			{
			}
		}
	}

	public void onRenderersError(Exception err)
	{
	}

	/**
	 * Only a real change of size requests a new render target; CloseVideo zeroes the stored size,
	 * so the first nonzero size reported for a newly opened video always triggers one, and Render
	 * performs the creation on the rendering thread.
	 */
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
	{
		if ((m_Width != width) || (m_Height != height))
		{
			m_Width = width;
			m_Height = height;

			m_bSourceHasVideo = true;

			// Set state
			m_bVideo_CreateRenderSurface = true;
			m_bVideo_DestroyRenderSurface = false;
		}
	}

	/**
	 * Loads the native library while the class initialises; if it cannot be found, class loading
	 * fails with an UnsatisfiedLinkError.
	 */
	static
	{
		System.loadLibrary("AVProLocal");
	}

	public static String GetPluginVersion()
	{
		return "1.3.9";
	}
	private static final String EXT_DASH = ".mpd";
	private static final String EXT_SS = ".ism";
	private static final String EXT_HLS = ".m3u8";
	private Context m_Context;
	private int m_Width;
	private int m_Height;
	private MediaPlayer m_MediaPlayerAPI;
	private boolean m_bInPrepared;
	/**
	 * Commands waiting for the accept gate, run first in, first out; CloseVideo swaps in an empty
	 * queue, dropping anything pending.
	 */
	private Queue<VideoCommand> m_CommandQueue;
	/**
	 * Duration in milliseconds captured in onPrepared; 0 before that.
	 */
	private long m_DurationMs;
	private boolean m_bLooping;
	private static boolean s_bWatermarked = false;
	private static boolean s_bCompressedWatermarkDataGood = false;
	private boolean m_bWatermarkDataGood = false;
	private static Random s_Random;
	/**
	 * Next index to hand out; it only grows, so an index freed by Deinitialise is not reused.
	 */
	private static Integer s_PlayersIndex = 0;
	/**
	 * Maps each player index to its instance so the static render entry points can reach a player
	 * by index alone.
	 */
	private static Map<Integer, AVProMobileVideo> s_AllPlayers = new HashMap<Integer, AVProMobileVideo>();
	
 	private SurfaceTexture m_SurfaceTexture;
	/**
	 * Frames signalled by the SurfaceTexture and not yet drawn; incremented by onFrameAvailable
	 * and consumed and reset by Render, both under the instance lock.
	 */
	private int m_iNumberFramesAvailable;
	private int m_iPlayerIndex = -1;

	/**
	 * Starts at 1, is raised by Initialise and can be overridden by RendererSetupPlayer; vertex
	 * array objects are enabled only for version 3.
	 */
	private int m_iOpenGLVersion = 1;
	private boolean m_bCanUseGLBindVertexArray = false;

	/**
	 * Handshake between player callbacks and the rendering thread: onVideoSizeChanged and
	 * CloseVideo set the create and destroy requests, and only Render acts on them and sets or
	 * clears RenderSurfaceCreated.
	 */
	private boolean m_bVideo_CreateRenderSurface = false;
	private boolean m_bVideo_DestroyRenderSurface = false;
	private boolean m_bVideo_RenderSurfaceCreated = false;
	/**
	 * Gate for the command queue; while false, Play, Pause, Stop and Seek stay queued.
	 */
	private boolean m_bVideo_AcceptCommands = false;

	private boolean m_bSourceHasVideo = false;
	private boolean m_bSourceHasAudio = false;
	private boolean m_bSourceHasTimedText = false;
	private boolean m_bSourceHasSubtitles = false;

	private static int VideoCommand_Play = 0;
	private static int VideoCommand_Pause = 1;
	private static int VideoCommand_Stop = 2;
	private static int VideoCommand_Seek = 3;

	/**
	 * State values are ordered so comparisons select groups: at least Prepared covers Prepared
	 * onwards, and above Buffering covers Playing, Stopped, Paused and Finished.
	 */
	private static int VideoState_Idle = 0;
	private static int VideoState_Opening = 1;
	private static int VideoState_Preparing = 2;
	private static int VideoState_Prepared = 3;
	private static int VideoState_Buffering = 4;
	private static int VideoState_Playing = 5;
	private static int VideoState_Stopped = 6;
	private static int VideoState_Paused = 7;
	private static int VideoState_Finished = 8;

	private int m_VideoState = VideoState_Idle;

	private float m_AudioVolume = 1.0f;
	private float m_AudioPan = 0.5f;
	private boolean m_AudioMuted = false;

	private int m_FrameCount = 0;
	private boolean m_bIsStream = false;

	/**
	 * Frame-rate tracking: m_Playback_Rate accumulates elapsed milliseconds and
	 * m_Playback_NumberFrames counts frames over that window.
	 */
	private float m_Playback_FrameRate = 0.0f;
	private long m_Playback_NumberFrames = 0;
	private float m_Playback_Rate = 0.0f;
	private long m_Playback_LastSystemTimeMS = System.currentTimeMillis();

	private float m_WatermarkScale;
	private Point m_WatermarkPosition;
	private Handler m_WatermarkSizeHandler;
	private Runnable m_WatermarkPositionRunnable;

	AVProMobileVideo_GlRender m_GlRender_Video;
	AVProMobileVideo_GlRender m_GlRender_Watermark;

	/**
	 * When the watermark is on, its image is prepared once for all instances, and the result is
	 * kept in s_bCompressedWatermarkDataGood, which Render checks.
	 */
	public AVProMobileVideo()
	{
		// Only prepare image once
		if( s_bWatermarked && (AVProMobileWMImage.s_bImagePrepared == false) )
		{
			s_bCompressedWatermarkDataGood = AVProMobileWMImage.PrepareImage();
		}
	}

	/**
	 * An index with no registered player does nothing.
	 */
	public static void RenderPlayer(int index)
	{
		if (s_AllPlayers.containsKey(index))
		{
			s_AllPlayers.get(index).Render();
		}
	}

	/**
	 * Applies the renderer's GL version before creating GL objects, so RendererSetup sees the
	 * final vertex-array choice; for example 11 on API 18 or later gives version 3 with vertex
	 * arrays, while 8 gives version 2 without them.
	 */
	public static void RendererSetupPlayer(int index, int iDeviceIndex )
	{
		if (s_AllPlayers.containsKey(index))
		{
			AVProMobileVideo playerAPI = s_AllPlayers.get(index);
			// Override capabilities
			boolean bOverride = true;
			if (iDeviceIndex == kUnityGfxRendererOpenGLES20) {
				playerAPI.m_iOpenGLVersion = 2;
			} else if (iDeviceIndex == kUnityGfxRendererOpenGLES30) {
				playerAPI.m_iOpenGLVersion = 3;
			} else {
				bOverride = false;
			}

			if (bOverride) {
				playerAPI.m_bCanUseGLBindVertexArray = false;
				if (playerAPI.m_iOpenGLVersion > 2) {
					// If we're in a recent version of Android, we can use core VAO
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
						playerAPI.m_bCanUseGLBindVertexArray = true;
					}
				}
			}
			playerAPI.RendererSetup();
		}
	}

	/**
	 * Each call first handles any pending destroy and create requests, then either opens the
	 * command gate after a fresh target or drains queued commands, and finally draws when at least
	 * one new frame has arrived. Commands are not drained on a call that created a target, so the
	 * next call runs them. Returns true only when a frame was drawn.
	 */
	public boolean Render()
	{
		boolean bDidWork = false;

		// With the watermark on, nothing happens unless both the shared and per-instance image
		// checks passed.
		if( (s_bWatermarked == false) || (s_bCompressedWatermarkDataGood && m_bWatermarkDataGood) )
		{
			// Destroy previous render surface
			if (m_bVideo_DestroyRenderSurface) {
				if (m_GlRender_Video != null) {
					m_GlRender_Video.DestroyRenderTarget();
				}
				m_bVideo_DestroyRenderSurface = false;
				m_bVideo_RenderSurfaceCreated = false;
			}

			// Create render surface
			if (m_bVideo_CreateRenderSurface) {
				// Cleanup old one first
				if (m_GlRender_Video != null) {
					// A create request replaces the old target with one sized m_Width by m_Height,
					// then stored volume, pan and mute are pushed to the player again through
					// SetVolume.
					m_GlRender_Video.DestroyRenderTarget();
					m_GlRender_Video.CreateRenderTarget(m_Width, m_Height);
				}
				m_bVideo_DestroyRenderSurface = false;
				m_bVideo_CreateRenderSurface = false;
				m_bVideo_RenderSurfaceCreated = true;

				// Set state
				if (m_bIsStream == false) {
					// Streams already opened the gate in onPrepared; a file opens it here once
					// preparation has finished, moving from Prepared to Stopped.
					if (m_VideoState >= VideoState_Prepared) {
						m_bVideo_AcceptCommands = true;
						m_VideoState = VideoState_Stopped;
					}
				}

				// Restore the stashed volume
				SetVolume(m_AudioVolume);

			} else {
				// Process pending commands
				UpdateCommandQueue();
			}

			// Video
			synchronized (this) {
				// The lock pairs with onFrameAvailable, so a frame signalled during the draw waits
				// and is counted for the next call instead of being wiped by the reset to 0.
				if ((m_iNumberFramesAvailable > 0) && (m_bVideo_RenderSurfaceCreated) && (m_GlRender_Video != null)) {
					// Render video
					m_GlRender_Video.StartRender();
					// Blit receives how many frames arrived since the last draw, and no transform.
					m_GlRender_Video.Blit(m_SurfaceTexture, m_iNumberFramesAvailable, null);
					m_iNumberFramesAvailable = 0;

					// The 4x4 matrix scales x by m_WatermarkScale and y by its negative, and its
					// last row holds the translation (-x, y) from m_WatermarkPosition.
					if (s_bWatermarked) {
						// Transform that scales and positions the watermark
						float[] pos = new float[]
								{
										m_WatermarkScale, 0.0f, 0.0f, 0.0f, // X
										0.0f, -m_WatermarkScale, 0.0f, 0.0f, // Y
										0.0f, 0.0f, 1.0f, 0.0f, // Z
										-m_WatermarkPosition.x, m_WatermarkPosition.y, 0.0f, 1.0f  // W
								};

						// Render watermark over video
						m_GlRender_Watermark.Blit(null, 0, pos);
					}

					m_GlRender_Video.EndRender();

					// Update frame counter
					m_FrameCount++;

					// m_FrameCount counts draws, so several frames signalled between two draws add
					// only one.
					bDidWork = true;
				}
			}
		}
		return bDidWork;
	}

	/**
	 * nextFloat is below 1, so the truncated x ranges over 0 to 3 and y over 1 to 4; for example
	 * 0.6 gives x 2 and 0.1 gives y 1.
	 */
	private void ChangeWatermarkPosition()
	{
		m_WatermarkPosition.x = (int)((s_Random.nextFloat() * 4.0f) + 0.0f);
		m_WatermarkPosition.y = (int)((s_Random.nextFloat() * 4.0f) + 1.0f);

		m_WatermarkScale = 5.0f;
	}

	public int GetPlayerIndex()
	{
		return m_iPlayerIndex;
	}

	/**
	 * Registers the instance under the next index before anything else, so an instance that
	 * returns early on a failed watermark check is still in the map. Then stores the context,
	 * which must be an Activity because of the cast, creates the command queue, settles the GL
	 * version and creates the MediaPlayer.
	 */
	public void Initialise(Context context)
	{
		m_iPlayerIndex = s_PlayersIndex;
		AVProMobileVideo.s_AllPlayers.put(m_iPlayerIndex, this);
		s_PlayersIndex = s_PlayersIndex + 1;

		if( s_bWatermarked )
		{
			if(s_bCompressedWatermarkDataGood == false)
			{
				return;
			}

			m_bWatermarkDataGood = AVProMobileWMImage.CheckWatermarkData();
			if(m_bWatermarkDataGood == false)
			{
				return;
			}
		}

		// Get the context and activity
		m_Context = context;
		Activity activity = (Activity) m_Context;

		// Create the command queue
		m_CommandQueue = new LinkedList<VideoCommand>();

		// Random watermark positioning
		if( s_Random == null )
		{
			s_Random = new Random(System.currentTimeMillis());
		}

		m_WatermarkPosition = new Point();

		// Check OpenGL version
		int packageManagerVersion = getVersionFromPackageManager(m_Context);
		int realDeviceConfiguration = getGlVersionFromDeviceConfig(m_Context);
		// Both sources must agree: a package-manager value of 3 with a device value of 2 gives
		// version 2, and if either is below 2 the field keeps its value, 1 by default.
		if (packageManagerVersion >= 3 && realDeviceConfiguration >= 3) {
			m_iOpenGLVersion = 3;
		} else if (packageManagerVersion >= 2 && realDeviceConfiguration >= 2) {
			m_iOpenGLVersion = 2;
		}
		m_bCanUseGLBindVertexArray = false;

		if (m_iOpenGLVersion > 2)
		{
			// If we're in a recent version of Android, we can use core VAO
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
			{
				m_bCanUseGLBindVertexArray = true;
			}
		}

		m_MediaPlayerAPI = new MediaPlayer();

		if (s_bWatermarked)
		{
			// Position and size the mark
			this.ChangeWatermarkPosition();

			// Periodically move the watermark from a handler on the UI thread
			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// The Handler is created inside the UI-thread runnable, so repositioning runs
					// on that thread's looper: the first move comes after 0 to 1999 ms, and each
					// run reschedules itself 1000 to 1999 ms later.
					m_WatermarkSizeHandler = new Handler();
					m_WatermarkPositionRunnable = new Runnable()
					{
						@Override
						public void run()
						{
							AVProMobileVideo.this.ChangeWatermarkPosition();
							int delay = 1000 + s_Random.nextInt(1000);
							m_WatermarkSizeHandler.postDelayed(this, delay);
						}
					};
					m_WatermarkSizeHandler.postDelayed(m_WatermarkPositionRunnable, s_Random.nextInt(2000));
				}
			});
		}
	}

	/**
	 * Closes the source, stops and releases the player, destroys the render target and
	 * SurfaceTexture, and removes the instance from the map so RenderPlayer no longer reaches it.
	 */
	public void Deinitialise()
	{
		// Close the video
		CloseVideo();

		// Release the player
		if (m_MediaPlayerAPI != null)
		{
			m_MediaPlayerAPI.stop();

			m_MediaPlayerAPI.release();
			m_MediaPlayerAPI = null;
		}

		// Destroy the video render target
		if (m_GlRender_Video != null)
		{
			m_GlRender_Video.DestroyRenderTarget();
		}

		if( m_SurfaceTexture != null )
		{
			m_SurfaceTexture.release();
			m_SurfaceTexture = null;
		}

		AVProMobileVideo.s_AllPlayers.remove(m_iPlayerIndex);
	}

	/**
	 * Each renderer is created only once; the video renderer's texture becomes the SurfaceTexture
	 * the player draws into, so the player from Initialise must already exist for the binding to
	 * happen.
	 */
	public void RendererSetup()
	{
		// Create video renderer
		if(m_GlRender_Video == null )
		{
			m_GlRender_Video = new AVProMobileVideo_GlRender();
			m_GlRender_Video.Setup(0, 0, null, true, m_bCanUseGLBindVertexArray);
			CreateAndBindSinkTexture(m_GlRender_Video.GetGlTextureHandle() );
		}

		// Create a watermark overlay
		if( s_bWatermarked )
		{
			if(m_GlRender_Watermark == null )
			{
				m_GlRender_Watermark = new AVProMobileVideo_GlRender();
				m_GlRender_Watermark.Setup(254, 141, AVProMobileWMImage.s_aImageData, false, m_bCanUseGLBindVertexArray);
			}
		}
	}

	/**
	 * Returns the measured frames per second from UpdatePlaybackFrameRate, not a playback speed;
	 * it reads 0 after any play, pause or stop until more than a second of frames has been timed.
	 */
	public float GetPlaybackRate()
	{
		return m_Playback_FrameRate;
	}

	/**
	 * Finished counts as playable along with Stopped, Paused and Playing.
	 */
	public boolean CanPlay()
	{
		return (m_VideoState == VideoState_Stopped || m_VideoState == VideoState_Paused || m_VideoState == VideoState_Playing || m_VideoState == VideoState_Finished);
	}

	public boolean IsPlaying()
	{
		return (m_VideoState == VideoState_Playing);
	}

	public boolean IsPaused()
	{
		return (m_VideoState == VideoState_Paused);
	}

	public boolean IsFinished()
	{
		return (m_VideoState == VideoState_Finished);
	}
	
	public boolean IsSeeking()
	{
		return (m_VideoState == VideoState_Preparing || m_VideoState == VideoState_Buffering);
	}

	// Send to the command buffer
	public void Play()
	{
		// Like Pause, Stop and Seek, this queues the command and then tries to drain the queue, so
		// it acts at once when the gate is open and otherwise on a later drain.
		AddVideoCommandInt(VideoCommand_Play, 0);
	}

	// Immediate function
	private void _play()
	{
		// Starts the player from any state and restarts frame-rate timing.
		if (m_MediaPlayerAPI != null)
		{
			m_MediaPlayerAPI.start();
		}

		ResetPlaybackFrameRate();
		
		// Set state
		m_VideoState = VideoState_Playing;
	}

	// Send to the command buffer
	public void Pause()
	{
		AddVideoCommandInt(VideoCommand_Pause, 0);
	}

	// Immediate function
	private void _pause()
	{
		// Acts only when Playing, Paused or Finished; from Stopped the pause is skipped, keeping
		// Stop's rewound position and state.
		if( m_VideoState > VideoState_Buffering && m_VideoState != VideoState_Stopped)
		{
			if( m_MediaPlayerAPI != null )
			{
				m_MediaPlayerAPI.pause();
			}

			ResetPlaybackFrameRate();

			// Set state
			m_VideoState = VideoState_Paused;
		}
	}

	// Send to the command buffer
	public void Stop()
	{
		AddVideoCommandInt(VideoCommand_Stop, 0);
	}

	// Immediate function
	private void _stop()
	{
		// Acts in Playing, Stopped, Paused and Finished; earlier states are left untouched.
		if( m_VideoState > VideoState_Buffering )
		{
			if( m_MediaPlayerAPI != null )
			{
				// A MediaPlayer in its own stopped state takes start and seekTo only after a new
				// prepare, so Stop pauses and rewinds. Stopped is already paused or just prepared.
				if( m_VideoState != VideoState_Stopped )
				{
					m_MediaPlayerAPI.pause();
				}
				m_MediaPlayerAPI.seekTo(0);
			}

			ResetPlaybackFrameRate();

			// Set state
			m_VideoState = VideoState_Stopped;
		}
	}

	// Send to the command buffer
	public void Seek(int iMillisecond)
	{
		AddVideoCommandInt(VideoCommand_Seek, iMillisecond);
	}

	// Immediate function
	private void _seek(int iMillisecond)
	{
		// Seeks in whatever state the player is in and leaves m_VideoState unchanged.
		if( m_MediaPlayerAPI != null )
		{
			m_MediaPlayerAPI.seekTo( iMillisecond );
		}
	}

	/**
	 * m_CommandQueue is created in Initialise, so commands can only be queued after it has run.
	 */
	private void AddVideoCommandInt(int command, int iParam)
	{
		VideoCommand newCommand = new VideoCommand();
		newCommand._command = command;
		newCommand._intValue = iParam;

		m_CommandQueue.add(newCommand);
		
		UpdateCommandQueue();
	}

	/**
	 * Runs every queued command in order; for example Seek(5000) then Play, queued before the gate
	 * opened, seek to 5 s and then start on the first drain after it opens.
	 */
	private void UpdateCommandQueue()
	{
		if( m_bVideo_AcceptCommands == false )
		{
			return;
		}

		while( m_CommandQueue.isEmpty() == false )
		{
			VideoCommand command = m_CommandQueue.poll();

			if (command._command == VideoCommand_Play)
			{
				_play();
			}
			else if (command._command == VideoCommand_Pause)
			{
				_pause();
			}
			else if (command._command == VideoCommand_Stop)
			{
				_stop();
			}
			else if (command._command == VideoCommand_Seek)
			{
				_seek(command._intValue);
			}
		}
	}

	private void UpdateGetDuration()
	{
		if( m_MediaPlayerAPI != null )
		{
			m_DurationMs = m_MediaPlayerAPI.getDuration();
		}
	}

	/**
	 * Restarting the window from now keeps time spent paused or stopped out of the first interval
	 * measured afterwards.
	 */
	private void ResetPlaybackFrameRate()
	{
		m_Playback_FrameRate = 0;
		m_Playback_NumberFrames = 0;
		m_Playback_Rate = 0.0f;
		m_Playback_LastSystemTimeMS = System.currentTimeMillis();
	}

	/**
	 * Rewinds a prepared source, returns to Idle, drops queued commands, closes the gate and
	 * zeroes the size so the next video's size change requests a new target. An existing target is
	 * only flagged for destruction, leaving the GL work to Render, and reset returns the player to
	 * its idle state ready for a new data source.
	 */
	public void CloseVideo()
	{
		// Cleanup settings
		if (m_VideoState >= VideoState_Prepared)
		{
			// From Prepared or Buffering, _pause and _stop do nothing and only the seek to 0 is
			// issued.
			_pause();

			_stop();

			_seek(0);
		}

		// Reset the state
		m_VideoState = VideoState_Idle;

		m_CommandQueue = new LinkedList<VideoCommand>();
		m_bVideo_AcceptCommands = false;

		m_Width = 0;
		m_Height = 0;

		if (m_bVideo_RenderSurfaceCreated) {
			m_bVideo_DestroyRenderSurface = true;
		}
		m_bVideo_CreateRenderSurface = false;

		if (m_MediaPlayerAPI != null)
		{
			m_MediaPlayerAPI.reset();
		}
	}

	public boolean IsLooping()
	{
		return m_bLooping;
	}

	public void SetLooping(boolean bLoop)
	{
		m_bLooping = bLoop;
		if (m_MediaPlayerAPI != null)
		{
			m_MediaPlayerAPI.setLooping(m_bLooping);
		}
	}

	// A looping video never reaches the finished state
	public void onCompletion(MediaPlayer mp)
	{
		if (m_bLooping)
		{
		}
		else
		{
			// Set state
			m_VideoState = VideoState_Finished;
		}
	}

	/**
	 * Returning false reports the error as unhandled, which makes MediaPlayer call onCompletion
	 * next, so a non-looping video then reads as Finished.
	 */
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		return false;
	}

	/**
	 * Reads the live position from the player in milliseconds; 0 without a player.
	 */
	public long GetCurrentTimeMs()
	{
		long result = 0;
		if( m_MediaPlayerAPI != null)
		{
			result = m_MediaPlayerAPI.getCurrentPosition();
		}
		return result;
	}

	public long GetDurationMs()
	{
		return m_DurationMs;
	}
	
	public float GetVolume()
	{
		return m_AudioVolume;
	}

	public void SetVolume(float fVolume)
	{
		m_AudioVolume = fVolume;
		
		UpdateAudioVolumes();
	}

	public void MuteAudio(boolean bMute)
	{
		m_AudioMuted = bMute;

		UpdateAudioVolumes();
	}

	public boolean IsMuted()
	{
		return m_AudioMuted;
	}

	public float GetAudioPan()
	{
		return m_AudioPan;
	}

	public void SetAudioPan(float fPan)
	{
		m_AudioPan = fPan;

		UpdateAudioVolumes();
	}

	/**
	 * Pan splits a gain of up to 2 between the channels, then volume scales it and each side is
	 * capped at 1: pan 0.5 with volume 1 gives 1 and 1, and pan 0.25 with volume 0.8 gives left
	 * 1.5 × 0.8 = 1.2, capped to 1, and right 0.4. Muting sends 0 to both sides.
	 */
	private void UpdateAudioVolumes()
	{
		float left = 0.0f;
		float right = 0.0f;

		if( m_AudioMuted == false )
		{
			left = 2.0f - (2.0f * m_AudioPan);
			right = 2.0f * m_AudioPan;

			left *= m_AudioVolume;
			right *= m_AudioVolume;

			if(left > 1.0f)
			{
				left = 1.0f;
			}
			if(right > 1.0f)
			{
				right = 1.0f;
			}
		}

		if( m_MediaPlayerAPI != null )
		{
			m_MediaPlayerAPI.setVolume(left, right);
		}
	}

	/**
	 * Returns 0 until Render has created the target and while a destroy is pending, so 0 means
	 * there is no usable texture.
	 */
	public int GetTextureHandle()
	{
		int handle = 0;
		if((m_GlRender_Video != null) && (m_bVideo_RenderSurfaceCreated) && (m_bVideo_DestroyRenderSurface == false))
		{
			handle = m_GlRender_Video.GetGlTextureHandle();
		}
		return handle;
	}

	public int GetWidth()
	{
		return m_Width;
	}

	public int GetHeight()
	{
		return m_Height;
	}

	public int GetFrameCount()
	{
		return m_FrameCount;
	}

	public boolean HasVideo()
	{
		return m_bSourceHasVideo;
	}

	public boolean HasAudio()
	{
		return m_bSourceHasAudio;
	}

	public boolean HasSubtitles()
	{
		return m_bSourceHasSubtitles;
	}

	public boolean HasTimedText()
	{
		return m_bSourceHasTimedText;
	}

	/**
	 * May arrive on a thread other than the one calling Render, hence the lock shared with it.
	 */
	public void onFrameAvailable(SurfaceTexture surfaceTexture)
	{
		synchronized (this)
		{
			m_iNumberFramesAvailable++;

			// Track the playback frame rate
			UpdatePlaybackFrameRate();
		}
	}

	/**
	 * Frames are counted until the summed intervals pass 1000 ms, then the rate is frames over
	 * seconds: 31 frames across 1020 ms give 31 / 1.02 ≈ 30.4, and the window restarts from zero.
	 */
	private void UpdatePlaybackFrameRate()
	{
		long timeNow = System.currentTimeMillis();

		long delta = timeNow - m_Playback_LastSystemTimeMS;
		m_Playback_LastSystemTimeMS = timeNow;

		// Update frame rate
		m_Playback_NumberFrames++;
		m_Playback_Rate = m_Playback_Rate + (float)(delta);

		if( m_Playback_Rate > 1000.0f )
		{
			m_Playback_FrameRate = ((float)m_Playback_NumberFrames) / ( m_Playback_Rate * 0.001f );

			m_Playback_NumberFrames = 0;
			m_Playback_Rate = 0.0f;
		}
	}

	/**
	 * Wraps the renderer's texture in a SurfaceTexture whose frame callbacks feed
	 * onFrameAvailable, and hands the player a Surface over it as its video output; without a
	 * player the texture is created but not bound.
	 */
	private void CreateAndBindSinkTexture(int textureID)
	{
		m_SurfaceTexture = new SurfaceTexture(textureID);

		// Get notified when a new frame comes in from the media player
		m_SurfaceTexture.setOnFrameAvailableListener(this);

		// Bind the texture to the media player
		if ((m_MediaPlayerAPI != null) && (m_SurfaceTexture != null))
		{
			Surface surface = new Surface(m_SurfaceTexture);
			m_MediaPlayerAPI.setSurface(surface);
			surface.release();
		}
	}

	/**
	 * The reported value keeps the major number in its upper 16 bits: 0x30001 gives 3, 0x20000
	 * gives 2, and anything lower, or a missing service or configuration, gives 1.
	 */
	private static int getGlVersionFromDeviceConfig(Context context) {
		if (context != null) {
			ActivityManager activityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);

			if (null != activityManager) {
				ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
				if (null != configurationInfo) {
					int version = configurationInfo.reqGlEsVersion;
					if (version >= 0x30000) {
						return 3;
					} else if (version >= 0x20000) {
						return 2;
					}
					return 1;
				}
			}
		}
		return 1;
	}

	/**
	 * Builds title/versionName (Linux;Android release) from the given title, the app's version
	 * name and the OS release string; an unknown package puts ? in place of the version name.
	 */
	private static String getUserAgentForExoPlayer(Context context, String defaultTitle) {
		String title = defaultTitle;
		try {
			String packageName = context.getPackageName();
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
			title += '/' + info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			title += "/?";
		}
		title += " (Linux;Android " + Build.VERSION.RELEASE + ")";
		return title;
	}

	/**
	 * Masking off the low 16 bits and shifting leaves the major number: 0x30002 gives 3.
	 */
	private static int getMajorVersion(int version) {
		return (version & ~0xffff) >> 16;
	}

	/**
	 * Returns the major version from the first feature with a null name, which carries the GL ES
	 * version; 1 when that version is undefined, no such feature exists or there is no context.
	 */
	private static int getVersionFromPackageManager(Context context) {
		if (context != null) {
			FeatureInfo[] featureInfos = context.getPackageManager().getSystemAvailableFeatures();

			if (featureInfos != null && featureInfos.length > 0) {
				for (FeatureInfo featureInfo : featureInfos) {
					// Null feature name means this feature is the open gl es version feature.
					if (featureInfo.name == null) {
						if (featureInfo.reqGlEsVersion != FeatureInfo.GL_ES_VERSION_UNDEFINED) {
							return getMajorVersion(featureInfo.reqGlEsVersion);
						} else {
							return 1; // Lack of property means OpenGL ES version 1
						}
					}
				}
			}
		}
		return 1;
	}

	/**
	 * The entry's offset and uncompressed length point the player at the entry's bytes inside the
	 * archive file through the opened descriptor. The stream is closed in the finally block, and a
	 * missing entry throws FileNotFoundException, which OpenVideoFromFile catches to try the asset
	 * path.
	 */
	private static void setMediaPlayerDataSourceFromZip(MediaPlayer mp, String zipPath, String jarPath) throws IOException, FileNotFoundException
	{
		// Open the zip file
		ZipResourceFile zipFile = new ZipResourceFile(zipPath);
		// Open the zip file as a stream
		FileInputStream fis = new FileInputStream(zipPath);
		// Get the file descriptor
		try
		{
			FileDescriptor fd = fis.getFD();
			// Get the media file from the zip
			ZipResourceFile.ZipEntryRO entry = zipFindFile(zipFile, jarPath);
			// Set the media player to play the video file
			mp.setDataSource(fd, entry.mOffset, entry.mUncompressedLength);
		}
		finally
		{
			// Close the zip file
			fis.close();
		}
	}

	private static ZipResourceFile.ZipEntryRO zipFindFile(ZipResourceFile zipFile, String path) throws FileNotFoundException
	{
		// Get the zip entries
		for (ZipResourceFile.ZipEntryRO entry : zipFile.getAllEntries())
		{
			// A linear scan with an exact, case-sensitive name match; the first matching entry
			// wins.
			if (entry.mFileName.equals(path))
			{
				return entry;
			}
		}
		// An entry missing from the obb goes on to the other sources, and OpenVideoFromFile
		// returns false when none of them opens.
		throw new FileNotFoundException(String.format("File \"%s\"not found in zip", path));
	}
}
