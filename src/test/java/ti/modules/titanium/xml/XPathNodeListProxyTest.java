/*
 * Checks from JavaScript that an XPathNodeListProxy over an XPath NODESET reports its length and
 * returns items as NodeProxy objects wrapping the original DOM nodes. It also checks that calling
 * item() without an index is refused.
 */
package ti.modules.titanium.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.appcelerator.kroll.runtime.rhino.Main;
import org.appcelerator.kroll.runtime.rhino.Proxy;
import org.junit.Test;
import org.w3c.dom.Element;

public class XPathNodeListProxyTest {

	private static final String LIST =
		"var doc = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()\n"
		+ "  .parse(new org.xml.sax.InputSource(new java.io.StringReader('<a><b>1</b><b>2</b><c/></a>')));\n"
		+ "var list = new XPathNodeListProxy(javax.xml.xpath.XPathFactory.newInstance().newXPath()\n"
		+ "  .evaluate('//b', doc, javax.xml.xpath.XPathConstants.NODESET));\n";

	@Test
	public void nodeListGivesLengthAndItems() {
		// The script returns a two-element array: the wrapped second b element, unwrapped here in
		// Java, and a joined string of list checks.
		final List<?> result = (List<?>) Main.run(LIST
			+ "[list.item(1), [list.length, list.getLength(), list.item(5), delete list.length, list.length].join()]", "xpath.js");
		// item(5) is out of range and joins as an empty string; delete on length gives false and
		// leaves it at 2.
		assertEquals("2,2,,false,2", result.get(1));
		final NodeProxy node = (NodeProxy) ((Proxy) result.get(0)).getProxy();
		assertEquals("2", ((Element) node.getNode()).getTextContent());
		assertSame(node.getNode().getOwnerDocument().getElementsByTagName("b").item(1), node.getNode());
	}

	@Test
	public void itemWithoutArgumentIsRefused() {
		assertTrue((Boolean) Main.run(LIST
			+ "try { list.item(); false } catch (e) {\n"
			+ "  e.message.indexOf('item: Invalid number of arguments. Expected 1 but got 0') >= 0 }", "item.js"));
	}

}
