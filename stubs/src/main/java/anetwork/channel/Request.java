/*
 * Stand-in for the anetwork client's Request: the address to fetch.
 */
package anetwork.channel;

import java.net.URI;

public interface Request {

    void setUri(URI uri);

    URI getUri();
}
