/*
 * Reads a WebLogic layout from files and keeps no state, so its methods can be called in any
 * order. getDomainDirList takes the domain directories from the domain elements of the registry
 * file under a middleware home. getDomainNamesList and filterDomainDirList work on those paths by
 * their last component. getServerNames and getServerPaths look inside each directory of a given
 * list: the first parses config/config.xml, and the second lists the subdirectories of servers.
 */
package oracle.sysman.da.model;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import oracle.sysman.da.utils.XmlUtils;

/**
 * WlsDomainObj: the WebLogic domains of a middleware home (MW_HOME/domain-registry.xml)
 * and the servers of each domain (config/config.xml, servers/&lt;name&gt;).
 */
public class WlsDomainObj {

    public WlsDomainObj() {
    }

    /**
     * The domain directories listed in MW_HOME/domain-registry.xml.
     */
    public List getDomainDirList(String mwHome) {
        List dirs = new ArrayList();
        // A null or empty home gives an empty list instead of a path built on a missing home.
        if (mwHome == null || mwHome.length() == 0)
            return dirs;
        List attrs = XmlUtils.getElementAttributes(mwHome + File.separator + "domain-registry.xml", "domain");
        for (int i = 0; i < attrs.size(); i++) {
            String attr = (String) attrs.get(i);
            // Only the domain.location attribute is kept, e.g. "domain.location=/u01/domains/base"
            // yields "/u01/domains/base".
            if (attr.startsWith("domain.location="))
                dirs.add(attr.substring("domain.location=".length()));
        }
        return dirs;
    }

    /**
     * The domain names (last part of each domain directory).
     */
    public List getDomainNamesList(String mwHome) {
        List dirs = getDomainDirList(mwHome);
        List names = new ArrayList();
        for (int i = 0; i < dirs.size(); i++)
            names.add(new File((String) dirs.get(i)).getName());
        return names;
    }

    /**
     * The domain directories whose name is domainName.
     */
    public List filterDomainDirList(List domainDirs, String domainName) {
        List found = new ArrayList();
        for (int i = 0; i < domainDirs.size(); i++) {
            String dir = (String) domainDirs.get(i);
            // This is an exact, case-sensitive match on the last component, so several directories
            // may match.
            if (new File(dir).getName().equals(domainName))
                found.add(dir);
        }
        return found;
    }

    /**
     * The server names in the config/config.xml of each domain directory.
     */
    public List getServerNames(List domainDirs) {
        List names = new ArrayList();
        for (int i = 0; i < domainDirs.size(); i++) {
            Document doc = XmlUtils.getDomDocument((String) domainDirs.get(i) + File.separator
                                                   + "config" + File.separator + "config.xml");
            // A domain for which no document is returned is skipped, and names from the other
            // domains are still collected.
            if (doc == null)
                continue;
            NodeList servers = doc.getElementsByTagName("server");
            for (int j = 0; j < servers.getLength(); j++) {
                // Only the direct children of each server element are scanned, and the first one
                // named name wins; getElementsByTagName finds server elements at any depth.
                for (Node c = servers.item(j).getFirstChild(); c != null; c = c.getNextSibling()) {
                    if ("name".equals(c.getNodeName())) {
                        names.add(c.getTextContent().trim());
                        break;
                    }
                }
            }
        }
        return names;
    }

    /**
     * The server directories (servers/&lt;name&gt;) of each domain directory.
     */
    public List getServerPaths(List domainDirs) {
        List paths = new ArrayList();
        for (int i = 0; i < domainDirs.size(); i++) {
            // listFiles gives null when servers is missing or not a directory, which the loop
            // condition handles; plain files inside it are ignored.
            File[] servers = new File((String) domainDirs.get(i), "servers").listFiles();
            for (int j = 0; servers != null && j < servers.length; j++)
                if (servers[j].isDirectory())
                    paths.add(servers[j].getPath());
        }
        return paths;
    }
}
