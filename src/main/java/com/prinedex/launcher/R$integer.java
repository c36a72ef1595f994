package com.prinedex.launcher;

/**
 * 정수형 리소스 정의.
 */
public final class R$integer {
	
}
