/*
 * Stand-in for the gateway client's call. asyncApiCall sends the request off the calling thread,
 * as an HTTP POST of its parameters' JSON to <gateway>/<api>/<version>/, where <gateway> is the
 * system property "mtop.gateway" (for example http://127.0.0.1:8765/gw, as the config server in
 * stubs/ prints at its start). The answer, or a network error, goes to the callback on that
 * thread.
 */
package mtopsdk.mtop;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import mtopsdk.mtop.common.DefaultMtopCallback;
import mtopsdk.mtop.common.MtopFinishEvent;
import mtopsdk.mtop.common.MtopNetworkProp;
import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;

public class MtopProxy {

    public static final String GATEWAY_PROPERTY = "mtop.gateway";
    public static final String NETWORK_ERROR = "ANDROID_SYS_NETWORK_ERROR";
    private static final int TIMEOUT_MILLIS = 10000;

    private final MtopRequest request;
    private final MtopNetworkProp prop;
    private Object context;
    private DefaultMtopCallback callback;

    public MtopProxy(MtopRequest request, MtopNetworkProp prop, Object context, DefaultMtopCallback callback) {
        this.request = request;
        this.prop = prop;
        this.context = context;
        this.callback = callback;
    }

    public void setContext(Object context) {
        this.context = context;
    }

    public void setCallback(DefaultMtopCallback callback) {
        this.callback = callback;
    }

    public void asyncApiCall() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MtopResponse response = call();
                if (callback != null) {
                    callback.onFinished(new MtopFinishEvent(response), context);
                }
            }
        }, "mtop-" + request.getApiName()).start();
    }

    private MtopResponse call() {
        String gateway = System.getProperty(GATEWAY_PROPERTY);
        if (gateway == null || gateway.isEmpty()) {
            return new MtopResponse(NETWORK_ERROR, "no gateway set in -D" + GATEWAY_PROPERTY, null);
        }
        HttpURLConnection connection = null;
        try {
            URL url = new URL(gateway + "/" + request.getApiName() + "/" + request.getVersion() + "/");
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod(prop.getMethod().name());
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request.getData().getBytes(StandardCharsets.UTF_8));
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return new MtopResponse(NETWORK_ERROR, "HTTP " + connection.getResponseCode(), null);
            }
            byte[] body = connection.getInputStream().readAllBytes();
            Map<String, Object> answer = JSON.parseObject(new String(body, StandardCharsets.UTF_8),
                    new TypeReference<Map<String, Object>>() {});
            String ret = String.valueOf(((List<?>) answer.get("ret")).get(0));
            int split = ret.indexOf("::");
            return new MtopResponse(split < 0 ? ret : ret.substring(0, split),
                    split < 0 ? "" : ret.substring(split + 2), body);
        } catch (IOException | RuntimeException e) {
            return new MtopResponse(NETWORK_ERROR, e.toString(), null);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
