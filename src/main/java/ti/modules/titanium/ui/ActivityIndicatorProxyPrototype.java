/*
 * Binds an activity-indicator proxy to Rhino JavaScript, exposing message, value, location, min,
 * max, messageid and type both as getter/setter methods on the prototype and as permanent instance
 * properties. Rhino first maps a name to a numeric id (findPrototypeId or findInstanceIdInfo),
 * then calls back with that id to register, read or write it. Every read goes to getProperty, and
 * every write goes to setProperty followed by onPropertyChanged. All lookups walk the prototype
 * chain to find the object holding the values. A static shared prototype is set by the first
 * construction of this exact class and cleared by dispose.
 */
package ti.modules.titanium.ui;

import org.appcelerator.kroll.KrollProxy;
import org.appcelerator.kroll.KrollProxySupport;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.kroll.common.TiConfig;
import org.appcelerator.kroll.runtime.rhino.KrollGeneratedBindings;
import org.appcelerator.kroll.runtime.rhino.Proxy;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.IdFunctionObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

public class ActivityIndicatorProxyPrototype extends TiDialogProxyPrototype {

  private static final long serialVersionUID = -5777493546763888596L;
  /**
   * Gates the debug log in dispose on the runtime's debug setting.
   */
  private static final boolean DBG = TiConfig.LOGD;
  private static final String TAG = "ActivityIndicatorProxyPrototype";

  /**
   * Tags every method registered in initPrototypeId. execIdCall uses the tag to tell this class's
   * methods from inherited ones, and getClassName reports it.
   */
  private static final String CLASS_TAG = "ActivityIndicatorProxy";
  /**
   * The shared prototype. It stays null until the first instance of exactly this class is built,
   * and becomes null again after dispose.
   */
  private static ActivityIndicatorProxyPrototype activityIndicatorProxyPrototype;

  /**
   * Returns null before any exact-class instance exists or after dispose.
   */
  public static ActivityIndicatorProxyPrototype getProxyPrototype()
  {
    return activityIndicatorProxyPrototype;
  }

  /**
   * Clears the shared prototype, so the next exact-class construction registers a new one.
   */
  public static void dispose()
  {
    if (DBG) {
      Log.d(TAG, "dispose()");
    }

    activityIndicatorProxyPrototype = null;
  }

  public ActivityIndicatorProxyPrototype()
  {
    if (activityIndicatorProxyPrototype == null) {
      // Subclass instances fail this check, so only a plain ActivityIndicatorProxyPrototype can
      // become the shared prototype and be registered.
      if (getClass().equals(ActivityIndicatorProxyPrototype.class)) {
        activityIndicatorProxyPrototype = this;
        KrollGeneratedBindings.registerUsedPrototypeClass(this.getClass());
      }
    }
  }

  public Scriptable getPrototype()
  {
    // Non-shared instances chain to the shared prototype, and the shared one chains to the dialog
    // prototype. A lookup therefore falls from an instance to this class's methods and then to the
    // parent's.
    return (this != activityIndicatorProxyPrototype) ? activityIndicatorProxyPrototype : TiDialogProxyPrototype.getProxyPrototype();
  }

  protected Class<? extends Proxy> getParent()
  {
    return TiDialogProxyPrototype.class;
  }

  protected KrollProxySupport createProxy(String url, Object[] args)
  {
    // Builds the native ActivityIndicatorProxy and passes it this object's script object, the
    // constructor arguments and the url.
    return KrollProxy.createProxy(ActivityIndicatorProxy.class, getRhinoObject(), args, url);
  }

  protected int getMaxPrototypeId()
  {
    // Gives Rhino the top prototype id (15), so ids 1 to 15 belong to this class.
    return ActivityIndicatorProxyPrototype.MAX_PROTOTYPE_ID;
  }

  // Prototype methods -------------------------------------------------

  private static final int Id_constructor = 1;
  /**
   * Prototype ids must stay contiguous from 1 up to MAX_PROTOTYPE_ID. Adding one means updating
   * the constant and the switches in findPrototypeId, initPrototypeId and execIdCall.
   */
  private static final int Id_getMessage = 2;
  private static final int Id_setMessage = 3;
  private static final int Id_getValue = 4;
  private static final int Id_setValue = 5;
  private static final int Id_getLocation = 6;
  private static final int Id_setLocation = 7;
  private static final int Id_getMin = 8;
  private static final int Id_setMin = 9;
  private static final int Id_getMax = 10;
  private static final int Id_setMax = 11;
  private static final int Id_getMessageid = 12;
  private static final int Id_setMessageid = 13;
  private static final int Id_getType = 14;
  private static final int Id_setType = 15;
  public static final int MAX_PROTOTYPE_ID = 15;

