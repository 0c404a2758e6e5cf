/*
 * Static pass-throughs to the SmartBeat SDK for the user id, key-value extra data and breadcrumbs;
 * the int player id is sent as its decimal string.
 */
package jp.ixdaro.Yggdrasil;

import com.smrtbeat.SmartBeat;

public class SmartBeatHelper {

    public static void setPlayerId(int playerId) {
        SmartBeat.setUserId(String.valueOf(playerId));
    }

    public static void setExtraData(String key, String value) {
        SmartBeat.addExtraData(key, value);
    }

    public static void leaveBreadcrumbs(String breadcrumbText) {
        SmartBeat.leaveBreadcrumbs(breadcrumbText);
    }

}
