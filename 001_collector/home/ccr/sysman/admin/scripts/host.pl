#!/usr/bin/perl
# Collects the configuration of this machine for the metrics of the host target type.
# Argument: what to collect:
#   props  OS name, release and machine architecture (the host's dynamic properties)
#   os     operating system: name, node name, release, version, architecture
#   hw     hardware: processor count, processor model, memory in kB (from /proc)
#   nic    one row per network interface: name, MAC address, MTU, IPv4 address, broadcast address
# Each row is printed as row=value|value|...
use strict;
use warnings;
use POSIX ();

my $what = shift @ARGV || '';

sub row { print 'row=', join('|', map { defined $_ ? $_ : '' } @_), "\n"; }

sub readfile
{
  my ($file) = @_;
  open(my $fh, '<', $file) or return undef;
  local $/;
  my $text = <$fh>;
  close $fh;
  return $text;
}

my ($sysname, $nodename, $release, $version, $machine) = POSIX::uname();

if ($what eq 'props')
{
  row($sysname, $release, $machine);
}
elsif ($what eq 'os')
{
  row($sysname, $nodename, $release, $version, $machine);
}
elsif ($what eq 'hw')
{
  my $cpuinfo = readfile('/proc/cpuinfo') || '';
  my $count = () = $cpuinfo =~ /^processor\s*:/mg;
  my ($model) = $cpuinfo =~ /^model name\s*:\s*(.*)$/m;
  my ($mem) = (readfile('/proc/meminfo') || '') =~ /^MemTotal:\s*(\d+)/m;
  row($count || '', $model, $mem);
}
elsif ($what eq 'nic')
{
  # IPv4 addresses come from the ip command, where it is installed.
  my %inet;
  my ($ip) = grep { -x $_ } qw(/sbin/ip /usr/sbin/ip /bin/ip /usr/bin/ip);
  if ($ip && open(my $ph, '-|', $ip, '-o', '-4', 'addr', 'show'))
  {
    while (<$ph>)
    {
      $inet{$1} ||= [$2, $3] if /^\d+:\s+(\S+)\s+inet\s+([\d.]+)\/\d+(?:\s+brd\s+([\d.]+))?/;
    }
    close $ph;
  }
  opendir(my $dh, '/sys/class/net') or die "Unable to list /sys/class/net: $!\n";
  foreach my $nic (sort grep { !/^\./ } readdir($dh))
  {
    my $mac = readfile("/sys/class/net/$nic/address");
    my $mtu = readfile("/sys/class/net/$nic/mtu");
    chomp($mac) if defined $mac;
    chomp($mtu) if defined $mtu;
    my ($addr, $brd) = @{$inet{$nic} || []};
    row($nic, $mac, $mtu, $addr, $brd);
  }
  closedir($dh);
}
else
{
  die "usage: host.pl props|os|hw|nic\n";
}
exit 0;
