/*
 * Builds an instance of a target class from JSON object members that arrive one at a time. The
 * constructor reads the @JsonProperty fields and picks how to build the instance: a factory method
 * named by @JsonType, a public constructor whose parameter count equals the number of annotated
 * fields, or a no-arg constructor followed by setter calls or direct field writes. While decoding,
 * the caller calls setName with a member name, reads getValueClass and getValueType to know what
 * to decode, then calls putValue. buildValue finally turns the collected values into the object.
 * With a null target class, every value is accepted and dropped, and buildValue returns null.
 */
package dk.welbetia.liveHoroscope.mapper.json.decode.stack;

import dk.welbetia.liveHoroscope.mapper.json.JsonProperty;
import dk.welbetia.liveHoroscope.mapper.json.JsonType;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance serves a single JSON object; setName, putValue and the name field keep per-member
 * state, so the same entry cannot decode two objects at once.
 */
class ObjectEntry extends Entry {
	private final Class<?> targetClass;
	/**
	 * Parallel lists filled together, so index i names the same field in both. That index is also
	 * the position of the matching constructor or factory parameter.
	 */
	private final List<String> pojoFieldNames = new ArrayList<>();
	private final List<String> jsonFieldNames = new ArrayList<>();
	private final Map<String, JsonProperty> pojoPropertyMap = new HashMap<>();

	/**
	 * These maps are keyed by JSON member name, not by Java field name.
	 */
	private Map<String, Field> jsonFieldMap = new HashMap<>();
	private Map<String, Method> jsonSetMethodMap = new HashMap<>();
	private Map<String, Class<?>> jsonFieldClassMap = new HashMap<>();
	private Map<String, ParameterizedType> jsonFieldParameterizedType = new HashMap<>();
	/**
	 * Holds the decoded values by JSON name until buildValue; it is null when there is no target
	 * class.
	 */
	private final Map<String, Object> valueMap;

	/**
	 * Set by setName for the member being decoded; putValue stores under this name.
	 */
	private String name;
	private Class<?> valueClass;
	private Type valueType;

	/**
	 * Only one build path is used, and buildValue checks them in the order factory method, build
	 * constructor, no-arg constructor.
	 */
	private Constructor<?> objectNoArgConstructor;
	private Constructor<?> objectBuildConstructor;
	private Method objectBuildFactoryMethod;

