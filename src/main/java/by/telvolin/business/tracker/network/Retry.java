/*
 * Method annotation carrying an integer max, which defaults to 5, kept at runtime so reflection
 * can read it.
 */
package by.telvolin.business.tracker.network;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Retry {
    int max() default 5;
}
