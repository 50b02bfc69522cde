// Stand-in for the content of a real MC resource server: builds a small sample "dev_env" folder
// (update.json layout or update.md5 layout) from tiny jars, zips and static files made at run time.
package standin.mc;

import cn.hutool.json.JSONConfig;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class SampleEnv {

    /** URL path (and folder path below the served folder) of the sample environment. */
    public static final String ENV_PATH = "/appstore/dev_env";

    /** Fixed entry time, so the same sample always has the same bytes and md5s. */
    private static final long TIME = 1700000000000L;

    private static final String[] LIBS = {"biz", "bos", "trd", "cus"};

    /** Lib zips a descriptor names, per lib folder. */
    private static final Map<String, String[]> NAMED = new LinkedHashMap<>();

    static {
        NAMED.put("biz", new String[]{"kd-biz-core", "kd-biz-form"});
        NAMED.put("bos", new String[]{"kd-bos-mvc"});
        NAMED.put("trd", new String[]{"kd-trd-json"});
        NAMED.put("cus", new String[]{"kd-cus-demo"});
    }

    private static final String INDEX_HTML = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
            + "<title>sample static files</title><script src=\"js/app.js\"></script></head>\n"
            + "<body><h1>sample static-file-service</h1></body></html>\n";

    private static final String APP_JS = "// sample static script\n"
            + "window.sampleApp = { name: 'dev_env', version: '1.0.0' };\n";

    // ---------------------------------------------------------------- json layout

    /**
     * folder/appstore/dev_env/update.json with webapp/ and appstore/{biz,bos,trd,cus}/ beside it.
     * Unnamed zips: kd-biz-unused, kd-bos-unused, kd-trd-unused. cus has no descriptor (CUSLIBS ""),
     * so the client takes every cus zip.
     */
    public static void makeJson(Path folder) throws IOException {
        Path env = cleanEnv(folder);
        JSONObject json = ordered();

        Path web = env.resolve("webapp");
        JSONObject webFiles = ordered();
        webFiles.set("static-a.zip", write(web.resolve("static-a.zip"), zip(entries("index.html", text(INDEX_HTML)))));
        webFiles.set("static-b.zip", write(web.resolve("static-b.zip"), zip(entries("js/app.js", text(APP_JS)))));
        JSONObject webapp = ordered();
        webapp.set("path", ENV_PATH + "/webapp");
        webapp.set("files", webFiles);
        json.set("webapp", webapp);

        JSONObject appstore = ordered();
        appstore.set("path", ENV_PATH + "/appstore");
        for (String lib : LIBS) {
            Path dir = env.resolve("appstore").resolve(lib);
            JSONObject files = ordered();
            if (!lib.equals("cus")) {
                files.set(lib + ".xml", write(dir.resolve(lib + ".xml"), text(descriptor(lib))));
            }
            for (String name : NAMED.get(lib)) {
                files.set(name + ".zip", write(dir.resolve(name + ".zip"), libZip(name)));
            }
            if (!lib.equals("cus")) {
                String unused = "kd-" + lib + "-unused";
                files.set(unused + ".zip", write(dir.resolve(unused + ".zip"), libZip(unused)));
            }
            appstore.set(lib, files);
        }
        json.set("appstore", appstore);

        JSONObject appEnv = ordered();
        appEnv.set("BIZLIBS", "biz.xml");
        appEnv.set("BOSLIBS", "bos.xml");
        appEnv.set("TRDLIBS", "trd.xml");
        appEnv.set("CUSLIBS", "");
        json.set("app_env", appEnv);

        Files.writeString(env.resolve("update.json"), json.toStringPretty(), StandardCharsets.UTF_8);
    }

    /**
     * Changes one served item (lib = webapp | biz | bos | trd | cus, name = e.g. "kd-biz-core.zip")
     * so its bytes differ, and writes its new real md5 into update.json. Returns the new md5.
     */
    public static String changeMd5(Path folder, String lib, String name) throws IOException {
        Path env = folder.resolve(ENV_PATH.substring(1));
        Path jsonFile = env.resolve("update.json");
        JSONObject json = JSONUtil.parseObj(Files.readString(jsonFile, StandardCharsets.UTF_8),
                JSONConfig.create().setIgnoreNullValue(false));
        JSONObject files;
        Path file;
        if (lib.equals("webapp")) {
            files = json.getJSONObject("webapp").getJSONObject("files");
            file = env.resolve("webapp").resolve(name);
        } else {
            files = json.getJSONObject("appstore").getJSONObject(lib);
            file = env.resolve("appstore").resolve(lib).resolve(name);
        }
        if (files == null || !files.containsKey(name) || !Files.isRegularFile(file)) {
            throw new IllegalArgumentException("no item " + lib + "/" + name + " in " + jsonFile);
        }
        byte[] old = Files.readAllBytes(file);
        byte[] now;
        String mark = "changed " + System.currentTimeMillis();
        if (name.toLowerCase().endsWith(".zip")) {
            now = zip(unzip(old), mark);
        } else if (name.toLowerCase().endsWith(".xml")) {
            now = (new String(old, StandardCharsets.UTF_8) + "<!-- " + mark + " -->\n").getBytes(StandardCharsets.UTF_8);
        } else {
            now = (new String(old, StandardCharsets.UTF_8) + "\n").getBytes(StandardCharsets.UTF_8);
        }
        String md5 = write(file, now);
        files.set(name, md5);
        Files.writeString(jsonFile, json.toStringPretty(), StandardCharsets.UTF_8);
        return md5;
    }

    // ---------------------------------------------------------------- md5 layout

    /**
     * folder/appstore/dev_env/update.md5 + cosmic.zip + webapp.zip (no update.json).
     * cosmic.zip: {biz,bos,trd,cus}/&lt;lib&gt;.xml, the named zips and kd-&lt;lib&gt;-unused.zip each.
     */
    public static void makeMd5(Path folder) throws IOException {
        Path env = cleanEnv(folder);
        Map<String, byte[]> cosmic = new LinkedHashMap<>();
        for (String lib : new String[]{"bos", "biz", "trd", "cus"}) {
            cosmic.put(lib + "/" + lib + ".xml", text(descriptor(lib)));
            for (String name : NAMED.get(lib)) {
                cosmic.put(lib + "/" + name + ".zip", libZip(name));
            }
            String unused = "kd-" + lib + "-unused";
            cosmic.put(lib + "/" + unused + ".zip", libZip(unused));
        }
        String cosmicMd5 = write(env.resolve("cosmic.zip"), zip(cosmic));
        String webMd5 = write(env.resolve("webapp.zip"),
                zip(entries("index.html", text(INDEX_HTML), "js/app.js", text(APP_JS))));
        String props = "# sample dev_env\n"
                + "cosmic.zip=" + cosmicMd5 + "\n"
                + "webapp.zip=" + webMd5 + "\n"
                + "clusterNumber=cosmic\n"
                + "tenantNumber=sample\n"
                + "zkAddress=127.0.0.1:2181\n";
        Files.writeString(env.resolve("update.md5"), props, StandardCharsets.ISO_8859_1);
    }

    // ---------------------------------------------------------------- helpers

    /** Hex MD5 of a file's bytes. */
    public static String md5(Path file) throws IOException {
        return md5(Files.readAllBytes(file));
    }

    static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder(32);
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Path cleanEnv(Path folder) throws IOException {
        Path env = folder.resolve(ENV_PATH.substring(1));
        if (Files.exists(env)) {
            try (Stream<Path> s = Files.walk(env)) {
                List<Path> all = new ArrayList<>();
                s.sorted(Comparator.reverseOrder()).forEach(all::add);
                for (Path p : all) {
                    Files.delete(p);
                }
            }
        }
        Files.createDirectories(env);
        return env;
    }

    private static JSONObject ordered() {
        return new JSONObject(JSONConfig.create().setIgnoreNullValue(false));
    }

    private static String descriptor(String lib) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<lib name=\"" + lib + "\">\n");
        for (String name : NAMED.get(lib)) {
            sb.append("    <zip>").append(name).append("</zip>\n");
        }
        return sb.append("</lib>\n").toString();
    }

    /** A lib zip: lib/&lt;name&gt;-1.0.0.jar (nested folder) and &lt;name&gt;-readme.txt (non-jar). */
    private static byte[] libZip(String name) throws IOException {
        return zip(entries("lib/" + name + "-1.0.0.jar", jar(name),
                name + "-readme.txt", text("sample lib " + name + ", only the jar is kept\n")));
    }

    /** A tiny jar: a manifest and sample/&lt;name&gt;.properties. */
    private static byte[] jar(String name) throws IOException {
        Manifest mf = new Manifest();
        Attributes a = mf.getMainAttributes();
        a.put(Attributes.Name.MANIFEST_VERSION, "1.0");
        a.put(Attributes.Name.IMPLEMENTATION_TITLE, name);
        a.put(Attributes.Name.IMPLEMENTATION_VERSION, "1.0.0");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (java.util.jar.JarOutputStream jar = new java.util.jar.JarOutputStream(bytes)) {
            ZipEntry me = new ZipEntry("META-INF/MANIFEST.MF");
            me.setTime(TIME);
            jar.putNextEntry(me);
            mf.write(jar);
            jar.closeEntry();
            ZipEntry e = new ZipEntry("sample/" + name + ".properties");
            e.setTime(TIME);
            jar.putNextEntry(e);
            jar.write(("name=" + name + "\nversion=1.0.0\n").getBytes(StandardCharsets.UTF_8));
            jar.closeEntry();
        }
        return bytes.toByteArray();
    }

    private static Map<String, byte[]> entries(Object... nameAndData) {
        Map<String, byte[]> map = new LinkedHashMap<>();
        for (int i = 0; i < nameAndData.length; i += 2) {
            map.put((String) nameAndData[i], (byte[]) nameAndData[i + 1]);
        }
        return map;
    }

    private static byte[] zip(Map<String, byte[]> entries) throws IOException {
        return zip(entries, null);
    }

    private static byte[] zip(Map<String, byte[]> entries, String comment) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            if (comment != null) {
                zip.setComment(comment);
            }
            for (Map.Entry<String, byte[]> en : entries.entrySet()) {
                ZipEntry e = new ZipEntry(en.getKey());
                e.setTime(TIME);
                zip.putNextEntry(e);
                zip.write(en.getValue());
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static Map<String, byte[]> unzip(byte[] data) throws IOException {
        Map<String, byte[]> map = new LinkedHashMap<>();
        try (ZipInputStream in = new ZipInputStream(new java.io.ByteArrayInputStream(data))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (!e.isDirectory()) {
                    map.put(e.getName(), in.readAllBytes());
                }
            }
        }
        return map;
    }

    private static byte[] text(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    /** Writes the bytes and returns their md5. */
    private static String write(Path file, byte[] data) throws IOException {
        Files.createDirectories(file.getParent());
        Files.write(file, data);
        return md5(data);
    }

    /** Usage: SampleEnv json|md5 folder [port] - makes the sample, then serves it. */
    public static void main(String[] args) throws Exception {
        if (args.length < 2 || !(args[0].equals("json") || args[0].equals("md5"))) {
            System.err.println("usage: SampleEnv json|md5 <folder> [port]");
            System.exit(2);
        }
        Path folder = Path.of(args[1]);
        if (args[0].equals("json")) {
            makeJson(folder);
        } else {
            makeMd5(folder);
        }
        int port = args.length > 2 ? Integer.parseInt(args[2]) : 0;
        McServer s = McServer.start(folder, port);
        System.out.println("http://127.0.0.1:" + s.port() + ENV_PATH);
    }
}
