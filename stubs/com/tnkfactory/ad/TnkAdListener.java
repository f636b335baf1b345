/* Stand-in for the Tnk ad SDK (com.tnkfactory.ad): told how an interstitial went. */
package com.tnkfactory.ad;

public interface TnkAdListener {
    int FAIL_NO_AD = -1;

    void onClose(int type);

    void onFailure(int errCode);

    void onLoad();

    void onShow();
}
