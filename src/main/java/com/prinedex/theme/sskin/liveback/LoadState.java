/*
 * Holds the owning view and the enabled flag that LiveBackView.isValid checks during parsing.
 */
package com.prinedex.theme.sskin.liveback;

class LoadState
{
	final LiveBackView owner;
	public boolean enabled;
	
	LoadState(LiveBackView owner)
	{
		this.owner = owner;
		this.enabled = false;
	}
}
