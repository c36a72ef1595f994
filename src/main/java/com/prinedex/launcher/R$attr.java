package com.prinedex.launcher;

/**
 * attribute 리소스 정의.
 */
public final class R$attr {

}
