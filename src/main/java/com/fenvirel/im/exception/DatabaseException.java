/*
 * Checked exception with no members of its own, so it carries no message or cause.
 */
package com.fenvirel.im.exception;

public class DatabaseException extends Exception {
}
