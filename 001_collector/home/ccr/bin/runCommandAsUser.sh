#!/bin/sh
# Usage: runCommandAsUser.sh <user> "<command>"
# Runs the command line as <user> (through su when that is not the running user) and exits with
# its status. The environment, e.g. CCR_CONFIG_HOME, is handed on.
[ $# -eq 2 ] || { echo "usage: $0 user command" >&2; exit 2; }
if [ "$1" = "$(id -un)" ]; then exec sh -c "$2"; fi
exec su "$1" -s /bin/sh -c "$2"
