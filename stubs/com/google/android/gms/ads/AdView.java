/* Stand-in for Google Mobile Ads (com.google.android.gms.ads): a banner view that stays empty (see BaseAdView). */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;

public final class AdView extends BaseAdView {
    public AdView(Context context) {
        super(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
