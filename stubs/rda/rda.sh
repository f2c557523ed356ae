#!/bin/sh
# Stand-in for RDA, the diagnostic data collector the Diagnostic Assistant drives (the
# real tool can not be had). Set RDA_HOME to this folder. It answers the options the
# assistant uses: -h, -V, -L profiles|modules|tools, and collections
# (-i... [-e <settings>] -s <dir>/<name> (-p <profile> | <module>...)) of its own small
# modules, which write <dir>/<name>.cfg and, in <dir>/output, one wiki-markup report a
# module and the index <name>__index.txt. -i reads DBI_USER_.../DBI_PASS_... lines up to
# #EOF from stdin (only counted). -yT hcve:<rules> needs <RDA_HOME>/hcve/<rules>.xml.
PATH=${PATH:-/usr/bin:/bin}; export PATH
home=`cd "\`dirname "$0"\`" && pwd`

modules() {
  echo "OS    Operating system: uname -a, uptime, df -k"
  echo "ENV   Environment of the collection"
}
profile_modules() {
  case $1 in
    Host|DB_Assessment|WebLogic_Assessment) echo "OS ENV";;
    Exadata_Assessment|Exadata_Compute) echo "OS";;
  esac
}
module_commands() {
  case $1 in
    OS) echo "uname -a"; echo "uptime"; echo "df -k";;
    ENV) echo "env";;
  esac
}

flags=""; settings=""; setup=""; profile=""; mods=""; hcve=""
while [ $# -gt 0 ]; do
  case $1 in
    -h) echo "Usage: rda.sh [-h|-V] [-L profiles|modules|tools]"
        echo "       rda.sh -i[v]SCR -e <name=value,...> -s <dir>/<name> (-p <profile> | <module>...)"
        echo "       rda.sh -e <name=value,...> -yT hcve:<rules>"
        exit 0;;
    -V) echo "RDA 1.0.0 (stand-in)"; exit 0;;
    -L) case $2 in
          profiles) for p in Host DB_Assessment WebLogic_Assessment Exadata_Assessment Exadata_Compute; do
                      echo "$p   modules: `profile_modules $p`"; done;;
          modules) modules;;
          tools) echo "hcve   Health check rule sets in $home/hcve";;
          *) echo "rda: unknown list: $2" >&2; exit 2;;
        esac
        exit 0;;
    -e) settings=$2; shift;;
    -s) setup=$2; shift;;
    -p) profile=$2; shift;;
    -yT) hcve=${2#hcve:}; shift;;
    -i*|-y*|-d*) flags=$1;;
    -*) echo "rda: unknown option: $1" >&2; exit 2;;
    *) mods="$mods $1";;
  esac
  shift
done

creds=0
case $flags in
  -i*) while read -r line && [ "$line" != "#EOF" ]; do
         case $line in DBI_USER_*) creds=`expr $creds + 1`;; esac
       done;;
esac

if [ -n "$hcve" ]; then
  [ -f "$home/hcve/$hcve.xml" ] || { echo "rda: no HCVE rule set $home/hcve/$hcve.xml" >&2; exit 2; }
  result="$home/output/hcve_$hcve.txt"; mkdir -p "$home/output"
  { echo "---+ HCVE rule set $hcve"; echo "<verbatim>"; cat "$home/hcve/$hcve.xml"; echo "</verbatim>"; } > "$result"
  echo "Result file: $result"
  exit 0
fi

[ -n "$profile" ] && { mods=`profile_modules "$profile"`; [ -n "$mods" ] || { echo "rda: unknown profile: $profile" >&2; exit 2; }; }
[ -n "$mods" ] || { echo "rda: nothing to collect (give -p <profile> or modules)" >&2; exit 2; }
setup=${setup:-$home/output/setup}
dir=`dirname "$setup"`; name=`basename "$setup"`; out="$dir/output"
mkdir -p "$out" || exit 1
{ echo "# Setup of the RDA stand-in"; echo "SETTINGS=$settings"; echo "PROFILE=$profile"; echo "MODULES=`echo $mods`"; echo "CREDENTIALS=$creds"; } > "$dir/$name.cfg"
: > "$out/${name}__index.txt"
for m in $mods; do
  title=`modules | grep "^$m " | sed "s/^$m *//"`
  [ -n "$title" ] || { echo "rda: unknown module: $m" >&2; exit 2; }
  report="$out/${name}_$m.txt"
  { echo "---+ $title"
    module_commands $m | while read -r c; do
      echo "---++ $c"; echo "<verbatim>"; sh -c "$c" 2>&1; echo "</verbatim>"
    done; } > "$report"
  echo "$m   ${name}_$m.txt   $title" >> "$out/${name}__index.txt"
  echo "Collected $m: $report"
done
echo "Collection $name done in $out"
