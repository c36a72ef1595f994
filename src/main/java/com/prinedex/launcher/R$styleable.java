/*
 * Groups attribute ids into ten public static final int arrays with no methods; unlike the int
 * constants in R$string, the arrays are not inlined, so every caller shares these same array
 * objects.
 */
package com.prinedex.launcher;

/**
 * styleable 리소스 정의.
 */
public final class R$styleable {

	/**
	 * Together the arrays use each value from 2130771968 to 2130772007 once, and every multi-entry
	 * array lists consecutive ascending ids; for example multiAttrIdsSecond is 2130771978 to
	 * 2130771985.
	 */
	public static final int singleAttrIdsFirst[] = { 2130772002 };
	public static final int multiAttrIdsSecond[] = { 2130771978, 2130771979, 2130771980, 2130771981, 2130771982, 2130771983, 2130771984, 2130771985 };
	public static final int singleAttrIdsThird[] = { 2130771996 };
	public static final int singleAttrIdsFourth[] = { 2130772007 };
	public static final int multiAttrIdsFifth[] = { 2130771986, 2130771987, 2130771988, 2130771989, 2130771990, 2130771991, 2130771992, 2130771993, 2130771994, 2130771995 };
	public static final int singleAttrIdsSixth[] = { 2130771968 };
	public static final int multiAttrIdsSeventh[] = { 2130771969, 2130771970, 2130771971, 2130771972, 2130771973, 2130771974, 2130771975, 2130771976, 2130771977 };
	public static final int quadAttrIdsEighth[] = { 2130771998, 2130771999, 2130772000, 2130772001 };
	public static final int singleAttrIdsNinth[] = { 2130771997 };
	public static final int quadAttrIdsTenth[] = { 2130772003, 2130772004, 2130772005, 2130772006 };

}
