#!/bin/sh
# Updates the basic database configuration of a client: -aI import, -gp<n> the number of POSs (store option
# config_number_of_pos), -t<letters> the table groups (d discounts, w access control, c basic configuration),
# each loaded from <client>/<letter>.sql when the client has it, -c<client>; -mL and -mS are accepted.
. "$(dirname "$0")/../db.sh"
for a; do
	case "$a" in
		-gp*) pos=${a#-gp} ;;
		-t*) tables=${a#-t} ;;
		-c*) client=${a#-c} ;;
	esac
done
[ -n "$client" ] && [ -d "$(dirname "$0")/$client" ] || exit 1
case "$pos" in *[!0-9]*) exit 1 ;; esac
if [ -n "$pos" ]; then
	sql -c "update configtpl set configvalue = '$pos' where subapp = 'commonpt_config' and configkey = 'config_number_of_pos'" || exit 1
fi
for t in $(echo "$tables" | sed 's/./& /g'); do
	f="$(dirname "$0")/$client/$t.sql"
	if [ -f "$f" ]; then sql -f "$f" || exit 1; fi
done
exit 0
