/*
 * Empty interface that declares no methods.
 */
package com.prinedex.launcher;

public abstract interface AllAppsView$Watcher
{
}
