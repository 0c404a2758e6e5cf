/*
 * Stand-in for the Helpshift SDK's Support: keeps the delegate the app sets, so a run can play
 * Helpshift's side by calling it.
 */
package com.helpshift.support;

import com.helpshift.HelpshiftUser;
import com.helpshift.delegate.AuthenticationFailureReason;

import java.io.File;

public class Support {
    public static Delegate delegate;

    public interface Delegate {
        void sessionBegan();

        void sessionEnded();

        void newConversationStarted(String newConversationMessage);

        void userRepliedToConversation(String newMessage);

        void userCompletedCustomerSatisfactionSurvey(int rating, String feedback);

        void displayAttachmentFile(File file);

        void didReceiveNotification(int count);

        void authenticationFailed(HelpshiftUser user, AuthenticationFailureReason reason);

        void conversationEnded();
    }

    public static void setDelegate(Delegate d) {
        delegate = d;
    }
}
