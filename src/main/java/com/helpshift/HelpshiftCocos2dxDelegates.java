/*
 * Forwards support-SDK delegate callbacks to the native bridge, with each override passing its
 * arguments unchanged to the matching static HelpshiftBridge method. Only attachment display is
 * filtered: a static set of allowed extensions, shared by all instances and filled by
 * setSupportedFileFormats, decides whether a file is passed on. Authentication failures are not
 * forwarded.
 */
package com.helpshift;

import com.helpshift.delegate.AuthenticationFailureReason;
import com.helpshift.support.Support;
import com.helpshift.util.HSLogger;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

class HelpshiftCocos2dxDelegates implements Support.Delegate {
    private static final String TAG = "Helpshift_CocosDeleg";
    /**
     * Stays null until a non-empty array is set; while null, displayAttachmentFile forwards
     * nothing.
     */
    static HashSet<String> supportedFileFormats;
    public static void setSupportedFileFormats(String[] formats) {
        HSLogger.d(TAG, "Setting supported file formats to : " + (formats == null ? null : Arrays.asList(formats)));
        // A null or empty array keeps the previous set instead of clearing it.
        if (formats != null && 0 < formats.length) {
            supportedFileFormats = new HashSet<>(Arrays.asList(formats));
        }
    }

    @Override
    public void displayAttachmentFile(File file) {
        String absolutePath = file.getAbsolutePath();
        String name = file.getName();
        String extension = null;
        // The extension is the text after the last dot, so "log.tar.gz" gives "gz". Names with no
        // dot, or whose only dot is at position 0 such as ".hidden", get no extension.
        if(name.lastIndexOf(".") != -1 && name.lastIndexOf(".") != 0) {
            extension = name.substring(name.lastIndexOf(".") + 1);
        }
        // Matching is exact and case-sensitive, so "PNG" does not match an allowed "png".
        // Unmatched files are silently ignored.
        if (null != extension && supportedFileFormats != null && supportedFileFormats.contains(extension)) {
            HelpshiftBridge.displayAttachmentFile(absolutePath);
        }
    }

    @Override
    public void sessionBegan() {
        HelpshiftBridge.helpshiftSessionBegan();
    }

    @Override
    public void sessionEnded() { HelpshiftBridge.helpshiftSessionEnded(); }

    @Override
    public void newConversationStarted(String newConversationMessage) {
        HelpshiftBridge.newConversationStarted(newConversationMessage);
    }

    @Override
    public void didReceiveNotification(int count) {
        HelpshiftBridge.didReceiveNotification(count);
    }

    @Override
    public void userRepliedToConversation(String newMessage) {
        HelpshiftBridge.userRepliedToConversation(newMessage);
    }

    @Override
    public void userCompletedCustomerSatisfactionSurvey(int rating, String feedback) {
        HelpshiftBridge.userCompletedCustomerSatisfactionSurvey(rating, feedback);
    }

    @Override
    public void conversationEnded() {
        HelpshiftBridge.conversationEnded();
    }

    @Override
    public void authenticationFailed(HelpshiftUser user, AuthenticationFailureReason reason) {

    }
}
