/*
 * Shows the images one at a time in a single ImageView that a main-thread Handler swaps every
 * delayTime ms, where the library pages through a ViewPager. start() turns the timer on, and
 * update() goes back to the first image. The timer stops only on detach, and reattaching restarts
 * it only if start() was called.
 */
package com.youth.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Banner library's carousel: one ImageView showing the current image, moving on
 * every delayTime ms while started. A click reports the current position.
 */
public class Banner extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Object> images = new ArrayList<>();
    private ImageView imageView;
    private ImageLoader imageLoader;
    private OnBannerListener listener;
    private int delayTime = 2000;
    private int current;
    private boolean started;

    private final Runnable advance = new Runnable() {
        @Override
        public void run() {
            if (images.size() > 1) {
                current = (current + 1) % images.size();
                show();
            }
            handler.postDelayed(this, delayTime);
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageView(new ImageView(context));
        setOnClickListener(v -> {
            if (listener != null && current < images.size()) listener.OnBannerClick(current);
        });
    }

    private void setImageView(ImageView view) {
        if (imageView != null) removeView(imageView);
        imageView = view;
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public Banner setImageLoader(ImageLoader loader) {
        imageLoader = loader;
        if (loader != null) setImageView(loader.createImageView(getContext()));
        return this;
    }

    public Banner setImages(List<?> imageList) {
        images.clear();
        if (imageList != null) images.addAll(imageList);
        return this;
    }

    /** Page transitions are not drawn. */
    public Banner setBannerAnimation(Transformer transformer) {
        return this;
    }

    public Banner setDelayTime(int delayTime) {
        this.delayTime = delayTime;
        return this;
    }

    /** No indicator is drawn. */
    public Banner setIndicatorGravity(int gravity) {
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        this.listener = listener;
        return this;
    }

    /** Shows the first image and starts moving on. */
    public Banner start() {
        started = true;
        current = 0;
        show();
        schedule();
        return this;
    }

    /** Replaces the images and shows the first; keeps moving on if started. */
    public void update(List<?> imageList) {
        setImages(imageList);
        current = 0;
        show();
        schedule();
    }

    private void show() {
        if (imageLoader != null && current < images.size()) {
            imageLoader.displayImage(getContext(), images.get(current), imageView);
        }
    }

    private void schedule() {
        handler.removeCallbacks(advance);
        if (started) handler.postDelayed(advance, delayTime);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(advance);
        super.onDetachedFromWindow();
    }
}
