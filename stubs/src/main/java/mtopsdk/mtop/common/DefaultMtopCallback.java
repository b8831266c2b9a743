/*
 * Stand-in for the gateway client's callback base: onFinished gets each finished call.
 */
package mtopsdk.mtop.common;

public class DefaultMtopCallback {

    public void onFinished(MtopFinishEvent event, Object context) {
    }
}
