#!/bin/sh
# Stand-in for the electronic-journal finder of the POS installation: looks for journal files of
# day $1 (yyMMdd) in $TPLINUX_EJ_DIR (default /home/tplinux/ej); exits 1 when the day has journal
# data, 0 when it has none (cformular offers the days with a non-zero exit code).
dir=${TPLINUX_EJ_DIR:-/home/tplinux/ej}
ls "$dir"/*"$1"* >/dev/null 2>&1 && exit 1
exit 0
