/*
 * A native activity indicator proxy with no members; it is a TiDialogProxy.
 */
package ti.modules.titanium.ui;

public class ActivityIndicatorProxy extends TiDialogProxy {
}
