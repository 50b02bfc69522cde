/*
 * Callback for login and logout events; both methods default to no-ops, so implementers override
 * only what they need.
 */
package kd.cosmic.coding.assistant.login;

import kd.cosmic.coding.assistant.util.devportal.LoginUserInfo;

public interface LoginListener {

    default void onLogin(LoginUserInfo user){}

    default void onLogout(LoginUserInfo user){}
}
