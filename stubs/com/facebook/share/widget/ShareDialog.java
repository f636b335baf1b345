/* Stand-in for the Facebook SDK share kit (com.facebook.share.widget): no Facebook app or web dialog is to be had
 * here, so canShow answers false and show does nothing. */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<?> contentType) {
        return false;
    }

    public void show(ShareLinkContent content) {
    }
}
