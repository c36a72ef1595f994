/*
 * Hosts a skinnable analog clock widget: inflate builds a view tree from a custom layout XML read
 * through the resource manager, or from the built-in layout when none exists, and applyLayout
 * wires the tree's direct children by type and tag. The AClock child receives hour and minute hand
 * bitmaps scaled by the inflater's scale, while tagged children become the hourly background, date
 * digit and weekday slots. In custom mode the layout's source map names image files under
 * widget/analogclock/, which are loaded into 24 hourly background frames, 24 clock-face frames,
 * ten digits and seven weekday images. updateBackground, updateClockBackground and updateDate pick
 * among those images, and AnalogClockTicker, built with this widget, is installed as the clock's
 * tick listener.
 */
package com.prinedex.launcher.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.prinedex.launcher.LauncherApplication;
import com.prinedex.launcher.R;
import com.prinedex.launcher.ResourceManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Calendar;

public class AnalogClock extends FrameLayout implements Widget {
    /**
     * Built-in layout used when widget.xml is missing or empty; in that mode the hand and face
     * images come from bundled drawables, not from the file names listed here.
     */
    public static String defaultLayoutXml = "<AnalogClock> \n<layout Name=\"background\" Width=\"210\" Height=\"210\" X=\"0\" Y=\"0\" /> \n<AnalogClockWidget Width=\"210\" Height=\"210\" X=\"0\" Y=\"0\" /> \n<Image Name=\"background_1\" Src=\"widget_analogclock_bg.png\" /> \n<Image Name=\"AnalogClockWidget_hour\" Src=\"widget_analogclock_hour.png\" /> \n<Image Name=\"AnalogClockWidget_min\" Src=\"widget_analogclock_minute.png\" /> \n</AnalogClock> \n";
    /**
     * Bundled hour, minute and face drawable ids, the same three that applyLayout loads in default
     * mode.
     */
    public static int[] handImageIds = {R.drawable.widget_analog_clock_hour_examp, R.drawable.widget_analog_clock_min_examp, R.drawable.widget_analog_clock_bg_examp};
    /**
     * Holds only a scaled copy made by this widget; it stays null when createScaledBitmap hands
     * back the source bitmap, so release recycles only copies.
     */
    Bitmap hourBitmap;
    Bitmap minuteBitmap;
    private Calendar calendar;
    private View dayDigit1View;
    private View dayDigit2View;
    private View dayOfWeekView;
    private Drawable friDrawable;
    private Drawable monDrawable;
    private Drawable satDrawable;
    private Drawable sunDrawable;
    private Drawable thuDrawable;
    private Drawable tueDrawable;
    private Drawable wedDrawable;
    private View yearDigit1View;
    private View yearDigit2View;
    private View yearDigit3View;
    private View yearDigit4View;
    private View monthDigit1View;
    private View monthDigit2View;
    private View backgroundView;
    /**
     * Indexed by hour of day 0 to 23 and filled from sources background_1 to background_24; an
     * empty slot falls back to slot 0.
     */
    private Drawable[] backgroundFrames = new Drawable[24];
    private View clockView;
    private Drawable[] clockFrames = new Drawable[24];
    /**
     * -2 matches no hour index, so the first update after releaseViews always applies a
     * background.
     */
    private int backgroundIndex = -2;
    private int clockIndex = -2;
    /**
     * Indexed by digit value 0 to 9.
     */
    private Drawable[] digitDrawables = new Drawable[10];
    private TickListener clockListener = new AnalogClockTicker(this);
    /**
     * Runs before any constructor body, so the application context must be a LauncherApplication
     * or construction fails with ClassCastException.
     */
    private ResourceManager resourceManager = ((LauncherApplication) getContext().getApplicationContext()).getResourceManager();

