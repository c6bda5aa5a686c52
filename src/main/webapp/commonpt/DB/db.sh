# Sourced by the scripts under DB: the database of the web application (settings PGHOST, PGUSER, PGDATABASE,
# PGPASSWORD) and the folder of the back-office files (IMPEXP).
export PGHOST=${PGHOST:-localhost} PGUSER=${PGUSER:-tplinux} PGDATABASE=${PGDATABASE:-tplinux} PGPASSWORD=${PGPASSWORD:-tplinux}
IMPEXP=${IMPEXP:-/home/tplinux/impexp}
sql() { psql -v ON_ERROR_STOP=1 -q -tA "$@"; }
