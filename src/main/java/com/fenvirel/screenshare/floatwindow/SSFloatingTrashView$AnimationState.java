/*
 * An empty annotation type, kept only in source and visible within this package.
 */
package com.fenvirel.screenshare.floatwindow;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@interface SSFloatingTrashView$AnimationState {
}
