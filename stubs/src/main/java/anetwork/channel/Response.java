/*
 * Stand-in for the anetwork client's Response: status code, body bytes and a description.
 */
package anetwork.channel;

public class Response {

    private final int statusCode;
    private final byte[] bytedata;
    private final String desc;

    public Response(int statusCode, byte[] bytedata, String desc) {
        this.statusCode = statusCode;
        this.bytedata = bytedata;
        this.desc = desc;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public byte[] getBytedata() {
        return bytedata;
    }

    public String getDesc() {
        return desc;
    }
}
