/*
 * Stand-in for the gateway client's base of a response data object: the API that answered and
 * the answer's data.
 */
package mtopsdk.mtop.domain;

public abstract class BaseOutDo {

    private String api;

    public String getApi() {
        return api;
    }

    public abstract Object getData();
}
