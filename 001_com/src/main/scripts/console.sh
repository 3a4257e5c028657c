#!/bin/bash
# Prepares a console home folder and starts the console (com.telteno.fspmc.Fspmc) in it.
#
#   001_com/src/main/scripts/console.sh [home] [-key value ...]
#
# The console takes its working directory as home: lib/Administrator.properties (saved
# settings), lib/Administrator.error.log, the admin key pair (lib/admin.pub, lib/admin.prv, made
# by the setup wizard), the MIB folder (fsa.mib.dir), a temporary folder (fsa.session.tempDir) and
# the GUI modes in modes/*.zip. The modes are zipped here from src/main/modes; the MIBs are built
# with the stand-in MIB builder (mvn -q install -DskipTests builds both modules). Every
# "-key value" pair is passed on and becomes a session property for this run, for example
# -fsa.comm.fsms1 http://127.0.0.1:8080/ .
# It needs a display (Xvfb) and a management server (the stand-in in stubs/, see README).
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
    # Every MIB described in stubs/src/main/mib (the management agent's and the products'), built by
    # the MIB builder stand-in.
    stubs="$module/../stubs"
    if [ -d "$stubs/target/classes" ]; then
        java -cp "$module/target/classes:$stubs/target/classes" com.telteno.stubs.mib.MibBuilder \
            "$stubs"/src/main/mib/*.txt "$home/$mibDir"
    fi
fi

# The MSI export's native library: the stand-in over libmsi (stubs/src/main/msi), built once per home.
if [ ! -f "$home/bin/msiapi.dll" ]; then
    "$module/../stubs/src/main/msi/build.sh" "$home" || echo "bin/msiapi.dll not built: MSI export needs gcc and libmsi-dev" >&2
fi

if [ ! -f "$module/target/classpath.txt" ]; then
    (cd "$module" && mvn -q dependency:build-classpath -Dmdep.outputFile=target/classpath.txt)
fi

cd "$home"
# Run from classes, the console has no jar manifest to take its version from; the build
# procedure's properties give it (VersionUtils). Its domain databases need version 7.20 or later.
# The stand-in package-signing key's public half (fs.pub) and MSI template come from the stubs' resources.
exec java -DproductVersion=9.00 -DbuildNumber=1 ${CONSOLE_JAVA_OPTS:-} \
    -cp "$module/target/classes:$module/../stubs/src/main/resources:$(cat "$module/target/classpath.txt")" \
    com.telteno.fspmc.Fspmc "$@"
