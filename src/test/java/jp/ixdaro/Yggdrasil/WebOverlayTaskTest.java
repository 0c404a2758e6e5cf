/*
 * Tests the in-game web overlay, the handling of links clicked inside it, TaskHelper's URL tasks
 * with their store or web fallbacks, and KakaoTalk sharing. The GameSide shadow records the native
 * callbacks in calls. WebViewHelper's calls take effect only after the main looper is idled, so
 * each one is followed by idle() before views are inspected. started() pops the next started
 * activity as "action data", so every test reads intents in the order they were started.
 */
package jp.ixdaro.Yggdrasil;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.kakao.kakaolink.v2.KakaoLinkService;
import com.kakao.network.ErrorResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kr.ixdaro.CrashFever.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebOverlayTaskTest.GameSide.class)
public class WebOverlayTaskTest {
    /** The game's C++ side of WebViewHelper. */
    @Implements(WebViewHelper.class)
    public static class GameSide {
        /**
         * Static, so launch() clears it before each test.
         */
        static final List<String> calls = new ArrayList<>();

        @Implementation
        protected static void callBackBrowserClose() {
            calls.add("close");
        }

        @Implementation
        protected static void callBackBrowserLinkAction(String url) {
            calls.add("scene:" + url);
        }
    }

    /** Task URLs and the store or web page each falls back to. */
    private static final String[][] TASKS = {
            {"mailto:a@b.c", "market://details?id=com.google.android.gm"},
            {"line://msg/text/hi", "market://details?id=jp.naver.line.android"},
            {"twitter://post?message=a%20b%26c", "https://twitter.com/intent/tweet?text=a+b%26c"},
            {"twitter://user?screen_name=kr", "https://twitter.com/kr"},
            {"lobi://game_community?gameId=G1&backScheme=cf", "https://web.lobi.co/special/community-lp/G1?backScheme=cf"},
            {"lobi://group/G2?backScheme=cf", "https://web.lobi.co/game/crash_fever/group/G2?backScheme=cf"},
            {"ponos-battlecats4://open", "https://play.google.com/store/apps/details?id=jp.co.ponos.battlecatskr"},
            {"tosen://open", "market://details?id=com.madhead.tos.en"},
            {"https://play.google.com/store/apps/details?id=a.b", "https://play.google.com/store/apps/details?id=a.b"},
    };

    private BULL activity;

