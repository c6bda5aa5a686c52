#!/bin/sh
# The pre-items matrix of the POS: every PLU "plunmbr;pludesc;price1 in cents" into $IMPEXP/export/preitems.mtx.
. "$(dirname "$0")/../../db.sh"
mkdir -p "$IMPEXP/export" || exit 1
sql -F ';' -c "select plunmbr, pludesc, price1 from plu order by plunmbr" > "$IMPEXP/export/preitems.mtx"
