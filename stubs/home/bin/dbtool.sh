#!/bin/sh
# Shared part of the stand-ins for the export and import tools (cdbexport, ddbexport, cdbimport,
# ddbimport). The real tools move data between the store database and the POS machines; this host
# has none, so they work on this database and a file: an export writes the table whose file number
# the table syscom gives into the file (a first line "#table <name> <delimiter>", then its rows), an
# import loads such a file back into its table. Every call is recorded in /home/tplinux/log/<tool>.log.
. /home/tplinux/postgresql/etc/tplinux-postgresql.env
mkdir -p /home/tplinux/log
log() { echo "$TOOL $ARGS" >> /home/tplinux/log/$TOOL.log; }

# export <file number> <file> <delimiter>
export_table() {
	table=$($PSQL -At -c "select tablename from syscom where (case when cdbnum = 7 then 107 when cdbnum = 10 then 110 when cdbnum = 28 then 228 when cdbnum <> 0 then cdbnum else fnum end) = $(printf %d "$1" 2>/dev/null || echo -1) limit 1")
	[ -n "$table" ] || { echo "$TOOL: no table with file number $1" >&2; exit 2; }
	delimiter=${3:-|}
	echo "#table $table $delimiter" > "$2" || exit 3
	$PSQL -c "\\copy \"$table\" to stdout delimiter '$delimiter'" >> "$2" || exit 4
}

# import <file>
import_table() {
	[ -f "$1" ] || { echo "$TOOL: file $1 not found" >&2; exit 2; }
	read -r mark table delimiter < "$1"
	[ "$mark" = "#table" ] || { echo "$TOOL: $1 is no export file" >&2; exit 3; }
	tail -n +2 "$1" | $PSQL -c "\\copy \"$table\" from stdin delimiter '$delimiter'" || exit 4
}
