package com.tencent.ysdk.module.share.impl;

import android.graphics.Bitmap;

/** Stand-in for Tencent's YSDK (a sign-in, payment and share service, not rebuilt): only the members the adapter calls. */
public interface IScreenImageCapturer {
    Bitmap caputureImage();
}
