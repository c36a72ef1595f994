package com.prinedex.launcher;

/**
 * 프로그램 리소스 정의.
 */
public final class R {

}
