package com.prinedex.launcher;

/**
 * xml 리소스 정의.
 */
public final class R$xml {
	
}
