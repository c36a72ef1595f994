package com.prinedex.launcher;

/**
 * 스타일 정의.
 */
public final class R$style {

}
