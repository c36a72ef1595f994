package com.prinedex.launcher;

/**
 * id 리소스 정의.
 */
public final class R$id {

}
