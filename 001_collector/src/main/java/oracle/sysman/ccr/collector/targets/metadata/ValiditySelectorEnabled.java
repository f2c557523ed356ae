package oracle.sysman.ccr.collector.targets.metadata;

import oracle.sysman.ccr.collector.targets.Target;

import org.xml.sax.SAXException;

/**
 * A metadata element that applies only to the targets its ValidIf elements select.
 */
public interface ValiditySelectorEnabled
{
  boolean isElementValid(Target target) throws SAXException;
}
