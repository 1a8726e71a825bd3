/*
 * The view holds two pieces of state: the last loaded bitmap and the pending ImageLoader request.
 * setRound and setDefaultImageResId redraw from that state, while setBackgroundUrl replaces it.
 * Until a bitmap arrives, and again after a load error, the default image shows. Both setters may
 * be called before or after the url, because each one redraws only what is currently held.
 */
package com.lansato.oshopping.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * Text view of a recommended search keyword that shows the keyword's image, loaded through
 * Volley's ImageLoader, behind its text; drawn as a circle when round, and the default image
 * while there is no image.
 */
public class RecommendImageTextView extends AppCompatTextView {

    private int mDefaultImageResId;
    private boolean mRound;

    private Bitmap mBitmap;
    private ImageLoader.ImageContainer mImageContainer;

    public RecommendImageTextView(Context context) {
        super(context);
    }

    public RecommendImageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecommendImageTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDefaultImageResId(int defaultImageResId) {
        mDefaultImageResId = defaultImageResId;
        // The default is drawn only while no bitmap is loaded, so a default set late never covers
        // an image that has already arrived.
        if (mBitmap == null) {
            showDefaultImage();
        }
    }

    public void setRound(boolean round) {
        mRound = round;
        // With no bitmap held, the flag waits and is applied when the next image arrives.
        if (mBitmap != null) {
            showBitmap(mBitmap);
        }
    }

    /**
     * Loads the image of url as the background. A view reused for another keyword drops the
     * request of the previous one.
     */
    public void setBackgroundUrl(String url, ImageLoader imageLoader) {
        if (mImageContainer != null) {
            // The same url as the held request returns early, so rebinding the same keyword keeps
            // its image instead of flashing the default.
            if (TextUtils.equals(url, mImageContainer.getRequestUrl())) {
                return;
            }
            // Cancelling keeps the previous keyword's image from arriving later and drawing over
            // this one.
            mImageContainer.cancelRequest();
            mImageContainer = null;
        }

        // Clearing the bitmap first means a later setRound cannot redraw the previous keyword's
        // image.
        mBitmap = null;
        showDefaultImage();

        // A null or empty url leaves the default showing, and leaves the container null so the
        // next call is not skipped.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        mImageContainer = imageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // When the image is not cached, ImageLoader first answers at once with a null
                // bitmap; skipping that answer keeps the default drawn above.
                if (response.getBitmap() != null) {
                    showBitmap(response.getBitmap());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                showDefaultImage();
            }
        });
    }

    private void showBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        if (mRound) {
            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
            drawable.setCircular(true);
            setBackground(drawable);
        } else {
            setBackground(new BitmapDrawable(getResources(), bitmap));
        }
    }

    private void showDefaultImage() {
        // Zero is the field's initial value and means no default was set, so the background is
        // removed instead.
        if (mDefaultImageResId != 0) {
            setBackgroundResource(mDefaultImageResId);
        } else {
            setBackground(null);
        }
    }
}
