// Stand-in for the JiGuang SDK's event callback interface, which no registry serves.
package cn.jiguang.commons.event;

import android.content.Context;
import android.os.Bundle;

public interface EventCallback {
    Object onEvent(Context context, int event, String action, Bundle bundle, Object... args);
}
