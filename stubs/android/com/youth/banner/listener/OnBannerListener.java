package com.youth.banner.listener;

/** Stand-in for the Banner library's click callback: gets the position of the image shown. */
public interface OnBannerListener {
    void OnBannerClick(int position);
}
