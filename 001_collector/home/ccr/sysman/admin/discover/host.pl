#!/usr/bin/perl
# Discovers this machine as a target of type host.
# Arguments: the collector's ccr directory and the host name the collector uses.
use strict;
use warnings;

my ($ccrDir, $host) = @ARGV;
die "usage: host.pl <ccr dir> <host name>\n" unless defined $host && length $host;

sub xmlattr
{
  my ($v) = @_;
  $v =~ s/&/&amp;/g;
  $v =~ s/</&lt;/g;
  $v =~ s/"/&quot;/g;
  return $v;
}

my $name = xmlattr($host);
print "<Target TYPE=\"host\" NAME=\"$name\" DISPLAY_NAME=\"$name\"/>\n";
exit 0;
