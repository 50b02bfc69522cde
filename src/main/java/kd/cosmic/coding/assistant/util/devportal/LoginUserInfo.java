/*
 * Holds a logged-in user's identity and tokens and round-trips them through JSON. toJsonString
 * writes all six fields, and fromJsonString reads the same keys back, returning null instead of
 * throwing on bad input.
 */
package kd.cosmic.coding.assistant.util.devportal;

import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

public class LoginUserInfo {
    public String uid;
    public String nickname;
    public String login_time;
    public Long expire_time; //时间戳，毫秒
    public String access_token;
    public String admin_token;

    /**
     * Compares the current wall-clock milliseconds with expire_time, so expire_time must be set: a
     * null value cannot be unboxed.
     */
    public boolean isExpired(){
        return System.currentTimeMillis() > expire_time;
    }

    @Override
    public String toString() {
        // Prints only uid and nickname, which keeps both tokens out of log output.
        return "{"
                + ",\"uid\":\"" + uid + '\"'
                + ",\"nickname\":\"" + nickname + '\"'
                + '}';
    }

    public String toJsonString(){
        JSONObject json = new JSONObject();
        json.put("uid", uid);
        json.put("nickname", nickname);
        json.put("login_time", login_time);
        json.put("expire_time", expire_time);
        json.put("access_token", access_token);
        json.put("admin_token", admin_token);
        return json.toString();
    }

    /** 将JSON字符串转换为LoginUserInfo对象, 如果转换失败, 返回null
     * @param s JSON字符串
     * @return LoginUserInfo对象
     */
    public static LoginUserInfo fromJsonString(String s){
        try {
            JSONObject json = JSONUtil.parseObj(s);
            LoginUserInfo user = new LoginUserInfo();
            user.uid = json.getStr("uid");
            user.nickname = json.getStr("nickname");
            user.login_time = json.getStr("login_time");
            // getLong yields null when the key is absent, which leaves expire_time null.
            user.expire_time = json.getLong("expire_time");
            user.access_token = json.getStr("access_token");
            user.admin_token = json.getStr("admin_token");
            return user;
        }
        catch (Exception e){
            return null;
        }
    }
}
