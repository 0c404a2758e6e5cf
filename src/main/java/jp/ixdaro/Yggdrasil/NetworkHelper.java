/*
 * Network and file utilities exposed as static methods, with results reported to native code.
 * postJson and downloadImage send asynchronous requests through one shared Volley queue, and only
 * postJson creates that queue, so a post must run before any image download. Replies arrive
 * through callbackSuccessConnection, callbackFailedConnection or callbackDownloadImage.
 * downloadImageSync, getContentsFromURL and saveContentAs block on plain URLConnection or file
 * streams, and report failure at most through a null return. md5hash and getNetworkStatus are
 * standalone helpers that share no state.
 */
package jp.ixdaro.Yggdrasil;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class NetworkHelper {
    // 通信タイムアウト時間
    private static final int TIMEOUT = 20 * 1000;
    // タイムアウト時のリトライ回数
    private static final int MAX_RETRY_COUNT = 0;
    /**
     * Shared Volley queue for postJson and downloadImage; it stays null until the first postJson
     * call creates it.
     */
    private static RequestQueue mQueue = null;

    /**
     * The three callbacks are implemented in native code: postJson reports its reply text or error
     * text, and downloadImage reports whether the bitmap reached its path.
     */
    public static native void callbackSuccessConnection(String response);

    public static native void callbackFailedConnection(String response);

    public static native void callbackDownloadImage(boolean ifSuccess);

    /**
     * Blocking download straight to a file on the calling thread. It does nothing when the path
     * ends with "/" or the file already exists, so an existing file is never overwritten. Errors
     * give the caller no signal; a file left partial by one is removed, so a later call retries.
     */
    public static void downloadImageSync(String url, String path) {

        //パスが"/"で終わる場合、ファイル保存しないで処理終了
        if (path.endsWith("/") != true) {
            File destinationFile = new File(path);
            if (destinationFile.exists() == false) {
                //親ディレクトリが無い場合は作る
                File parent = destinationFile.getParentFile();
                if (parent.exists() == false) {
                    parent.mkdirs();
                }

                InputStream is = null;
                FileOutputStream os = null;

                try {
                    URLConnection conn = new URL(url).openConnection();
                    is = conn.getInputStream();

                    os = new FileOutputStream(path);

                    int data;
                    // read() returns one byte as 0 to 255, or -1 at end of stream, so the file is
                    // copied one byte per call into an unbuffered FileOutputStream.
                    while ((data = is.read()) != -1) {
                        os.write(data);
                    }

                    os.flush();
                    is.close();

                } catch (IOException e) {
                    // 失敗時は途中まで書いたファイルを残さない
                    destinationFile.delete();
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    }
                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs asynchronously: the request goes on the shared queue and the outcome arrives through
     * callbackDownloadImage. Unlike downloadImageSync, it overwrites an existing file, and the
     * image is decoded and re-encoded rather than copied byte for byte.
     */
    public static void downloadImage(String url, final String path) {
        File destinationFile = new File(path);
        File parent = destinationFile.getParentFile();
        //親ディレクトリが無い場合は作る
        if (parent.exists() == false) {
            parent.mkdirs();
        }
        try {

            ImageRequest imageRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap bitmap) {
                    FileOutputStream os = null;
                    try {
                        os = new FileOutputStream(path);
                        // The format depends only on the URL suffix. A URL ending in .png is
                        // written as PNG; any other URL is written as JPEG at quality 100, and
                        // that includes .png followed by a query string.
                        if (url.endsWith(".png")) {
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                        } else {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                        }
                        os.flush();
                    } catch (FileNotFoundException e) {
                        callbackDownloadImage(false);
                        return;
                    } catch (IOException e) {
                        callbackDownloadImage(false);
                        return;
                    } finally {
                        if (os != null) {
                            try {
                                os.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                    // Reached only after writing and flushing succeed, because both catch branches
                    // return first.
                    callbackDownloadImage(true);
                }
            }, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    callbackDownloadImage(false);
                }
            });

            // Bypasses Volley's cache, so each call fetches from the network.
            imageRequest.setShouldCache(false);

            mQueue.add(imageRequest);
            mQueue.start();

        } catch (Exception e) {
            callbackDownloadImage(false);
        }
    }

    /**
     * Sends json as the POST body. The reply text goes to callbackSuccessConnection and any error
     * text to callbackFailedConnection.
     */
    public static void postJson(String url, String json) {
        // リクエストのキューが無い場合は作る
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(App.getInstance());
        }

        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                url,
                json,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        callbackSuccessConnection(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The check is on getMessage but getLocalizedMessage is sent; by default
                        // both return the same text. An error with no message is reported as
                        // Unknown Error.
                        if (error.getMessage() != null) {
                            callbackFailedConnection(error.getLocalizedMessage());
                        } else {
                            callbackFailedConnection("Unknown Error.");
                        }
                    }
                });

        // Replaces the 30-second, no-retry policy set in the StringRequest constructor with 20
        // seconds, still with no retry.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT,
                MAX_RETRY_COUNT,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        mQueue.add(stringRequest);
    }

    /**
     * Returns the MD5 digest as 32 lowercase hex characters, two per byte, or an empty string if
     * the platform has no MD5.
     */
    public static String md5hash(byte[] data) {
        final StringBuilder sb = new StringBuilder();

        String md5;
        try {
            MessageDigest algorithm = MessageDigest.getInstance("MD5");
            byte[] result = algorithm.digest(data);

            for (byte b : result) {
                // Masking maps the signed byte to 0 to 255, so byte -1 becomes 255 and prints as
                // ff. Byte 10 is below 0x10, so a 0 is prepended to give 0a rather than a.
                int value = b & 0xff;

                if (value < 0x10) {
                    sb.append('0');
                }

                sb.append(Integer.toHexString(value));
            }

            md5 = sb.toString();

        } catch (NoSuchAlgorithmException e) {
            md5 = "";
        }

        return md5;
    }

    /**
     * Buffers the whole body in memory, reading 8 KB chunks. Any IOException, even after part of
     * the body has arrived, returns null, so a non-null result holds everything read up to end of
     * stream.
     */
    public static byte[] getContentsFromURL(String url) {
        URLConnection urlConnection;
        DataInputStream contentStream = null;
        byte[] contentByte = null;
        try {
            urlConnection = new URL(url).openConnection();
            contentStream = new DataInputStream(urlConnection.getInputStream());
            ByteArrayOutputStream contentBuffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int length;
            while ((length = contentStream.read(chunk)) != -1) {
                contentBuffer.write(chunk, 0, length);
            }
            contentStream.close();
            contentByte = contentBuffer.toByteArray();
        } catch (IOException e) {
        } finally {
            if (contentStream != null) {
                try {
                    contentStream.close();
                } catch (IOException e) {
                }
            }
        }
        return contentByte;
    }

    /**
     * Writes only when nothing exists at path yet, so an existing file is left unchanged. Errors
     * are printed and not returned to the caller.
     */
    public static void saveContentAs(byte[] content, String path) {
        File destinationFile = new File(path);
        if (destinationFile.exists() == false) {

            //親ディレクトリが無い場合は作る
            File parent = destinationFile.getParentFile();
            if (parent.exists() == false) {
                parent.mkdirs();
            }

            BufferedOutputStream bos = null;

            try {
                bos = new BufferedOutputStream(new FileOutputStream(path));
                bos.write(content);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    /**
     * Returns 0 when there is no active network or it is not connected, 1 for mobile, 2 for Wi-Fi
     * and 3 for any other connected type.
     */
    public static int getNetworkStatus() {
        int status = 0;
        App app = App.getInstance();

        ConnectivityManager connManager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nInfo = connManager.getActiveNetworkInfo();

        // Callers receive these local codes, not the ConnectivityManager constants they are
        // compared with.
        final int TYPE_MOBILE = 1;
        final int TYPE_WIFI = 2;

        if (nInfo == null) {
            // status = 0
        } else if (nInfo.isConnected()) {
            if (nInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                status = TYPE_MOBILE;
            } else if (nInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                status = TYPE_WIFI;
            } else {
                status = 3;
            }
        } else {
            // status = 0
        }

        return status;
    }
}
