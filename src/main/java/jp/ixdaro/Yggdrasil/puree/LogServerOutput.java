/*
 * Sends buffered Puree logs to a log server as an HTTP POST through a lazily created Volley queue.
 * configure sets a flush every second, ten logs per request and three retries. emit reports each
 * send's outcome to the AsyncResult: success on any response, and fail on an error response or a
 * thrown exception.
 */
package jp.ixdaro.Yggdrasil.puree;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.torvera.puree.async.AsyncResult;
import com.torvera.puree.outputs.OutputConfiguration;
import com.torvera.puree.outputs.PureeBufferedOutput;
import com.google.gson.JsonArray;

import jp.ixdaro.Yggdrasil.App;
import jp.ixdaro.Yggdrasil.StringRequest;

public class LogServerOutput extends PureeBufferedOutput {
    /**
     * Created on the first emit and reused afterwards, so all sends share one Volley queue.
     */
    private RequestQueue requestQueue = null;
    /**
     * Declared native, so the target URL comes from a loaded native library on each emit.
     */
    private native static String getPureeUrl();

    @Override
    public OutputConfiguration configure(OutputConfiguration conf) {
        conf.setFlushIntervalMillis(1000);
        conf.setLogsPerRequest(10);
        conf.setMaxRetryCount(3);
        return conf;
    }

    @Override
    public void emit(JsonArray logJson, final AsyncResult result) {
        if (requestQueue == null) {
            requestQueue= Volley.newRequestQueue(App.getInstance());
        }

        try {
            // POST the buffered logs as a string body
            requestQueue.add(new StringRequest(
                               Request.Method.POST, getPureeUrl(), logJson.toString(),
                               new Response.Listener<String>() {
                                   @Override
                                   public void onResponse(String response) {
                                       result.success();
                                   }
                               },
                               new Response.ErrorListener() {
                                   @Override
                                   public void onErrorResponse(VolleyError error) {
                                       if (error != null)
                                           Log.d("LogServerOutput",error.getMessage() == null ? "" : error.getMessage());

                                       result.fail();
                                   }
                               }));
        }
        catch (Exception e) {
            e.printStackTrace();
            result.fail();
        }
    }

    @Override
    public String type() {
        return "LogServerOutput";
    }
}
