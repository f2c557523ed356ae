/*
 * Runs a fixed Python script when constructed, defining commands that browse a domain's
 * config/config.xml as raw XML elements; cd, ls and find raise an error until readDomain has been
 * called.
 */
package weblogic.management.scripting.utils;

import org.python.util.InteractiveInterpreter;

/**
 * Stand-in for the WLS scripting shell (WLST), a host program that is not rebuilt here.
 * A Jython interpreter with the offline commands the Diagnostic Assistant's scripts use,
 * working on the domain's config/config.xml: readDomain, ls, cd, find, help and the
 * version variable (the domain-version of the domain read). connect() can not reach a
 * server here and raises an error.
 */
public class WLSTInterpreter extends InteractiveInterpreter
{
    private static final String COMMANDS =
        "from xml.dom import minidom\n" +
        "import os\n" +
        "version = 'WLST stand-in, offline'\n" +
        "_wlst = {'root': None, 'path': []}\n" +
        "def _kids(e):\n" +
        "    return [k for k in e.childNodes if k.nodeType == k.ELEMENT_NODE]\n" +
        "def _text(e):\n" +
        "    return ''.join([t.data for t in e.childNodes if t.nodeType == t.TEXT_NODE]).strip()\n" +
        "def _label(e):\n" +
        "    n = [k for k in _kids(e) if k.tagName == 'name']\n" +
        "    return n and _text(n[0]) or e.tagName\n" +
        "def _cwd():\n" +
        "    if _wlst['root'] is None:\n" +
        "        raise Exception('No domain read: use readDomain(<domain directory>) first')\n" +
        "    e = _wlst['root']\n" +
        "    for p in _wlst['path']:\n" +
        "        e = [k for k in _kids(e) if _label(k) == p][0]\n" +
        "    return e\n" +
        "def readDomain(domainDir):\n" +
        "    global version\n" +
        "    _wlst['root'] = minidom.parse(os.path.join(domainDir, 'config', 'config.xml')).documentElement\n" +
        "    _wlst['path'] = []\n" +
        "    v = [k for k in _kids(_wlst['root']) if k.tagName == 'domain-version']\n" +
        "    if v:\n" +
        "        version = 'WLS domain version ' + _text(v[0])\n" +
        "def cd(path):\n" +
        "    parts = path.startswith('/') and [] or list(_wlst['path'])\n" +
        "    for p in [x for x in path.split('/') if x]:\n" +
        "        if p == '..':\n" +
        "            parts = parts[:-1]\n" +
        "        else:\n" +
        "            parts.append(p)\n" +
        "    old = _wlst['path']\n" +
        "    _wlst['path'] = parts\n" +
        "    try:\n" +
        "        _cwd()\n" +
        "    except IndexError:\n" +
        "        _wlst['path'] = old\n" +
        "        raise Exception('No such node: ' + path)\n" +
        "    return '/' + '/'.join(parts)\n" +
        "def ls(path=''):\n" +
        "    e = _cwd()\n" +
        "    lines = []\n" +
        "    for k in _kids(e):\n" +
        "        if [c for c in _kids(k)]:\n" +
        "            lines.append('dr--   ' + _label(k))\n" +
        "        else:\n" +
        "            lines.append('-r--   %-30s %s' % (k.tagName, _text(k)))\n" +
        "    out = '\\n'.join(lines)\n" +
        "    print out\n" +
        "    return out\n" +
        "def find(name='', path=None):\n" +
        "    found = []\n" +
        "    def walk(e, where):\n" +
        "        for k in _kids(e):\n" +
        "            if _kids(k):\n" +
        "                walk(k, where + '/' + _label(k))\n" +
        "            elif name.lower() in k.tagName.lower():\n" +
        "                found.append('%-50s %-30s %s' % (where, k.tagName, _text(k)))\n" +
        "    walk(_cwd(), '/' + '/'.join(_wlst['path']))\n" +
        "    print '\\n'.join(found)\n" +
        "def connect(*args, **kwargs):\n" +
        "    raise Exception('connect: this WLST stand-in can not connect to a server (offline commands only)')\n" +
        "def help(topic=None):\n" +
        "    print 'WLST stand-in (offline): readDomain(dir), cd(path), ls(), find(name), version; connect() is not available'\n";

    public WLSTInterpreter()
    {
        super();
        // Real WLST can also connect to a running server; here connect always raises an error.
        exec(COMMANDS);
    }
}
