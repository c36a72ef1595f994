/*
 * Hands message code 100 to the owning view's updatePage on the looper thread the handler was
 * built on; other codes do nothing here.
 */
package com.prinedex.theme.sskin.liveback;

import android.os.Handler;
import android.os.Message;

class RefreshHandler extends Handler {
    
    final LiveBackView owner;
    
    RefreshHandler(LiveBackView owner) {
    	this.owner = owner; 
    }
    
    @Override
    public void handleMessage(Message msg) {
        if(msg.what == 100) {
          owner.updatePage();
        }
        
        super.handleMessage(msg);
    }
}
