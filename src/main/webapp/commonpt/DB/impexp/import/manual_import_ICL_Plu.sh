#!/bin/sh
# GCT import: the ICL PLU file icl_plu.txt ("plunmbr|pludesc|price1").
exec "$(dirname "$0")/load.sh" icl_plu.txt '|' plu
