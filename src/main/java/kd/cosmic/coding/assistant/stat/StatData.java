/*
 * Holds the usage counters and per-key tallies for one reporting period, and converts them to a
 * sorted map, to JSON and back. A single shared instance is changed by RuntimeStat and serialised
 * by ReportManager into both the upload payload and config. ReportManager replaces that instance
 * on load and after a successful upload. The open Cosmic project count is not kept by callers; it
 * is recomputed from the IDE each time isEmpty or toMap runs.
 */
package kd.cosmic.coding.assistant.stat;

import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;

import java.util.Map;
import java.util.TreeMap;

import kd.cosmic.coding.assistant.global.CosmicUtil;

public class StatData {

    /**
     * Package-private and reassigned by ReportManager, so callers must read it fresh each time; a
     * kept reference can point to a discarded instance.
     */
    static StatData instance = new StatData();

    int createCosmicProjectTimes;
    /**
     * A snapshot that fetchFromEnv overwrites, not a running counter, so a value restored from
     * JSON lasts only until the next refresh.
     */
    int openedCosmicProjectCount;

    int updateCosmicEnvSuccessTimes;

    int startMC;
    int startMService;
    int startQing;

    int convert2EclipseTimes;

    int searchDocumentTimes;
    /**
     * TreeMaps keep their keys sorted, so the JSON lists them alphabetically; they also reject
     * null keys.
     */
    Map<String, Integer> searchDocumentKey = new TreeMap<>();

    int searchSdkApiTimes;
    Map<String, Integer> searchSdkApiKey = new TreeMap<>();

    int sdkApiTipTimes;
    Map<String, Integer> sdkApiTipKey = new TreeMap<>();

    /**
     * Keyed by API name, while sdkApiTipRequestVersion is keyed by version;
     * RuntimeStat.onRequestSdkApi fills both.
     */
    Map<String, Integer> sdkApiTipRequest = new TreeMap<>();
    Map<String, Integer> sdkApiTipRequestVersion = new TreeMap<>();

    int loginPortalTimes;
    int buildJarTimes;
    int loginServerManagerTimes;

    int resetIPTimes;
    int resetMCPasswordTimes;
    int resetCosmicPasswordTimes;

    int uploadFileTimes;
    int downloadFileTimes;

    int createPluginTimes;
    int createServiceTimes;

    /**
     * Counts the open projects that CosmicUtil recognises. For example, three open projects of
     * which two qualify give 2. The result replaces the old value instead of adding to it.
     */
    private void fetchFromEnv(){
        int c = 0;
        for (Project project : ProjectManager.getInstance().getOpenProjects()) {
            if (CosmicUtil.isCosmicProject(project))
                c++;
        }
        openedCosmicProjectCount = c;
    }

    /**
     * Refreshes the project count first, so the answer depends on the IDE state at call time. It
     * is true only when every counter is zero and every tally map is empty.
     */
    public boolean isEmpty(){

        fetchFromEnv();

        if (this.createCosmicProjectTimes==0 && this.openedCosmicProjectCount==0
                && this.updateCosmicEnvSuccessTimes==0
                && this.startMC==0 && this.startMService==0 && this.startQing==0
                && this.convert2EclipseTimes==0
                && this.searchDocumentTimes==0 && this.searchDocumentKey.isEmpty()
                && this.searchSdkApiTimes==0 && this.searchSdkApiKey.isEmpty()
                && this.sdkApiTipTimes==0 && this.sdkApiTipKey.isEmpty()
                && this.loginPortalTimes==0
                && this.buildJarTimes==0
                && this.loginServerManagerTimes==0
                && this.resetIPTimes==0 && this.resetMCPasswordTimes==0 && this.resetCosmicPasswordTimes==0
                && this.uploadFileTimes==0 && this.downloadFileTimes==0
                && this.createPluginTimes==0 && this.createServiceTimes==0
                && this.sdkApiTipRequest.isEmpty() && this.sdkApiTipRequestVersion.isEmpty()
        ){
            return true;
        }
        return false;
    }

    /**
     * Serialises the same map that toMap builds, so the project count is refreshed here as well.
     */
    public String toJsonString(){
        return JSONUtil.toJsonStr(toMap());
    }

