/*
 * Stand-in for the gateway client's request: API name, version and the parameters as JSON text.
 */
package mtopsdk.mtop.domain;

public class MtopRequest {

    private final String apiName;
    private final String version;
    private final String data;

    public MtopRequest(String apiName, String version, String data) {
        this.apiName = apiName;
        this.version = version;
        this.data = data;
    }

    public String getApiName() {
        return apiName;
    }

    public String getVersion() {
        return version;
    }

    public String getData() {
        return data;
    }
}
