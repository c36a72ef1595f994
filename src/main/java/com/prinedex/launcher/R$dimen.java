package com.prinedex.launcher;

/**
 * 길이 단위 리소스 정의.
 */
public final class R$dimen {
	
}
