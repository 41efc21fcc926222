/*
 * Stand-in for the outside library xml.codec (not served by any registry): the type annotation
 * that CentricityPlanet and PerspectivePlanet carry. Only the member they set.
 */
package xml.codec;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface XmlType {
	String factoryMethod();
}
