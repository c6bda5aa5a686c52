#!/bin/sh
# Artsoft import: the PLU file artsoft_plu.txt ("plunmbr;pludesc;price1").
exec "$(dirname "$0")/load.sh" artsoft_plu.txt ';' plu
