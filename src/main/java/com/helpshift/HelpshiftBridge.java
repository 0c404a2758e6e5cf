/*
 * Carries Helpshift traffic both ways between the game's native side and the support library.
 * Support events reach the game through the native methods, called by the delegate that
 * registerDelegates installs, while the game calls registerDeviceToken and registerDelegates. Both
 * Java methods read App's instance, so they need App.onCreate to have run first.
 */
package com.helpshift;

import com.helpshift.support.Support;

import jp.ixdaro.Yggdrasil.App;

/**
 * The game's bridge to Helpshift. The game hears Helpshift's events through the native callbacks.
 */
public class HelpshiftBridge {
    public static native void displayAttachmentFile(String path);

    public static native void helpshiftSessionBegan();

    public static native void helpshiftSessionEnded();

    public static native void newConversationStarted(String newConversationMessage);

    public static native void didReceiveNotification(int count);

    public static native void userRepliedToConversation(String newMessage);

    public static native void userCompletedCustomerSatisfactionSurvey(int rating, String feedback);

    public static native void conversationEnded();

    /**
     * Hands the push token to Helpshift.
     */
    public static void registerDeviceToken(String token) {
        // App.getInstance is null until App.onCreate has run, so a call before that passes a null
        // context.
        Core.registerDeviceToken(App.getInstance(), token);
    }

    /**
     * Lets the game hear Helpshift's support events.
     */
    public static void registerDelegates() {
        Support.setDelegate(new HelpshiftCocos2dxDelegates());
    }
}
