/*
 * Declares only the nested callback interface; there is no sign-in code in this class.
 */
package jp.ixdaro.Yggdrasil.util.googlegames.basegameutils;

/**
 * Sign-in helper for Google Play games services; only the listener that GooglePlusHelper implements.
 */
public class GameHelper {
    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }
}
