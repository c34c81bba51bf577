/*
 * Holds no members, and its private constructor prevents creating instances.
 */
package com.fenvirel.dlanmediarender;

public final class DlnaResources {

    private DlnaResources() {
    }
}
