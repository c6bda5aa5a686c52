#!/bin/sh
# Loads the back-office file $IMPEXP/import/<file> (CSV with the delimiter given) into a table and erases it:
# load.sh <file> <delimiter> plu   lines "plunmbr;pludesc;price1 in cents" into plu (new or changed PLUs);
# load.sh <file> <delimiter> disc  lines "promotion_id;description" into the promotions disc_pro.
# Exit codes as the import pages read them: 0 done, 1 line errors (nothing loaded), 2 file not erased,
# 14 file not readable, 15 no such file.
. "$(dirname "$0")/../../db.sh"
f="$IMPEXP/import/$1"
[ -f "$f" ] || exit 15
[ -r "$f" ] || exit 14
if [ "$3" = plu ]; then
	sql -c "create temp table imp (plunmbr text, pludesc text, price1 bigint)" -c "\\copy imp from '$f' with (format csv, delimiter '$2')" \
		-c "insert into plu (plunmbr, pludesc, price1) select plunmbr, pludesc, price1 from imp on conflict (plunmbr) do update set pludesc = excluded.pludesc, price1 = excluded.price1" || exit 1
else
	sql -c "create temp table imp (promotion_id text, description text)" -c "\\copy imp from '$f' with (format csv, delimiter '$2')" \
		-c "insert into disc_pro (promotion_id, description) select promotion_id, description from imp on conflict (promotion_id) do update set description = excluded.description" || exit 1
fi
rm -f "$f" || exit 2
