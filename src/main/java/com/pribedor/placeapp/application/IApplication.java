package com.pribedor.placeapp.application;

import android.app.Application;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

/**
 * Sets up what every screen relies on: the screen width and the image loader.
 */
public class IApplication extends Application {

    /**
     * Width of the display in pixels.
     */
    public static int SCREEN_WIDTH;

    @Override
    public void onCreate() {
        super.onCreate();
        SCREEN_WIDTH = getResources().getDisplayMetrics().widthPixels;

        // The disc cache keeps each image under its URL, so images saved for offline use are
        // found there.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .discCache(new UnlimitedDiscCache(StorageUtils.getCacheDirectory(this)))
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisc(true)
                        .build())
                .build());
    }
}
