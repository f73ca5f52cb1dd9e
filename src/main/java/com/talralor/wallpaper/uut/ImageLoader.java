/*
 * Process-wide loader of asset images. load returns a cached drawable at once. Otherwise it
 * decodes the asset on a background thread and hands the result back on the main thread, where it
 * is cached and passed to the callback.
 */
package com.talralor.wallpaper.uut;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

    private static ImageLoader instance;
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One worker thread, so decodes run one at a time in the order they were requested.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    // Sized in bytes: an eighth of the heap.
    private final LruCache<String, BitmapDrawable> cache = new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(final String path, final BitmapDrawable drawable) {
            // Counts each bitmap's pixel bytes against the limit; e.g. a 256 MB heap allows 32 MB
            // of bitmaps before least-recently-used entries are evicted.
            return drawable.getBitmap().getByteCount();
        }
    };

    private ImageLoader(final Context context) {
        this.context = context;
    }

    public static synchronized ImageLoader getInstance(final Context context) {
        final Context application = context.getApplicationContext();
        // A different application context replaces the instance and with it the cache; only the
        // application context is kept, so the loader holds no activity.
        if (instance == null || instance.context != application) {
            instance = new ImageLoader(application);
        }
        return instance;
    }

    // Returns the cached drawable, or null after it starts decoding the asset off the main thread.
    public BitmapDrawable load(final String assetPath, final ImageLoadCallback callback) {
        final BitmapDrawable cached = this.cache.get(assetPath);
        if (cached != null) {
            return cached;
        }
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                final BitmapDrawable drawable;
                // If the asset can't be opened or read, the trace is printed and nothing is
                // posted, so the callback never runs and the view keeps its tag.
                try (InputStream in = ImageLoader.this.context.getAssets().open(assetPath)) {
                    drawable = new BitmapDrawable(ImageLoader.this.context.getResources(), BitmapFactory.decodeStream(in));
                }
                catch (IOException ex) {
                    ex.printStackTrace();
                    return;
                }
                ImageLoader.this.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The cache is filled just before the callback, so a later load of this
                        // path returns the drawable directly; two loads of one uncached path each
                        // queue a decode.
                        ImageLoader.this.cache.put(assetPath, drawable);
                        callback.onImageLoaded(drawable);
                    }
                });
            }
        });
        return null;
    }
}
