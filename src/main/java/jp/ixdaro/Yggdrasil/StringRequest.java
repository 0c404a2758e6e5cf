/*
 * A Volley request that sends a string body through JsonRequest and delivers the reply as a
 * String, which it decodes itself. Gzip-encoded bodies are decompressed first; other bodies are
 * decoded with the charset from the response headers. getHeaders asks for gzip, so the first
 * branch is taken when the server complies.
 */
package jp.ixdaro.Yggdrasil;

import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class StringRequest extends JsonRequest<String> {
    public StringRequest(int method,
                         String url,
                         String requestBody,
                         Response.Listener<String> listener,
                         Response.ErrorListener errorListener) {
        super(method, url, requestBody, listener, errorListener);
        // Defaults to a 30-second timeout with no retries; postJson replaces this policy after
        // construction.
        setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            String parsed;
            String type = response.headers.get("Content-Encoding");
            // The check uses contains rather than equals, so combined values such as x-gzip also
            // match.
            if (!TextUtils.isEmpty(type) && type.contains("gzip")) {
                GZIPInputStream gzipInputStream = new GZIPInputStream(new BufferedInputStream(new ByteArrayInputStream(response.data)));
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                try {
                    byte[] buffer = new byte[1024];
                    int length;
                    while ((length = gzipInputStream.read(buffer)) != -1) {
                        baos.write(buffer, 0, length);
                    }
                    // Decompressed bytes are decoded with the platform default charset, not the
                    // header charset used in the else branch.
                    parsed = new String(baos.toByteArray());
                } finally {
                    baos.close();
                    gzipInputStream.close();
                }
            } else {
                parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            }
            return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Decompression or decoding failures become a ParseError, which Volley hands to the
            // error listener.
            return Response.error(new ParseError(e));
        } catch (IOException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    public Map<String, String> getHeaders() {
        // This new map is the only set of headers the request sends, so Accept-Encoding is the one
        // header it adds.
        Map<String, String> headers = new HashMap<String, String>();

        // Gzip圧縮されたレスポンスを受け付ける
        headers.put("Accept-Encoding", "gzip");
        return headers;
    }
}