    @Before
    public void launch() {
        GameSide.calls.clear();
        // A fresh activity per test means the overlay and the started-activity queue start out
        // empty.
        activity = Robolectric.buildActivity(BULL.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private WebView webView() {
        // Returns null once the overlay has removed its WebView.
        return activity.findViewById(R.id.webviewlayout_webview);
    }

    private String started() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Returns null when nothing more was started, so assertNull(started()) proves no launch
        // happened.
        return intent == null ? null : intent.getAction() + " " + intent.getDataString();
    }

    @Test
    public void overlayShowsReusesClosesAndOpensBrowser() {
        WebViewHelper.showWebView("https://example.com/a");
        idle();
        WebView web = webView();
        assertEquals("https://example.com/a", shadowOf(web).getLastLoadedUrl());
        // Each load sends this single extra header.
        assertEquals(Collections.singletonMap("Accept-Encoding", "gzip, deflate"),
                shadowOf(web).getLastAdditionalHttpHeaders());
        WebViewHelper.showWebView("https://example.com/b");
        idle();
        // A second show loads the new URL into the same WebView instead of creating another.
        assertSame(web, webView());
        assertEquals("https://example.com/b", shadowOf(web).getLastLoadedUrl());

        // Robolectric's WebView takes no focus as a device's does: the overlay holds it.
        ViewGroup overlay = (ViewGroup) web.getParent();
        overlay.setFocusableInTouchMode(true);
        assertTrue(overlay.requestFocus());
        WebViewHelper.closeWebView();
        idle();
        // Closing removes the WebView, tells the game once and gives focus back to the GL view.
        assertEquals(0, overlay.getChildCount());
        assertEquals(Collections.singletonList("close"), GameSide.calls);
        assertTrue(activity.getGLSurfaceView().hasFocus());

        WebViewHelper.showWebView("https://example.com/c");
        idle();
        // The close button takes the same path, adding a second "close" without finishing the
        // activity.
        activity.findViewById(R.id.webviewlayout_closebutton).performClick();
        idle();
        assertEquals(0, overlay.getChildCount());
        assertEquals(2, GameSide.calls.size());
        assertFalse(activity.isFinishing());

        WebViewHelper.showDefaultBrowser("https://example.com/d");
        idle();
        // The default browser is opened with ACTION_VIEW on the URL.
        assertEquals(Intent.ACTION_VIEW + " https://example.com/d", started());
    }

    @Test
    public void backGoesBackInHistoryElseClosesAndCloseRepeats() {
        WebViewHelper.showWebView("https://example.com/a");
        idle();
        WebView web = webView();
        // A device's WebView, focused, passes Back on to the activity; Robolectric's takes no focus.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        shadowOf(web).setCanGoBack(true);
        // Back with history goes back one page, keeps the overlay and does not tell the game.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        idle();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertSame(web, webView());
        assertTrue(GameSide.calls.isEmpty());

        shadowOf(web).setCanGoBack(false);
        // Back without history closes the overlay; onKeyDown reports the key as handled in both
        // cases.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        idle();
        assertNull(webView());
        assertEquals(Collections.singletonList("close"), GameSide.calls);

        // Already closed: the game is told again.
        WebViewHelper.closeWebView();
        idle();
        assertEquals(2, GameSide.calls.size());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void linksInPageGoWhereTheyBelong() {
        WebViewHelper.showWebView("https://example.com/");
        idle();
        WebView web = webView();
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Another host, openExternalBrowser=1 or a custom scheme each open outside the overlay
        // with ACTION_VIEW.
        String[] outside = {"https://snowmiku.com/event", "http://example.com/x?openExternalBrowser=1", "tosen://open"};
        for (String url : outside) {
            assertTrue(client.shouldOverrideUrlLoading(web, url));
            assertEquals(Intent.ACTION_VIEW + " " + url, started());
        }

        assertTrue(client.shouldOverrideUrlLoading(web, "native://scene/gacha"));
        assertEquals(Collections.singletonList("scene:gacha"), GameSide.calls);

        assertTrue(client.shouldOverrideUrlLoading(web, "native://copy/?AB12CD"));
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals("AB12CD", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.toast_copied_invitation_code), ShadowToast.getTextOfLatestToast());

        String other = "https://example.com/next?openExternalBrowser=0";
        // Same host with openExternalBrowser=0 stays in the overlay: the URL is loaded into the
        // WebView, nothing is started, and the call still returns true.
        assertTrue(client.shouldOverrideUrlLoading(web, other));
        assertNull(started());
        assertEquals(other, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void tasksStartTheirIntentElseTheStoreOrWebPage() {
        for (String[] t : TASKS) {
            assertTrue(t[0], TaskHelper.runTaskWithUrl(t[0]));
            // With no activity checks, each task starts its own intent, whose data ends with the
            // task URL.
            assertTrue(t[0], started().endsWith(" " + t[0]));
        }
        assertTrue(TaskHelper.runTaskWithUrl("fb://share?text=Join%20me%21"));
        Intent fb = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND + " com.facebook.katana", fb.getAction() + " " + fb.getPackage());
        // "Join%20me%21" is decoded before it is shared, giving "Join me!".
        assertEquals("Join me!", fb.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(TaskHelper.runTaskWithUrl("https://example.com/"));
        // A plain web page and an unknown twitter path are not tasks: both return false and start
        // nothing.
        assertFalse(TaskHelper.runTaskWithUrl("twitter://timeline"));
        assertNull(started());

        // No app takes the intents now; a browser takes https and market links.
        shadowOf(activity.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("b.r", "b.r.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        filter.addDataScheme("market");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        // This activity takes ACTION_VIEW for https and market with the default category, so only
        // the fallback intents resolve.
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, filter);
        for (String[] t : TASKS) {
            assertTrue(t[0], TaskHelper.runTaskWithUrl(t[0]));
            // The tweet text "a%20b%26c" is decoded to "a b&c" and re-encoded for the web page as
            // "a+b%26c".
            assertEquals(t[0], Intent.ACTION_VIEW + " " + t[1], started());
        }
        assertTrue(TaskHelper.runTaskWithUrl("fb://share?text=hi"));
        // The share's fallback is the store page of the Facebook package.
        assertEquals(Intent.ACTION_VIEW + " market://details?id=com.facebook.katana", started());
    }

    @Test
    public void kakaoTalkLinkGoesToKakaoAndFailureIsLogged() {
        assertTrue(TaskHelper.runTaskWithUrl("kakaolink://send/Play%20with%20me"));
        assertSame(activity, KakaoLinkService.lastContext);
        // The text after send/ is decoded into the template, and the template's mobile web link is
        // fixed.
        assertEquals("Play with me", KakaoLinkService.lastTemplate.text);
        assertEquals("http://kr.app.example", KakaoLinkService.lastTemplate.link.mobileWebUrl);

        KakaoLinkService.lastCallback.onFailure(new ErrorResult(-777, "no KakaoTalk"));
        // The failure is logged under tag "cocos" as "[code]message" followed by a fixed suffix.
        assertTrue(ShadowLog.getLogsForTag("cocos").stream().anyMatch(
                log -> log.msg.equals("[-777]no KakaoTalk kakaolinkの起動に失敗した")));
    }
}
