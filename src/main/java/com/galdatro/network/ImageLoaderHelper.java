/*
 * Wraps the Universal Image Loader singleton to fetch images by URL, either into an ImageView or
 * as bare bitmaps, and to query or clear its caches. The constructor configures the shared loader
 * with caching flags and a three-thread pool. Every load overload funnels into the eight-argument
 * load, filling in a size of 0 by 0 and CENTER_INSIDE by default. That method ties an optional
 * progress view and retry view to the loader's lifecycle callbacks, and forwards failure and
 * completion to an optional IListener. The cache helpers act on the same singleton, so they see
 * images fetched through any load call.
 */
package com.galdatro.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.galdatro.utils.LogHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.util.List;

public class ImageLoaderHelper {
    private final ImageLoader imageLoader;
    /**
     * Also passed to every displayImage and loadImage call, so the constructor's cache flags apply
     * to each request as well as being the configured default.
     */
    private final DisplayImageOptions defaultOptions;

    public ImageLoaderHelper(Context context, boolean cacheInMemory, boolean cacheOnDisk) {

        imageLoader = ImageLoader.getInstance();



        // RGB_565 stores two bytes per pixel with no alpha, half the memory of ARGB_8888, so
        // transparent areas of images are not kept; EXIF orientation is applied when decoding.
        defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(cacheInMemory)
                .considerExifParams(true)
                .cacheOnDisk(cacheOnDisk)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();


        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(defaultOptions)
                .threadPoolSize(3)
                .build();


        // Configures the process-wide singleton; the cache queries below read the memory and disk
        // caches of this configured loader.
        imageLoader.init(config);
    }

    /**
     * Load image helper
     *
     * @param imageView ImageView for set
     * @param url       Image url
     */
    public ImageLoader load(final ImageView imageView, final String url, ImageView.ScaleType scaleType) {
        return load(imageView, null, null, url, 0, 0, scaleType, null);
    }

    public ImageLoader load(final ImageView imageView, final String url, final int width, final int height, ImageView.ScaleType scaleType) {
        return load(imageView, null, null, url, width, height, scaleType, null);
    }

    /**
     * Most overloads pass 0 for width and height, which sends a request with a view through
     * displayImage, so the library draws into the view itself.
     */
    public ImageLoader load(final ImageView imageView, final String url) {
        return load(imageView, null, null, url, 0, 0, ImageView.ScaleType.CENTER_INSIDE, null);
    }

    public ImageLoader load(final ImageView imageView, final String url, final IListener iListener) {
        return load(imageView, null, null, url, 0, 0, ImageView.ScaleType.CENTER_INSIDE, iListener);
    }

    public ImageLoader load(final ImageView imageView, final View preLoader, final String url) {
        return load(imageView, preLoader, null, url, 0, 0, ImageView.ScaleType.CENTER_INSIDE, null);
    }

    public ImageLoader load(final ImageView imageView, final View preLoader, final String url, ImageView.ScaleType scaleType) {
        return load(imageView, preLoader, null, url, 0, 0, scaleType, null);
    }

    public ImageLoader load(final ImageView imageView, final View preLoader, final View retryView, final String url, ImageView.ScaleType scaleType) {
        return load(imageView, preLoader, retryView, url, 0, 0, scaleType, null);
    }

    public ImageLoader load(final ImageView imageView, final View preLoader, final View retryView, final String url, ImageView.ScaleType scaleType, IListener iListener) {
        return load(imageView, preLoader, retryView, url, 0, 0, scaleType, iListener);
    }

    public ImageLoader load(final ImageView imageView, final View preLoader, final String url, final IListener iListener) {
        return load(imageView, preLoader, null, url, 0, 0, ImageView.ScaleType.CENTER_INSIDE, iListener);
    }