	ObjectEntry(Class<?> targetClass) {
		debug("> init(%s)", targetClass);
		this.targetClass = targetClass;
		this.valueMap = targetClass != null ? new HashMap<>() : null;
		// A null target means the object is decoded but ignored, so no reflection is done.
		if (targetClass == null) {
			return;
		}
		
		debug("Phase 1: Collect @JsonProperty annotated fields");
		for (Field f : targetClass.getDeclaredFields()) {
			final JsonProperty jsonProperty = f.getAnnotation(JsonProperty.class);
			if (jsonProperty != null) {
				// "##default" means no explicit name, so the Java field name is used; a field
				// birthDate annotated @JsonProperty("birth") is read from the member "birth".
				final String jsonFieldName = jsonProperty.value().equals("##default") ? f.getName() : jsonProperty.value();
				if (jsonFieldNames.contains(jsonFieldName)) {
					throw new IllegalArgumentException("JsonProperty " + jsonFieldName + " declared multiple times.");
				}
				final String pojoFieldName = f.getName();
				jsonFieldNames.add(jsonFieldName);
				pojoFieldNames.add(pojoFieldName);
				jsonFieldMap.put(jsonFieldName, f);
				pojoPropertyMap.put(pojoFieldName, jsonProperty);
				debug("  - %s -> %s (type=%s, set=%s)", jsonFieldName, pojoFieldName, f.getGenericType(), jsonProperty.setMethod());
			}
		}

		debug("Phase 2: Detect Build Constructor");
		final JsonType jsonType = targetClass.getAnnotation(JsonType.class);
		// An explicit factoryMethod takes priority over every constructor.
		if (jsonType != null && !jsonType.factoryMethod().equals("##default")) {
			// detect factory Method
			for (Method m : targetClass.getMethods()) {
				if (m.getName().equals(jsonType.factoryMethod())) {
					// The first public method with the right name and arity is taken. A later
					// overload replaces it only if its parameter types accept the field types.
					// buildValue invokes it with no receiver, so it is expected to be static.
					if (m.getParameterCount() == jsonFieldNames.size()
							&& (objectBuildFactoryMethod == null || parametersFitFields(m))) {
						objectBuildFactoryMethod = m;
					}
				}
			}
			if (objectBuildFactoryMethod == null) {
				throw new RuntimeException("Missing factoryMethod " + jsonType.factoryMethod() + " for type " + targetClass.getName());
			}
		} else {
			// detect applicable Constructor
			for (Constructor<?> c : targetClass.getConstructors()) {
				if (c.getParameterCount() == jsonFieldNames.size()) {
					debug("  - buildConstructor=%s", c);
					objectBuildConstructor = c;
					objectNoArgConstructor = null;
					break;
				}
				else if (c.getParameterCount() == 0) {
					debug("  - noArgConstructor=%s", c);
					objectNoArgConstructor = c;
				}
			}
		} 
		if (objectBuildFactoryMethod == null && objectBuildConstructor == null && objectNoArgConstructor == null) {
			throw new RuntimeException("Unable to find applicable constructor methods for type " + targetClass.getName());
		} else {
			if (objectBuildFactoryMethod != null) {
				debug("  - build = factoryMethod[%s]: %s", objectBuildFactoryMethod.getName(), objectBuildFactoryMethod);
			} else if (objectBuildConstructor != null) {
				debug("  - build = constructor[%s]: %s", objectBuildConstructor.getName(), objectBuildConstructor);
			} else if (objectNoArgConstructor != null) {
				debug("  - build = noArgConstructor[%s]: %s", objectNoArgConstructor.getName(), objectNoArgConstructor);
				jsonSetMethodMap.forEach((jsonField, setMethods) -> debug("  - set[%s]: %s", jsonField, setMethods));
			}
		}

		debug("Phase 3: Detect Decode Field -Class and -Type Argument.");
		// Parameter i gets the type of JSON field i, purely by position; the arity check above
		// keeps parameters[i] within bounds.
		if (objectBuildFactoryMethod != null) {
			jsonFieldClassMap.clear();
			jsonFieldParameterizedType.clear();
			final Parameter[] parameters = objectBuildFactoryMethod.getParameters();
			for (int i=0; i<jsonFieldNames.size(); i++) {
				final String jsonFieldName = jsonFieldNames.get(i);
				final Class<?> clazz = parameters[i].getType();
				jsonFieldClassMap.put(jsonFieldName, clazz);
				final Type type = parameters[i].getParameterizedType();
				ParameterizedType paramType = null; 
				if (type instanceof ParameterizedType) {
					paramType = (ParameterizedType)type;
					jsonFieldParameterizedType.put(jsonFieldName, paramType);
				}
				debug("  - %s -> class=%s, type=%s, args=%s", jsonFieldName, clazz, type, paramType != null ? paramType : null);
			}
		}
		else if (objectBuildConstructor != null) {
			jsonFieldClassMap.clear();
			jsonFieldParameterizedType.clear();
			final Parameter[] parameters = objectBuildConstructor.getParameters();
			for (int i=0; i<jsonFieldNames.size(); i++) {
				final String jsonFieldName = jsonFieldNames.get(i);
				final Class<?> clazz = parameters[i].getType();
				jsonFieldClassMap.put(jsonFieldName, clazz);
				final Type type = parameters[i].getParameterizedType();
				ParameterizedType paramType = null; 
				if (type instanceof ParameterizedType) {
					paramType = (ParameterizedType)type;
					jsonFieldParameterizedType.put(jsonFieldName, paramType);
				}
				debug("  - %s -> class=%s, type=%s, args=%s", jsonFieldName, clazz, type, paramType != null ? paramType : null);
			}
		}
		else if (objectNoArgConstructor != null) {
			// Without a build constructor, each field needs either a setter or a direct field
			// write.
			jsonSetMethodMap.clear();
			jsonFieldClassMap.clear();
			jsonFieldParameterizedType.clear();
			for (int i=0; i<jsonFieldNames.size(); i++) {
				final String pojoFieldName = pojoFieldNames.get(i);
				final String jsonFieldName = jsonFieldNames.get(i);
				final JsonProperty jsonProperty = pojoPropertyMap.get(pojoFieldName);
				// An explicit setMethod must exist among the public methods, or construction
				// fails. If several share the name, the last one returned by getMethods is kept.
				if (!jsonProperty.setMethod().equals("##default")) {
					for (Method m : targetClass.getMethods()) {
						if (m.getName().equals(jsonProperty.setMethod())) {
							jsonSetMethodMap.put(jsonFieldName, m);
						}
					}
					if (jsonSetMethodMap.get(jsonFieldName) == null) {
						throw new RuntimeException("Missing setMethod " + jsonProperty.setMethod() + " for class " + targetClass.getName());
					}
				}
				else {
					// The derived setter name comes from the JSON name, not the field name:
					// "birth" gives "setBirth". If it is missing, the field is written directly
					// instead.
					final String setMethodName = "set" + jsonFieldName.substring(0,1).toUpperCase() + jsonFieldName.substring(1);
					for (Method m : targetClass.getMethods()) {
						if (m.getName().equals(setMethodName)) {
							jsonSetMethodMap.put(jsonFieldName, m);
						}
					}
				}
				if (jsonSetMethodMap.containsKey(jsonFieldName)) {
					final Method method = jsonSetMethodMap.get(jsonFieldName);
					// A setter's first parameter decides the decode type, even if it differs from
					// the field's type.
					Class<?> clazz = method.getParameters()[0].getType();
					jsonFieldClassMap.put(jsonFieldName, clazz);
					final Type type = method.getParameters()[0].getParameterizedType();
					ParameterizedType paramType = null; 
					if (type instanceof ParameterizedType) {
						paramType = (ParameterizedType)type;
						jsonFieldParameterizedType.put(jsonFieldName, paramType);
					}
					debug("  - set[%s] -> class=%s, type=%s, args=%s", jsonFieldName, clazz, type, paramType != null ? paramType : null);
				}
				else {
					final Field field = jsonFieldMap.get(jsonFieldName);
					Class<?> clazz = field.getType();
					jsonFieldClassMap.put(jsonFieldName, clazz);
					final Type type = field.getGenericType();
					ParameterizedType paramType = null; 
					if (type instanceof ParameterizedType) {
						paramType = (ParameterizedType)type;
						jsonFieldParameterizedType.put(jsonFieldName, paramType);
					}
					debug("  - %s -> class=%s, type=%s, args=%s", jsonFieldName, clazz, type, paramType != null ? paramType : null);
				}
			}
		}
		debug("< init(%s)", targetClass);
	}

