/*
 * Periodically checks, per project, whether the MC server has a newer environment and offers to
 * update the local one. start schedules a task that repeats every two hours and registers its
 * future in projectMap. The task runs only while the project is still registered, the auto-check
 * setting is on and the project's base path is not in paused. checkUpdate puts the path in paused
 * while a prompt or update is pending, so overlapping runs skip, and removes it when the update
 * finishes or the user declines. stop cancels the task and clears both entries.
 */
package kd.cosmic.coding.assistant.project.listener;

import com.intellij.notification.NotificationType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageDialogBuilder;
import com.intellij.util.concurrency.AppExecutorUtil;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import kd.cosmic.coding.assistant.project.init.ProjectInitializer;
import kd.cosmic.coding.assistant.project.init.mc.MCClient;
import kd.cosmic.coding.assistant.setting.AppSettingsState;
import kd.cosmic.coding.assistant.store.StoreUtil;
import kd.cosmic.coding.assistant.util.ExceptionUtil;
import kd.cosmic.coding.assistant.util.notification.NotificationUtil;
import kd.cosmic.coding.assistant.util.thread.SwingThread;

/**
 * 检查MC服务器更新
 */
@Deprecated
public class UpdateChecker {

    private static final int INTERVAL_HOURS = 2;
    /**
     * Registered projects mapped to their task handles; a scheduled run proceeds only while its
     * project is in this map.
     */
    private static Map<Project, ScheduledFuture<?>> projectMap = new ConcurrentHashMap<>();
    /**
     * Base paths of projects whose update prompt or update is still in progress.
     */
    private static Set<String> paused = new ConcurrentSkipListSet<>();

    public static void start(Project project, boolean checkRightNow, boolean silenceError) {
        ScheduledExecutorService scheduler = AppExecutorUtil.getAppScheduledExecutorService();
        // Stays true until checkUpdate has actually run once, so a first run skipped by the guards
        // still forces the next run that gets through.
        AtomicBoolean forceFirstTime = new AtomicBoolean(checkRightNow);

        ScheduledFuture<?> checkHandle = scheduler.scheduleWithFixedDelay(() -> {
            if(!AppSettingsState.getInstance().autoCheckUpdateEnv ||
                    !projectMap.containsKey(project)||
                    paused.contains(project.getBasePath()))
                return;

            checkUpdate(project, forceFirstTime.get(), silenceError);

            if(forceFirstTime.get()) {
                forceFirstTime.set(false);
            }
        }, checkRightNow ? 0 : INTERVAL_HOURS, INTERVAL_HOURS, TimeUnit.HOURS);

        projectMap.put(project, checkHandle);
    }

    public static void stop(Project project){
        ScheduledFuture<?> sf = projectMap.remove(project);
        if(sf != null){
            // Passing true interrupts a run that is already in progress.
            sf.cancel(true);
        }
        paused.remove(project.getBasePath());
    }

    @Deprecated
    private static void checkUpdate(Project project, boolean force, boolean silenceError){
        try{
            if(MCClient.hasUpdate(project)) {
                paused.add(project.getBasePath());
                SwingThread.invokeLater(()->{
                    // A forced check skips the yes/no dialog and starts the update directly.
                    if(force ||
                            MessageDialogBuilder.yesNo(project.getName(), "检测到Cosmic服务端版本已更新，是否更新本地环境。").ask(project)) {
                        ProjectInitializer.updateEnv(project, b->{
                            if(b) StoreUtil.setProjectEnvInited(project.getBasePath());
                            paused.remove(project.getBasePath());
                        },silenceError);
                    } else{
                        paused.remove(project.getBasePath());
                    }
                });
            }
        }catch(Exception e){
            if(!silenceError) NotificationUtil.showNotification(project, "检查" + project.getName() + "环境更新失败", ExceptionUtil.getException(e, project), NotificationType.ERROR);
        }
    }
}
