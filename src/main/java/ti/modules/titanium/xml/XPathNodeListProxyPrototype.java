/*
 * Exposes an XPath node list proxy to Rhino JavaScript through one shared prototype object, which
 * offers item() and getLength() as prototype methods and length as a permanent instance property.
 * Rhino first turns a property name into a numeric id with findPrototypeId or findInstanceIdInfo.
 * It then hands that id to execIdCall or getInstanceIdValue, which call wrappers that take the
 * Java XPathNodeListProxy from the object and convert values with TypeConverter. The first
 * constructor call of this exact class stores the static singleton, dispose() clears it, and
 * getPrototype chains the singleton to the base Kroll prototype and every other instance to the
 * singleton.
 */
package ti.modules.titanium.xml;

import org.appcelerator.kroll.KrollProxy;
import org.appcelerator.kroll.KrollProxyPrototype;
import org.appcelerator.kroll.KrollProxySupport;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.kroll.common.TiConfig;
import org.appcelerator.kroll.runtime.rhino.KrollGeneratedBindings;
import org.appcelerator.kroll.runtime.rhino.Proxy;
import org.appcelerator.kroll.runtime.rhino.TypeConverter;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.IdFunctionObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

public class XPathNodeListProxyPrototype extends KrollProxyPrototype {

    private static final long serialVersionUID = 7951481515154298579L;

    private static final boolean DBG = TiConfig.LOGD;
    private static final String TAG = "XPathNodeListProxyPrototype";
    private static final String CLASS_TAG = "XPathNodeListProxy";

    
    /**
     * Read by getProxyPrototype and getPrototype; once dispose() sets it to null, the next
     * construction of this exact class registers itself again.
     */
    private static XPathNodeListProxyPrototype xPathNodeListProxyPrototype;
    
    public static XPathNodeListProxyPrototype getProxyPrototype()
    {
        return xPathNodeListProxyPrototype;
    }
    public static void dispose()
    {
        if(DBG){Log.d(TAG, "dispose()");}
        
        xPathNodeListProxyPrototype = null;
    }
    
    public XPathNodeListProxyPrototype() { 
        // This object is the one-and-only prototype instance.
        if ((null == xPathNodeListProxyPrototype) && (getClass().equals(XPathNodeListProxyPrototype.class))) {
            xPathNodeListProxyPrototype = this;
            
            KrollGeneratedBindings.registerUsedPrototypeClass(getClass());
        }
    }
    
    @Override
    public Scriptable getPrototype()
    {
        // Gives the chain instance, then singleton, then base Kroll prototype; after dispose()
        // other instances return null here.
        if (this == xPathNodeListProxyPrototype) {
            return KrollProxyPrototype.getProxyPrototype();
        } else {
            return xPathNodeListProxyPrototype;
        }
    }
    
    protected Class<? extends Proxy> getParent()
    {
        return KrollProxyPrototype.class;
    }
  
//============================================================================
// Function methods
//============================================================================

  
	protected KrollProxySupport createProxy(String creationUrl, Object[] creationArguments) {
        // Builds the Java-side XPathNodeListProxy tied to this object's Rhino object, passing the
        // creation arguments and URL through.
        return KrollProxy.createProxy(XPathNodeListProxy.class, this.getRhinoObject(),
                creationArguments, creationUrl);
    }


    public Object item(Context context, Scriptable scope, Object[] args) {
    
	    
        if(DBG){Log.d(TAG, "item()");}
        
        try {
            
            
            
            // Here scope is the this-object that execIdCall found on the prototype chain; a failed
            // cast is caught below and rethrown as a script error.
            XPathNodeListProxy thisProxy = (XPathNodeListProxy) ((Proxy) scope).getProxy();
            
            
            // A missing argument is rejected, while any arguments after the first are ignored.
            if (args.length < 1) {
                throw new IllegalArgumentException("item: Invalid number of arguments. Expected 1 but got " + args.length);
            }
            int index = TypeConverter.jsObjectToJavaInt(args[0],scope);
        
            NodeProxy javaRet = thisProxy.item(index);
            
            
        
            // The returned NodeProxy is wrapped as a JavaScript object, with this prototype as its
            // scope.
            return TypeConverter.javaObjectToJsObject(javaRet, this);
        
        } catch (Throwable t) { Context.throwAsScriptRuntimeEx(t); }
        // throwAsScriptRuntimeEx always throws, so this return is never reached; Java still needs
        // it to end the method.
        return Undefined.instance;
    }

