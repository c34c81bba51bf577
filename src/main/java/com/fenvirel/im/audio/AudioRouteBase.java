/*
 * Empty abstract class with no members; it only defines a type.
 */
package com.fenvirel.im.audio;

public abstract class AudioRouteBase {

}
