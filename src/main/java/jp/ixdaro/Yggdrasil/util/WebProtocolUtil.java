package jp.ixdaro.Yggdrasil.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.ClipboardManager;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.List;

import jp.ixdaro.Yggdrasil.KakaoTalkHelper;
import jp.ixdaro.Yggdrasil.WebViewHelper;

import kr.ixdaro.CrashFever.R;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class WebProtocolUtil {

    /**
     * native://スタイルのプロトコルを処理する
     *
     * @param context アクティビティのコンテキスト
     * @param uriString 対象の文字列
     * @return 処理対象のプロトコルだった場合は true, それ以外は false
     */
    public static boolean handleNativeUrl(Context context, String uriString) {
        boolean isHandled = false;
        if (uriString.startsWith("native://scene/")) {
            isHandled = true;
            try {
                URI uri = new URI(uriString);
                String path = uri.getPath();
                if (path != null) {
                    String[] params = path.split("/");
                    WebViewHelper.callBackBrowserLinkAction(params[1]);
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        } else if (uriString.startsWith("native://copy/")) {
            isHandled = true;
            // The whole query of the URI is copied, not a named parameter.
            copyInvitationCode(context, uriString);
        }
        return isHandled;
    }

    /**
     * uriから外部アプリを開く文字列に変換して実行する
     *
     * @param context アクティビティのコンテキスト
     * @param uriString 対象の文字列
     * @return 処理対象のリンクだった場合は true
     */
    public static boolean openExternalLink(Context context, String uriString) {

        Intent intent = null;
        String playStoreUrl = null;

        if (uriString.startsWith("mailto:")) {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(uriString));
            playStoreUrl = "market://details?id=com.google.android.gm";
        } else if (uriString.startsWith("kakaolink://")) {
            Uri uri = Uri.parse(uriString);
            KakaoTalkHelper.sendKakaoTalkLink(uri.getLastPathSegment());
            return true;
        } else if (uriString.startsWith("line://")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
            playStoreUrl = "market://details?id=jp.naver.line.android";
        } else if (uriString.startsWith("twitter://")) {
            Uri uri = Uri.parse(uriString);
            if (uri.getHost().equals("post")) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
                // The fallback web link carries the message query value, decoded and then encoded
                // again by getEncodedMessage.
                playStoreUrl = "https://twitter.com/intent/tweet?text=" + getEncodedMessage(uriString);
            } else if (uri.getHost().equals("user")) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
                // The fallback uses the screen_name query value as the profile path.
                playStoreUrl = "https://twitter.com/" + uri.getQueryParameter("screen_name");
            }
        } else if (uriString.startsWith("fb://")) {
            // This sends plain text to one named package, with the text taken from the URI's
            // "text" query parameter.
            intent = new Intent(android.content.Intent.ACTION_SEND)
                    .setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, getTextParameter(uriString))
                    .setPackage("com.facebook.katana");
            playStoreUrl = "market://details?id=com.facebook.katana";
        } else if(uriString.startsWith("https://play")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
        } else if (uriString.startsWith("lobi://")) {
            Uri uri = Uri.parse(uriString);
            if (uri.getHost().equals("game_community")) {
                String gameId = uri.getQueryParameter("gameId");
                String backScheme = uri.getQueryParameter("backScheme");
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
                playStoreUrl = String.format(
                        "https://web.lobi.co/special/community-lp/%s?backScheme=%s",
                        gameId, backScheme);
            } else if (uri.getHost().equals("group")) {
                String groupId = uri.getPath().substring(1);
                String backScheme = uri.getQueryParameter("backScheme");
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
                playStoreUrl = String.format(
                        "https://web.lobi.co/game/crash_fever/group/%s?backScheme=%s",
                        groupId, backScheme);
            }
        } else if (uriString.startsWith("ponos-battlecats4://")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
            playStoreUrl = "https://play.google.com/store/apps/details?id=jp.co.ponos.battlecatskr";
        } else if (uriString.startsWith("tosen://")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
            playStoreUrl = "market://details?id=com.madhead.tos.en";
        }

        boolean handled = false;
        if (intent != null) {
            // The result is true once an intent exists, even if neither the intent nor the
            // fallback could be started.
            handled = true;
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // Only a missing target app leads to the fallback. Other launch errors are just
                // logged.
                if (playStoreUrl != null) {
                    try {
                        context.startActivity(new Intent(
                                Intent.ACTION_VIEW, Uri.parse(playStoreUrl)));
                    } catch (Exception e2) {
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return handled;
    }

    /**
     * URIのクエリからmessageパラメータを取り出し、URLエンコードして返す
     */
    public static String getEncodedMessage(String uriString){
        String encodeMessage = null;

        try {
            URI uriTwitter = new URI(uriString);
            // URLEncodedUtils decodes values. For message=hi%20there the value is "hi there",
            // which URLEncoder turns into "hi+there".
            List<NameValuePair> uriMessages= URLEncodedUtils.parse(uriTwitter, "UTF-8");
            for (NameValuePair nvp : uriMessages) {
                if( nvp.getName().equals("message")){
                    String decodedMessage = nvp.getValue();
                    encodeMessage = URLEncoder.encode(decodedMessage, "UTF-8");
                    // Only the first "message" parameter is used. If there is none, or the URI
                    // does not parse, the result is null.
                    break;
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return encodeMessage;
    }

    /**
     * Returns the decoded value of the first "text" query parameter, or null if it is absent or
     * the URI does not parse.
     */
    public static String getTextParameter(String uriString){
        String text = null;
        try {
            URI uri = new URI(uriString);
            List<NameValuePair> uriMessages= URLEncodedUtils.parse(uri,"UTF-8");
            for (NameValuePair nvp : uriMessages) {
                if( nvp.getName().equals("text")){
                    text = nvp.getValue();
                    break;
                }
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * 招待コードをクリップボードにコピーするのとともにトーストで通知
     */
    public static void copyInvitationCode(Context context, String uriString) {

        try {
            URI uri = new URI(uriString);
            String invitationCode = uri.getQuery();
            ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboardManager.setText(invitationCode);
            Toast.makeText(context, R.string.toast_copied_invitation_code, Toast.LENGTH_LONG).show();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }
}
