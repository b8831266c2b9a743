/*
 * Stand-in for the push channel's event: the pushed command's text.
 */
package mtopsdk.mtop.xcommand;

public class NewXcmdEvent {

    private final String value;

    public NewXcmdEvent(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
