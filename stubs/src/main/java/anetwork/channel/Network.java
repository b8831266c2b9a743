/*
 * Stand-in for the anetwork client's Network: sends a request and returns its response.
 */
package anetwork.channel;

public interface Network {

    Response syncSend(Request request, Object context);
}
