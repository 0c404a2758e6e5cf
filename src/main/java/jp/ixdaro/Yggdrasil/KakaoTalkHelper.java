package jp.ixdaro.Yggdrasil;

import android.util.Log;

import com.b.b.a.b;
import com.b.b.a.d;
import com.b.c.a.a_2;
import com.b.c.c_2;

import jp.ixdaro.Yggdrasil.util.ActivityLifeCyclePropagator;

import org.cocos2dx.lib.Cocos2dxActivity;

public class KakaoTalkHelper extends ActivityLifeCyclePropagator.SimpleLifeCycler {
    /**
     * Builds a link from the message and sends it. Success does nothing and failure only logs, so
     * callers get no result back.
     */
    public static void sendKakaoTalkLink(String message){
        final d link = d.a(message, b.b().a("http://kr.app.example").b("http://kr.app.example").a()).a();
        com.b.a.b.b.a().a(Cocos2dxActivity.getContext(), link, new a_2<com.b.a.b.a_2>() {
            @Override
            public void a(com.b.a.b.a_2 result) {
            }

            @Override
            public void a(c_2 errorResult) {
                String kakaoTalkFailMessage = "kakaolinkの起動に失敗した";
                Log.d("cocos","[" + errorResult.a() + "]" + errorResult.b() + " " + kakaoTalkFailMessage);
            }
        });
    }
}
