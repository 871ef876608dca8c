// Stands in for the module engine's annotation: not the engine's code. It marks script-callable
// methods.
package com.uzmap.pkg.uzcore.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface UzJavascriptMethod {
}