    /**
     * Refreshes the project count first. The tally maps go in by reference and are not copied, so
     * the result shares them with this instance.
     */
    public Map<String, Object> toMap(){
        fetchFromEnv();

        Map<String, Object> map = new TreeMap<>();
        map.put("createCosmicProjectTimes", this.createCosmicProjectTimes);
        map.put("openedCosmicProjectCount", this.openedCosmicProjectCount);
        map.put("updateCosmicEnvSuccessTimes", this.updateCosmicEnvSuccessTimes);
        map.put("startMC", this.startMC);
        map.put("startMService", this.startMService);
        map.put("startQing", this.startQing);
        map.put("convert2EclipseTimes", this.convert2EclipseTimes);
        map.put("searchDocumentTimes", this.searchDocumentTimes);
        map.put("searchSdkApiTimes", this.searchSdkApiTimes);
        map.put("sdkApiTipTimes", this.sdkApiTipTimes);
        map.put("loginPortalTimes", this.loginPortalTimes);
        map.put("buildJarTimes", this.buildJarTimes);
        map.put("loginServerManagerTimes", this.loginServerManagerTimes);
        map.put("resetIPTimes", this.resetIPTimes);
        map.put("resetMCPasswordTimes", this.resetMCPasswordTimes);
        map.put("resetCosmicPasswordTimes", this.resetCosmicPasswordTimes);
        map.put("uploadFileTimes", this.uploadFileTimes);
        map.put("downloadFileTimes", this.downloadFileTimes);
        map.put("createPluginTimes", this.createPluginTimes);
        map.put("createServiceTimes", this.createServiceTimes);

        map.put("searchDocumentKey", this.searchDocumentKey);
        map.put("searchSdkApiKey", this.searchSdkApiKey);
        map.put("sdkApiTipKey", this.sdkApiTipKey);

        map.put("sdkApiTipRequest", this.sdkApiTipRequest);
        map.put("sdkApiTipRequestVersion", this.sdkApiTipRequestVersion);

        return map;
    }

    /**
     * Always builds a new instance. Null or empty input returns it with all counters at zero.
     */
    public static StatData fromJsonString(String str){
        StatData data = new StatData();
        if (str==null || str.length()==0)
            return data;

        try {
            JSONObject json = JSONUtil.parseObj(str);

            // Any missing key falls back to 0, so older stored JSON that lacks newer fields still
            // loads.
            data.createCosmicProjectTimes = json.getInt("createCosmicProjectTimes", 0);
            data.openedCosmicProjectCount = json.getInt("openedCosmicProjectCount", 0);
            data.updateCosmicEnvSuccessTimes = json.getInt("updateCosmicEnvSuccessTimes", 0);
            data.startMC = json.getInt("startMC", 0);
            data.startMService = json.getInt("startMService", 0);
            data.startQing = json.getInt("startQing", 0);
            data.convert2EclipseTimes = json.getInt("convert2EclipseTimes", 0);
            data.searchDocumentTimes = json.getInt("searchDocumentTimes", 0);
            data.searchSdkApiTimes = json.getInt("searchSdkApiTimes", 0);
            data.sdkApiTipTimes = json.getInt("sdkApiTipTimes", 0);
            data.loginPortalTimes = json.getInt("loginPortalTimes", 0);
            data.buildJarTimes = json.getInt("buildJarTimes", 0);
            data.loginServerManagerTimes = json.getInt("loginServerManagerTimes", 0);
            data.resetIPTimes = json.getInt("resetIPTimes", 0);
            data.resetMCPasswordTimes = json.getInt("resetMCPasswordTimes", 0);
            data.resetCosmicPasswordTimes = json.getInt("resetCosmicPasswordTimes", 0);
            data.uploadFileTimes = json.getInt("uploadFileTimes", 0);
            data.downloadFileTimes = json.getInt("downloadFileTimes", 0);
            data.createPluginTimes = json.getInt("createPluginTimes", 0);
            data.createServiceTimes = json.getInt("createServiceTimes", 0);

            JSONObject searchDocumentKey = json.getJSONObject("searchDocumentKey");
            if (searchDocumentKey!=null) {
                for (Map.Entry<String, Object> entry : searchDocumentKey.entrySet()) {
                    // Each value is cast straight to Integer. A value of another type throws
                    // ClassCastException, which the catch below absorbs, and the maps after it
                    // stay empty.
                    data.searchDocumentKey.put(entry.getKey(), (Integer) entry.getValue());
                }
            }

            JSONObject searchSdkApiKey = json.getJSONObject("searchSdkApiKey");
            if (searchSdkApiKey!=null) {
                for (Map.Entry<String, Object> entry : searchSdkApiKey.entrySet()) {
                    data.searchSdkApiKey.put(entry.getKey(), (Integer) entry.getValue());
                }
            }

            JSONObject sdkApiTipKey = json.getJSONObject("sdkApiTipKey");
            if (sdkApiTipKey!=null) {
                for (Map.Entry<String, Object> entry : sdkApiTipKey.entrySet()) {
                    data.sdkApiTipKey.put(entry.getKey(), (Integer) entry.getValue());
                }
            }

            JSONObject sdkApiTipRequest = json.getJSONObject("sdkApiTipRequest");
            if (sdkApiTipRequest!=null) {
                for (Map.Entry<String, Object> entry : sdkApiTipRequest.entrySet()) {
                    data.sdkApiTipRequest.put(entry.getKey(), (Integer) entry.getValue());
                }
            }

            JSONObject sdkApiTipRequestVersion = json.getJSONObject("sdkApiTipRequestVersion");
            if (sdkApiTipRequestVersion!=null) {
                for (Map.Entry<String, Object> entry : sdkApiTipRequestVersion.entrySet()) {
                    data.sdkApiTipRequestVersion.put(entry.getKey(), (Integer) entry.getValue());
                }
            }

        }catch (Exception e){
        }
        // Returned even after a parse failure, carrying the fields that were set before the
        // exception.
        return data;
    }
}
