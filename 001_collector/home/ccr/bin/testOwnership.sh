#!/bin/sh
# Usage: testOwnership.sh <path>
# Exit 0 when the running user owns <path>, 1 otherwise.
[ -O "$1" ]
