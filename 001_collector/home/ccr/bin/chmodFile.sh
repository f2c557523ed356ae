#!/bin/sh
# Usage: chmodFile.sh <path>
# Gives group and others read access, and execute access if <path> is a directory.
[ -e "$1" ] || { echo "no such path: $1" >&2; exit 1; }
if [ -d "$1" ]; then exec chmod go+rx "$1"; else exec chmod go+r "$1"; fi
