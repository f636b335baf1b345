/* Stand-in for the Facebook SDK (com.facebook): told how a log-in ended. */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
