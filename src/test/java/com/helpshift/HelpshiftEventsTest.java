/*
 * Drives the Helpshift delegate that App.onCreate registers and checks which bridge callbacks
 * reach the game, and in what order. ShadowBridge replaces the native methods and logs each call
 * as a short string. setUp clears that log and the static format list, because both live for
 * longer than a single test.
 */
package com.helpshift;

import static org.junit.Assert.*;

import com.helpshift.support.Support;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric creates the app's App, so its onCreate registers the delegate that Support.delegate
 * returns here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HelpshiftEventsTest.ShadowBridge.class)
public class HelpshiftEventsTest {
    @Implements(HelpshiftBridge.class)
    public static class ShadowBridge {
        /**
         * Static, like the methods it records, so setUp must clear it before every test.
         */
        static final List<String> calls = new ArrayList<>();
        /**
         * Records the absolute path it is given, which is why the expected entries read "file
         * /x/...".
         */
        @Implementation protected static void displayAttachmentFile(String p) { calls.add("file " + p); }
        @Implementation protected static void helpshiftSessionBegan() { calls.add("began"); }
        @Implementation protected static void helpshiftSessionEnded() { calls.add("ended"); }
        @Implementation protected static void newConversationStarted(String m) { calls.add("new " + m); }
        @Implementation protected static void didReceiveNotification(int c) { calls.add("count " + c); }
        @Implementation protected static void userRepliedToConversation(String m) { calls.add("reply " + m); }
        @Implementation protected static void userCompletedCustomerSatisfactionSurvey(int r, String f) {
            calls.add("survey " + r + " " + f);
        }
        @Implementation protected static void conversationEnded() { calls.add("over"); }
    }

    @Before
    public void setUp() {
        ShadowBridge.calls.clear();
        // The supported formats are static in the delegate, so a value set by one test would
        // otherwise leak into the next.
        HelpshiftCocos2dxDelegates.supportedFileFormats = null;
    }

    @Test
    public void eachEventReachesTheGame() {
        // Each delegate call must map to exactly one native call, in the same order; for example
        // sessionBegan maps to "began" and conversationEnded to "over".
        Support.Delegate d = Support.delegate;
        d.sessionBegan();
        d.newConversationStarted("help");
        d.userRepliedToConversation("thanks");
        d.didReceiveNotification(3);
        d.userCompletedCustomerSatisfactionSurvey(5, "good");
        d.conversationEnded();
        d.sessionEnded();
        assertEquals(Arrays.asList("began", "new help", "reply thanks", "count 3", "survey 5 good",
                "over", "ended"), ShadowBridge.calls);
    }

    @Test
    public void attachmentShownOnlyForSetFormats() {
        Support.Delegate d = Support.delegate;
        // Sent before any formats are set, so nothing may be recorded for it.
        d.displayAttachmentFile(new File("/x/a.png"));
        HelpshiftCocos2dxDelegates.setSupportedFileFormats(new String[]{"png", "gz"});
        // The empty array and the null that follow must leave {"png","gz"} in force, since the
        // loop below still accepts png and gz.
        HelpshiftCocos2dxDelegates.setSupportedFileFormats(new String[0]);
        HelpshiftCocos2dxDelegates.setSupportedFileFormats(null);
        // Of these names only a.png and a.tar.gz match: the match is case-sensitive (a.PNG fails),
        // only the last extension counts (a.tar.gz passes), and a leading-dot name, a name without
        // a dot, and a trailing dot are all refused.
        for (String name : new String[]{"a.png", "a.PNG", "a.tar.gz", "a.jpg", ".png", "png", "a."}) {
            d.displayAttachmentFile(new File("/x/" + name));
        }
        assertEquals(Arrays.asList("file /x/a.png", "file /x/a.tar.gz"), ShadowBridge.calls);
    }
}
