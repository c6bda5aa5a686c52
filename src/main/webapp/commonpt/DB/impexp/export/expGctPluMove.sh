#!/bin/sh
# GCT export: the PLU movements of a business date (-BD<bdate>) from its POS journal (ejitems<bdate>), one line
# per PLU "plunmbr|quantity|amount in cents", into $IMPEXP/export/gct_<bdate>.txt.
. "$(dirname "$0")/../../db.sh"
bdate=${1#-BD}
case "$bdate" in ''|*[!0-9]*) exit 1 ;; esac
mkdir -p "$IMPEXP/export" || exit 1
sql -F '|' -c "select plunmbr, sum(qty), sum(amtsold - amtdisc) from ejitems$bdate group by plunmbr order by plunmbr" > "$IMPEXP/export/gct_$bdate.txt"
