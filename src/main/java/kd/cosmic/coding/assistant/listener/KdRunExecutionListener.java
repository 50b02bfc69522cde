/*
 * Watches IDE run sessions and, for runs the code treats as server launches, polls the launched
 * JVM until it is found listening and answering, then offers to open its address in a browser or
 * shows a configuration error. processStarted schedules a CosmicRunTimer on a shared pool and
 * stores its future in scheduledFutureMap under the execution ID. closeTimer removes and cancels
 * that future; it is called on success, on a reported error, after the attempt limit, and from
 * processTerminated. Each poll scans local processes whose command contains "java" and reads their
 * system properties through the Attach API. It then finds which PID listens on the server port
 * with netstat or lsof, and finally probes the login page over HTTP.
 */
package kd.cosmic.coding.assistant.listener;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.net.NetUtil;
import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.RuntimeUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;
import cn.hutool.http.HttpUtil;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;
import cn.hutool.log.StaticLog;
import cn.hutool.system.SystemUtil;

import com.intellij.execution.ExecutionListener;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.application.ApplicationConfiguration;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.ide.BrowserUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.kingdee.kddt.common.ResultMap;
import com.sun.tools.attach.VirtualMachine;

import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;

import kd.cosmic.coding.assistant.global.CosmicUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Registered as an ExecutionListener, so the IDE calls processStarted and processTerminated for
 * every run; one instance holds the pool and the futures of all runs it is watching.
 */
public class KdRunExecutionListener implements ExecutionListener {

    private static final Logger LOG = Logger.getInstance(KdRunExecutionListener.class);

    private final String MESSAGE_TITLE = "提示";
    private final String MESSAGE_NOT_START_IN_TIME = "服务未能在规定时间内启动，请根据启动日志分析！";
    private final String MESSAGE_TENANT_ERROR = "苍穹服务配置的集群编码[%s]或租户编码[%s]不正确，请在启动类中修改正确后再重新运行。";
    private final String WEBRES_PATH_ERROR = "请检查配置项 domain.contextUrl(访问地址) 是否正确!";

    /**
     * Polling schedule in seconds and attempts: the first check runs 30 s after start, then every
     * 10 s, and the check that finds count at 30 stops the timer, about 330 s after launch.
     */
    private int TIMER_PERIOD = 10;
    private int TIMER_EXEC_COUNT = 30;
    private int TIMER_DELAY = 30;

    /**
     * Shared by all watched runs; up to five checks can execute at once.
     */
    private final ScheduledExecutorService scheduledExecutorService = Executors.newScheduledThreadPool(5);
    /**
     * Keyed by ExecutionEnvironment execution ID; concurrent because the IDE thread adds and
     * removes entries while timer threads remove them too.
     */
    private final Map<Long, ScheduledFuture<?>> scheduledFutureMap = new ConcurrentHashMap<>();

    @Override
    public void processStarted(@NotNull String executorId, @NotNull ExecutionEnvironment env, @NotNull ProcessHandler handler) {
        ExecutionListener.super.processStarted(executorId, env, handler);
        boolean isStartCosmic = isRunCosmic(env);
        StaticLog.info("判断是否是启动苍穹服务..." + isStartCosmic);
        // Only runs accepted by isRunCosmic get a timer; the future is stored so that termination
        // or a final result can cancel it.
        if (isStartCosmic) {
            // 启动定时任务，检查苍穹服务是否启动
            ScheduledFuture<?> scheduledFuture = scheduledExecutorService.scheduleAtFixedRate(new CosmicRunTimer(env), TIMER_DELAY, TIMER_PERIOD, TimeUnit.SECONDS);
            scheduledFutureMap.put(env.getExecutionId(), scheduledFuture);
        }
    }

    @Override
    public void processTerminated(@NotNull String executorId, @NotNull ExecutionEnvironment env, @NotNull ProcessHandler handler, int exitCode) {
        // Stops polling when the launched process ends, so no dialog appears for a server that has
        // exited.
        ExecutionListener.super.processTerminated(executorId, env, handler, exitCode);
        // 关闭运行中的定时器
        if (isRunCosmic(env)) closeTimer(env.getExecutionId());
    }

