/*
 * Stand-in for the AdMob SDK (an ad service, not rebuilt here): a banner view that never loads an
 * ad; loadAd tells the listener NO_FILL, so the app keeps its ad slot hidden.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        if (listener != null) {
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }

    public void pause() {}

    public void resume() {}

    public void destroy() {
        listener = null;
    }
}
