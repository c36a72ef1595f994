package com.prinedex.launcher;

public final class BuildConfig {
}
