/*
 * Sets a push alias through JPushInterface.setAlias when the bean is marked as an alias action
 * with ACTION_SET, and ignores any other bean. getInstance returns one shared instance, and the
 * sequence argument is passed on with the request.
 */
package push;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

//极光推送别名设置
public class TagAliasHelper {
    public static final int ACTION_SET = 2;
    public static int sequence = 1;
    private static final TagAliasHelper instance = new TagAliasHelper();

    public static class TagAliasBean {
        public int action;
        public String alias;
        public boolean isAliasAction;
    }

    public static TagAliasHelper getInstance() {
        return instance;
    }

    public void handleAction(Context context, int sequence, TagAliasBean tagAliasBean) {
        if (tagAliasBean.isAliasAction && tagAliasBean.action == ACTION_SET) {
            JPushInterface.setAlias(context, sequence, tagAliasBean.alias);
        }
    }
}
