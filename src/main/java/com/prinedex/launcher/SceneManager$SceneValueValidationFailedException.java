/*
 * Checked exception with no fields or constructor of its own.
 */
package com.prinedex.launcher;

public class SceneManager$SceneValueValidationFailedException extends Exception {
}