	@Override
	void setName(String name){
		debug("> setName(%s)", name);
		this.name = name;
		// Reset so that an unknown member never inherits the previous member's type.
		valueClass = null;
		valueType = null;
		if (targetClass != null) {
			if (jsonSetMethodMap.containsKey(name)) {
				final Method method = jsonSetMethodMap.get(name);
				valueClass = method.getParameters()[0].getType();
				valueType = method.getParameters()[0].getParameterizedType();
			} else if (jsonFieldMap.containsKey(name)) {
				final Field field = jsonFieldMap.get(name);
				valueClass = field.getType();
				valueType = field.getGenericType();
			}
		}
		debug("  - valueClass: %s", valueClass);
		debug("  - valueType: %s", valueType);
		debug("< setName(%s)", name);
	}
	@Override
	Class<?> getValueClass() {
		return valueClass;
	}
	@Override
	Type getValueType() {
		return valueType;
	}
	@Override
	void putValue(Object value) {
		debug("> putValue(%s)", value);
		if (targetClass != null) {
			debug("  - put(%s) :%s", name, value);
			valueMap.put(name, value);
		}
		debug("< putValue(%s)", value);
	}
	@Override
	Object buildValue() {
		debug("> buildValue()");
		Object result = null;
		if (targetClass != null) {
			try {
				if (objectBuildFactoryMethod != null) {
					debug("  - buildByFactoryMethod");
					// Arguments follow jsonFieldNames order, so members missing from the JSON are
					// passed as null.
					final List<Object> valueList = new ArrayList<>();
					for (final String jsonFieldName : jsonFieldNames) {
						valueList.add(valueMap.get(jsonFieldName));
					}
					result = objectBuildFactoryMethod.invoke(null, valueList.toArray());
				} 
				else if (objectBuildConstructor != null) {
					debug("  - buildByConstructor");
					final List<Object> valueList = new ArrayList<>();
					for (final String jsonFieldName : jsonFieldNames) {
						valueList.add(valueMap.get(jsonFieldName));
					}
					result = objectBuildConstructor.newInstance(valueList.toArray());
				} 
				else if (objectNoArgConstructor != null) {
					debug("  - buildByNoArgConstructor");
					// Null or missing values are skipped, so those fields keep whatever the no-arg
					// constructor set.
					final Object object = objectNoArgConstructor.newInstance();
					for (final String jsonFieldName : jsonFieldNames) {
						final Object fieldValue = valueMap.get(jsonFieldName);
						final Field field = jsonFieldMap.get(jsonFieldName);
						debug("    - fieldValue/field: %s/%s", fieldValue, field);
						if (fieldValue != null) {
							if (jsonSetMethodMap.containsKey(jsonFieldName)) {
								jsonSetMethodMap.get(jsonFieldName).invoke(object, fieldValue);
							}
							else {
								debug("    - setField(%s)=%s", jsonFieldName, fieldValue);
								// Needed because annotated fields are usually private and would
								// otherwise fail with IllegalAccessException.
								field.setAccessible(true);
								field.set(object, fieldValue);
							}
						}
					}
					result = object;
					debug("    - result=%s", result);
					return result;
				}
				else {
					debug("  - Unable to build: no constructor or factoryMethod");
				}
			} catch (InvocationTargetException | IllegalAccessException | InstantiationException e) {
				throw new RuntimeException(String.format("Unable to build JSON Object: targetClass=%s, jsonFieldMap=%s", targetClass, valueMap), e);
			}
		}
		debug("  - result=%s", result);
		debug("> buildValue()");
		return result;
	}

	private void debug(String format, Object... args) {
		// A local flag that is always false, so all debug output is off. Setting it to true prints
		// timestamped lines to standard output.
		boolean debug = false;
		if (debug) {
			System.out.format("[%s] %s: %s%n", LocalTime.now().withNano(0), this.getClass().getSimpleName(), String.format(format, args));
		}
	}

	/** Among overloaded factory methods of the same arity: the one whose parameters take the json fields. */
	private boolean parametersFitFields(Method m) {
		// Each parameter must accept the field's declared type: an Object parameter accepts a
		// String field, but int.class.isAssignableFrom(Integer.class) is false, so an Integer
		// field does not fit an int parameter.
		final Class<?>[] parameterTypes = m.getParameterTypes();
		for (int i=0; i<jsonFieldNames.size(); i++) {
			if (!parameterTypes[i].isAssignableFrom(jsonFieldMap.get(jsonFieldNames.get(i)).getType())) return false;
		}
		return true;
	}
}
