/*
 * Target contract for integer properties: setters for alpha, position, rotation and visibility,
 * alternate getters, and apply and restore calls.
 */
package com.prinedex.theme.sskin.action;

public interface IntActionTarget extends ActionTarget {

	public void setAlpha(int alpha);
	public void setPosition(int x, int y);
	
	public void setRotation(int rotation);
	
	public void setVisibility(int visibility);
	

	public int getAlpha2();
	public int getX2();
	public int getY2();
	
	@Override
	public int getX();
	@Override
	public int getY();
	
	public void apply();
	public void restore();
	

}
