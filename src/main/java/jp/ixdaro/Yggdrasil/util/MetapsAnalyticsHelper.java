/*
 * Connects the Metaps analytics SDK to the activity lifecycle and gives static wrappers for
 * recording events. Its single instance is registered as a LifeCycler. init stores the activity,
 * onCreate initializes the SDK with an ID from native code, and onStart and onStop start and stop
 * the analytics session on that activity. The static track methods pass their arguments straight
 * to Analytics and do not use the instance.
 */
package jp.ixdaro.Yggdrasil.util;

import android.os.Bundle;

import com.metaps.analytics.Analytics;
import com.metaps.common.Metaps;

import java.util.Currency;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;

/*
* METAPS Analytics呼び出し
*/
public class MetapsAnalyticsHelper extends ActivityLifeCyclePropagator.SimpleLifeCycler {
    /**
     * Built eagerly when the class loads. Together with the private constructor, this is the only
     * instance.
     */
    static private MetapsAnalyticsHelper helper = new MetapsAnalyticsHelper();
    /**
     * Implemented in native code. The ID it returns is passed to Metaps.initialize.
     */
    static private native String getApplicationID();

    static public MetapsAnalyticsHelper getInstance(){ return helper; }

    /* 購入以外のアクションを記録する */
    static public void trackAction(String action){ Analytics.trackAction(action);}

    /* カテゴリー、アクション名をもとに任意のイベントを記録 */
    static public void trackEvent( String category, String action ) { Analytics.trackEvent(category, action);}

    /* カテゴリー、アクション名をもとに任意のイベントを記録 */
    static public void trackEvent( String category, String action, int value ) { Analytics.trackEvent( category, action, value);}

    /* 購入処理の計測をする。(※通貨は端末に設定されている値を使用する。Currencyクラスに存在したら使用) */
    static public void trackPurchase(String productID, double amount){
        // Currency.getInstance throws IllegalArgumentException when the default locale has no
        // country, for example a language-only locale, and gives null for a country with no
        // currency: then the purchase is not tracked.
        try {
            Currency currency = Currency.getInstance(Locale.getDefault());
            if (currency != null) {
                Analytics.trackPurchase(productID, amount, currency.getCurrencyCode());
            }
        } catch (IllegalArgumentException e) {
        }
    }

    /* 購入処理を計測する。*/
    static public void trackPurchase(String productID, String currencyCode, double amount ) { Analytics.trackPurchase(productID, amount, currencyCode);}

    /**ユーザーが仮想通貨を消費したタイミングを計測する*/
    static public void trackSpend(String content, String currencyCode, int amount) { Analytics.trackSpend(content, currencyCode, amount);}

    /**
     * Null until init runs; every lifecycle hook below passes it to the SDK.
     */
    private Cocos2dxActivity mActivity;
    private MetapsAnalyticsHelper(){}

    @Override
    public void init(Cocos2dxActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Depends on init having already set mActivity; if it has not, the SDK gets a null
        // activity.
        Metaps.initialize(mActivity, getApplicationID());
    }

    @Override
    public void onStart() {
        Analytics.start(mActivity);
    }

    @Override
    public void onStop() {
        Analytics.stop(mActivity);
    }

}
