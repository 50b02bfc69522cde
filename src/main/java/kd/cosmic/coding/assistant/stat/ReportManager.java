/*
 * Collects usage counters in StatData and uploads them from time to time as JSON log entries,
 * keeping unsent counts in plugin config. start() registers a login listener, loads the saved
 * counters and schedules report() on a timer. stop() cancels the timer and runs one last report.
 * Every upload goes through doSend, which wraps the payload with app, version, machine and user
 * fields. Counters are reset only after a behavior upload succeeds.
 */
package kd.cosmic.coding.assistant.stat;

import cn.hutool.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import kd.cosmic.coding.assistant.global.CosmicUtil;
import kd.cosmic.coding.assistant.login.LoginListener;
import kd.cosmic.coding.assistant.login.LoginUserStore;
import kd.cosmic.coding.assistant.store.StoreUtil;
import kd.cosmic.coding.assistant.update.UpdatePluginTip;
import kd.cosmic.coding.assistant.util.api.ApiUtil;
import kd.cosmic.coding.assistant.util.devportal.LoginUserInfo;

public class ReportManager {
    /**
     * Set by the first sendLoginUserInfo call, so later non-forced calls skip the user entry;
     * nothing here sets it back to false.
     */
    private static boolean userReported = false;

    private static void save(){
        StoreUtil.setConfig("statData", StatData.instance.toJsonString());
    }

    /**
     * Replaces the shared instance; a missing or unparsable stored value gives fresh zeroed
     * counters through fromJsonString.
     */
    private static void load(){
        String stat_data = StoreUtil.getConfig("statData");
        StatData.instance = StatData.fromJsonString(stat_data);
    }


    private static void report(){
        try {
            sendLoginUserInfo(false);

            // isEmpty refreshes the open-project count, so an open Cosmic project is enough on its
            // own to trigger a send; this early return also skips the save below.
            if (StatData.instance.isEmpty()) {
                return;
            }

            Map<String, Object> map = StatData.instance.toMap();
            map.put("type", "behavior");
            // Counters are replaced only when the send succeeds; otherwise they keep growing and
            // are saved for the next tick.
            if (doSend(map))
                StatData.instance = new StatData();

        } catch (Exception e) {
        }

        // Also reached when the try block threw, so the counters as they stand are written after
        // each non-empty attempt.
        save();
    }

    public static void sendLoginUserInfo(boolean force){
        if (!userReported || force) {
            Map<String, String> json = new HashMap<>();
            json.put("type", "user");

            doSend(json);
        }

        // Set whether or not doSend succeeded.
        userReported = true;

    }


    private static boolean doSend(Object data) {

        JSONObject json = new JSONObject();
        json.put("app", "cosmic-coding-assistant");
        json.put("version", CosmicUtil.getPluginVersion());
        json.put("machineId", MachineId.getId());

        LoginUserInfo user = LoginUserStore.loadLoginUserInfo();

        String uid;
        String nickname;

        // With no stored login, the uid is "-1" and the nickname falls back to the OS user name.
        if (user==null){
            uid = "-1";
            nickname = System.getProperty("user.name");
        }else {
            uid = user.uid;
            nickname = user.nickname;
        }

        json.put("uid", uid);
        json.put("nickname", nickname);

        json.put("data", data);

        try {
            ApiUtil.sendLog(json);
            return true;
        } catch (Exception e) {
        }

        // Reached only when sendLog threw.
        return false;
    }

    private static AtomicBoolean startup = new AtomicBoolean();
    private static Timer reportTimer;
    public static void start(){
        if (startup.compareAndSet(false, true)) {
            LoginUserStore.addLoginListener(new LoginListener() {
                @Override
                public void onLogin(LoginUserInfo loginUserInfo) {
                    ReportManager.sendLoginUserInfo(true);
                }
            });

            load();

            reportTimer = new Timer();

            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // Lets a task that was already running skip its work once stop() has cleared
                    // the flag.
                    if (startup.get()) {
                        ReportManager.report();

                        UpdatePluginTip.checkAndTip();
                    }
                }
            };

            // The first run comes after 60 000 ms, one minute. After that it runs every 36 001 000
            // ms, which is ten hours plus one second.
            reportTimer.schedule(task, 60 * 1000, 10 * 60 * 60 * 1000 + 1000);
        }
    }

    public static void stop(){
        // Only the first stop after a start does anything. Clearing the flag lets start() run
        // again, which adds another login listener.
        if (startup.compareAndSet(true, false)) {
            if (reportTimer!=null){
                reportTimer.cancel();
                reportTimer = null;
            }

            report();
        }
    }
}
