#!/usr/bin/env bash
# Starts the plug-in in the stand-in host: bash stubs/host.sh <mode> ... (standin.host.PluginHost),
# or another stand-in main on the same class path: bash stubs/host.sh --main <class> [args].
# The portal names in the plug-in resolve to this machine (stubs/portal/hosts) and its certificate
# is trusted (target/portal/truststore.p12, made with keytool on first use). JAVA_OPTS adds JVM
# options, e.g. -Didea.config.path=<folder> for the IDE's config folder (settings files).
set -e
cd "$(dirname "$0")/.."
mkdir -p target
mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt >target/host-build.log 2>&1 \
    || { cat target/host-build.log; exit 1; }
CP="target/classes:$(cat target/classpath.txt)"
[ -f target/portal/truststore.p12 ] || java -cp "$CP" standin.portal.Certs target/portal
MAIN=standin.host.PluginHost
if [ "$1" = "--main" ]; then MAIN="$2"; shift 2; fi
exec java $JAVA_OPTS --add-opens java.desktop/java.awt.event=ALL-UNNAMED -Djdk.net.hosts.file=stubs/portal/hosts \
    -Djavax.net.ssl.trustStore=target/portal/truststore.p12 -Djavax.net.ssl.trustStorePassword=changeit \
    -cp "$CP" "$MAIN" "$@"
