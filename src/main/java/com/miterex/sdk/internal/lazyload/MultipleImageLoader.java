package com.miterex.sdk.internal.lazyload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.LruCache;
import android.widget.ImageView;

import com.miterex.sdk.utils.AppUtils;
import com.miterex.sdk.utils.AsynCallback;
import com.miterex.sdk.utils.Utils;

/**
 * Loads the images of list rows in the background, each into its view, and keeps them by URL.
 */
public class MultipleImageLoader {
    private static final LruCache<String, Bitmap> cache = new LruCache<>(40);
    private Context context;
    private int corner;

    public MultipleImageLoader(Context context) {
        this.context = context;
    }

    /**
     * Rounds the corners of the images shown from now on, in dp.
     */
    public void setCorner(int corner) {
        this.corner = corner;
    }

    public void DisplayImage(final String url, final ImageView imageView) {
        if (Utils.isEmpty(url) || imageView == null)
            return;
        final int radius = (int) (corner * context.getResources().getDisplayMetrics().density);
        // The view may be reused for another row before the download ends, so the tag tells
        // whether the image is still wanted.
        imageView.setTag(url);
        Bitmap cached = cache.get(url);
        if (cached != null) {
            imageView.setImageBitmap(round(cached, radius));
            return;
        }
        AppUtils.runAsyncCallbackInBackground(new AsynCallback() {
            private Bitmap bitmap;

            @Override
            public void onPreExecute() {
            }

            @Override
            public void doInBackground() {
                bitmap = SingleImageLoader.download(url);
            }

            @Override
            public void onPostExecute() {
                if (bitmap != null) {
                    cache.put(url, bitmap);
                    if (url.equals(imageView.getTag()))
                        imageView.setImageBitmap(round(bitmap, radius));
                }
            }
        });
    }

    private static Bitmap round(Bitmap bitmap, int radius) {
        if (radius <= 0)
            return bitmap;
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }
}
