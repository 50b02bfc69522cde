/*
 * Static hooks that other code calls when a user action happens; each bumps a counter or a per-key
 * tally on the shared StatData instance, which ReportManager later uploads and resets.
 */
package kd.cosmic.coding.assistant.stat;

import kd.cosmic.coding.assistant.servermanager.action.tab.status.ServiceNames;

public class RuntimeStat {
    public static void onUploadFile() {
        StatData.instance.uploadFileTimes++;
    }

    public static void onDownloadFile() {
        StatData.instance.downloadFileTimes++;
    }

    public static void onResetIP() {
        StatData.instance.resetIPTimes++;
    }

    public static void onResetMCPassword() {
        StatData.instance.resetMCPasswordTimes++;
    }

    public static void onResetCosmicPassword() {
        StatData.instance.resetCosmicPasswordTimes++;
    }

    public static void onLoginServerManager() {
        StatData.instance.loginServerManagerTimes++;
    }

    public static void onBuildJar() {
        StatData.instance.buildJarTimes++;
    }

    public static void onLoginPortal() {
        StatData.instance.loginPortalTimes++;
    }

    public static void onCreatePlugin() {
        StatData.instance.createPluginTimes++;
    }

    public static void onCreateService() {
        StatData.instance.createServiceTimes++;
    }

    /**
     * Bumps the overall tip count and this tooltip's own tally. A first sighting stores 1, the
     * next 2, and so on. The key must not be null, because the TreeMap rejects null keys.
     */
    public static void onTipSdkApi(String toolTip) {
        StatData.instance.sdkApiTipTimes++;
        Integer v = StatData.instance.sdkApiTipKey.get(toolTip);
        v = v == null ? 1 : v+1;
        StatData.instance.sdkApiTipKey.put(toolTip, v);
    }

    /**
     * Same tally scheme, keyed by the search text; the total and the per-key counts grow together.
     */
    public static void onSearchDocument(String key) {
        StatData.instance.searchDocumentTimes++;
        Integer v = StatData.instance.searchDocumentKey.get(key);
        v = v == null ? 1 : v+1;
        StatData.instance.searchDocumentKey.put(key, v);
    }

    /**
     * Same scheme again, keyed by API name.
     */
    public static void onSearchSdkApi(String apiName) {
        StatData.instance.searchSdkApiTimes++;
        Integer v = StatData.instance.searchSdkApiKey.get(apiName);
        v = v == null ? 1 : v+1;
        StatData.instance.searchSdkApiKey.put(apiName, v);
    }

    /**
     * Counts each request twice, once under its version and once under its API name, and leaves
     * sdkApiTipTimes alone. For example, one API requested under versions a and b gives each
     * version 1 and the API 2.
     */
    public static void onRequestSdkApi(String version, String apiName) {
        Integer v = StatData.instance.sdkApiTipRequestVersion.get(version);
        v = v == null ? 1 : v+1;
        StatData.instance.sdkApiTipRequestVersion.put(version, v);

        Integer v2 = StatData.instance.sdkApiTipRequest.get(apiName);
        v2 = v2 == null ? 1 : v2+1;
        StatData.instance.sdkApiTipRequest.put(apiName, v2);
    }

    public static void onCreateCosmicProject() {
        StatData.instance.createCosmicProjectTimes++;
    }

    public static void onUpdateCosmicEnvSuccess() {
        StatData.instance.updateCosmicEnvSuccessTimes++;
    }

    /**
     * Checks the name against three known services in turn; any other name changes nothing.
     */
    public static void onStartService(String service) {
        if (ServiceNames.MC.getServiceName().equals(service)){
            StatData.instance.startMC++;
        }else if (ServiceNames.MSERVICE.getServiceName().equals(service)){
            StatData.instance.startMService++;
        }else if (ServiceNames.QING.getServiceName().equals(service)){
            StatData.instance.startQing++;
        }
    }

    public static void onStopService(String service) {
    }

    public static void onConvert2Eclipse() {
        StatData.instance.convert2EclipseTimes++;
    }
}
