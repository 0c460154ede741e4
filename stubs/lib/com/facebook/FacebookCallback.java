// Stand-in for Facebook's FacebookCallback: receives the outcome of a Facebook operation (here, sign-in).
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