    public Object getLength(Context context, Scriptable scope, Object[] args) {
    
	    
        if(DBG){Log.d(TAG, "getLength()");}
        
        try {
            
            
            
            XPathNodeListProxy thisProxy = (XPathNodeListProxy) ((Proxy) scope).getProxy();
            
            
            
        
            // Unlike item, the result is returned without passing through TypeConverter.
            return thisProxy.getLength();
        
        } catch (Throwable t) { Context.throwAsScriptRuntimeEx(t); }
        return Undefined.instance;
    }

     
    
    /**
     * Reads the proxy of this object itself, not of a scope argument; getInstanceIdValue calls it
     * on the prototype it finds on the scope chain.
     */
    public java.lang.Number getter_length() {
        if(DBG){Log.d(TAG, "get length");}
        
        
        
        
        XPathNodeListProxy thisProxy = (XPathNodeListProxy) getProxy();
                
        return thisProxy.getLength();
    }
          
    
    
    
    // Dispatcher
    
      
    // Table of prototype methods 
    // prototypeMethodId = 3
    // instanceSlotCount = 1
    private static final int 
    Id_constructor = 1, 
    Id_item = 2, 
    Id_getLength = 3; 
    /**
     * Ids 1 to 3 must agree with findPrototypeId, initPrototypeId and execIdCall.
     */
    public static final int MAX_PROTOTYPE_ID = 3; 
    
    
    protected int getMaxPrototypeId() {
    	return MAX_PROTOTYPE_ID; 
    }
    
    // Maps a prototype method name to its id, or 0 if unknown
    protected int findPrototypeId(String s) { 
        // Picks a candidate name by length, then compares the whole string. For example, "item"
        // (length 4) gives Id_item, but "size" (also length 4) fails the comparison and gives 0.
        // "getLength" has length 9 and "constructor" has length 11.
        int id = 0;
        L1: {
            int Lenid_constructor; 
            int Lenid_getLength; 
            int Lenid_item;
            String X = null; 
            int c; 
            
            L0: { Lenid_constructor = "constructor".length(); Lenid_getLength = "getLength".length(); Lenid_item = "item".length();
            id=0; 
            c=s.length();
            if (c==Lenid_constructor)  { X="constructor";id=Id_constructor; }
            else if (c==Lenid_getLength)  { X="getLength";id=Id_getLength; }
            else if (c==Lenid_item)  { X="item";id=Id_item; }
            
            
            else { break L0; }
            // The identity test is a quick path for interned literals; equals decides every other
            // case.
            if (X!=s && !X.equals(s)) { id=0; break L0; }
            break L1; } 
        }
        return id; 
    }
    
  
    
    
    
	/**
	 * Registers each method under CLASS_TAG with its arity, so execIdCall can recognise it through
	 * hasTag; any other id goes to the superclass.
	 */
	protected void initPrototypeId(int id) { 
        String name; 
        int arity;
        switch (id) 
        { 
            case Id_constructor: arity=0; name="constructor"; break; 
            case Id_item:  arity=1;name="item"; break; 
            case Id_getLength:  arity=0;name="getLength"; break; 
            
            default: super.initPrototypeId(id); return; 
        } 
        initPrototypeMethod(CLASS_TAG, id, name, arity); 
    } 

