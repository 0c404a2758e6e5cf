/*
 * Shares a text message through the KakaoLink default text template, pairing the caller's message
 * with one fixed link used for both the web and the mobile web. The result arrives asynchronously:
 * success does nothing, and failure logs the error code and message under the tag "cocos".
 */
package jp.ixdaro.Yggdrasil;

import android.util.Log;

import com.kakao.kakaolink.v2.KakaoLinkResponse;
import com.kakao.kakaolink.v2.KakaoLinkService;
import com.kakao.message.template.LinkObject;
import com.kakao.message.template.TextTemplate;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;

import jp.ixdaro.Yggdrasil.util.ActivityLifeCyclePropagator;

import org.cocos2dx.lib.Cocos2dxActivity;

public class KakaoTalkHelper extends ActivityLifeCyclePropagator.SimpleLifeCycler {
    public static void sendKakaoTalkLink(String message){
        // The same link is set for both the web and the mobile web targets.
        final TextTemplate link = TextTemplate.newBuilder(message, LinkObject.newBuilder().setWebUrl("http://kr.app.example").setMobileWebUrl("http://kr.app.example").build()).build();
        // Sent with the Cocos2dxActivity context, so the call depends on the game activity.
        KakaoLinkService.getInstance().sendDefault(Cocos2dxActivity.getContext(), link, new ResponseCallback<KakaoLinkResponse>() {
            @Override
            public void onSuccess(KakaoLinkResponse result) {
            }

            @Override
            public void onFailure(ErrorResult errorResult) {
                String kakaoTalkFailMessage = "kakaolinkの起動に失敗した";
                Log.d("cocos","[" + errorResult.getErrorCode() + "]" + errorResult.getErrorMessage() + " " + kakaoTalkFailMessage);
            }
        });
    }
}
