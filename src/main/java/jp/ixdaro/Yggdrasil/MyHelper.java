package jp.ixdaro.Yggdrasil;

/**
 * The game's own facts, read from native code.
 */
public class MyHelper {
    /**
     * The player's id, held by the game's C++ side.
     */
    public static native String getPlayerId();
}