    public java.lang.Object execIdCall(IdFunctionObject f, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) { 
    
        // Invoke on the prototype only if it's this class (or not derivative)
        
        if (!f.hasTag(CLASS_TAG)) { return super.execIdCall(f, cx, scope, thisObj, args); } 
        
        
        // Climbs from thisObj to the first XPathNodeListProxyPrototype; if none is found, thisObj
        // becomes null and the wrapper's cast fails, which surfaces as a script error.
        while ((null != thisObj) && !(thisObj instanceof XPathNodeListProxyPrototype)) {
            thisObj = thisObj.getPrototype();
        } 
        
        int id = f.methodId(); 
        switch (id) {
            // The constructor receives scope, not the resolved this-object.
            case Id_constructor: return jsConstructor(scope, args); 

            case Id_item: return item(cx, thisObj, args); 

            case Id_getLength: return getLength(cx, thisObj, args); 

            default: 
                // Any other id carrying this tag fails, and the exception message holds the id.
                throw new IllegalArgumentException(String.valueOf(id)); 
        }
    }
  	/**
  	 * Offset for instance ids; at 0, Id_length is 1, which matches MAX_INSTANCE_ID.
  	 */
  	private static final int ISTART = 0;
    public static final int MAX_INSTANCE_ID = 1; 
  
  
    protected int getMaxInstanceId() { return MAX_INSTANCE_ID; } 

    // maxInstanceId = 1
    private static final int 
    Id_length = 1 + ISTART; 
    
    protected int findInstanceIdInfo(String s) { 
        int id = 0;
        L1: {
            int Lenid_length;
            String X = null; 
            int c; 
            
            L0: { Lenid_length = "length".length(); 
            id=0; 
            c=s.length();
            // "length" is the only instance name; a different six-letter name fails the equals
            // test below.
            if (c==Lenid_length) { X="length";id=Id_length; }
            else { break L0; }
            if (X!=s && !X.equals(s)) { id=0; break L0; }
             break L1; } 
        }
        if (id != 0) { 
            // PERMANENT keeps length from being deleted; it is not READONLY, so assignments reach
            // setInstanceIdValue.
            int attr = ScriptableObject.PERMANENT; 

            
   
         	// instanceIdInfo packs the attributes and the id into a single int that Rhino unpacks
         	// later.
         	return instanceIdInfo(attr, id);
              
        } 
        return id;
    }
    
    protected String getInstanceIdName(int id) { 
        switch (id-ISTART) { 
            case Id_length: return "length"; 
        } 
        throw new IllegalArgumentException(String.valueOf(id-ISTART)); 
    } 

    protected Object getInstanceIdValue(int id, Scriptable scope) {
        XPathNodeListProxyPrototype proto = this;
	 
        // Uses the same chain walk as execIdCall; if no prototype is found, proto stays as this
        // object.
        while ((null != scope) && !(scope instanceof XPathNodeListProxyPrototype)) {
            scope = scope.getPrototype();
        } 
        if (scope instanceof XPathNodeListProxyPrototype) {
           proto = (XPathNodeListProxyPrototype) scope;
        } 
                     
        switch (id) {
            case Id_length: return proto.getter_length();
		default: throw new IllegalArgumentException(String.valueOf(id-ISTART)); 
        }
    } 
    
    protected void setInstanceIdValue(int id, Scriptable scope, Object value) {
        XPathNodeListProxyPrototype proto = this;
	
        while ((null != scope) && !(scope instanceof XPathNodeListProxyPrototype)) {
            scope = scope.getPrototype();
        } 
        if (scope instanceof XPathNodeListProxyPrototype) {
           proto = (XPathNodeListProxyPrototype) scope;
        } 
        
                     
        // This switch uses id-ISTART while getInstanceIdValue uses the raw id; they agree only
        // because ISTART is 0.
        switch (id-ISTART) {
            case Id_length: 
                
                // The value is stored before the change notice is sent, so it is already in place
                // when onPropertyChanged runs.
                proto.setProperty("length",value);
                proto.onPropertyChanged("length", value);
                break;
            default: throw new IllegalArgumentException(String.valueOf(id-ISTART)); 
        }
    } 

    /**
     * Returns the same tag that initPrototypeId uses to register the methods.
     */
    public String getClassName() {
    	return CLASS_TAG; 
    }
}
