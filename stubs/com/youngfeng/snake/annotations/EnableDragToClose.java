// Stand-in for the Snake library (com.youngfeng.snake), which no registry here serves:
// only what this app calls, written from its callers.
package com.youngfeng.snake.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an activity whose screen a drag to the right closes (see Snake.addDragListener).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EnableDragToClose {
}
