/*
 * Runtime-visible type annotation that names two methods as plain strings; when they are omitted,
 * they default to the names toString and valueOf.
 */
package dk.welbetia.liveHoroscope.mapper.json;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface JsonValue {
    String valueToString() default "toString";
    String valueOfString() default "valueOf";
}
