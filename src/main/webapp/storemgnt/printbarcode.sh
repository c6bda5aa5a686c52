#!/bin/sh
# Stand-in for the badge printer (a device): instead of printing the employee badge it writes what it
# would print, the employee number as a barcode text, to $TPLINUX_PRINT_DIR (default /home/tplinux/print)
# in badge-<empnmbr>.txt.
dir=${TPLINUX_PRINT_DIR:-/home/tplinux/print}
mkdir -p "$dir" || exit 1
printf 'EMPLOYEE BADGE\nBARCODE %s\n' "$1" > "$dir/badge-$1.txt"
