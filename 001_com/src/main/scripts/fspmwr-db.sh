#!/bin/bash
# Prepares the web reporting database on this machine: Debian's Firebird 3 server listening on
# 127.0.0.1:3050, the database alias "fspmwr" and its owner, the user "fspmwr".
#
#   001_com/src/main/scripts/fspmwr-db.sh <password of user fspmwr>
#
# Run as root. It installs firebird3.0-server when it is missing, starts the server unless it
# already runs, creates the user (or sets its password) and creates the database unless it exists.
# The tables and procedures are created by web reporting itself on its first start
# (DBHelper.init). Web reporting reads the same password from the system property
# firebirdPassword.
set -euo pipefail

password="${1:?password of the database user fspmwr}"
conf=/etc/firebird/3.0

if [ ! -x /usr/sbin/fbguard ]; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq firebird3.0-server >/dev/null
fi

sed -i 's/^#\?\s*RemoteBindAddress\s*=.*/RemoteBindAddress = 127.0.0.1/' "$conf/firebird.conf"
sed -i 's/^#\?\s*RemoteServicePort\s*=.*/RemoteServicePort = 3050/' "$conf/firebird.conf"
grep -q '^fspmwr\s*=' "$conf/databases.conf" \
    || echo 'fspmwr = /var/lib/firebird/3.0/data/fspmwr.fdb' >> "$conf/databases.conf"

if ! pidof /usr/sbin/fbguard >/dev/null; then
    /etc/init.d/firebird3.0 start
fi
for i in $(seq 30); do
    (echo > /dev/tcp/127.0.0.1/3050) 2>/dev/null && break
    sleep 1
done

. "$conf/SYSDBA.password"
isql() {
    isql-fb -q -user "$ISC_USER" -password "$ISC_PASSWORD" "$@"
}

if ! echo "SELECT 1 FROM RDB\$DATABASE;" | isql-fb -q -user fspmwr -password "$password" 127.0.0.1:fspmwr >/dev/null 2>&1; then
    # the security database takes no remote connections: the user is made through a scratch one
    isql <<SQL
CREATE DATABASE '127.0.0.1:/var/lib/firebird/3.0/data/fspmwr-users.fdb';
CREATE OR ALTER USER fspmwr PASSWORD '$password';
GRANT CREATE DATABASE TO USER fspmwr;
DROP DATABASE;
SQL
    [ -e /var/lib/firebird/3.0/data/fspmwr.fdb ] \
        || echo "CREATE DATABASE '127.0.0.1:fspmwr' USER 'fspmwr' PASSWORD '$password' PAGE_SIZE 2048 DEFAULT CHARACTER SET UNICODE_FSS;" \
        | isql-fb -q
fi
echo "Firebird on 127.0.0.1:3050, database fspmwr, user fspmwr"
