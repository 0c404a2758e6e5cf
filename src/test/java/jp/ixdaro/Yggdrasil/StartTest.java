/*
 * Launches BULL through Robolectric's full setup and then pause, stop and destroy, checking after
 * each phase what the helpers did. Static records in Analytics and AppEventsLogger are cleared
 * first, so their first entries belong to this launch. The checks cover the notification channel
 * App registers, Helpshift's delegate, the web overlay placed over the game view, Metaps holding
 * the activity, and Facebook activation and deactivation.
 */
package jp.ixdaro.Yggdrasil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.NotificationManager;
import android.view.ViewGroup;

import com.facebook.appevents.AppEventsLogger;
import com.helpshift.support.Support;
import com.metaps.analytics.Analytics;
import com.metaps.common.Metaps;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** BULL starts with App first, and every helper follows its lifecycle. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launchSetsEveryHelperGoingAndStopsThem() throws Exception {
        // Cleared so index 0 and 1 and the activation list come from this launch only.
        Analytics.calls.clear();
        AppEventsLogger.appActivations.clear();
        ActivityController<BULL> controller = Robolectric.buildActivity(BULL.class).setup();
        BULL activity = controller.get();

        assertNotNull(App.getInstance().getSystemService(NotificationManager.class)
                .getNotificationChannel("CRASHFEVER_CHANNEL_ID"));
        assertEquals("com.helpshift.HelpshiftCocos2dxDelegates", Support.delegate.getClass().getName());
        // init came before create: the overlay is over the game and Metaps got the activity.
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The overlay is the content view's second child, index 1, so it sits above the game view
        // at index 0.
        assertEquals(WebViewHelper.WebViewLayout.class, content.getChildAt(1).getClass());
        assertSame(activity, Metaps.activity);
        assertEquals(Arrays.asList("start", activity), Analytics.calls.get(0));
        assertEquals(Arrays.asList("activate"), AppEventsLogger.appActivations);

        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("activate", "deactivate"), AppEventsLogger.appActivations);
        assertEquals(Arrays.asList("stop", activity), Analytics.calls.get(1));
        Field facebookActivity = FacebookHelper.class.getDeclaredField("activity");
        facebookActivity.setAccessible(true);
        // After destroy, FacebookHelper no longer holds the activity.
        assertNull(facebookActivity.get(FacebookHelper.getInstance()));
    }
}
