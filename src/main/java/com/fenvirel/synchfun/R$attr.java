/*
 * Declares an empty final class with no fields or methods, so only the type itself and its
 * implicit no-argument constructor can be used.
 */
package com.fenvirel.synchfun;

public final class R$attr {
}
