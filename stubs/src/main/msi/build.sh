#!/bin/bash
# Builds the stand-in msiapi.dll (msiapi.c over libmsi) into <home>/bin, where the console loads it.
# Needs gcc, pkg-config and Debian's libmsi-dev; JNI headers from the JDK that runs it.
#
#   stubs/src/main/msi/build.sh <home>
set -euo pipefail
src="$(cd "$(dirname "$0")" && pwd)/msiapi.c"
jdk="${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v java)")")")}"
mkdir -p "$1/bin"
gcc -shared -fPIC -o "$1/bin/msiapi.dll" "$src" -I"$jdk/include" -I"$jdk/include/linux" \
    $(pkg-config --cflags --libs libmsi-1.0)
