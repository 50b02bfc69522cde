/*
 * Keeps a JSON manifest of MD5 digests for web and library archives so that only changed archives
 * get installed. The constructor loads the file if it exists, and parseZipItem sorts its entries
 * into one name-keyed map per archive type, plus per-type library name lists. shouldUpdateZipItem
 * compares an incoming item's digest with the stored entry of the same type and name. The
 * saveOnUpdated overloads either take over paths and library lists from another instance or record
 * one item, and then rewrite the whole file from the maps.
 */
package kd.cosmic.coding.assistant.project.init.mc;

import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.cosmic.coding.assistant.util.FileUtils;

import org.apache.commons.lang3.StringUtils;

public final class UpdateJson {
    /**
     * Stays null when the file was missing at construction; isFileExists and shouldUpdateZipItem
     * depend on that.
     */
    private transient JSONObject json;

    /**
     * Each constant selects both the map that holds the item and the local subdirectory the item
     * goes into.
     */
    enum ZipItemType {
        web, biz, bos, trd, cus
    }

    /**
     * name is the map key; path is built at parse time as base path + "/" + name for web items,
     * and base path + "/" + section + "/" + name for library items.
     */
    static class ZipItem {
        ZipItemType type;
        String name;
        String md5;
        String path;

        /**
         * Returns the target directory only, without the item name. For example, root "/srv" with
         * type bos gives "/srv/mservice-cosmic/lib/bos".
         */
        String getDownloadOutPath(String localPathRoot) {
            String path = null;
            switch (type) {
                case web:
                    path = localPathRoot + "/static-file-service";
                    break;
                case biz:
                    path = localPathRoot + "/mservice-cosmic/lib/biz";
                    break;
                case bos:
                    path = localPathRoot + "/mservice-cosmic/lib/bos";
                    break;
                case trd:
                    path = localPathRoot + "/mservice-cosmic/lib/trd";
                    break;
                case cus:
                    path = localPathRoot + "/mservice-cosmic/lib/cus";
                    break;
            }
            return path;
        }
    }

    /**
     * Keyed by entry name, so a later entry with the same name replaces the earlier one.
     */
    private Map<String, ZipItem> webZipItemMap = new HashMap<>();
    private Map<String, ZipItem> bizZipItemMap = new HashMap<>();
    private Map<String, ZipItem> bosZipItemMap = new HashMap<>();
    private Map<String, ZipItem> trdZipItemMap = new HashMap<>();
    private Map<String, ZipItem> cusZipItemMap = new HashMap<>();
    /**
     * These start as empty arrays and are replaced only when an app_env section is present, so a
     * manifest without app_env yields empty lists.
     */
    private String[] bizLibs = {};
    private String[] bosLibs = {};
    private String[] trdLibs = {};
    private String[] cusLibs = {};
    /**
     * Both stay null when the matching section is missing, which turns item paths into "null/..."
     * strings.
     */
    private String webAppPath;
    private String appStorePath;

    /**
     * The same file is read by the constructor and overwritten by saveWithMD5.
     */
    private final String path;

    /**
     * If the file is missing, every map stays empty and json stays null. If the file is not valid
     * JSON, the parser's exception propagates out of the constructor.
     */
    public UpdateJson(String path) throws IOException {
        this.path = path;
        File file = new File(path);
        if (file.exists()) {
            json = JSONUtil.parseObj(FileUtils.readString(file));
            parseZipItem();
        }
    }

    public boolean isFileExists(){
        return json != null;
    }

    private void parseZipItem() {
        JSONObject webapp = json.getJSONObject("webapp");
        if (webapp != null) {
            webAppPath = webapp.getStr("path");
            JSONObject files = webapp.getJSONObject("files");
            if (files != null) {
                for (String name : files.keySet()) {
                    String md5 = files.getStr(name);
                    ZipItem zipItem = new ZipItem();
                    zipItem.type = ZipItemType.web;
                    zipItem.name = name;
                    zipItem.md5 = md5;
                    zipItem.path = webAppPath + "/" + name;
                    webZipItemMap.put(name, zipItem);
                }
            }
        }
        // For each appstore section, collects only the entry names ending in ".xml"; these are the
        // fallback library lists used when app_env gives no explicit list.
        Map<String,List<String>> libMap = new HashMap<>(4);
        JSONObject appstore = json.getJSONObject("appstore");
        if (appstore != null) {
            appStorePath = appstore.getStr("path");
            // These three arrays are parallel: index i ties a section key to its map and its type,
            // so their order must match.
            String[] libs = {"biz", "bos", "trd", "cus"};
            Map<String, ZipItem>[] maps = new Map[]{bizZipItemMap, bosZipItemMap, trdZipItemMap, cusZipItemMap};
            ZipItemType[] types = {ZipItemType.biz, ZipItemType.bos, ZipItemType.trd, ZipItemType.cus};
            for (int i = 0; i < libs.length; i++) {
                String lib = libs[i];
                JSONObject files = appstore.getJSONObject(lib);
                // A missing or empty section adds no list to libMap, so the fallback below yields
                // an empty array for it.
                if (files != null && !files.keySet().isEmpty()) {
                    List<String> libList = new ArrayList<>();
                    libMap.put(lib,libList);
                    ZipItemType type = types[i];
                    Map<String, ZipItem> map = maps[i];
                    for (String name : files.keySet()) {
                        String md5 = files.getStr(name);
                        ZipItem zipItem = new ZipItem();
                        zipItem.type = type;
                        zipItem.name = name;
                        zipItem.md5 = md5;
                        zipItem.path = appStorePath + "/" + lib + "/" + name;
                        map.put(name, zipItem);
                        // Example: biz files {"a.xml": m1, "a.zip": m2} put both entries into
                        // bizZipItemMap, but only "a.xml" goes into the biz list.
                        if (name.endsWith(".xml"))
                        {
                            libList.add(name);
                        }
                    }
                }
            }
        }

        // A non-empty variable is split on commas with no trimming, so "x, y" gives "x" and " y".
        // An empty or absent variable falls back to the ".xml" names for that section.
        JSONObject app_env = json.getJSONObject("app_env");
        if (app_env != null) {
            String bizs = app_env.getStr("BIZLIBS");
            if (StringUtils.isNotEmpty(bizs))
                bizLibs = bizs.split(",");
            else
                bizLibs = libMap.get("biz") == null? new String[0] : libMap.get("biz").toArray(new String[0]);

            String boss = app_env.getStr("BOSLIBS");
            if (StringUtils.isNotEmpty(boss))
                bosLibs = boss.split(",");
            else
                bosLibs = libMap.get("bos") == null? new String[0] : libMap.get("bos").toArray(new String[0]);

            String trds = app_env.getStr("TRDLIBS");
            if (StringUtils.isNotEmpty(trds))
                trdLibs = trds.split(",");
            else
                trdLibs = libMap.get("trd") == null? new String[0] : libMap.get("trd").toArray(new String[0]);

            String cus = app_env.getStr("CUSLIBS");
            if (StringUtils.isNotEmpty(cus))
                cusLibs = cus.split(",");
            else
                cusLibs = libMap.get("cus") == null? new String[0] : libMap.get("cus").toArray(new String[0]);
        }
    }

