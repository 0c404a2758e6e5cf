/*
 * A static entry point that passes a URL to WebProtocolUtil.openExternalLink, together with the
 * activity saved by init, and returns the boolean result. The activity field is null until init
 * has run.
 */
package jp.ixdaro.Yggdrasil;

import jp.ixdaro.Yggdrasil.util.ActivityLifeCyclePropagator;
import jp.ixdaro.Yggdrasil.util.WebProtocolUtil;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * URLで指定されたタスクの振り分け等を担うヘルパー
 */
public class TaskHelper extends ActivityLifeCyclePropagator.SimpleLifeCycler {
    /** 実体 */
    private static final TaskHelper instance = new TaskHelper();
    /** Activity引き渡し用 */
    private Cocos2dxActivity activity;

    public static TaskHelper getInstance() {
        return instance;
    }

    @Override
    public void init(Cocos2dxActivity activity) {
        this.activity = activity;
    }

    /** タスク実行メソッド */
    public static boolean runTaskWithUrl(String url) {
        return getInstance().runTaskWithUrlCore(url);
    }

    private boolean runTaskWithUrlCore(String url) {
        return WebProtocolUtil.openExternalLink(activity, url);
    }
}