  /**
   * Narrows the name to a single candidate by length, then by first character (and last character
   * for length 6), and confirms it with a full comparison. Example: "getMax" has length 6, starts
   * with 'g' and has 'x' at index 5, giving 10. "getMux" takes the same path but fails the
   * comparison and gives 0, meaning not found here.
   */
  protected int findPrototypeId(String s)
  {

    int id = 0;
    String X = null;
    switch (s.length()) {

      case 6: {
        switch (s.charAt(0)) {
          case 'g': {
            // Index 5 is the only character that tells Min from Max once length and prefix match.
            switch (s.charAt(5)) {
              case 'n': {
                X = "getMin";
                id = Id_getMin;
                break;
              }
              case 'x': {
                X = "getMax";
                id = Id_getMax;
                break;
              }
            }
            break;
          }
          case 's': {
            switch (s.charAt(5)) {
              case 'n': {
                X = "setMin";
                id = Id_setMin;
                break;
              }
              case 'x': {
                X = "setMax";
                id = Id_setMax;
                break;
              }
            }
            break;
          }
        }
        break;
      }

      case 7: {
        switch (s.charAt(0)) {
          case 'g': {
            X = "getType";
            id = Id_getType;
            break;
          }
          case 's': {
            X = "setType";
            id = Id_setType;
            break;
          }
        }
        break;
      }

      case 8: {
        switch (s.charAt(0)) {
          case 'g': {
            X = "getValue";
            id = Id_getValue;
            break;
          }
          case 's': {
            X = "setValue";
            id = Id_setValue;
            break;
          }
        }
        break;
      }

      case 10: {
        switch (s.charAt(0)) {
          case 'g': {
            X = "getMessage";
            id = Id_getMessage;
            break;
          }
          case 's': {
            X = "setMessage";
            id = Id_setMessage;
            break;
          }
        }
        break;
      }

      case 11: {
        switch (s.charAt(0)) {
          case 'c': {
            X = "constructor";
            id = Id_constructor;
            break;
          }
          case 'g': {
            X = "getLocation";
            id = Id_getLocation;
            break;
          }
          case 's': {
            X = "setLocation";
            id = Id_setLocation;
            break;
          }
        }
        break;
      }

      case 12: {
        switch (s.charAt(0)) {
          case 'g': {
            X = "getMessageid";
            id = Id_getMessageid;
            break;
          }
          case 's': {
            X = "setMessageid";
            id = Id_setMessageid;
            break;
          }
        }
        break;
      }
    }
    // Lengths or characters with no case leave X null and id 0. The identity test skips equals
    // when Rhino passes the same string instance.
    if (X != null && X != s && !X.equals(s)) {
      return 0;
    }

    return id;
  }

  /**
   * Getters and the constructor get arity 0 and setters get arity 1. Ids this class does not know
   * go to the parent, which registers its own inherited methods.
   */
  protected void initPrototypeId(int id)
  {
    String s;
    int arity;
    switch (id) {

      case Id_constructor: {
        arity = 0;
        s = "constructor";
        break;
      }
      case Id_getMessage: {
        arity = 0;
        s = "getMessage";
        break;
      }
      case Id_setMessage: {
        arity = 1;
        s = "setMessage";
        break;
      }
      case Id_getValue: {
        arity = 0;
        s = "getValue";
        break;
      }
      case Id_setValue: {
        arity = 1;
        s = "setValue";
        break;
      }
      case Id_getLocation: {
        arity = 0;
        s = "getLocation";
        break;
      }
      case Id_setLocation: {
        arity = 1;
        s = "setLocation";
        break;
      }
      case Id_getMin: {
        arity = 0;
        s = "getMin";
        break;
      }
      case Id_setMin: {
        arity = 1;
        s = "setMin";
        break;
      }
      case Id_getMax: {
        arity = 0;
        s = "getMax";
        break;
      }
      case Id_setMax: {
        arity = 1;
        s = "setMax";
        break;
      }
      case Id_getMessageid: {
        arity = 0;
        s = "getMessageid";
        break;
      }
      case Id_setMessageid: {
        arity = 1;
        s = "setMessageid";
        break;
      }
      case Id_getType: {
        arity = 0;
        s = "getType";
        break;
      }
      case Id_setType: {
        arity = 1;
        s = "setType";
        break;
      }
      default:
        super.initPrototypeId(id);
        return;
    }
    // Registers the method under CLASS_TAG, which is the tag execIdCall checks before dispatching
    // here.
    initPrototypeMethod(CLASS_TAG, id, s, arity);
  }

