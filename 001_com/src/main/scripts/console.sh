#!/bin/bash
# Prepares a console home folder and starts the console (com.telteno.fspmc.Fspmc) in it.
#
#   001_com/src/main/scripts/console.sh [home] [-key value ...]
#
# The console takes its working directory as home: lib/Administrator.properties (saved
# settings), lib/Administrator.error.log, the admin key pair (lib/admin.pub, lib/admin.prv, made
# by the setup wizard), the MIB folder (fsa.mib.dir), a temporary folder (fsa.session.tempDir) and
# the GUI modes in modes/*.zip. The modes are zipped here from src/main/modes; MIB files are
# copied from src/main/mibs when that folder exists. Every "-key value" pair is passed on and
# becomes a session property for this run, e.g. -fsa.comm.fsms1 http://127.0.0.1:8080/ .
# It needs the compiled module (mvn -pl 001_com -am package -DskipTests) and a display (Xvfb).
set -euo pipefail

module="$(cd "$(dirname "$0")/../../.." && pwd)"
home="$module/target/console-home"
if [ $# -gt 0 ] && [ "${1#-}" = "$1" ]; then
    home="$1"
    shift
fi
mkdir -p "$home/lib" "$home/modes"
home="$(cd "$home" && pwd)"

for mode in "$module"/src/main/modes/*/; do
    (cd "$mode" && jar cfM "$home/modes/$(basename "$mode").zip" .)
done

property() {
    sed -n "s/^$1=//p" "$module/target/classes/com/telteno/fsa/DefaultPropertyValues.properties" 2>/dev/null
}
mibDir="$(property fsa.mib.dir)"
tempDir="$(property fsa.session.tempDir)"
[ -n "$tempDir" ] && mkdir -p "$home/$tempDir"
if [ -n "$mibDir" ]; then
    mkdir -p "$home/$mibDir"
    if [ -d "$module/src/main/mibs" ]; then
        cp -rn "$module"/src/main/mibs/. "$home/$mibDir/"
    fi
fi

if [ ! -f "$module/target/classpath.txt" ]; then
    (cd "$module" && mvn -q dependency:build-classpath -Dmdep.outputFile=target/classpath.txt)
fi

cd "$home"
exec java ${CONSOLE_JAVA_OPTS:-} -cp "$module/target/classes:$(cat "$module/target/classpath.txt")" \
    com.telteno.fspmc.Fspmc "$@"
