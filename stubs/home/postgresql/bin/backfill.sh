#!/bin/sh
# Stand-in for the backfill that copies a table to the secondary server: this machine has no
# secondary server, so it only says what it was asked to copy.
echo "backfill.sh: no secondary server here, table $1 not copied" >&2
