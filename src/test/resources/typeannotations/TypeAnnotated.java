/*
 * Source of the test class TypeAnnotated.class: five type annotation attributes holding six
 * entries, one of them invisible. See the README for the command that compiles it.
 */
package typeannotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.List;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE_USE)
@interface Visible {
}

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE_USE)
@interface Invisible {
}

class TypeAnnotated<T extends @Visible Object> {
    @Visible String field;
    List<@Visible String> items;
    @Invisible String hidden;

    @Visible String find(@Visible final String key) {
        return key;
    }
}
