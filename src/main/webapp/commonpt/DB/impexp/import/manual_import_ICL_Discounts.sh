#!/bin/sh
# GCT import: the ICL discounts file icl_discounts.txt ("promotion_id|description").
exec "$(dirname "$0")/load.sh" icl_discounts.txt '|' disc
