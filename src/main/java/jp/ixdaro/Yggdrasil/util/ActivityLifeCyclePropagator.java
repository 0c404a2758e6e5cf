/*
 * Fans Android activity lifecycle callbacks out to a set of registered LifeCycler listeners. The
 * activity calls the dispatch methods, and each one calls the matching hook on every registered
 * listener in registration order. A listener that needs the activity must get dispatchInit before
 * the other hooks; MetapsAnalyticsHelper reads its stored activity in onCreate, onStart and
 * onStop. dispatchDestroy empties the set, so listeners must be added again before later
 * dispatches reach them. SimpleLifeCycler gives empty hooks, so a listener overrides only the ones
 * it needs.
 */
package jp.ixdaro.Yggdrasil.util;

import android.content.Intent;
import android.os.Bundle;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * activityのライフサイクルをLifeCyclerに伝搬するためのヘルパークラス
 */
public class ActivityLifeCyclePropagator {
    /**
     * A copy-on-write set drops duplicates by equals and keeps insertion order. Each loop walks a
     * snapshot, so a listener can register another during a dispatch without an error, but the new
     * one is first called on the next dispatch.
     */
    private Set<LifeCycler> lifeCyclers = new CopyOnWriteArraySet<>();

    /**
     * Returns this so registrations can be chained, as in addLifeCycler(a).addLifeCycler(b).
     */
    public ActivityLifeCyclePropagator addLifeCycler(LifeCycler lifeCycler) {
        lifeCyclers.add(lifeCycler);
        return this;
    }

    public void dispatchResume() {
        // An exception thrown by one listener ends the loop, so later listeners miss this
        // callback; the same holds for every dispatch method.
        for(LifeCycler lifeCycler: lifeCyclers) {
            lifeCycler.onResume();
        }
    }

    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        for (LifeCycler lifeCycler : lifeCyclers) {
            lifeCycler.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void dispatchRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (LifeCycler lifeCycler : lifeCyclers) {
            lifeCycler.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void dispatchCreate(Bundle savedInstanceState) {
        for(LifeCycler lifeCycler: lifeCyclers) {
            lifeCycler.onCreate(savedInstanceState);
        }
    }

    /**
     * Hands the activity to each listener; listeners that keep it, like MetapsAnalyticsHelper,
     * need this call before dispatchCreate.
     */
    public void dispatchInit(Cocos2dxActivity activity) {
        for (LifeCycler lifeCycler : lifeCyclers) {
            lifeCycler.init(activity);
        }
    }

    public void dispatchPause() {
        for(LifeCycler lifeCycler: lifeCyclers) {
            lifeCycler.onPause();
        }
    }

    public void dispatchSaveInstanceState(Bundle outState) {
        for(LifeCycler lifeCycler: lifeCyclers) {
            lifeCycler.onSaveInstanceState(outState);
        }
    }

    public void dispatchDestroy() {
        for(LifeCycler lifeCycler: lifeCyclers) {
            lifeCycler.onDestroy();
        }
        // The set is cleared only after every listener has seen onDestroy, so all of them are
        // notified first. Any dispatch after this reaches no one.
        lifeCyclers.clear();
    }

    public void dispatchStart() {
        for(LifeCycler lifeCycler: lifeCyclers) {
            lifeCycler.onStart();
        }
    }

    public void dispatchStop() {
        for(LifeCycler lifeCycler: lifeCyclers) {
            lifeCycler.onStop();
        }
    }

    /**
     * Activityのライフサイクルをフックするためのインターフェース
     */
    public interface LifeCycler {
        void init(Cocos2dxActivity activity);
        void onCreate(Bundle savedInstanceState);
        void onResume();
        void onPause();
        void onDestroy();
        void onSaveInstanceState(Bundle outState);
        void onActivityResult(int requestCode, int resultCode, Intent data);
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
        void onStart();
        void onStop();
    }

    /**
     * 空実装なSimpleLifeCycler
     */
    public static class SimpleLifeCycler implements LifeCycler {
        @Override
        public void init(Cocos2dxActivity activity) {

        }

        @Override
        public void onCreate(Bundle savedInstanceState) {

        }

        @Override
        public void onResume() {

        }

        @Override
        public void onPause() {

        }

        @Override
        public void onDestroy() {

        }

        @Override
        public void onSaveInstanceState(Bundle outState) {

        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {

        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        }

        @Override
        public void onStart() {

        }

        @Override
        public void onStop() {

        }
    }
}
