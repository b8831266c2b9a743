/*
 * Stand-in for the push channel's listener of pushed commands.
 */
package mtopsdk.mtop.xcommand;

public interface NewXcmdListener {

    void onEvent(NewXcmdEvent event);
}
