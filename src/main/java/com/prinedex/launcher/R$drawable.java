package com.prinedex.launcher;

/**
 * 이미지 리소스 정의.
 */
public final class R$drawable {
	
}
