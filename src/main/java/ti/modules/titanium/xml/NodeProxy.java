package ti.modules.titanium.xml;

import org.appcelerator.kroll.KrollProxy;
import org.w3c.dom.Node;

/** The native proxy of one DOM node. */
public class NodeProxy extends KrollProxy {

	/**
	 * Fixed at construction; null is accepted.
	 */
	private final Node node;

	public NodeProxy(final Node node) {
		this.node = node;
	}

	public Node getNode() {
		return node;
	}

}
