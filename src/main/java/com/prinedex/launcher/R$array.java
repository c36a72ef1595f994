package com.prinedex.launcher;

/**
 * 배열 리소스 정의.
 */
public final class R$array {

}
