package com.prinedex.tiffany.widget;

/**
 * Item click listener of the toolkit's lists.
 */
public interface TFOnItemClickListener extends OnItemClickListener {
}