    /**
     * Clears the view, tags it with the URL, then starts the request. A zero width or height with
     * a view uses displayImage, which sets the bitmap on the view. A full size, or no view, uses
     * loadImage, and only onLoadingComplete can draw the result. For example, width 200 and height
     * 0 goes through displayImage, while 200 by 150 decodes to that target size and is drawn only
     * if the tag still matches. Returns the shared loader, not a handle to this request.
     */
    public ImageLoader load(final ImageView imageView, final View preLoader, final View retryView, final String inputUrl, final int width, final int height, final ImageView.ScaleType scaleType, final IListener iListener) {

        if (retryView != null) {
            // Retry re-enters this method with the same arguments, which builds a new listener and
            // restarts the progress and retry visibility cycle.
            retryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    load(imageView, preLoader, retryView, inputUrl, width, height, scaleType, iListener);
                }
            });
        }

        if (imageView != null) {
            // Clearing first keeps a recycled view from showing its previous image while the new
            // one loads; the tag set next is what the sized path compares on completion.
            imageView.setImageBitmap(null);
            imageView.setTag(inputUrl);
        }

        ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String url, View view) {

                // Hides retry and shows the progress view as soon as a request begins, including a
                // request started by retry.
                if (retryView != null) {
                    retryView.setVisibility(View.GONE);
                }

                if (preLoader != null) {
                    preLoader.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onLoadingFailed(String url, View view, FailReason failReason) {
                // Failure swaps the progress view for the retry view before calling the caller
                // back, so the retry view is already visible when the callback runs.
                if (preLoader != null) {
                    preLoader.setVisibility(View.GONE);
                }

                if (retryView != null) {
                    retryView.setVisibility(View.VISIBLE);
                }

                if (iListener != null)
                    iListener.onLoadingFailed(url, view, failReason);
            }

            @Override
            public void onLoadingComplete(String url, View view, Bitmap loadedImage) {
                // Check tag equal current url
                if (imageView != null) {

                    if (width != 0 && height != 0) {
                        // Only a sized load draws the bitmap here, and only when the view's tag
                        // still equals this request's URL, so a recycled view whose tag now holds
                        // a newer URL keeps that image. A null URL leaves a null tag.
                        if (String.valueOf(imageView.getTag()).equals(String.valueOf(inputUrl)))
                            imageView.setImageBitmap(loadedImage);
                    }


                    // The scale type is applied on every completion that has a view, even when the
                    // tag check above skipped drawing the bitmap.
                    imageView.setScaleType(scaleType);

                }

                if (preLoader != null) {
                    preLoader.setVisibility(View.GONE);
                }

                if (retryView != null) {
                    retryView.setVisibility(View.GONE);
                }

                // The caller is notified last, after the progress and retry views are hidden.
                if (iListener != null)
                    iListener.onLoadingComplete(url, view, loadedImage);
            }

            // Cancellation shows the retry view as a failure does, but it does not reach the
            // IListener.
            @Override
            public void onLoadingCancelled(String url, View view) {
                if (preLoader != null) {
                    preLoader.setVisibility(View.GONE);
                }

                if (retryView != null) {
                    retryView.setVisibility(View.VISIBLE);
                }
            }
        };
        // With no view and one dimension at zero, loadImage still receives that zero size.
        if (width == 0 || height == 0) {

            if (imageView != null)
                imageLoader.displayImage(inputUrl, imageView, defaultOptions, imageLoadingListener);
            else
                imageLoader.loadImage(inputUrl, new ImageSize(width, height), defaultOptions, imageLoadingListener);

        } else
            imageLoader.loadImage(inputUrl, new ImageSize(width, height), defaultOptions, imageLoadingListener);


        return imageLoader;
    }


    /**
     * Evicts the URL from both the memory cache and the disk cache, so the next load fetches it
     * again. Any exception is logged and swallowed, so callers get no signal of it.
     */
    public void remove(String url) {
        try {
            ImageLoader imgLoader = ImageLoader.getInstance();
            MemoryCacheUtils.removeFromCache(url, imgLoader.getMemoryCache());
            DiskCacheUtils.removeFromCache(url, imgLoader.getDiskCache());
        } catch (Exception e) {
            LogHelper.e("removeImage_e=" + e.toString());
        }
    }

    public boolean isMemoryCache(String imageUrl) {
        ImageLoader imgLoader = ImageLoader.getInstance();

        // Matches every cached bitmap for this URI, whatever size it was decoded at; one such
        // bitmap makes the result true.
        List<Bitmap> res = MemoryCacheUtils.findCachedBitmapsForImageUri(imageUrl, imgLoader.getMemoryCache());
        return res.size() != 0;
    }

    public boolean isDiskCache(String imageUrl) {
        ImageLoader imgLoader = ImageLoader.getInstance();
        // True when a cached file exists on disk for the URL, even if no decoded bitmap is in
        // memory.
        File res = DiskCacheUtils.findInCache(imageUrl, imgLoader.getDiskCache());
        return res != null;
    }


    /**
     * Optional caller hook, invoked from the loader's callbacks after the progress and retry views
     * are updated; it is not told about starts or cancellations.
     */
    public interface IListener {
        void onLoadingFailed(String url, View view, FailReason failReason);

        void onLoadingComplete(String url, View view, Bitmap loadedImage);
    }
}
