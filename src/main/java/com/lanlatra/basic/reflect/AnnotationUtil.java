/*
 * Returns the first annotation in the array that is an instance of the requested type, or null
 * when none matches.
 */
package com.lanlatra.basic.reflect;

import java.lang.annotation.Annotation;

public final class AnnotationUtil {
    private AnnotationUtil() {
    }

    public static <T extends Annotation> T find(Annotation[] annotations, Class<T> type) {
        for (Annotation annotation : annotations) {
            if (type.isInstance(annotation)) {
                return type.cast(annotation);
            }
        }
        return null;
    }
}
