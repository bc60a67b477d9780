/*
 * Attachment box that shows an image thumbnail, optionally with a play button and a progress bar
 * for audio. The constructor inflates audio_controller_layout into this frame, finds the three
 * child views and decodes the play and pause bitmaps once. setAudio stores the audio Uri. refresh,
 * called as an AudioProgressListener, sizes the progress bar from the player held by
 * AttachmentView.getInstance and swaps the play button image. reset returns both to their idle
 * state, and the show and hide methods set which children are visible.
 */
package com.selmerix.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.selmerix.R;

public class MessageFileBox extends FrameLayout implements AudioProgressListener {

	public MessageFileBox(Context context, AttributeSet attrs) {
		super(context, attrs);
			 
        ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.audio_controller_layout, this);
        playButton = (ImageView) findViewById(R.id.thumbnail_op);
        progressBar = (ImageView) findViewById(R.id.audio_progress_bar);
        thumbnail = (ImageView) findViewById(R.id.thumbnail);

		// Decoded once per box, so refresh and reset can switch images without decoding again.
		playBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.play);
		pauseBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.pause);
	}

	private ImageView playButton;
	private ImageView progressBar;
	private ImageView thumbnail;
	private Bitmap playBitmap;
	private Bitmap pauseBitmap;
	private Uri audioUri;
	private AttachmentView attachment;

	/**
	 * Lazy lookup in case the field is still null; the constructor normally fills it already.
	 */
	public final ImageView getPlayButton() {
		if (this.playButton == null) {
			this.playButton = ((ImageView) findViewById(R.id.thumbnail_op));
			// 语音播放按钮
		}
		return this.playButton;
	}

	private ImageView getProgressBar() {
		if (this.progressBar == null) {
			this.progressBar = ((ImageView) findViewById(R.id.audio_progress_bar));
		}
		return this.progressBar;
	}

	public final ImageView getThumbnail() {
		if (this.thumbnail == null) {
			this.thumbnail = ((ImageView) findViewById(R.id.thumbnail));
		}
		return this.thumbnail;
	}

	@Override
	public final void refresh() {
		this.playButton = getPlayButton();
		this.progressBar = getProgressBar();
		this.thumbnail = getThumbnail();
		// The player comes from the object returned by AttachmentView.getInstance, not from this
		// box.
		this.attachment = AttachmentView.getInstance(getContext());
		if ((this.playButton != null) && (this.progressBar != null)) {
			ImageView progressBar = getProgressBar();
			// 音频播放进度条
			ImageView playButton = getPlayButton();
			// 语音播放按钮
			int width = getWidth();
			FrameLayout.LayoutParams progressParams = (FrameLayout.LayoutParams) progressBar
					.getLayoutParams();
			if ((progressBar != null) && (width != 0)) {
				// Width scales with playback position, and the division is done in float: with
				// width 200, position 3000 and duration 12000 the bar is 50 pixels. Without an
				// audio Uri or a player the width is 0.
				if ((this.attachment.getPlayer() != null)
						&& (this.audioUri != null))
					progressParams.width = ((int) (width * ((float) this.attachment
							.getPlayer().getCurrentPosition() / this.attachment
							.getPlayer().getDuration())));
				else
					progressParams.width = 0;
				progressBar.setLayoutParams(progressParams);
			}
			// Shows the pause image while the player is playing and the play image otherwise.
			if ((this.attachment.getPlayer() != null)
					&& (this.attachment.getPlayer().isPlaying()))
				playButton.setImageBitmap(this.pauseBitmap);
			else
				playButton.setImageBitmap(this.playBitmap);
		}
	}

	@Override
	public final void reset() {
		if (this.playButton != null )
			this.playButton.setImageBitmap(this.playBitmap);
		if (this.progressBar != null) {
			ViewGroup.LayoutParams progressParams = this.progressBar
					.getLayoutParams();
			progressParams.width = 0;
			this.progressBar.setLayoutParams(progressParams);
		}
	}

	@Override
	public void setTag(Object tag) {
		// Tag and listeners are copied to all three children, so a touch on any of them reports
		// the same tag and reaches the same listener; this needs the children found in the
		// constructor.
		super.setTag(tag);
		this.playButton.setTag(tag);
		this.progressBar.setTag(tag);
		this.thumbnail.setTag(tag);
	}

	@Override
	public void setOnClickListener(View.OnClickListener l) {
		super.setOnClickListener(l);
		this.playButton.setOnClickListener(l);
		this.progressBar.setOnClickListener(l);
		this.thumbnail.setOnClickListener(l);
	}

	@Override
	public void setOnLongClickListener(View.OnLongClickListener l) {
		super.setOnLongClickListener(l);
		this.playButton.setOnLongClickListener(l);
		this.progressBar.setOnLongClickListener(l);
		this.thumbnail.setOnLongClickListener(l);
	}

	public final void showImageOnly(Bitmap bitmap) {
		setVisibility(View.VISIBLE);
		this.playButton.setVisibility(View.GONE);
		this.progressBar.setVisibility(View.GONE);
		this.thumbnail.setVisibility(View.VISIBLE);
		this.thumbnail.setImageBitmap(bitmap);
	}

	public final void setAudio(Uri uri) {
		// 设置音频文件
		setVisibility(View.VISIBLE);
		this.playButton.setVisibility(View.VISIBLE);
		this.progressBar.setVisibility(View.VISIBLE);
		this.thumbnail.setVisibility(View.VISIBLE);
		if (this.attachment == null) {
			this.attachment = AttachmentView.getInstance(getContext());
		}
		// Only stores the Uri; refresh checks that it is non-null before drawing progress.
		this.audioUri = uri;
	}

	public final void hide() {
		setVisibility(View.GONE);
		this.playButton.setVisibility(View.GONE);
		this.progressBar.setVisibility(View.GONE);
		this.thumbnail.setVisibility(View.GONE);
	}
	
    /**
     * Shows the thumbnail with the play button but no progress bar.
     */
    public final void showImageWithPlay(Bitmap bitmap)
    {
        setVisibility(View.VISIBLE);
        this.playButton.setVisibility(View.VISIBLE);
        this.progressBar.setVisibility(View.GONE);
        this.thumbnail.setVisibility(View.VISIBLE);
        this.thumbnail.setImageBitmap(bitmap);
    }
}
