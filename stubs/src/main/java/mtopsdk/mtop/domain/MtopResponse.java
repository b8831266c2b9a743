/*
 * Stand-in for the gateway client's response: the return code and message from the answer's
 * "ret" ("CODE::message"), and the answer's JSON bytes for MtopConvert. SUCCESS is the only
 * code of a successful call.
 */
package mtopsdk.mtop.domain;

public class MtopResponse {

    private final String retCode;
    private final String retMsg;
    private final byte[] bytedata;

    public MtopResponse(String retCode, String retMsg, byte[] bytedata) {
        this.retCode = retCode;
        this.retMsg = retMsg;
        this.bytedata = bytedata;
    }

    public boolean isApiSuccess() {
        return "SUCCESS".equals(retCode);
    }

    public String getRetCode() {
        return retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public byte[] getBytedata() {
        return bytedata;
    }
}
