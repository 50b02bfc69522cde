// Stand-in for the real sites' public TLS certificates: makes a self-signed key pair for
// dev.kingdee.com / developer.kingdee.com with the JDK's keytool, plus a trust store holding it.
package standin.portal;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class Certs {

    public static final String PASSWORD = "changeit";
    public static final String ALIAS = "portal";

    /**
     * Creates dir/portal.p12 (key pair), dir/portal.pem (its certificate) and dir/truststore.p12
     * when portal.p12 or truststore.p12 is missing. Both stores are PKCS12 with password changeit.
     */
    public static void ensure(Path dir) throws IOException, InterruptedException {
        Path keystore = dir.resolve("portal.p12");
        Path truststore = dir.resolve("truststore.p12");
        Path pem = dir.resolve("portal.pem");
        if (Files.exists(keystore) && Files.exists(truststore)) {
            return;
        }
        Files.createDirectories(dir);
        Files.deleteIfExists(keystore);
        Files.deleteIfExists(truststore);
        Files.deleteIfExists(pem);
        keytool("-genkeypair", "-alias", ALIAS, "-keyalg", "RSA", "-keysize", "2048",
                "-storetype", "PKCS12", "-keystore", keystore.toString(),
                "-storepass", PASSWORD, "-keypass", PASSWORD,
                "-dname", "CN=dev.kingdee.com",
                "-ext", "SAN=dns:dev.kingdee.com,dns:developer.kingdee.com,dns:localhost,ip:127.0.0.1",
                "-validity", "3650");
        keytool("-exportcert", "-rfc", "-alias", ALIAS, "-keystore", keystore.toString(),
                "-storetype", "PKCS12", "-storepass", PASSWORD, "-file", pem.toString());
        keytool("-importcert", "-noprompt", "-alias", ALIAS, "-file", pem.toString(),
                "-storetype", "PKCS12", "-keystore", truststore.toString(), "-storepass", PASSWORD);
    }

    private static void keytool(String... args) throws IOException, InterruptedException {
        List<String> cmd = new ArrayList<>();
        cmd.add(Path.of(System.getProperty("java.home"), "bin", "keytool").toString());
        cmd.addAll(List.of(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        if (p.waitFor() != 0) {
            throw new IOException("keytool " + args[0] + " failed: " + out);
        }
    }

    /** Usage: Certs [dir] (default target/portal) */
    public static void main(String[] args) throws Exception {
        Path dir = Path.of(args.length > 0 ? args[0] : "target/portal");
        ensure(dir);
        System.out.println(dir.toAbsolutePath());
    }
}
