// Stand-in for the JiGuang SDK's event bridge, which no registry serves: hands events to the added callbacks.
package cn.jiguang.commons.event;

import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBridge {
    private static final List<EventCallback> callbacks = new CopyOnWriteArrayList<>();

    public static void addCallback(EventCallback callback) {
        if (callback != null) {
            callbacks.add(callback);
        }
    }

    public static Object onEvent(int event, String action, Bundle bundle, Object... objs) {
        return onEvent(null, event, action, bundle, objs);
    }

    public static Object onEvent(Context context, int event, String action, Bundle bundle, Object... objs) {
        for (EventCallback callback : callbacks) {
            Object answer = callback.onEvent(context, event, action, bundle, objs);
            if (answer != null) {
                return answer;
            }
        }
        return null;
    }
}
