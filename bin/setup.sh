#!/usr/bin/env bash
# Sets up this machine for the web application: PostgreSQL (installed from Debian's packages when
# missing) with the role and database "tplinux" and the schema of src/main/sql, and the install
# layout under /home/tplinux that the code names (the web application and the programs of stubs/).
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)

if ! command -v pg_ctlcluster >/dev/null || [ -z "$(ls /usr/lib/postgresql 2>/dev/null)" ]; then
	apt-get update -q
	DEBIAN_FRONTEND=noninteractive apt-get install -y -q postgresql
fi
version=$(ls /usr/lib/postgresql | sort -n | tail -1)
[ -n "$(pg_lsclusters -h | awk -v v="$version" '$1==v && $2=="main"')" ] || pg_createcluster "$version" main
pg_ctlcluster "$version" main start 2>/dev/null || true
until pg_isready -q -h localhost; do sleep 0.2; done

psql_postgres() { su postgres -c "psql -v ON_ERROR_STOP=1 -q $*"; }
psql_postgres "-c \"drop database if exists tplinux\"" 2>&1 | grep -v NOTICE || true
psql_postgres "-c \"drop role if exists tplinux\""
psql_postgres "-c \"create role tplinux login password 'tplinux'\""
psql_postgres "-c \"create database tplinux owner tplinux encoding 'UTF8' template template0\""
for f in "$root"/src/main/sql/*.sql; do
	PGPASSWORD=tplinux psql -v ON_ERROR_STOP=1 -q -h localhost -U tplinux -d tplinux -f "$f"
done

# the SAF-T database of the current year, whose year the SAF-T list shows
year=$(date +%Y)
[ -n "$(su postgres -c "psql -tAc \"select 1 from pg_database where datname='saft$year'\"")" ] || psql_postgres "-c \"create database saft$year\""

# install layout: /home/tplinux/webapp is the web application folder, the stand-ins of stubs/home
# go to the same paths under /home/tplinux
mkdir -p /home/tplinux
ln -sfn "$root/src/main/webapp" /home/tplinux/webapp
if [ -d "$root/stubs/home" ]; then
	cp -r "$root/stubs/home/." /home/tplinux/
fi
# the folders of the invoice PDF copies and of the back-office files, the key of the document signer's stand-in
mkdir -p /home/tplinux/invoices /home/tplinux/impexp/import
[ -f /home/tplinux/Dev363/wn_sign363I.pem ] || openssl genrsa -out /home/tplinux/Dev363/wn_sign363I.pem 1024 2>/dev/null
echo "setup done: database tplinux on localhost, /home/tplinux/webapp -> $root/src/main/webapp"
