#!/bin/sh
# Prints the number of this server (1 = the main server; set TPLINUX_SERVER_NUM on a secondary one).
echo "${TPLINUX_SERVER_NUM:-1}"
