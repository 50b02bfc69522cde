/*
 * Keeps the logged-in user as a JSON string in the plugin config store and caches it in a static
 * field. It notifies registered listeners whenever a user is loaded, saved or cleared. Call
 * loadLoginUserInfo before relying on the cache; saving and clearing update both the cache and the
 * store.
 */
package kd.cosmic.coding.assistant.login;

import java.util.ArrayList;
import java.util.List;

import kd.cosmic.coding.assistant.store.StoreUtil;
import kd.cosmic.coding.assistant.util.devportal.LoginUserInfo;

public class LoginUserStore {
    private static final String info = "login.user.info";
    private static final String lastLoginName = "login.lastLoginName";
    
    /**
     * Listeners are notified in the order they were added, and the shown code offers no way to
     * remove one.
     */
    private static List<LoginListener> loginListeners = new ArrayList<>();
    
    public static void addLoginListener(LoginListener l) {
        loginListeners.add(l);
    }
    
    private static void fireLogin(LoginUserInfo user) {
        for(LoginListener l : loginListeners) {
            // An exception from one listener is swallowed, so the listeners after it are still
            // notified.
            try {
                l.onLogin(user);
            }catch (Exception e) {
            }
        }
    }

    private static void fireLogout(LoginUserInfo user) {
        for(LoginListener l : loginListeners) {
            try {
                l.onLogout(user);
            }catch (Exception e) {
            }
        }
    }
    
    
    public static String getLastLoginName() {
        return StoreUtil.getConfig(lastLoginName);
    }

    public static void setLastLoginName(String name) {
        StoreUtil.setConfig(lastLoginName, name);
    }
    
    private static LoginUserInfo loginUserInfo;
    /**
     * Returns the cached user if there is one. Otherwise it parses the stored JSON, caches it and
     * fires onLogin, so listeners also hear about a session restored on first load. It returns
     * null when nothing is stored.
     */
    public static LoginUserInfo loadLoginUserInfo() {
        if (loginUserInfo != null)
            return loginUserInfo;
        
        String s =StoreUtil.getConfig(info);
        if (s != null) {
            loginUserInfo = LoginUserInfo.fromJsonString(s);
            fireLogin(loginUserInfo);
            return loginUserInfo;
        }
        return null;
    }

    public static void saveLoginUserInfo(LoginUserInfo user) {
        loginUserInfo = user;
        StoreUtil.setConfig(info, user.toJsonString());
        fireLogin(loginUserInfo);
    }

    public static void clearLoginUserInfo() {
        // The user is captured before the cache is cleared, so onLogout gets the previous user, or
        // null if none was loaded.
        LoginUserInfo user = loginUserInfo;
        loginUserInfo = null;
        StoreUtil.setConfig(info, null);
        fireLogout(user);
    }
}
