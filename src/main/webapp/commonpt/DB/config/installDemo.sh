#!/bin/sh
# Installs the configuration of the client Demo (Demo/install.sql) into the database.
. "$(dirname "$0")/../db.sh"
sql -f "$(dirname "$0")/Demo/install.sql"
