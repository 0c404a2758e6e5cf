/*
 * Shows an in-app web view over the game and opens URLs in the system browser. init inflates one
 * WebViewLayout and adds it full-screen to the activity. showWebView, closeWebView and
 * showDefaultBrowser do their work on the UI thread through runOnUiThread. The layout builds its
 * WebView on the first show and removes it on close; closing then reports to native code on the GL
 * thread through callBackBrowserClose. onKeyDown maps the back key to page history and closes the
 * view once history runs out.
 */
package jp.ixdaro.Yggdrasil;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.Map;

import jp.ixdaro.Yggdrasil.util.ActivityLifeCyclePropagator;
import jp.ixdaro.Yggdrasil.util.WebProtocolUtil;

import kr.ixdaro.CrashFever.R;

import org.cocos2dx.lib.Cocos2dxActivity;

public class WebViewHelper extends ActivityLifeCyclePropagator.SimpleLifeCycler {
    private static final WebViewHelper instance = new WebViewHelper();
    /**
     * Static and set by init. The layout stays in the view tree between shows; only its children
     * are built and removed.
     */
    private static WebViewLayout webviewLayout;
    private Cocos2dxActivity activity;

    public static native void callBackBrowserLinkAction(String url);

    public static native void callBackBrowserClose();

    public static WebViewHelper getInstance() {
        return instance;
    }

