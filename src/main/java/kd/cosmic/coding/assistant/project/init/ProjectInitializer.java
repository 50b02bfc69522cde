/*
 * Sets up a newly created project and refreshes its development environment. initEnvOnCreate
 * writes the template files, saves the MC server address in the project config file, records a
 * creation statistic and optionally creates a Git repository at the project base. It then calls
 * updateEnv. updateEnv starts a background download and unzip from the address read back from the
 * project config, and reports the outcome through the callback.
 */
package kd.cosmic.coding.assistant.project.init;

import com.intellij.openapi.GitRepositoryInitializer;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.LocalFileSystem;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import kd.cosmic.coding.assistant.global.CosmicUtil;
import kd.cosmic.coding.assistant.project.init.mc.MCClient;
import kd.cosmic.coding.assistant.project.init.template.ProjectTemplate;
import kd.cosmic.coding.assistant.stat.RuntimeStat;
import kd.cosmic.coding.assistant.store.StoreUtil;
import kd.cosmic.coding.assistant.util.ExceptionUtil;
import kd.cosmic.coding.assistant.util.callback.Callback;

/**
 * 苍穹工程初始化
 */
public class ProjectInitializer {

    /**
     * 新建工程: 生成模板文件、项目配置文件与Git库, 然后下载开发环境
     */
    public static void initEnvOnCreate(Module module, String mcServerURL, boolean initGit) throws IOException {
        Project project = module.getProject();
        ProjectTemplate.init(module, mcServerURL);

        Properties ps = new Properties();
        // The address is saved before updateEnv runs, because updateEnv reads it back through
        // CosmicUtil.getMCServerURL(project) instead of taking it as an argument.
        ps.setProperty("MCServerURL", mcServerURL);
        CosmicUtil.storeConfigFile(project, ps);
        RuntimeStat.onCreateCosmicProject();

        GitRepositoryInitializer git = GitRepositoryInitializer.getInstance();
        // Git setup is skipped when it was not requested or when no GitRepositoryInitializer is
        // available.
        if (initGit && git != null) {
            git.initRepository(project, LocalFileSystem.getInstance().findFileByIoFile(new File(project.getBasePath())), true);
        }

        updateEnv(project, b -> {
            // Only a true result records the project's base path as initialised in the local
            // store. A failure leaves no record.
            if (b) {
                StoreUtil.setProjectEnvInited(project.getBasePath());
            }
        }, false);
    }

    /**
     * 从项目配置的MC资源服务地址更新开发环境
     */
    public static void updateEnv(Project project, Callback<Boolean> cb, boolean silenceError) {
        try {
            MCClient.downloadAndUnzipBackground(CosmicUtil.getMCServerURL(project), project, cb, silenceError);
        } catch (IOException e) {
            // With silenceError set, a failure to start shows no dialog, but the callback still
            // receives false.
            if (!silenceError) {
                Messages.showErrorDialog(ExceptionUtil.getException(e, project), "更新环境失败");
            }
            if (cb != null) {
                cb.callback(false);
            }
        }
    }
}
