package ti.modules.titanium.xml;

import org.appcelerator.kroll.KrollProxy;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** The nodes that an XPath evaluation selected. */
public class XPathNodeListProxy extends KrollProxy {

	private NodeList nodeList;

	public XPathNodeListProxy() {
	}

	public XPathNodeListProxy(final NodeList nodeList) {
		this.nodeList = nodeList;
	}

	@Override
	protected void handleCreationArguments(final Object[] args) {
		if (args.length > 0) {
			// The argument must be a NodeList, passed through unconverted.
			nodeList = (NodeList) args[0];
		}
	}

	public int getLength() {
		// A node list must be set first, by constructor or creation argument.
		return nodeList.getLength();
	}

	/** The node at index, or null when index is out of range. */
	public NodeProxy item(final int index) {
		final Node node = nodeList.item(index);
		// Each call wraps the node in a new NodeProxy.
		return node == null ? null : new NodeProxy(node);
	}

}
