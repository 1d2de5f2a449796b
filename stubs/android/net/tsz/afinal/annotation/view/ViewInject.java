/*
 * Working replacement for afinal's view injection annotation (the afinal library is not served).
 * FinalActivity.setContentView fills each field that carries it.
 */
package net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
	/** id of the view to look up */
	int id();

	/** public method name(View) called on a click */
	String click() default "";

	/** public method name(AdapterView, View, int, long) called on an item click */
	String itemClick() default "";
}
