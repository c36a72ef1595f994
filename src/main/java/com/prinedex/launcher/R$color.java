package com.prinedex.launcher;

/**
 * 색상 리소스 정의.
 */
public final class R$color {
	
}