    @Override
    public void init(Cocos2dxActivity activity) {
        this.activity = activity;

        // The root of R.layout.main must be a WebViewLayout for this cast. Inflating with a null
        // parent leaves the sizing to the MATCH_PARENT params passed to addContentView below.
        webviewLayout = (WebViewLayout) activity.getLayoutInflater().inflate(R.layout.main, null);
        webviewLayout.setOnCloseListener(
                new WebViewLayout.OnCloseListener() {
                    @Override
                    public void onClose(View v) {
                        // onClose fires on the UI thread, and this moves the native callback onto
                        // the cocos2d-x GL thread.
                        activity.runOnGLThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        callBackBrowserClose();
                                    }
                                }
                        );
                    }
                });

        activity.addContentView(webviewLayout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Returns true when the back key is consumed: with a page open it goes back one history entry,
     * or closes the view when there is none. After the posted close has run, getWebView returns
     * null, so a second back press returns false.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        WebView webView = webviewLayout.getWebView();
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (webView != null) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        closeWebViewCore();
                    }
                    result = true;
                }
                break;

            default:
                break;
        }
        return result;
    }

    public static void showWebView(String url) {
        getInstance().showWebViewCore(url);
    }

    private void showWebViewCore(String url) {
        final String targetUrl = url;

        activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        webviewLayout.show(targetUrl);
                    }
                });
    }

    public static void closeWebView() {
        getInstance().closeWebViewCore();
    }

    private void closeWebViewCore() {
        activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        webviewLayout.close();
                        ((BULL) activity).requestFocusGLSurface();
                    }
                });
    }

    public static void showDefaultBrowser(String url) {
        getInstance().showDefaultBrowserCore(url);
    }

    private void showDefaultBrowserCore(String url) {
        final String targetUrl = url;

        activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // ACTION_VIEW leaves the choice of app to the system.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl));
                        activity.startActivity(intent);
                    }
                });
    }

    public static class WebViewLayout extends RelativeLayout {
        private LayoutInflater inflater;
        private WebView webView;
        private ProgressBar progressBar;
        private ImageButton closeButton;
        /**
         * Sent only with the loadUrl calls made from show. Pages reached by following links inside
         * the view load without these headers.
         */
        private Map<String, String> headers;

        private OnCloseListener closeListener;

        public WebViewLayout(Context context) {
            super(context);
            initialize();
        }

        public WebViewLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
            initialize();
        }

        public WebViewLayout(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            initialize();
        }

        /**
         * Every constructor calls this, including the two-argument one used for XML inflation. It
         * prepares only the inflater and headers; the web view is built later by setupWebView.
         */
        private void initialize() {
            inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            headers = new HashMap<String, String>();

            // Gzip圧縮されたレスポンスを受け付ける
            headers.put("Accept-Encoding", "gzip, deflate");
        }


        @SuppressLint("SetJavaScriptEnabled")
        private void setupWebView(final String url) {
            // Inflates into this layout, so getChildCount() becomes greater than zero. show and
            // close use that count to tell whether the contents are built.
            inflater.inflate(R.layout.web_view_layout_contents, this);
            webView = findViewById(R.id.webviewlayout_webview);
            progressBar = findViewById(R.id.webviewlayout_progress);
            closeButton = findViewById(R.id.webviewlayout_closebutton);

            WebChromeClient wcc = new WebChromeClient() {
                @Override
                public boolean onConsoleMessage(ConsoleMessage cmsg) {
                    Log.v("WebViewLayout.WebChromeClient", cmsg.message() + " -- From line "
                            + cmsg.lineNumber() + " of "
                            + cmsg.sourceId());
                    return super.onConsoleMessage(cmsg);
                }
            };

            WebViewClient wvc = new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Clears the cache, disk files included, after every finished page, so no page
                    // is served from an earlier visit's cache.
                    view.clearCache(true);
                    progressBar.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    progressBar.setVisibility(View.INVISIBLE);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Context context = view.getContext();

                    Uri uri = Uri.parse(url);

                    final String SCHEME_HTTP = "http";
                    final String SCHEME_HTTPS = "https";
                    final String DOMAIN_SNOWMIKU = "snowmiku.com";

                    final String QUERY_PARAM_OPEN_EXTERNAL_BROWSER = "openExternalBrowser";
                    final String ENABLED_VALUE = "1";

                    String scheme = uri.getScheme();
                    String host = uri.getHost();
                    // 特定の条件下の場合は外部ブラウザで表示する
                    if ((SCHEME_HTTP.equals(scheme) || SCHEME_HTTPS.equals(scheme))) {
                        if (DOMAIN_SNOWMIKU.equals(host)) {
                            // スノーミクのドメインの場合は外部ブラウザで開く
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            context.startActivity(intent);
                            return true;
                        }
                        String open = uri.getQueryParameter(QUERY_PARAM_OPEN_EXTERNAL_BROWSER);
                        if (open != null && open.equals(ENABLED_VALUE)) {
                            // "openExternalBrowser" = "1"のクエリパラメータが入っている場合、外部ブラウザで開く
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            context.startActivity(intent);
                            return true;
                        }
                    }
                    if (!WebProtocolUtil.handleNativeUrl(context, url)) {
                        if (!WebProtocolUtil.openExternalLink(context, url)) {
                            view.loadUrl(url);
                        }
                    }
                    return true;
                }
            };

            webView.setWebChromeClient(wcc);
            webView.setWebViewClient(wvc);
            // JavaScript is enabled for loaded pages. Overview mode with a wide viewport zooms out
            // so wide pages fit the screen.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.loadUrl(url, headers);

            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // close() runs first, so the contents are already removed and the close
                    // listener has fired before the back key event reaches the activity.
                    close();
                    Activity activity = (Activity) v.getContext();
                    if (activity != null) {
                        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    }
                }
            });
        }

        public void close() {
            // With no children, the view was never shown or is already closed; the fields are
            // still reset and the listener is still notified, so closing twice notifies twice.
            if (getChildCount() > 0) {
                removeAllViews();

                // The WebView is detached from the layout, then stopped, then cleared of its
                // clients before destroy().
                webView.stopLoading();
                webView.setWebChromeClient(null);
                webView.setWebViewClient(null);
                webView.destroy();
            }

            webView = null;
            progressBar = null;
            closeButton = null;

            if (closeListener != null) {
                closeListener.onClose(this);
            }
        }

        public void show(String url) {
            // The first show builds the contents around this URL; later shows reuse the existing
            // WebView and only load the new URL with the headers.
            if (getChildCount() == 0) {
                setupWebView(url);
            } else {
                webView.loadUrl(url, headers);
            }

            requestFocus();
        }

        /**
         * Returns null before the first show and after close.
         */
        public WebView getWebView() {
            return webView;
        }

        public void setOnCloseListener(OnCloseListener listener) {
            closeListener = listener;
        }

        public static interface OnCloseListener {
            void onClose(View me);
        }
    }
}
