#!/bin/sh
# Usage: makeDirSameOwner.sh <parent dir> <name>
# Creates <parent dir>/<name> owned by the owner and group of <parent dir>.
[ -d "$1" ] || { echo "no such directory: $1" >&2; exit 1; }
mkdir -p "$1/$2" || exit 1
owner=$(stat -c %u:%g "$1")
[ "$(stat -c %u:%g "$1/$2")" = "$owner" ] || chown "$owner" "$1/$2"
