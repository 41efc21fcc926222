/*
 * Runtime-visible field annotation with three optional strings (value, getMethod, setMethod). Each
 * defaults to the same "##default" marker string when it is left out.
 */
package dk.welbetia.liveHoroscope.mapper.json;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface JsonProperty {
    String value() default "##default";
    String getMethod() default "##default";
    String setMethod() default "##default";
}