    /**
     * @description: 是否启动苍穹
     * @return: boolean
     */
    private boolean isRunCosmic(ExecutionEnvironment env) {
        // Accepts a run only in a project that CosmicUtil recognises; there, a run with no
        // settings object or with an ApplicationConfiguration counts, and any other configuration
        // type does not.
        Project project = env.getProject();
        if (CosmicUtil.isCosmicProject(project)) {
            RunnerAndConfigurationSettings runnerAndConfigurationSettings = env.getRunnerAndConfigurationSettings();
            if (runnerAndConfigurationSettings == null) return true;
            RunConfiguration runConfiguration = runnerAndConfigurationSettings.getConfiguration();
            if (runConfiguration instanceof ApplicationConfiguration) return true;
        }
        return false;
    }


    /**
     * One instance per run, executed by the scheduled pool rather than a java.util.Timer; count,
     * startTime and mainClass belong to that run only.
     */
    class CosmicRunTimer extends TimerTask {

        /**
         * Number of completed checks; it is incremented even when a check throws, so failures also
         * use up attempts.
         */
        int count = 0;
        ExecutionEnvironment env;
        long startTime;
        String mainClass;

        public CosmicRunTimer(ExecutionEnvironment env) {
            this.env = env;
            startTime = System.currentTimeMillis();
            // mainClass stays null for non-application profiles, and such a run can then never
            // match a process's sun.java.command.
            RunProfile runConfiguration = env.getRunProfile();
            if (runConfiguration instanceof ApplicationConfiguration)
                mainClass = ((ApplicationConfiguration) runConfiguration).getRunClass();
        }

        @Override
        public void run() {
            StaticLog.info("检查苍穹服务是否启动..." + count);
            // Ends the polling once the attempt limit is reached, logging that the server did not
            // start in time; no dialog is shown for this case.
            if (cancel() || count >= TIMER_EXEC_COUNT) {
                StaticLog.info(MESSAGE_NOT_START_IN_TIME);
                // 关闭运行中的定时器
                closeTimer(env.getExecutionId());
                return;
            }

            // 获取指定规律的java进程，判断是否是当前苍穹服务程序
            try {
                // Any exception from the check is logged here so the scheduled task keeps running;
                // an uncaught exception would suppress later executions of scheduleAtFixedRate.
                checkCosmicServer();
            } catch (Exception e) {
                StaticLog.error(e, "检查苍穹服务是否启动出现异常！");
            }

            // 自增计算
            count++;
        }

        /**
         * @description: 检查苍穹服务是否启动
         * @return: void
         */
        private void checkCosmicServer() {
            // 获取指定规律的java进程，判断是否是当前苍穹服务程序
            List<ProcessHandle> javaProcessList = ProcessHandle.allProcesses()
                    .filter(processHandle -> processHandle.info().command().map((command) -> command.contains("java")).orElse(false))
                    .collect(Collectors.toList());
            // The list holds processes whose command path contains "java", which includes
            // launchers such as javaw.
            if (ArrayUtil.isNotEmpty(javaProcessList)) {
                ResultMap resultMap = isCurrentCosmicStarted(javaProcessList);
                // Three outcomes: success with CODE_SUCCESS shows the address and stops; an error
                // result shows the message and stops; a success with any other code (CODE_RUNNING)
                // changes nothing, so the next tick checks again.
                if (resultMap.isSuccess() && resultMap.getCode() == ResultMap.CODE_SUCCESS) {
                    String domainContext = resultMap.getData().getStr("domainContext");
                    // Dialogs must be built on the Swing event thread, while this code runs on a
                    // pool thread; choosing the "open" button passes domainContext to the system
                    // browser.
                    SwingUtilities.invokeLater(() -> {
                        int opCode = Messages.showOkCancelDialog(resultMap.getMessage(), MESSAGE_TITLE, "打开", "取消", Messages.getInformationIcon());
                        if (opCode == Messages.OK) {
                            BrowserUtil.browse(domainContext);
                        }
                    });
                    // 关闭运行中的定时器
                    closeTimer(env.getExecutionId());
                } else if (!resultMap.isSuccess()) {
                    // Copied into a local so the lambda captures the message string.
                    String message = resultMap.getMessage();
                    SwingUtilities.invokeLater(() -> {
                        Messages.showErrorDialog(message, MESSAGE_TITLE);
                    });
                    // 关闭运行中的定时器
                    closeTimer(env.getExecutionId());
                }
            } else {
                StaticLog.warn("获取不到java进程");
            }
        }

