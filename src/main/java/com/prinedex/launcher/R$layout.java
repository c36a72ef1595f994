package com.prinedex.launcher;

/**
 * 레이아웃 리소스 정의.
 */
public final class R$layout {
	
}
