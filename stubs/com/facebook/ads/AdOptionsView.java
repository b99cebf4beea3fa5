// Stand-in for Facebook Audience Network's AdOptionsView: the AdChoices icon row, empty here
// because no ad is ever loaded.
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class AdOptionsView extends LinearLayout {

    public AdOptionsView(Context context, NativeAdBase nativeAd, NativeAdLayout nativeAdLayout) {
        super(context);
    }

    public void setIconColor(int color) {}

    public void setSingleIcon(boolean singleIcon) {}

    public void setIconSizeDp(int sizeDp) {}
}
