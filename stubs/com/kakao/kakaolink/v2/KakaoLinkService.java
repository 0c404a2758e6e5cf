/*
 * Stand-in for the Kakao link SDK's link service (com.kakao.kakaolink.v2.KakaoLinkService). It
 * sends nothing: sendDefault keeps what it was handed, so a test can play Kakao's side by calling
 * the kept callback.
 */
package com.kakao.kakaolink.v2;

import android.content.Context;

import com.kakao.message.template.TextTemplate;
import com.kakao.network.callback.ResponseCallback;

public class KakaoLinkService {
    private static final KakaoLinkService instance = new KakaoLinkService();

    public static Context lastContext;
    public static TextTemplate lastTemplate;
    public static ResponseCallback<KakaoLinkResponse> lastCallback;

    public static KakaoLinkService getInstance() {
        return instance;
    }

    public void sendDefault(Context context, TextTemplate template,
            ResponseCallback<KakaoLinkResponse> callback) {
        // Each call replaces the previous values, so only the latest send can be answered.
        lastContext = context;
        lastTemplate = template;
        lastCallback = callback;
    }
}
