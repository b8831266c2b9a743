/*
 * Stand-in for the anetwork client's HttpNetwork: syncSend does a real HTTP GET of the request's
 * address. A failed connection gives status -1 with the error as its description.
 */
package anetwork.channel.http;

import android.content.Context;

import anetwork.channel.Network;
import anetwork.channel.Request;
import anetwork.channel.Response;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class HttpNetwork implements Network {

    private static final int TIMEOUT_MILLIS = 10000;

    public HttpNetwork(Context context) {
    }

    @Override
    public Response syncSend(Request request, Object context) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) request.getUri().toURL().openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            byte[] body = in == null ? null : in.readAllBytes();
            return new Response(status, body, connection.getResponseMessage());
        } catch (IOException e) {
            return new Response(-1, null, e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
