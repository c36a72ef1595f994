/*
 * Background thread that loads the theme's live-background XML. It stores in shared preferences
 * whether the XML exists, parses it as UTF-8 through the view with a LoadState, clears the view
 * when parsing fails and posts message 100 to the view's refresh handler on success. cancel sets
 * that LoadState's enabled flag and wakes any thread waiting on this loader.
 */
package com.prinedex.theme.sskin.liveback;

import android.os.Message;

import com.prinedex.launcher.Launcher;
import com.prinedex.theme.sskin.SkinResources;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;

class LiveBackLoader extends Thread {
    final LiveBackView liveBack;
    private SkinResources resources = null;
    private LoadState cancelFlag;
    
    public LiveBackLoader(LiveBackView liveBack, SkinResources resources) {
        this.liveBack = liveBack;
        this.cancelFlag = new LoadState(liveBack);
        this.resources = resources;
    }
    
    @Override
    public void run() {
        // check whether the resource can be accessible or not       
        final String xmlContent = resources.getResourcePath("metainfo/liveback/liveback.xml");
        // The settings' live background switch is enabled only while the theme has live content.
        liveBack.context.getSharedPreferences("liveback", Launcher.PREFERENCES_MODE).edit()
                .putBoolean("theme_setting_liveback_content_exist", xmlContent != null).commit();
        // With no XML the thread ends right after storing false.
        if (xmlContent != null) {
            ByteArrayInputStream is = null;
            try {
                try {
                    is = new ByteArrayInputStream(xmlContent.getBytes("UTF-8"));
                    if (!liveBack.parseStream(is, resources, cancelFlag)) {
                        liveBack.clear();
                        return;
                    }
                    Message mesg = Message.obtain();
                    mesg.what = 100;
                    liveBack.refreshHandler.sendMessage(mesg);
                } catch (final UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } finally {
                // Runs on every path, including the early return after a failed parse.
                LiveBackView.closeQuietly(is);
            }
        }
    }
    
    public void cancel() {
        // notify requires holding this object's monitor, hence the synchronized block.
        synchronized (this) {
            cancelFlag.enabled = true;
            this.notify();
        }
    }
}
