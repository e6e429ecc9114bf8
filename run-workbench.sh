#!/bin/sh
# Start the Eclipse IDE workbench (Eclipse 4.31 bundles from Maven Central) with the
# com.ca.lisa.platform plug-in installed. Needs a display: run under `xvfb-run -a` or with DISPLAY set.
#   usage: ./run-workbench.sh [workspace-dir]      (default: target/workbench/workspace)
# The bundle set is the one Tycho resolved for the project (lisa.target + extraRequirements in pom.xml),
# copied to target/runtime by maven-dependency-plugin; only real OSGi bundles are put into config.ini.
set -eu
cd "$(dirname "$0")"
RUN=target/workbench
DATA=${1:-$RUN/workspace}

ls target/com.ca.lisa.platform-*.jar >/dev/null 2>&1 || mvn -B -q package -DskipTests
rm -rf target/runtime "$RUN/configuration"
mvn -B -q dependency:copy-dependencies -DoutputDirectory=target/runtime
mkdir -p "$RUN/configuration"

bundles="" seen="" framework=""
for jar in target/com.ca.lisa.platform-*.jar target/runtime/*.jar; do
  case "$jar" in *_test_fragment*) continue ;; esac   # Tycho's test fragment: test classes only
  mf=$(unzip -p "$jar" META-INF/MANIFEST.MF 2>/dev/null | tr -d '\r' | sed -e ':a;N;$!ba;s/\n //g') || true
  bsn=$(printf '%s\n' "$mf" | sed -n 's/^Bundle-SymbolicName: *\([^;]*\).*/\1/p')
  ver=$(printf '%s\n' "$mf" | sed -n 's/^Bundle-Version: *//p')
  [ -n "$bsn" ] || continue                       # plain jar (its wrapped twin is in the list)
  case " $seen " in *" $bsn@$ver "*) continue ;; esac
  seen="$seen $bsn@$ver"
  case "$bsn" in
    org.eclipse.osgi) framework=$jar; continue ;;  # the framework itself is launched with java -jar
    org.eclipse.equinox.launcher|org.eclipse.tycho.*|org.junit|org.hamcrest.core) continue ;;
    org.apache.felix.scr|org.eclipse.equinox.common|org.eclipse.equinox.event) start="@2:start" ;;
    org.eclipse.core.runtime) start="@start" ;;
    *) start="" ;;
  esac
  bundles="$bundles${bundles:+,}reference:file:$(readlink -f "$jar")$start"
done

cat > "$RUN/configuration/config.ini" <<EOF
osgi.bundles=$bundles
osgi.bundles.defaultStartLevel=4
eclipse.application=org.eclipse.ui.ide.workbench
eclipse.ignoreApp=false
osgi.noShutdown=false
EOF

exec java -Xmx1g -jar "$framework" -configuration "$RUN/configuration" -data "$DATA" \
  -application org.eclipse.ui.ide.workbench -clean -consoleLog
