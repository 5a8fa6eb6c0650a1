/*
 * Stand-in for the uni-app host (not served): marks a module method that JS may call; the host
 * reads it at run time and calls the method on the UI thread when uiThread is true.
 */
package io.dcloud.feature.uniapp.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface UniJSMethod {

    boolean uiThread() default true;
}
