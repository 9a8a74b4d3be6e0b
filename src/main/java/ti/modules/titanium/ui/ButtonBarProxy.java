/*
 * A native button bar proxy with no members; it is a TiViewProxy.
 */
package ti.modules.titanium.ui;

import org.appcelerator.titanium.proxy.TiViewProxy;

public class ButtonBarProxy extends TiViewProxy {
}
