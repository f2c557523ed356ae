#!/usr/bin/perl
# Stand-in for RDA's Perl entry point: runs rda.sh of the same folder with the same arguments.
use File::Basename;
exec('/bin/sh', dirname($0) . '/rda.sh', @ARGV) or die "rda.pl: cannot run rda.sh: $!\n";
