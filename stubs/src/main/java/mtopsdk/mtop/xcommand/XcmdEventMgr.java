/*
 * Stand-in for the push channel's event manager: it keeps the listeners, and dispatch (the push
 * channel's own call, made by the host) hands a pushed event to each of them.
 */
package mtopsdk.mtop.xcommand;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class XcmdEventMgr {

    private static final XcmdEventMgr INSTANCE = new XcmdEventMgr();

    private final List<NewXcmdListener> listeners = new CopyOnWriteArrayList<>();

    public static XcmdEventMgr getInstance() {
        return INSTANCE;
    }

    public void addNewXcmdListener(NewXcmdListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeNewXcmdListener(NewXcmdListener listener) {
        listeners.remove(listener);
    }

    public void dispatch(NewXcmdEvent event) {
        for (NewXcmdListener listener : listeners) {
            listener.onEvent(event);
        }
    }
}
