/*
 * Checked exception with only a package-private no-argument constructor, so only code in this
 * package can create it.
 */
package com.prinedex.launcher;

public class SceneManager$SceneNullPointerException extends Exception {
   SceneManager$SceneNullPointerException() {
   }
}
