#!/bin/sh
# Stand-in: the POS machines that this script configures are not here. It records the request
# (-pA or -p<host>_cli<nnn>, -u<L|M|W...>, -c<client>) in $IMPEXP/posconfig.log and succeeds.
. "$(dirname "$0")/../db.sh"
mkdir -p "$IMPEXP" && echo "$(date '+%F %T') $*" >> "$IMPEXP/posconfig.log"
