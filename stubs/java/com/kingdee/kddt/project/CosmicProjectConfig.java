// Replacement for the vendor library's project settings holder used by the project initializer.
package com.kingdee.kddt.project;

import com.kingdee.kddt.common.TemplateType;

public class CosmicProjectConfig {

    private final String projectName;
    private final String projectPath;
    private final String cosmicResUrl;
    private final String cosmicMcUrl;
    private final String cosmicHome;
    private final String devFlag;
    private final String projectFlag;
    private final String cloudFlag;
    private final String appFlag;
    private final String zkUrl;
    private final TemplateType templateType;
    private final boolean newSubProject;
    private final boolean newCosmicProject;
    private boolean gitBaseProject;
    private boolean importExistedCosmicProject;

    public CosmicProjectConfig(String projectName, String projectPath, String cosmicResUrl, String cosmicMcUrl,
                               String cosmicHome, String devFlag, String projectFlag, String cloudFlag, String appFlag,
                               String zkUrl, TemplateType templateType, boolean newSubProject, boolean newCosmicProject) {
        this.projectName = projectName;
        this.projectPath = projectPath;
        this.cosmicResUrl = cosmicResUrl;
        this.cosmicMcUrl = cosmicMcUrl;
        this.cosmicHome = cosmicHome;
        this.devFlag = devFlag;
        this.projectFlag = projectFlag;
        this.cloudFlag = cloudFlag;
        this.appFlag = appFlag;
        this.zkUrl = zkUrl;
        this.templateType = templateType;
        this.newSubProject = newSubProject;
        this.newCosmicProject = newCosmicProject;
    }

    public String getProjectName() {
        return projectName;
    }

    public String getProjectPath() {
        return projectPath;
    }

    public String getCosmicResUrl() {
        return cosmicResUrl;
    }

    public String getCosmicMcUrl() {
        return cosmicMcUrl;
    }

    public String getCosmicHome() {
        return cosmicHome;
    }

    public String getDevFlag() {
        return devFlag;
    }

    public String getProjectFlag() {
        return projectFlag;
    }

    public String getCloudFlag() {
        return cloudFlag;
    }

    public String getAppFlag() {
        return appFlag;
    }

    public String getZkUrl() {
        return zkUrl;
    }

    public TemplateType getTemplateType() {
        return templateType;
    }

    public boolean isNewSubProject() {
        return newSubProject;
    }

    public boolean isNewCosmicProject() {
        return newCosmicProject;
    }

    public boolean isGitBaseProject() {
        return gitBaseProject;
    }

    public void setGitBaseProject(boolean gitBaseProject) {
        this.gitBaseProject = gitBaseProject;
    }

    public boolean isImportExistedCosmicProject() {
        return importExistedCosmicProject;
    }

    public void setImportExistedCosmicProject(boolean importExistedCosmicProject) {
        this.importExistedCosmicProject = importExistedCosmicProject;
    }
}