  public Object execIdCall(IdFunctionObject f, Context cx, Scriptable scope, Scriptable thisObj, Object[] args)
  {
    // Methods registered by parent prototypes carry a different tag and are handled by the parent.
    if (!f.hasTag(CLASS_TAG)) {
      return super.execIdCall(f, cx, scope, thisObj, args);
    }

    // The receiver may be an object whose prototype chain holds the proxy. The loop climbs until
    // it reaches an instance of this class; if the chain ends first, proxy is null.
    while (thisObj != null && !(thisObj instanceof ActivityIndicatorProxyPrototype)) {
      thisObj = thisObj.getPrototype();
    }

    ActivityIndicatorProxyPrototype proxy = (ActivityIndicatorProxyPrototype) thisObj;

    int id = f.methodId();
    switch (id) {

      case Id_constructor:
        // Construction runs without using the resolved proxy.
        return jsConstructor(scope, args);

      case Id_getMessage:
        return proxy.getProperty("message");

      case Id_setMessage: {
        // Setters use only args[0], so a setter called with no arguments throws
        // ArrayIndexOutOfBoundsException. Each setter stores the value before it sends the change
        // notification.
        proxy.setProperty("message", args[0]);
        proxy.onPropertyChanged("message", args[0]);
        return Undefined.instance;
      }

      case Id_getValue:
        return proxy.getProperty("value");

      case Id_setValue: {
        proxy.setProperty("value", args[0]);
        proxy.onPropertyChanged("value", args[0]);
        return Undefined.instance;
      }

      case Id_getLocation:
        return proxy.getProperty("location");

      case Id_setLocation: {
        proxy.setProperty("location", args[0]);
        proxy.onPropertyChanged("location", args[0]);
        return Undefined.instance;
      }

      case Id_getMin:
        return proxy.getProperty("min");

      case Id_setMin: {
        proxy.setProperty("min", args[0]);
        proxy.onPropertyChanged("min", args[0]);
        return Undefined.instance;
      }

      case Id_getMax:
        return proxy.getProperty("max");

      case Id_setMax: {
        proxy.setProperty("max", args[0]);
        proxy.onPropertyChanged("max", args[0]);
        return Undefined.instance;
      }

      case Id_getMessageid:
        return proxy.getProperty("messageid");

      case Id_setMessageid: {
        proxy.setProperty("messageid", args[0]);
        proxy.onPropertyChanged("messageid", args[0]);
        return Undefined.instance;
      }

      case Id_getType:
        return proxy.getProperty("type");

      case Id_setType: {
        proxy.setProperty("type", args[0]);
        proxy.onPropertyChanged("type", args[0]);
        return Undefined.instance;
      }
    }
    // Reached only for an id carrying this class's tag that has no case above.
    throw new IllegalArgumentException(String.valueOf(id));

  }

  // Instance methods -------------------------------------------------

  private static final int ISTART = 0;
  /**
   * Instance ids are a separate numbering from prototype ids. Here 1 to 7 map to the same property
   * names that the getter/setter methods use.
   */
  private static final int Id_message = 1;
  private static final int Id_value = 2;
  private static final int Id_location = 3;
  private static final int Id_min = 4;
  private static final int Id_max = 5;
  private static final int Id_messageid = 6;
  private static final int Id_type = 7;
  public static final int MAX_INSTANCE_ID = 7;

  protected int getMaxInstanceId()
  {
    return ActivityIndicatorProxyPrototype.MAX_INSTANCE_ID;
  }

