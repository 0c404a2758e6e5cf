/*
 * Stand-in for the push framework's Cocos2d-x bridge (Java side only): keeps the pushes handed to
 * it for the game.
 */
package com.raltalix;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxBridge {
    public static final List<String> senders = new ArrayList<>();
    public static final List<Bundle> messages = new ArrayList<>();

    public void onMessageReceived(String from, Bundle data) {
        senders.add(from);
        messages.add(data);
    }
}
