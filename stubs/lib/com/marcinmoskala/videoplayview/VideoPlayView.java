// Stand-in for the VideoPlayView library: a frame showing a preview image (imageView). Once a video
// URL is set, a click plays it in a VideoView laid over the image; when it ends, the image shows again.
package com.marcinmoskala.videoplayview;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

public class VideoPlayView extends FrameLayout {

    private final ImageView imageView;
    private VideoView videoView;
    private String videoUrl;

    public VideoPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });
    }

    public ImageView getImageView() {
        return imageView;
    }

    /** Keeps the URL to play on the next click; a video still playing (a reused row) is stopped. */
    public void setVideoUrl(String url) {
        videoUrl = url;
        if (videoView != null) {
            videoView.stopPlayback();
            videoView.setVisibility(GONE);
            imageView.setVisibility(VISIBLE);
        }
    }

    private void play() {
        if (videoUrl == null) return;
        if (videoView == null) {
            videoView = new VideoView(getContext());
            videoView.setOnCompletionListener(mp -> {
                videoView.setVisibility(GONE);
                imageView.setVisibility(VISIBLE);
            });
            addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        imageView.setVisibility(INVISIBLE);
        videoView.setVisibility(VISIBLE);
        videoView.setVideoURI(Uri.parse(videoUrl));
        videoView.start();
    }
}
