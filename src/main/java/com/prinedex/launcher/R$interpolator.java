package com.prinedex.launcher;

/**
 * interpolator 리소스 정의.
 */
public final class R$interpolator {

}
