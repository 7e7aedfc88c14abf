/*
 * Runtime retention lets code read tag and intEncoding by reflection from annotated members.
 */
package app.math;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Describes one proto field: its number and how an integer in it is encoded.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface ProtoField {
    int tag();

    FieldEncoding intEncoding() default FieldEncoding.DEFAULT;
}
