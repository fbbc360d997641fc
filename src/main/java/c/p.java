package c;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Compiler metadata carried by the switch maps and the accessors: {@code a} the metadata version,
 * {@code b} and {@code c} its two data arrays.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface p {
  int[] a() default {};

  String[] b() default {};

  String[] c() default {};
}