  /**
   * Length 3 is decided character by character without a confirming comparison: "max" gives 5,
   * while "mix" fails the 'n' check and gives 0. Each other length has one candidate that must
   * match exactly, so "types" (length 5) is compared with "value" and gives 0.
   */
  protected int findInstanceIdInfo(String s)
  {

    int id = 0;
    String X = null;

    switch (s.length()) {
      case 3: {
        // The middle character picks between the two three-letter names before the outer
        // characters are checked.
        if (s.charAt(1) == 'a') {
          if (s.charAt(0) == 'm') {
            if (s.charAt(2) == 'x') {
              id = Id_max;
            }
          }
        } else if (s.charAt(1) == 'i') {
          if (s.charAt(0) == 'm') {
            if (s.charAt(2) == 'n') {
              id = Id_min;
            }
          }
        }
        break;
      }

      case 4: {
        X = "type";
        id = Id_type;
        break;
      }

      case 5: {
        X = "value";
        id = Id_value;
        break;
      }

      case 7: {
        X = "message";
        id = Id_message;
        break;
      }

      case 8: {
        X = "location";
        id = Id_location;
        break;
      }

      case 9: {
        X = "messageid";
        id = Id_messageid;
        break;
      }
    }
    if (X != null && X != s && !X.equals(s)) {
      id = 0;
    }
    // Unknown names return 0 unwrapped, which tells Rhino the property is not an instance id of
    // this class.
    if (id == 0)
      return id;

    // Every instance property is permanent, so script cannot delete it.
    return instanceIdInfo(ScriptableObject.PERMANENT, id);

  }

  /**
   * The reverse of findInstanceIdInfo. Each id it accepts maps back to the exact name matched
   * there.
   */
  protected String getInstanceIdName(int id)
  {

    switch (id) {

      case Id_message:
        return "message";

      case Id_value:
        return "value";

      case Id_location:
        return "location";

      case Id_min:
        return "min";

      case Id_max:
        return "max";

      case Id_messageid:
        return "messageid";

      case Id_type:
        return "type";

    }
    throw new IllegalArgumentException(String.valueOf(id));

  }

  /**
   * Finds the holder the same way execIdCall does. If no instance of this class is on the chain
   * from start, it falls back to this instead of null.
   */
  protected Object getInstanceIdValue(int id, Scriptable start)
  {
    ActivityIndicatorProxyPrototype proxy = this;
    while (start != null && !(start instanceof ActivityIndicatorProxyPrototype)) {
      start = start.getPrototype();
    }

    // instanceof is false for null, so an exhausted chain keeps the fallback.
    if (start instanceof ActivityIndicatorProxyPrototype) {
      proxy = (ActivityIndicatorProxyPrototype) start;
    }

    switch (id) {

      case Id_message:
        return proxy.getProperty("message");

      case Id_value:
        return proxy.getProperty("value");

      case Id_location:
        return proxy.getProperty("location");

      case Id_min:
        return proxy.getProperty("min");

      case Id_max:
        return proxy.getProperty("max");

      case Id_messageid:
        return proxy.getProperty("messageid");

      case Id_type:
        return proxy.getProperty("type");

    }
    throw new IllegalArgumentException(String.valueOf(id));

  }

  /**
   * Finds the target like getInstanceIdValue. An unknown id throws before any property is stored
   * or any notification is sent.
   */
  protected void setInstanceIdValue(int id, Scriptable start, Object value)
  {
    ActivityIndicatorProxyPrototype proxy = this;
    while (start != null && !(start instanceof ActivityIndicatorProxyPrototype)) {
      start = start.getPrototype();
    }

    if (start instanceof ActivityIndicatorProxyPrototype) {
      proxy = (ActivityIndicatorProxyPrototype) start;
    }

    switch (id) {

      case Id_message: {
        proxy.setProperty("message", value);
        proxy.onPropertyChanged("message", value);
        break;
      }

      case Id_value: {
        proxy.setProperty("value", value);
        proxy.onPropertyChanged("value", value);
        break;
      }

      case Id_location: {
        proxy.setProperty("location", value);
        proxy.onPropertyChanged("location", value);
        break;
      }

      case Id_min: {
        proxy.setProperty("min", value);
        proxy.onPropertyChanged("min", value);
        break;
      }

      case Id_max: {
        proxy.setProperty("max", value);
        proxy.onPropertyChanged("max", value);
        break;
      }

      case Id_messageid: {
        proxy.setProperty("messageid", value);
        proxy.onPropertyChanged("messageid", value);
        break;
      }

      case Id_type: {
        proxy.setProperty("type", value);
        proxy.onPropertyChanged("type", value);
        break;
      }

      default:
        throw new IllegalArgumentException(String.valueOf(id));
    }

  }

  /**
   * Uses the same tag as the registered methods, so script sees one class name for both.
   */
  @Override
  public String getClassName()
  {
    return CLASS_TAG;
  }

}
