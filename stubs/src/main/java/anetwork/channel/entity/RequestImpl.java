/*
 * Stand-in for the anetwork client's RequestImpl.
 */
package anetwork.channel.entity;

import anetwork.channel.Request;

import java.net.URI;

public class RequestImpl implements Request {

    private URI uri;

    @Override
    public void setUri(URI uri) {
        this.uri = uri;
    }

    @Override
    public URI getUri() {
        return uri;
    }
}
