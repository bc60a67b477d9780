/* Stand-in: SMIL DOM type (outside API, no registry serves it); only the members the MMS code calls. */
package smil.dom.core.element;

public interface SmilRegionElement {
    String getId();
}
