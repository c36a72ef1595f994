/*
 * Plays a video on the item's surface, muted and looped, with position and size read from a video
 * element in the scheme. Each coordinate and size is either pixels or a percentage, and
 * percentages become pixels in applyPercentSizes. resume builds a MediaPlayer and prepares it
 * asynchronously. onPrepared sets the surface size, starts playback and seeks to the position
 * saved by the last pause, and seek completion is reported to the VideoSeekListener. pause frees
 * the player but keeps the position, and release also closes the file descriptor.
 */
package com.prinedex.theme.sskin.liveback;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.ParcelFileDescriptor;

import com.prinedex.theme.sskin.SkinResources;
import com.prinedex.theme.sskin.log.SchemeConstants;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LivebackVideo extends LiveBackItem implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener {
    /**
     * Opened in parse from the src attribute, closed before it is reopened, and closed in release.
     */
    private ParcelFileDescriptor videoFd;

    /**
     * Pixel position, either parsed directly or computed from percentages; widthPx and heightPx
     * become the surface's fixed size.
     */
    private int scaledX;
    private int scaledY;
    private int widthPx;
    private int heightPx;

    /**
     * Raw percentages, meaningful only when the matching flag is true.
     */
    private int percentX;
    private int percentY;
    private int percentWidth;
    private int percentHeight;
    private boolean xIsPercent = false;
    private boolean yIsPercent = false;
    private boolean widthIsPercent = false;
    private boolean heightIsPercent = false;

    private MediaPlayer player = null;
    private VideoSeekListener listener;

    public LivebackVideo(Context context) {
        super(context);
        name = "video";
    }

    public void setListener(VideoSeekListener l) {
        listener = l;
    }

    /**
     * Converts only the fields given as percentages and leaves the others unchanged, truncating
     * toward zero. Example: a width of "50%" with w_full 1080 gives widthPx 540.
     */
    public void applyPercentSizes(int w_full, int h_full) {

        if (!widthIsPercent && !heightIsPercent && !xIsPercent && !yIsPercent) {
            // nothing to do
            return;
        }

        if (xIsPercent) {
            scaledX = (int) (((float) percentX / 100f) * (float) w_full);
        }

        if (yIsPercent) {
            scaledY = (int) (((float) percentY / 100f) * (float) h_full);
        }

        if (widthIsPercent) {
            widthPx = (int) (((float) percentWidth / 100f) * (float) w_full);
        }

        if (heightIsPercent) {
            heightPx = (int) (((float) percentHeight / 100f) * (float) h_full);
        }
    }

    public int getScaledX() {
        return scaledX;
    }

    public int getScaledY() {
        return scaledY;
    }

    /**
     * The stack starts with the tag the parser is on, and a video element must sit directly under
     * liveback. Parsing stops with false whenever LiveBackView.isValid(this, loadState) returns
     * true. The loop runs to END_DOCUMENT, not just to the end of the video element.
     */
    @Override
    public boolean parse(XmlPullParser parser, SkinResources resources, LoadState loadState) {
        ArrayList<String> elementStack = new ArrayList<String>();

        elementStack.add(parser.getName());

        try {
            while (true) {
                if (LiveBackView.isValid(this, loadState))
                    return false;

                int type = parser.getEventType();
                String tag = parser.getName();

                if (type == XmlPullParser.START_TAG) {
                    String parent = elementStack.get(elementStack.size() - 1);

                    if (tag.equals("video")) {
                        if (!parent.equals("liveback")) {
                            return SchemeConstants.logErrorAtLine("invalid scheme", parser.getLineNumber());
                        }

                        // Attributes not listed here are ignored, and a repeated attribute
                        // overwrites the earlier value.
                        for (int i = 0, count = parser.getAttributeCount(); i < count; ++i) {
                            String name = parser.getAttributeName(i);
                            String value = parser.getAttributeValue(i);

                            if (name.equals("x")) {
                                // "50%" gives 50, and anything after the % is ignored. A
                                // non-numeric value makes Integer.parseInt throw
                                // NumberFormatException, which is reported as an invalid scheme.
                                if (value.contains("%")) {
                                    xIsPercent = true;
                                    int l = value.indexOf("%");
                                    this.percentX = Integer.parseInt(value.substring(0, l));
                                } else {
                                    xIsPercent = false;
                                    scaledX = Integer.parseInt(value);
                                }
                            } else if (name.equals("y")) {
                                if (value.contains("%")) {
                                    yIsPercent = true;
                                    int l = value.indexOf("%");
                                    this.percentY = Integer.parseInt(value.substring(0, l));
                                } else {
                                    yIsPercent = false;
                                    scaledY = Integer.parseInt(value);
                                }
                            } else if (name.equals("src")) {
                                // Any descriptor opened earlier is closed before opening the new
                                // path, relative to "metainfo/liveback/".
                                if (value != null) {
                                    closeVideoFd();
                                    videoFd = resources.openFileDescriptor("metainfo/liveback/" + value);
                                }
                            } else if (name.equals("width")) {
                                if (value.contains("%")) {
                                    widthIsPercent = true;
                                    int l = value.indexOf("%");
                                    this.percentWidth = Integer.parseInt(value.substring(0, l));
                                } else {
                                    widthIsPercent = false;
                                    widthPx = Integer.parseInt(value);
                                }
                            } else if (name.equals("height")) {
                                if (value.contains("%")) {
                                    heightIsPercent = true;
                                    int l = value.indexOf("%");
                                    this.percentHeight = Integer.parseInt(value.substring(0, l));
                                } else {
                                    heightIsPercent = false;
                                    heightPx = Integer.parseInt(value);
                                }
                            }
                        }
                        elementStack.add(tag);
                    }
                } else if (type == XmlPullParser.END_TAG) {
                    String head = elementStack.get(elementStack.size() - 1);
                    if (!head.equals(parser.getName())) {
                        return SchemeConstants.logErrorAtLine("invalid scheme", parser.getLineNumber());
                    }
                    elementStack.remove(elementStack.size() - 1);
                }

                // The event is advanced after handling, and reaching END_DOCUMENT is the only
                // normal exit.
                if (parser.next() == XmlPullParser.END_DOCUMENT) {
                    break;
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            return SchemeConstants.logError("unknown error");
        } catch (IOException e) {
            e.printStackTrace();
            return SchemeConstants.logError("unknown error");
        } catch (NumberFormatException e) {
            return SchemeConstants.logErrorAtLine("invalid scheme", parser.getLineNumber());
        }

        elementStack.clear();

        return true;
    }

    @Override
    public void load() {
    }

    /**
     * Does nothing without a source. It reuses an existing player after reset, so setDataSource
     * starts from the idle state. The player is muted and looping and shows on surfaceHolder.
     * prepareAsync returns at once, and onPrepared continues later. Any exception is only printed.
     */
    private void preparePlayer() {
        if (videoFd == null) {
            return;
        }

        if (player == null) {
            player = new MediaPlayer();
        }

        MediaPlayer p = player;

        p.reset();

        try {
            p.setDataSource(videoFd.getFileDescriptor());
            p.getVideoWidth();
            p.getVideoHeight();
            p.setVolume(0f, 0f);
            p.setLooping(true);
            p.setDisplay(surfaceHolder);
            p.setOnPreparedListener(this);
            p.setOnSeekCompleteListener(this);
            p.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Playback position in milliseconds saved by pause. It starts at 0, so the first playback
     * seeks to the start.
     */
    private int savedPosition;

    /**
     * The player is released rather than paused, so resume must build and prepare a new one.
     */
    @Override
    public void pause() {
        super.pause();
        if (player != null) {
            MediaPlayer p = player;
            savedPosition = p.getCurrentPosition();
            p.stop();
            p.setDisplay(null);
            p.release();
            player = null;
        }
    }

    @Override
    public void resume() {
        super.resume();
        preparePlayer();
    }

    @Override
    public void release() {
        if (player != null) {
            MediaPlayer p = player;
            p.stop();
            p.setDisplay(null);
            p.release();
            player = null;
        }
        closeVideoFd();
    }

    private void closeVideoFd() {
        if (videoFd != null) {
            try {
                videoFd.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            videoFd = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        startAndSeek();
    }

    /**
     * The surface gets its fixed size before playback, and seekTo runs after start; its completion
     * triggers onSeekComplete.
     */
    private void startAndSeek() {
        surfaceHolder.setFixedSize(widthPx, heightPx);
        player.start();
        player.seekTo(savedPosition);
    }

    @Override
    public void setScale(float scale) {
        super.setScale(scale);
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (listener != null) {
            listener.onSeekReady();
        }
    }

}
