#!/bin/sh
# Usage: getUsersCentralPropsLocAndOwner.sh <path>
# Prints "<base>,<owner>": the owner of <path> and that user's home directory, the base under
# which the owner's .ocm/central.properties lives. Exit 0 on success.
[ -e "$1" ] || { echo "no such path: $1" >&2; exit 1; }
owner=$(stat -c %U "$1") || exit 1
base=$(getent passwd "$owner" | cut -d: -f6)
[ -n "$base" ] || base=$(eval echo "~$owner")
echo "$base,$owner"
