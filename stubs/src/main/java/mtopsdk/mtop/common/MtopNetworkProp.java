/*
 * Stand-in for the gateway client's network settings of a call: the HTTP method.
 */
package mtopsdk.mtop.common;

import mtopsdk.mtop.domain.MethodEnum;

public class MtopNetworkProp {

    private MethodEnum method = MethodEnum.POST;

    public MethodEnum getMethod() {
        return method;
    }

    public void setMethod(MethodEnum method) {
        this.method = method;
    }
}
