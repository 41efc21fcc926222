/*
 * Collects, for one class, the fields annotated @JsonProperty, each with its JSON key and a way to
 * read it. The key is the annotation's value, or the field name when value is "##default". The
 * reader is the method the annotation names, a derived getter for a private field, or direct field
 * access otherwise. JsonEncoder walks the list by index through fieldCount and get.
 */
package dk.welbetia.liveHoroscope.mapper.json.encode;

import dk.welbetia.liveHoroscope.mapper.json.JsonException;
import dk.welbetia.liveHoroscope.mapper.json.JsonProperty;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class JsonTypeEncoder {
	
	public static class FieldEncoder {
		public final Field pojoField;
		public final String jsonFieldName;
		private final Method pojoFieldGetMethod;
		public FieldEncoder(Field pojoField, String jsonFieldName, Method pojoFieldGetMethod ) {
			this.pojoField = pojoField;
			this.jsonFieldName = jsonFieldName;
			this.pojoFieldGetMethod = pojoFieldGetMethod;
		}
		public Object getField(Object pojo) throws Exception {
			// Uses the resolved getter when there is one; otherwise reads the field through
			// Field.get.
			return pojoFieldGetMethod != null ? pojoFieldGetMethod.invoke(pojo) : pojoField.get(pojo); 
		}
	}
	
	List<FieldEncoder> fieldList = new ArrayList<>(); 
	
	public JsonTypeEncoder(Class<?> pojoClass) throws Exception {
		// getDeclaredFields returns only fields declared on this class, so annotated fields of a
		// superclass are not encoded.
		Field[] fields = pojoClass.getDeclaredFields();
		for(Field f : fields) {
			JsonProperty jsonProperty = f.getAnnotation(JsonProperty.class);
			if (jsonProperty != null) {
				String jsonFieldName;
				Method pojoFieldGetMethod = null;
				if (!jsonProperty.value().equals("##default")) {
					jsonFieldName = jsonProperty.value();
				} else {
					jsonFieldName =  f.getName();
				}
				if (!jsonProperty.getMethod().equals("##default")) {
					// getMethod finds public no-argument methods only, including inherited ones.
					Method m = pojoClass.getMethod(jsonProperty.getMethod());
					pojoFieldGetMethod = m;
				} else {
					// Non-private fields keep a null getter and are read directly.
					if (Modifier.isPrivate(f.getModifiers())) {
						// Upper-cases the first letter to form the getter name, e.g. field sign
						// gives getSign; an "is" prefix is not tried.
						String name = "get" + f.getName().substring(0, 1).toUpperCase() + f.getName().substring(1);
						Method m = pojoClass.getMethod(name);
						if (m == null) {
							throw new JsonException(
									"Field "+f
									+" of type "+pojoClass.getCanonicalName()
									+" must be declared public or a getMethod must be specified.");
						} else {
							pojoFieldGetMethod = m;
						}
					}
				}
				fieldList.add(new FieldEncoder(f , jsonFieldName , pojoFieldGetMethod));
			}
		}
	}
	
	public int fieldCount() {
		return fieldList.size() ;
	}

	public FieldEncoder get(int index) {
		return fieldList.get(index);
	}
	
}
