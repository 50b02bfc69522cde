/*
 * Holds the parsed documentation of one SDK class: its comment, a map from field name to comment,
 * and a map from a method signature key to that method's documentation. The static from method
 * builds it from a JSON object. The request handler later looks entries up with keys it builds
 * from URL anchors in the same name-plus-simple-types format.
 */
package kd.cosmic.coding.assistant.documentation.sdkdoc.localhost;

import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用于记录一个SDK api类的说明文档
 *
 */
public class SdkClassDoc {

    /**
     * Class-level comment text, which the handler returns when the request names no member.
     */
    public String comment;

    public static class SdkMethodDoc {
        public String comment;
        public String[] paramTypes;
        public List<String> tags = new ArrayList<>();

        private String docString = null;

        /**
         * Wraps the comment and each tag line in a content div, with a line-break tag before every
         * tag line.
         */
        public String toDocString() {
            if (docString == null) {
                StringBuilder buffer = new StringBuilder(256);
                buffer.append("<div class='content'>");
                buffer.append(comment);
                for (String tag : tags) {
                    buffer.append("<br/>").append(tag);
                }
                buffer.append("</div>");
                docString = buffer.toString();
            }
            return docString;
        }

    }

    /**
     * 字段注释, fieldName -> comment
     */
    public Map<String, String> fieldCommentMap = new HashMap<>();

    /**
     * methodName,parameterTypeSimpleName -> methodDoc
     */
    public Map<String, SdkMethodDoc> methodMap = new HashMap<>();

    /**
     * Reads the arrays fields and methods, and paramTypes and tags for each method; exceptions
     * from malformed input propagate to the caller, which catches them.
     */
    public static SdkClassDoc from(JSONObject json) {
        SdkClassDoc doc = new SdkClassDoc();
        doc.comment = json.getStr("comment");

        JSONArray fields = json.getJSONArray("fields");
        for (int i = 0, n = fields.size(); i < n; i++) {
            JSONObject jsonField = fields.getJSONObject(i);
            doc.fieldCommentMap.put(jsonField.getStr("name"), jsonField.getStr("comment"));
        }

        JSONArray methods = json.getJSONArray("methods");

        // One builder is reused for every method's key and reset with setLength(0) before each
        // use.
        StringBuilder key = new StringBuilder(256);

        for (int i = 0, n = methods.size(); i < n; i++) {
            JSONObject jsonMethod = methods.getJSONObject(i);
            String name = jsonMethod.getStr("name");
            SdkMethodDoc md = new SdkMethodDoc();
            md.comment = jsonMethod.getStr("comment");
            {
                JSONArray paramTypes = jsonMethod.getJSONArray("paramTypes");
                md.paramTypes = new String[paramTypes.size()];
                for (int j = 0, m = paramTypes.size(); j < m; j++) {
                    md.paramTypes[j] = paramTypes.getStr(j);
                }
            }
            {
                JSONArray tags = jsonMethod.getJSONArray("tags");
                for (int j = 0, m = tags.size(); j < m; j++) {
                    JSONObject jsonTag = tags.getJSONObject(j);
                    // Each tag becomes one line: its name, a space, then its comment.
                    md.tags.add(jsonTag.getStr("name") + " " + jsonTag.getStr("comment"));
                }
            }
            // The key is the method name followed by the simple name of each parameter type, with
            // generic arguments and package dropped: setValue with java.lang.String and
            // java.util.List<java.lang.Object> gives setValue,String,List, and a method without
            // parameters gets just its name. Overloads with the same simple types share a key, so
            // the later one replaces the earlier.
            key.setLength(0);
            key.append(name);
            for (String paramType : md.paramTypes) {
                int p = paramType.indexOf('<');
                if (p != -1) {
                    paramType = paramType.substring(0, p);
                }
                p = paramType.lastIndexOf('.');
                if (p != -1) {
                    paramType = paramType.substring(p + 1);
                }
                key.append(',').append(paramType);
            }
            doc.methodMap.put(key.toString(), md);
        }
        return doc;
    }
}
