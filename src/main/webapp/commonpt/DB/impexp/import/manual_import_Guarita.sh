#!/bin/sh
# Guarita import: the file guarita_<number>.txt ("plunmbr,pludesc,price1") of the number given (1001: PLUs).
case "$1" in ''|*[!0-9]*) exit 15 ;; esac
exec "$(dirname "$0")/load.sh" "guarita_$1.txt" ',' plu