        /**
         * @description: 判断是否是当前苍穹服务
         * @param javaProcessList
         * @return: com.kingdee.kddt.common.ResultMap
         */
        private ResultMap isCurrentCosmicStarted(List<ProcessHandle> javaProcessList) {
            // Checks processes in order; the first one that matches and reaches a verdict decides
            // the result, while any process that fails attachment or parsing is skipped.
            for (ProcessHandle javaProcess : javaProcessList) {
                StaticLog.info("处理进程：" + javaProcess.pid());
                VirtualMachine virtualMachine = null;
                try {
                    // Attaching fails for processes the current user cannot reach or that refuse
                    // attachment; that exception is caught below and the loop moves on.
                    virtualMachine = VirtualMachine.attach(String.valueOf(javaProcess.pid()));
                    // 判断是否是跟启动项目相同的main方法
                    Properties properties = virtualMachine.getSystemProperties();
                    String jettyWebPort = properties.getProperty("JETTY_WEB_PORT");
                    String domainContext = properties.getProperty("domain.contextUrl");
                    String mainClass = properties.getProperty("sun.java.command");
                    // A process matches only if it has both JETTY_WEB_PORT and domain.contextUrl
                    // and its sun.java.command equals the run's main class exactly; a command with
                    // trailing program arguments would not be equal.
                    if (StrUtil.isEmpty(jettyWebPort) || StrUtil.isEmpty(domainContext) || !StrUtil.equals(mainClass, this.mainClass))
                        continue;
                    StaticLog.info("解析到苍穹进程服务，进程{}，端口{}", javaProcess.pid(), jettyWebPort);

                    // 判断端口是否可用，用于判断服务是否在启动中
                    int cosmicPort = Integer.parseInt(jettyWebPort);
                    // A port that can still be bound locally has no listener yet, so the server is
                    // treated as still starting.
                    if (!NetUtil.isUsableLocalPort(cosmicPort)) {
                        long listenPid = getPidByListenPort(cosmicPort);
                        // Zero is the "unknown" value from getPidByListenPort, so an unresolved
                        // listener means waiting rather than failing.
                        if (listenPid == 0) {
                            StaticLog.error("获取不到端口监听的进程！");
                            return ResultMap.success(ResultMap.CODE_RUNNING, "等待服务启动");
                        } else {
                            // Another process holds the configured port, so this server can never
                            // bind it; the error stops polling.
                            if (listenPid != javaProcess.pid()) {
                                return ResultMap.error(String.format("端口%s已被ID=%s的进程占用，请在启动类中修改其他端口后再重新运行", jettyWebPort, listenPid));
                            }

                            // 判断配置中的值是否统一
                            URI uri = new URI(domainContext);
                            if (uri.getPort() == cosmicPort) {
                                // 判断服务是否启动成功，ZK是否已经启动
                                return checkCosmicIsStarted(properties);
                            } else {
                                return ResultMap.error(String.format("苍穹服务监听端口与苍穹访问地址的端口不相同。监听端口：%s，访问地址：%s，请检查！", jettyWebPort, domainContext));
                            }
                        }
                    } else {
                        // 端口未监听表示服务还没有启动
                        StaticLog.info("端口{}未监听，等待服务启动", jettyWebPort);
                        // Success with CODE_RUNNING tells checkCosmicServer to keep polling
                        // without any dialog.
                        return ResultMap.success(ResultMap.CODE_RUNNING, "");
                    }
                } catch (Exception e) {
                    StaticLog.error(e, "判断苍穹是否启动异常！");
                } finally {
                    // Detaches in every path, including early returns and continue, so attach
                    // sessions are not left open between polls.
                    if (virtualMachine != null) {
                        try {
                            virtualMachine.detach();
                        } catch (Exception e) {
                        }
                    }
                }
            }
            // Reached when no process matched or every matching one threw, which is treated as
            // still starting.
            return ResultMap.success(ResultMap.CODE_RUNNING, "等待服务启动");
        }

