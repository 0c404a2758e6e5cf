/*
 * Stand-in for the Kakao SDK's response callback (com.kakao.network.callback.ResponseCallback):
 * success with the result, or failure with an ErrorResult.
 */
package com.kakao.network.callback;

import com.kakao.network.ErrorResult;

public abstract class ResponseCallback<T> {
    public abstract void onSuccess(T result);

    public abstract void onFailure(ErrorResult errorResult);
}
