package com.ZalsaTec.AVProVideo;

/**
 * Stand-in for the plug-in's GL renderer (a renderer is not rebuilt): it hands out texture names
 * and keeps the render target and render-pass state the player's calls set, without drawing.
 */
public class AVProMobileVideo_GlRender {
	private static int s_NextTextureHandle = 1;

	private int m_TextureHandle;
	private int m_Width;
	private int m_Height;
	private boolean m_bIsVideo;
	private boolean m_bRenderTargetCreated;
	private boolean m_bRendering;
	private int m_BlitCount;

	/**
	 * Takes a texture name; an overlay (not video) also gets its image size as render target.
	 */
	public void Setup(int width, int height, byte[] imageData, boolean isVideo, boolean canUseGLBindVertexArray) {
		synchronized (AVProMobileVideo_GlRender.class) {
			m_TextureHandle = s_NextTextureHandle++;
		}
		m_bIsVideo = isVideo;
		if (!isVideo) {
			CreateRenderTarget(width, height);
		}
	}

	public int GetGlTextureHandle() {
		return m_TextureHandle;
	}

	public void CreateRenderTarget(int width, int height) {
		m_Width = width;
		m_Height = height;
		m_bRenderTargetCreated = true;
	}

	public void DestroyRenderTarget() {
		m_Width = 0;
		m_Height = 0;
		m_bRenderTargetCreated = false;
	}

	public void StartRender() {
		m_bRendering = true;
	}

	/**
	 * Counts the frames taken from the surface texture into the render target.
	 */
	public void Blit(android.graphics.SurfaceTexture surfaceTexture, int frames, float[] transform) {
		if (m_bRendering && (m_bRenderTargetCreated || !m_bIsVideo)) {
			m_BlitCount += Math.max(frames, 1);
		}
	}

	public void EndRender() {
		m_bRendering = false;
	}
}
