package unnamed;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotation that adds a 'name' attribute.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@ApiMarker
public @interface NamedAnnotation
{
    /**
     * Accessor for a name.
     * @return A string name; empty, if none is set
     */
    String name() default "";
}
