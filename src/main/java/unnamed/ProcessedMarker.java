/*
 * Documented, runtime-retained annotation carrying MetaMarker, with no Target restriction on where
 * it applies.
 */
package unnamed;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@MetaMarker
@Retention(RetentionPolicy.RUNTIME)
public @interface ProcessedMarker {
}
