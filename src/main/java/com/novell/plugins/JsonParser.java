/*
 * Converts between JSON text and lists of bean objects by reflection. The JSON has one key naming
 * the bean class, with underscores for dots, mapped to an array of objects whose keys are property
 * names, e.g. {"com_novell_plugins_TrusteeInfoBean":[{"TrusteeName":"x","R":true}]}. Reading
 * builds one bean per array element through the class's public no-argument constructor and its
 * set<Key> methods. Writing reads each bean's public get and is methods into a map and wraps the
 * maps the same way. Each constructor does its whole conversion at once and reports any failure as
 * a JsonParserException.
 */
package com.novell.plugins;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {
	/**
	 * The class name up to and including its last dot, "com.novell.plugins." here; only bean
	 * classes directly in that package are loaded.
	 */
	private static final String BEAN_PACKAGE_PREFIX = JsonParser.class.getName().substring(0, JsonParser.class.getName().lastIndexOf('.') + 1);
	private String jsonString;
	Class<? extends Object> beanClass;
	private List<Object> beanList;
	
	/**
	 * Parses inJsonData at once; afterwards getBeanList gives the beans and toString gives back
	 * the input text.
	 */
	public JsonParser(String inJsonData) throws JsonParserException{
		jsonString = inJsonData;
		try{
			convertJsonStringToBeanList();
		}catch(Exception e){
			throw new JsonParserException(e.getMessage());
		}	
	}
	
	/**
	 * Serializes inBeanList at once; beanClass decides the JSON key only when the list is empty,
	 * since otherwise each bean's own class overwrites it.
	 */
	public JsonParser(List<Object> inBeanList, Class<?> beanClass) throws JsonParserException{
		this.beanClass = beanClass;
		jsonString = "";
		beanList = inBeanList;
		try{
			convertBeanListToJSonString();
		}catch(Exception e){
			throw new JsonParserException(e.getMessage());
		}	
	}
	
	public String toString(){
		return jsonString;
	}
	
	public List<Object> getBeanList(){
		return beanList;
	}
	
	private void convertJsonStringToBeanList() throws JSONException, SecurityException, IllegalArgumentException, ClassNotFoundException, InstantiationException, IllegalAccessException, NoSuchMethodException, InvocationTargetException, JsonParserException{
		JSONObject convertedJsonObject = new JSONObject(jsonString);
		Iterator<String> iterator = convertedJsonObject.keys();
		while(iterator.hasNext()){
			String key = iterator.next();
			String beanClassName = getClassNameFromJsonKey(key);
			beanList = new ArrayList<Object>();
			JSONArray jsonArray = convertedJsonObject.getJSONArray(key);
			for(int index=0; index < jsonArray.length();index++){
				JSONObject jsonOb = jsonArray.getJSONObject(index);
				beanList.add(getBeanObjectFromJsonObject(jsonOb,beanClassName));
			}			
		}
	}
	
	/**
	 * Every underscore becomes a dot, so a class whose own name holds an underscore gains an extra
	 * dot and is refused by the package check.
	 */
	private String getClassNameFromJsonKey(String key){
		return key.replaceAll("_", ".");
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private Object getBeanObjectFromJsonObject(JSONObject jsonOb, String beanClassName) throws JSONException, ClassNotFoundException, InstantiationException, IllegalAccessException, SecurityException, NoSuchMethodException, IllegalArgumentException, InvocationTargetException, JsonParserException{
		// Refuses a class outside the package or in a subpackage: "com.novell.plugins.a.B" has a
		// dot after the prefix and throws.
		if(!beanClassName.startsWith(BEAN_PACKAGE_PREFIX) || beanClassName.indexOf('.', BEAN_PACKAGE_PREFIX.length()) >= 0){
			throw new JsonParserException ("Unsupported bean class: " + beanClassName);
		}
		// Loads the class without initializing it; newInstance then needs a public no-argument
		// constructor.
		Class objClass = Class.forName(beanClassName, false, JsonParser.class.getClassLoader()); 
		Object obj = objClass.newInstance();
		Iterator<String> iterator = jsonOb.keys();
		while(iterator.hasNext()){
			String key = iterator.next();
			Object value = jsonOb.get(key);
			Method method;
			if(value instanceof String){
				// The setter name is "set" plus the JSON key, case-sensitive, so "TrusteeName"
				// calls setTrusteeName. JSON reads a long or double property's small or whole
				// value as an Integer and a fraction as a BigDecimal, so an Integer also takes a
				// long or double setter, a Long a double setter and a BigDecimal a double setter.
				// A null, nested object or array value throws.
				method = objClass.getMethod("set"+key,String.class);
				method.invoke(obj, value);
			}else if(value instanceof Boolean){
				method = objClass.getMethod("set"+key,boolean.class);
				method.invoke(obj, value);
			}else if(value instanceof Integer){
				method = getSetter(objClass,"set"+key,int.class,long.class,double.class);
				method.invoke(obj, value);
			}else if(value instanceof Double){
				method = objClass.getMethod("set"+key,double.class);
				method.invoke(obj, value);
			}else if(value instanceof Long){
				method = getSetter(objClass,"set"+key,long.class,double.class);
				method.invoke(obj, value);
			}else if(value instanceof BigDecimal){
				method = objClass.getMethod("set"+key,double.class);
				method.invoke(obj, ((BigDecimal) value).doubleValue());
			}else if(value instanceof Float){
				method = objClass.getMethod("set"+key,float.class);
				method.invoke(obj, value);
			}else if(value instanceof Character){
				method = objClass.getMethod("set"+key,char.class);
				method.invoke(obj, value);
			}else if(value instanceof Short){
				method = objClass.getMethod("set"+key,short.class);
				method.invoke(obj, value);
			}
			else{
				throw new JsonParserException ("No matching arguments found");
			}
		}
		return obj;
	}

	/**
	 * The setter named setterName that takes the first of the given parameter types it has; each
	 * later type must take the value by widening.
	 */
	private Method getSetter(Class<?> objClass, String setterName, Class<?>... types) throws NoSuchMethodException{
		// Every type but the last is tried quietly, and only the last lookup's
		// NoSuchMethodException reaches the caller; for an Integer value, setX(int) wins over
		// setX(long), which wins over setX(double).
		for(int index=0; index < types.length - 1; index++){
			try{
				return objClass.getMethod(setterName,types[index]);
			}catch(NoSuchMethodException e){
				// try the next, wider type
			}
		}
		return objClass.getMethod(setterName,types[types.length - 1]);
	}
	
	private void convertBeanListToJSonString() throws JSONException, IllegalArgumentException, IllegalAccessException, InvocationTargetException{
		List<JSONObject> jsonObjList = new ArrayList<JSONObject>();
		Iterator<Object> iterator = beanList.iterator();
		while(iterator.hasNext()){
			JSONObject jsonObj = new JSONObject(getKeyValuePairsFromBean(iterator.next()));
			jsonObjList.add(jsonObj);
		}
		JSONArray jsonArray = new JSONArray(jsonObjList);
		JSONObject returnJsonOb = new JSONObject();
		// The key comes from beanClass as left by the last getKeyValuePairsFromBean call.
		returnJsonOb.put(getKeyFromObjectClassName(),jsonArray);
		jsonString = returnJsonOb.toString();
	}
	
	private Map<String,Object> getKeyValuePairsFromBean(Object obj) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException{
		Map<String,Object> map = new HashMap<String,Object>();
		beanClass = obj.getClass();
		// getMethods lists public methods, inherited ones included; getClass is the only Object
		// method with a get or is prefix, so it is skipped by name.
		Method[] methods = beanClass.getMethods();
		for(Method method:methods){
			String key = "";
			if(method.getName().startsWith("get") && !method.getName().equals("getClass")){
				// The key is the name after the prefix, so getTrusteeName gives "TrusteeName",
				// which the reader turns back into setTrusteeName; a getter that takes arguments
				// makes invoke throw.
				key = method.getName().substring(3);
			}else if(method.getName().startsWith("is")){
				key = method.getName().substring(2);
			}else{
				continue;
			}
			Object value = method.invoke(obj);
			// HashMap keeps no order, so the property order in the JSON is not fixed.
			map.put(key,value);
		}
		return map;
	}
	
	private String getKeyFromObjectClassName(){
		// Inverse of getClassNameFromJsonKey: every dot becomes an underscore.
		return beanClass.getName().replace('.','_');
	}
}
