/*
 * Declares an empty final class in this package, holding no fields or methods.
 */
package com.fenvirel.synchfun;

public final class R$xml {
}
