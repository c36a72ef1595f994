package com.prinedex.launcher;

/**
 * Animation 리소스 정의.
 */
public final class R$anim {

}
