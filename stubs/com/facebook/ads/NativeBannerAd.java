// Stand-in for Facebook Audience Network's NativeBannerAd: a native banner that never gets filled.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeBannerAd extends NativeAdBase {

    public NativeBannerAd(Context context, String placementId) {
        super(context, placementId);
    }

    /** Without a loaded ad there is nothing to make clickable. */
    public void registerViewForInteraction(View view, MediaView iconView, List<View> clickableViews) {}
}
