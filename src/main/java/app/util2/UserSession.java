/*
 * Holds the signed-in user's id, name and avatar in static fields, filled from a JSON user string
 * and cleared by an empty one.
 */
package app.util2;

import app.util2.DebugLogger;

import com.alibaba.fastjson.JSON;
import com.fenvirel.model.SimpleFlutterUser;

/**
 * 简单会话信息管理
 */
public abstract class UserSession {

    public static long userId;
    public static String userName;
    public static String userAvatar;

    /**
     * 当前是否是当前用户
     */
    public static boolean isCurrentUser(long userId) {
        // An id of 0 means no user, so this is false for every id while the session is cleared.
        return UserSession.userId > 0 && UserSession.userId == userId;
    }

    /**
     * 更新用户信息
     */
    public static void updateUser(String user) {
        try {
            if (CommonUtils.isEmptyText(user)) {
                // 1. 清除
                userId = 0;
                userName = "";
                userAvatar = "";
                return;
            }

            SimpleFlutterUser loginUser = JSON.parseObject(user, SimpleFlutterUser.class);
            // A missing or non-positive id, or a parse exception, leaves the previous user in
            // place.
            if (loginUser != null && loginUser.getId() > 0) {
                userId = loginUser.getId();
                userName = loginUser.getName();
                userAvatar = loginUser.getAvatar();

                DebugLogger.log("kestrel, 从flutter获取到情侣用户信息： " + userId + " name: " + userName);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