    /**
     * These getters return the live maps, so callers' changes reach the next save.
     */
    public Map<String, ZipItem> getWebZipItemMap() {
        return webZipItemMap;
    }

    public Map<String, ZipItem> getBizZipItemMap() {
        return bizZipItemMap;
    }

    public Map<String, ZipItem> getBosZipItemMap() {
        return bosZipItemMap;
    }

    public Map<String, ZipItem> getTrdZipItemMap() {
        return trdZipItemMap;
    }

    public Map<String, ZipItem> getCusZipItemMap() {
        return cusZipItemMap;
    }

    public String[] getBizLibs() {
        return bizLibs;
    }

    public String[] getBosLibs() {
        return bosLibs;
    }

    public String[] getTrdLibs() {
        return trdLibs;
    }

    public String[] getCusLibs() {
        return cusLibs;
    }

    public String getJarPathRoot(){
        return appStorePath;
    }

    /**
     * Returns true when no manifest was loaded, when the name is new for its type, or when the
     * stored digest differs from the item's digest.
     */
    public boolean shouldUpdateZipItem(ZipItem item) {
        if(!isFileExists())
        {
            return true;
        }
        ZipItem old = getZipItemMap(item.type).get(item.name);
        if (old == null) {
            return true;
        }
        return !old.md5.equals(item.md5);
    }

    private Map<String, ZipItem> getZipItemMap(ZipItemType type) {
        switch (type) {
            case web:
                return webZipItemMap;
            case biz:
                return bizZipItemMap;
            case bos:
                return bosZipItemMap;
            case trd:
                return trdZipItemMap;
            case cus:
                return cusZipItemMap;
            default:
                throw new RuntimeException("Unknown ZipItemType: " + type);
        }
    }

    /**
     * Copies the other instance's library lists and base paths, but not its maps, and then writes
     * this instance's maps. The lists are not written to the file, so they affect only this object
     * in memory.
     */
    public void saveOnUpdated(UpdateJson json) throws IOException {
        bizLibs = json.bizLibs;
        bosLibs = json.bosLibs;
        trdLibs = json.trdLibs;
        cusLibs = json.cusLibs;
        appStorePath = json.appStorePath;
        webAppPath = json.webAppPath;
        saveWithMD5();
    }

    /**
     * Adds or replaces one entry and rewrites the entire file at once, so each finished item is
     * persisted before the next one.
     */
    public void saveOnUpdated(ZipItem zipItem) throws IOException {
        getZipItemMap(zipItem.type).put(zipItem.name, zipItem);
        saveWithMD5();
    }

    /**
     * Writes only the webapp and appstore sections and no app_env section. After a reload, the
     * library lists are therefore empty.
     */
    private void saveWithMD5() throws IOException {
        JSONObject json = new JSONObject();
        JSONObject webapp = new JSONObject();
        json.put("webapp", webapp);
        webapp.put("path", webAppPath);
        webapp.put("files", toMD5Map(webZipItemMap));
        JSONObject appstore = new JSONObject();
        json.put("appstore", appstore);
        appstore.put("path", appStorePath);
        appstore.put("biz", toMD5Map(bizZipItemMap));
        appstore.put("bos", toMD5Map(bosZipItemMap));
        appstore.put("trd", toMD5Map(trdZipItemMap));
        appstore.put("cus", toMD5Map(cusZipItemMap));
        String s = json.toStringPretty();
        try (FileOutputStream os = new FileOutputStream(path)) {
            os.write(s.getBytes());
        }
    }

    /**
     * Turns a map of items into name → digest pairs. item.name equals the map key under both parse
     * and save paths.
     */
    private Map<String, String> toMD5Map(Map<String, ZipItem> map) {
        Map<String, String> ret = new HashMap<>();
        for (ZipItem item : map.values()) {
            ret.put(item.name, item.md5);
        }
        return ret;
    }
}