    public AnalogClock(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AnalogClock(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Detaches all children without requesting layout, drops every slot view and image, and resets
     * both indices to -2 so the next updateBackground and updateClockBackground calls apply their
     * images again.
     */
    private void releaseViews() {
        removeAllViewsInLayout();
        this.backgroundView = null;
        this.clockView = null;
        this.yearDigit1View = null;
        this.yearDigit2View = null;
        this.yearDigit3View = null;
        this.yearDigit4View = null;
        this.monthDigit1View = null;
        this.monthDigit2View = null;
        this.dayDigit1View = null;
        this.dayDigit2View = null;
        this.dayOfWeekView = null;
        DrawableUtils.releaseDrawables(this.backgroundFrames);
        DrawableUtils.releaseDrawables(this.clockFrames);
        DrawableUtils.releaseDigitDrawables(this.digitDrawables);
        DrawableUtils.releaseDrawable(this.sunDrawable);
        this.sunDrawable = null;
        DrawableUtils.releaseDrawable(this.monDrawable);
        this.monDrawable = null;
        DrawableUtils.releaseDrawable(this.tueDrawable);
        this.tueDrawable = null;
        DrawableUtils.releaseDrawable(this.wedDrawable);
        this.wedDrawable = null;
        DrawableUtils.releaseDrawable(this.thuDrawable);
        this.thuDrawable = null;
        DrawableUtils.releaseDrawable(this.friDrawable);
        this.friDrawable = null;
        DrawableUtils.releaseDrawable(this.satDrawable);
        this.satDrawable = null;
        this.backgroundIndex = -2;
        this.clockIndex = -2;
    }

    /**
     * Does nothing unless the root's tag is a WidgetTagMap; a map with no sources forces default
     * mode even for a custom file. Only direct children of the root are examined.
     */
    private void applyLayout(View layout, WidgetInflater inflater, boolean isDefault) {
        ViewGroup root = (ViewGroup) layout;
        Object tag = root.getTag();
        if (tag != null) {
            WidgetTagMap map = (WidgetTagMap) tag;
            if (map.sources == null) {
                isDefault = true;
            }
            // Old views and images are dropped before the new layout fills the same fields and
            // arrays.
            releaseViews();
            int n = root.getChildCount();
            for (int i = 0; i < n; i++) {
                View v = root.getChildAt(i);
                Object childTag = v.getTag();
                if (v instanceof AClock) {
                    String hourSrc = map.sources != null ? (String) map.sources.get("AnalogClockWidget_hour") : null;
                    String minSrc = map.sources != null ? (String) map.sources.get("AnalogClockWidget_min") : null;
                    this.clockView = v;
                    AClock clock = (AClock) v;
                    clock.setTimeListener(this.clockListener);
                    Drawable hour = null;
                    Drawable min = null;
                    if (!isDefault) {
                        hour = this.resourceManager.loadDrawableByName("widget/analogclock/" + hourSrc);
                        min = this.resourceManager.loadDrawableByName("widget/analogclock/" + minSrc);
                    } else {
                        hour = getResources().getDrawable(R.drawable.widget_analog_clock_hour_examp);
                        min = getResources().getDrawable(R.drawable.widget_analog_clock_min_examp);
                        // Default mode fills only clock-face slot 0, so updateClockBackground
                        // shows this image at every hour.
                        this.clockFrames[0] = getResources().getDrawable(R.drawable.widget_analog_clock_bg_examp);
                    }
                    if (hour != null) {
                        // A loaded hand image must be a BitmapDrawable; any other drawable type
                        // fails this cast.
                        Bitmap bitmap = ((BitmapDrawable) hour).getBitmap();
                        // A copy from an earlier layout is recycled before being replaced; the
                        // isRecycled check avoids a second recycle after release has already
                        // recycled it.
                        if (this.hourBitmap != null && !this.hourBitmap.isRecycled()) {
                            this.hourBitmap.recycle();
                            this.hourBitmap = null;
                        }
                        if (bitmap != null) {
                            float scale = inflater.getScale();
                            int width = (int) (bitmap.getWidth() * scale);
                            int height = (int) (bitmap.getHeight() * scale);
                            // Example: a 40 by 200 hand at scale 0.5 becomes 20 by 100; at scale
                            // 0.01 it would be 0 by 2 and is raised to 3 by 3, since
                            // createScaledBitmap rejects zero sizes.
                            if (width < 3) {
                                width = 3;
                            }
                            if (height < 3) {
                                height = 3;
                            }
                            // At scale 1 createScaledBitmap returns the resource's own bitmap; only
                            // a copy made here is kept for release() to recycle.
                            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
                            this.hourBitmap = scaled != bitmap ? scaled : null;
                            // Passing the resources gives the wrapper the display density.
                            clock.setHourDrawable(new BitmapDrawable(getResources(), scaled));
                        }
                    }
                    if (min != null) {
                        // Same recycle-then-replace step as for the hour hand.
                        if (this.minuteBitmap != null && !this.minuteBitmap.isRecycled()) {
                            this.minuteBitmap.recycle();
                            this.minuteBitmap = null;
                        }
                        Bitmap bitmap2 = ((BitmapDrawable) min).getBitmap();
                        if (bitmap2 != null) {
                            float scale2 = inflater.getScale();
                            int width2 = (int) (bitmap2.getWidth() * scale2);
                            int height2 = (int) (bitmap2.getHeight() * scale2);
                            if (width2 < 3) {
                                width2 = 3;
                            }
                            if (height2 < 3) {
                                height2 = 3;
                            }
                            // Same 3-pixel minimum per side as the hour hand.
                            Bitmap scaled2 = Bitmap.createScaledBitmap(bitmap2, width2, height2, true);
                            this.minuteBitmap = scaled2 != bitmap2 ? scaled2 : null;
                            clock.setMinuteDrawable(new BitmapDrawable(getResources(), scaled2));
                        }
                    }
                } else if (childTag != null) {
                    // The tag names the slot; views with any other tag name are left as they are.
                    String fieldName = childTag.toString();
                    String resourceKey = null;
                    if (fieldName.equals("background")) {
                        this.backgroundView = v;
                    } else if (fieldName.equals("date_year_1")) {
                        this.yearDigit1View = v;
                    } else if (fieldName.equals("date_year_2")) {
                        this.yearDigit2View = v;
                    } else if (fieldName.equals("date_year_3")) {
                        this.yearDigit3View = v;
                    } else if (fieldName.equals("date_year_4")) {
                        this.yearDigit4View = v;
                    } else if (fieldName.equals("date_mon_1")) {
                        this.monthDigit1View = v;
                    } else if (fieldName.equals("date_mon_2")) {
                        this.monthDigit2View = v;
                    } else if (fieldName.equals("date_day_1")) {
                        this.dayDigit1View = v;
                    } else if (fieldName.equals("date_day_2")) {
                        this.dayDigit2View = v;
                    } else if (fieldName.equals("date_dayofweek")) {
                        this.dayOfWeekView = v;
                    } else if (fieldName.equals("date_sep_1") && map.sources != null) {
                        resourceKey = (String) map.sources.get("date_sep");
                    } else if (fieldName.equals("date_sep_2") && map.sources != null) {
                        resourceKey = (String) map.sources.get("date_sep");
                    }
                    // Only separators get an image here; the other slots are filled by the update
                    // methods called below.
                    if (resourceKey != null) {
                        Drawable bg = this.resourceManager.loadDrawableByName("widget/analogclock/" + resourceKey);
                        if (bg != null) {
                            v.setBackgroundDrawable(bg);
                        }
                    }
                }
            }
            // In default mode the digit and weekday images stay unloaded, so the date views get
            // null backgrounds.
            if (!isDefault) {
                applyResources(map);
            }
            // -1 is out of range, so each call reads the current hour itself.
            updateBackground(-1);
            updateClockBackground(-1);
            updateDate();
        }
    }

    /**
     * Loads every image named in the source map; a name with no entry leaves its slot untouched.
     * Example: key background_1 fills backgroundFrames[0] and background_24 fills
     * backgroundFrames[23].
     */
    private void applyResources(WidgetTagMap spec) {
        ResourceManager res = this.resourceManager;
        for (int i = 0; i < 24; i++) {
            String sourceName = (String) spec.sources.get("background_" + (i + 1));
            if (sourceName != null) {
                this.backgroundFrames[i] = res.loadDrawableByName("widget/analogclock/" + sourceName);
            }
        }
        for (int i2 = 0; i2 < 24; i2++) {
            String sourceName2 = (String) spec.sources.get("AnalogClockWidget_background_" + (i2 + 1));
            if (sourceName2 != null) {
                this.clockFrames[i2] = res.loadDrawableByName("widget/analogclock/" + sourceName2);
            }
        }
        // date_num names one image holding all ten digits, which splitDigitDrawables divides into
        // digitDrawables.
        Drawable digits = res.loadDrawableByName("widget/analogclock/" + (String) spec.sources.get("date_num"));
        if (digits != null) {
            DrawableUtils.splitDigitDrawables(getContext(), digits, this.digitDrawables);
        }
        String resName = (String) spec.sources.get("date_sun");
        if (resName != null) {
            this.sunDrawable = res.loadDrawableByName("widget/analogclock/" + resName);
        }
        String resName2 = (String) spec.sources.get("date_mon");
        if (resName2 != null) {
            this.monDrawable = res.loadDrawableByName("widget/analogclock/" + resName2);
        }
        String resName3 = (String) spec.sources.get("date_tue");
        if (resName3 != null) {
            this.tueDrawable = res.loadDrawableByName("widget/analogclock/" + resName3);
        }
        String resName4 = (String) spec.sources.get("date_wed");
        if (resName4 != null) {
            this.wedDrawable = res.loadDrawableByName("widget/analogclock/" + resName4);
        }
        String resName5 = (String) spec.sources.get("date_thu");
        if (resName5 != null) {
            this.thuDrawable = res.loadDrawableByName("widget/analogclock/" + resName5);
        }
        String resName6 = (String) spec.sources.get("date_fri");
        if (resName6 != null) {
            this.friDrawable = res.loadDrawableByName("widget/analogclock/" + resName6);
        }
        String resName7 = (String) spec.sources.get("date_sat");
        if (resName7 != null) {
            this.satDrawable = res.loadDrawableByName("widget/analogclock/" + resName7);
        }
    }

    /**
     * Splits the current date into single digits and shows each one through the matching digit
     * image, then shows the weekday image.
     */
    final void updateDate() {
        if (this.calendar == null) {
            this.calendar = Calendar.getInstance();
        }
        long current = System.currentTimeMillis();
        this.calendar.setTimeInMillis(current);
        // Calendar fields 1, 2, 5 and 7 are YEAR, MONTH (0-based, hence the +1), DAY_OF_MONTH and
        // DAY_OF_WEEK.
        int year = this.calendar.get(1);
        int month = this.calendar.get(2) + 1;
        int dayOfMonth = this.calendar.get(5);
        int dayOfWeek = this.calendar.get(7);
        // Split the date into single decimal digits, one view per digit
        int year1 = year / 1000;
        // Example: a year value of 1234 gives digits 1, 2, 3 and 4; day of month 9 gives 0 and 9,
        // so single-digit values show a leading zero.
        int year2 = (year % 1000) / 100;
        int year3 = ((year % 1000) % 100) / 10;
        int year4 = ((year % 1000) % 100) % 10;
        int month1 = month / 10;
        int month2 = month % 10;
        int day1 = dayOfMonth / 10;
        int day2 = dayOfMonth % 10;
        // Each slot is optional; a layout without a given tag skips that digit.
        if (this.yearDigit1View != null) {
            this.yearDigit1View.setBackgroundDrawable(this.digitDrawables[year1]);
        }
        if (this.yearDigit2View != null) {
            this.yearDigit2View.setBackgroundDrawable(this.digitDrawables[year2]);
        }
        if (this.yearDigit3View != null) {
            this.yearDigit3View.setBackgroundDrawable(this.digitDrawables[year3]);
        }
        if (this.yearDigit4View != null) {
            this.yearDigit4View.setBackgroundDrawable(this.digitDrawables[year4]);
        }
        if (this.monthDigit1View != null) {
            this.monthDigit1View.setBackgroundDrawable(this.digitDrawables[month1]);
        }
        if (this.monthDigit2View != null) {
            this.monthDigit2View.setBackgroundDrawable(this.digitDrawables[month2]);
        }
        if (this.dayDigit1View != null) {
            this.dayDigit1View.setBackgroundDrawable(this.digitDrawables[day1]);
        }
        if (this.dayDigit2View != null) {
            this.dayDigit2View.setBackgroundDrawable(this.digitDrawables[day2]);
        }
        if (this.dayOfWeekView != null) {
            this.dayOfWeekView.setBackgroundDrawable(getWeekdayDrawable(dayOfWeek));
        }
    }

    /**
     * Maps Calendar.DAY_OF_WEEK, where 1 is Sunday and 7 is Saturday, to its image; any other
     * value, or a day whose image was not loaded, returns null.
     */
    private Drawable getWeekdayDrawable(int day) {
        Drawable ret = null;
        switch (day) {
            case 1:
                ret = this.sunDrawable;
                break;
            case 2:
                ret = this.monDrawable;
                break;
            case 3:
                ret = this.tueDrawable;
                break;
            case 4:
                ret = this.wedDrawable;
                break;
            case 5:
                ret = this.thuDrawable;
                break;
            case 6:
                ret = this.friDrawable;
                break;
            case 7:
                ret = this.satDrawable;
                break;
        }
        return ret;
    }

    /**
     * Shows the hourly background for the given hour; any value outside 0 to 23, such as -1, means
     * the current hour is read from the shared calendar.
     */
    final void updateBackground(int hour) {
        if (this.backgroundView != null) {
            if (this.calendar == null) {
                this.calendar = Calendar.getInstance();
            }
            if (hour < 0 || hour > 23) {
                this.calendar.setTimeInMillis(System.currentTimeMillis());
                // Field 11 is HOUR_OF_DAY, 0 to 23.
                hour = this.calendar.get(11);
            }
            Drawable[] drawableArr = this.backgroundFrames;
            Drawable background = drawableArr[hour];
            int index = hour;
            // Example: hour 14 with no frame 14 shows frame 0 and records index 0; slot 0 may
            // itself be empty.
            if (background == null) {
                background = drawableArr[0];
                index = 0;
            }
            // Setting the background only when the index changes means repeated calls within the
            // same hour change nothing.
            if (this.backgroundIndex != index) {
                this.backgroundIndex = index;
                this.backgroundView.setBackgroundDrawable(background);
            }
        }
    }

    /**
     * Same hour-based choice as updateBackground, applied to the AClock view from clockFrames and
     * tracked by clockIndex.
     */
    final void updateClockBackground(int hour) {
        if (this.clockView != null) {
            if (this.calendar == null) {
                this.calendar = Calendar.getInstance();
            }
            if (hour < 0 || hour > 23) {
                this.calendar.setTimeInMillis(System.currentTimeMillis());
                hour = this.calendar.get(11);
            }
            Drawable[] drawableArr = this.clockFrames;
            Drawable background = drawableArr[hour];
            int index = hour;
            if (background == null) {
                background = drawableArr[0];
                index = 0;
            }
            if (this.clockIndex != index) {
                this.clockIndex = index;
                this.clockView.setBackgroundDrawable(background);
            }
        }
    }

    @Override // com.prinedex.launcher.widget.Widget
    public boolean inflate() {
        boolean result = true;
        boolean useDefault = false;
        byte[] xmlBytes = this.resourceManager.readCustomResource("widget/analogclock/widget.xml");
        // Fall back to the built-in layout when no custom one is available
        if (xmlBytes == null || xmlBytes.length == 0) {
            xmlBytes = defaultLayoutXml.getBytes();
            useDefault = true;
        }
        WidgetInflater inflater = new WidgetInflater(getContext());
        ByteArrayInputStream in = new ByteArrayInputStream(xmlBytes);
        // WidgetInflater parses the XML stream into a view tree; its scale is used again in
        // applyLayout to size the hands.
        View layout = inflater.inflate(in);
        if (layout != null) {
            applyLayout(layout, inflater, useDefault);
            // Replaces any previously hosted layout.
            removeAllViews();
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            addView(layout, lp);
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            result = false;
        }
        return result;
    }

    @Override // com.prinedex.launcher.widget.Widget
    public void release() {
        if (this.hourBitmap != null) {
            this.hourBitmap.recycle();
        }
        if (this.minuteBitmap != null) {
            this.minuteBitmap.recycle();
        }
        releaseViews();
    }
}