        /**
         * @description: 获取端口监听的进程ID
         * @param port
         * @return: long
         */
        private long getPidByListenPort(int port) {
            try {
                String cmd;
                if (SystemUtil.getOsInfo().isWindows()) {
                    // Pipes netstat through findstr to keep LISTENING lines that contain ":" plus
                    // the port; only the first such line is used.
                    cmd = "cmd /c netstat -ano|findstr LISTENING|findstr :" + port;
                    List<String> resultList = RuntimeUtil.execForLines(cmd);
                    if (CollectionUtil.isNotEmpty(resultList) && resultList.size() >= 1) {
                        String pidInfo = resultList.get(0).replaceAll("\\s+", " ").trim();
                        return Long.parseLong(pidInfo.split(" ")[4]);
                    } else {
                        return 0;
                    }
                } else {
                    // lsof prints a header line followed by one line per listener, hence the check
                    // for at least two lines.
                    cmd = "lsof -iTCP:" + port + " -sTCP:LISTEN";
                    List<String> resultList = RuntimeUtil.execForLines(cmd);
                    if (CollectionUtil.isNotEmpty(resultList) && resultList.size() >= 2) {
                        String pidInfo = resultList.get(1).replaceAll("\\s+", " ");
                        // A row such as "java 1234 user ..." splits with the PID in field 1.
                        return Long.parseLong(pidInfo.split(" ")[1]);
                    } else {
                        StaticLog.warn("获取mac端口监听信息，返回数据不正常，请检查。");
                        StaticLog.warn(StrUtil.join(System.getProperty("line.separator"), resultList));
                        return 0;
                    }
                }
            } catch (Exception e) {
                StaticLog.error(e, "获取不到端口对应的进程");
                return 0;
            }
        }

        /**
         * @description: 判断服务是否启动成功
         * @param properties 系统属性值
         * @return: com.kingdee.kddt.common.ResultMap
         */
        private ResultMap checkCosmicIsStarted(Properties properties) {
            String domainContext = properties.getProperty("domain.contextUrl");
            String loginUrl = StrUtil.removeSuffix(domainContext, "/") + "/login.html";
            HttpRequest httpRequest = HttpUtil.createGet(loginUrl);
            // A 2000 ms limit keeps one slow response from holding a pool thread too long; a
            // timeout throws, is caught in isCurrentCosmicStarted, and the run counts as still
            // starting.
            httpRequest.timeout(2000);
            try (HttpResponse httpResponse = httpRequest.execute()) {
                if (httpResponse.getStatus() == 200) {
                    String result = httpResponse.body();
                    if (StrUtil.isNotEmpty(result) && JSONUtil.isTypeJSON(result)) {
                        JSONObject resultJson = JSONUtil.parseObj(result);
                        // A 200 response whose JSON body reports login.loginMCServerFailed with
                        // the tenant-data message is read as a wrong cluster or tenant code; those
                        // values come from the clusterName and domain.tenantCode properties.
                        if (resultJson.containsKey("errorcode") && StrUtil.equals("login.loginMCServerFailed", resultJson.getStr("errorcode"))) {
                            // 判断集群号或租户编码是否匹配
                            String message = resultJson.getStr("description");
                            if (StrUtil.isNotEmpty(message) && message.contains("租户中心数据未发布到ZK，请在配置管理中心发布相关配置项")) {
                                String clusterNumber = properties.getProperty("clusterName");
                                String tenantNumber = properties.getProperty("domain.tenantCode");
                                return ResultMap.error(String.format(MESSAGE_TENANT_ERROR, clusterNumber, tenantNumber));
                            }
                        }
                    }
                } else if (httpResponse.getStatus() == 404) {
                    // 404 means the login page is missing at domain.contextUrl, so the address
                    // setting is reported as wrong.
                    return ResultMap.error(WEBRES_PATH_ERROR);
                }
            }
            // Every other answer, including non-JSON bodies and statuses other than 200 and 404,
            // counts as started; the HTML link goes into the dialog text and the plain address
            // into data for the browser.
            ResultMap resultMap = ResultMap.success(ResultMap.CODE_SUCCESS, String.format("苍穹调试服务已启动，访问地址：<a href=\"%s\">%s</a>", domainContext, domainContext));
            resultMap.getData().set("domainContext", domainContext);
            return resultMap;
        }

    }

    /**
     * @description: 关闭运行中的定时器
     * @param executionId
     * @return: void
     */
    private void closeTimer(long executionId) {
        // Removing first makes repeated calls harmless: only the first finds a future to cancel,
        // and the rest see null.
        ScheduledFuture<?> scheduledFuture = scheduledFutureMap.remove(executionId);
        if (scheduledFuture != null) {
            // Passing true also interrupts the task thread if a check is running, including when
            // the task cancels itself from inside run.
            scheduledFuture.cancel(true);
        }
    }
}
