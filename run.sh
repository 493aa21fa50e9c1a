#!/bin/sh
# Starts one of the tools: ./run.sh <main class> [arguments...]
# Add-on jars are put on the class path at run time (Helper.addJarToClassPath), which needs the
# URLClassLoader below as system class loader and java.net opened to it. JAVA_OPTS, if set, is
# passed to java (e.g. the server stand-in's -Dserver.site.file=... -Dserver.privileges=...).
here=$(cd "$(dirname "$0")" && pwd)
exec java $JAVA_OPTS -Xshare:off --add-opens java.base/java.net=ALL-UNNAMED \
    -Djava.system.class.loader=com.talvaria.tools.ToolClassLoader \
    -cp "$here/target/dsx-tools.jar:$here/target/lib/*" "$@"
