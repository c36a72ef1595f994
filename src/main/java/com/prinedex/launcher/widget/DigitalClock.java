/*
 * Shows the time and date as images cut from digit strips, with a background image that can change
 * each hour. inflate reads a custom layout and image set through the ResourceManager, or falls
 * back to the built-in LAYOUT_XML and drawables. It builds the view tree with WidgetInflater and
 * passes it to applyLayout, which releases old images, loads new ones and binds tagged children to
 * the digit fields. Once the view is attached, a Handler drives DigitalClockUpdater. Every second
 * the updater reads the package-private view, drawable, calendar and handler fields to repaint the
 * time, and calls updateBackground and updateDate. Detaching sets a flag that stops the updater
 * from posting again.
 */
package com.prinedex.launcher.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.prinedex.launcher.LauncherApplication;
import com.prinedex.launcher.R;
import com.prinedex.launcher.ResourceManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

/**
 * This widget displays the time and the date using digit images.
 */
public class DigitalClock extends FrameLayout implements Widget {

	/**
	 * Built-in image resources for the default layout, in the same order as the Image entries of
	 * LAYOUT_XML.
	 */
	public static int[] drawableIds = {

	R.drawable.widget_digitalclock_bg,

	R.drawable.widget_digitalclock_time,

	R.drawable.widget_digitalclock_am,

	R.drawable.widget_digitalclock_pm,

	R.drawable.widget_digitalclock_time_sep

	};

	private ImageView yearDigit1;
	private ImageView yearDigit2;
	private ImageView yearDigit3;
	private ImageView yearDigit4;
	private ImageView monthDigit1;
	private ImageView monthDigit2;
	private ImageView dayDigit1;
	private ImageView dayDigit2;
	private View dayOfWeekView;
	/**
	 * Date last painted by updateDate; reset sets all three to 0 so the next call sees a change
	 * and repaints every date view.
	 */
	private int lastYear;
	private int lastMonth;
	private int lastDay;
    Drawable amDrawable;
    Drawable pmDrawable;
    Drawable separatorDrawable;
	/**
	 * Created on each attach, and run again by inflate so freshly inflated views show the time at
	 * once.
	 */
	Runnable tickRunnable;
    /**
     * Created on attach on the attaching thread; DigitalClockUpdater posts itself here once a
     * second.
     */
    Handler handler;
    private View backgroundView;
    View ampmView;
    ImageView hour1View;
    ImageView hour2View;
    ImageView minute1View;
    ImageView minute2View;

    private Drawable sundayDrawable;
    private Drawable mondayDrawable;
    private Drawable tuesdayDrawable;
    private Drawable wednesdayDrawable;
    private Drawable thursdayDrawable;
    private Drawable fridayDrawable;
    private Drawable saturdayDrawable;

    /**
     * Set on detach and checked at the start of every tick, so a post already queued runs once
     * more and then ends the chain.
     */
    boolean detached = false;
    
    String[] numberNames = new String[2];
    String[] dateNames = new String[2];

    /**
     * The image for digit value d sits at index d, 0 through 9; DigitalClockUpdater reads it
     * directly.
     */
    Drawable[] timeDigits = new Drawable[10];
    /**
     * One image per hour of the day, index 0 to 23; slot 0 is the fallback when an hour's slot is
     * empty.
     */
    Drawable[] backgrounds = new Drawable[24];
    /**
     * Index of the background now shown; -2 matches no hour, so the next updateBackground always
     * sets an image.
     */
    private int currentBackground = -2;
    /**
     * Date digit images indexed by value like timeDigits; only custom images fill it, since the
     * default layout has no date views.
     */
    private Drawable[] dateDigits = new Drawable[10];
    
    private ResourceManager resources;

    /**
     * Reused for every time read here and in DigitalClockUpdater instead of allocating a Calendar
     * per tick.
     */
    Calendar calendar;

	/**
	 * Gets the ResourceManager from the application context, so the application object must be a
	 * LauncherApplication or the cast fails.
	 */
	public DigitalClock(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        resources = ((LauncherApplication)getContext().getApplicationContext()).getResourceManager();
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
    }
	
    public DigitalClock(Context context, AttributeSet attrs) {
    	this(context, attrs, 0);
    }
    
    /**
     * Drops every child view and view reference and releases all loaded images, so the next
     * applyLayout or a release starts from nothing. Zeroing the date cache forces updateDate to
     * repaint.
     */
    private void reset() {
    	removeAllViewsInLayout();
        backgroundView = null;
        ampmView = null;
        hour1View = null;
        hour2View = null;
        minute1View = null;
    	minute2View = null;
    	yearDigit1 = null;
    	yearDigit2 = null;
    	yearDigit3 = null;
    	yearDigit4 = null;
    	monthDigit1 = null;
    	monthDigit2 = null;
    	dayDigit1 = null;
    	dayDigit2 = null;
    	dayOfWeekView = null;
    	
        DrawableUtils.releaseDrawables(backgrounds);
        DrawableUtils.releaseFrameDrawables(timeDigits);
        DrawableUtils.releaseFrameDrawables(dateDigits);
        
        DrawableUtils.releaseDrawable(amDrawable);
        amDrawable = null;
        
        DrawableUtils.releaseDrawable(pmDrawable);
        pmDrawable = null;
        
        DrawableUtils.releaseDrawable(sundayDrawable);
        sundayDrawable = null;
        
        DrawableUtils.releaseDrawable(mondayDrawable);
        mondayDrawable = null;
        
        DrawableUtils.releaseDrawable(tuesdayDrawable);
        tuesdayDrawable = null;
        
        DrawableUtils.releaseDrawable(wednesdayDrawable);
        wednesdayDrawable = null;
        
        DrawableUtils.releaseDrawable(thursdayDrawable);
        thursdayDrawable = null;
        
        DrawableUtils.releaseDrawable(fridayDrawable);
        fridayDrawable = null;
        
        DrawableUtils.releaseDrawable(saturdayDrawable);
        saturdayDrawable = null;
        
        DrawableUtils.releaseDrawable(separatorDrawable);
        separatorDrawable = null;
        
        lastYear = 0;
        lastMonth = 0;
        lastDay = 0;
    }
    
    /**
     * Clears detached before running the updater; otherwise the first run would return at once and
     * no tick chain would start. The first run paints the time and posts the next tick.
     */
    @Override
	protected void onAttachedToWindow() {
    	detached = false;
		super.onAttachedToWindow();
		handler = new Handler();
		tickRunnable = new DigitalClockUpdater(this);
        tickRunnable.run();
	}

	/**
	 * A post already queued still fires, sees the flag and returns without rescheduling.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		detached = true;
	}

    /**
     * Default layout used when no custom widget.xml exists. Each layout entry gives a part's size
     * and position, and its Name is a tag that applyLayout matches. There are no date entries, so
     * the date fields stay null in default mode.
     */
    public static String LAYOUT_XML =
    "<DigitalClock>\n" +
    "<layout Name=\"background\"  Width=\"207\" Height=\"83\" X=\"0\"   Y=\"0\"  />\n" +

    "<layout Name=\"time_ampm\"   Width=\"18\"  Height=\"18\" X=\"22\"  Y=\"50\" />\n" +
    "<layout Name=\"time_hour_1\" Width=\"25\"  Height=\"33\" X=\"47\"  Y=\"15\" />\n" +
    "<layout Name=\"time_hour_2\" Width=\"32\"  Height=\"42\" X=\"72\"  Y=\"19\" />\n" +
    "<layout Name=\"time_sep\"    Width=\"4\"   Height=\"17\" X=\"107\" Y=\"27\" />\n" +
    "<layout Name=\"time_min_1\"  Width=\"21\"  Height=\"28\" X=\"118\" Y=\"16\" />\n" +
    "<layout Name=\"time_min_2\"  Width=\"25\"  Height=\"33\" X=\"137\" Y=\"19\" />\n" +

    "<Image Name=\"background_1\" Src=\"widget_digitalclock_bg.png\" /> \n" +
    "<Image Name=\"time_num\" Src=\"widget_digitalclock_time.png\" /> \n" +
    "<Image Name=\"time_am\" Src=\"widget_digitalclock_am.png\" /> \n" +
    "<Image Name=\"time_pm\" Src=\"widget_digitalclock_pm.png\" /> \n" +
    "<Image Name=\"time_sep\" Src=\"widget_digitalclock_time_sep.png\" /> \n" +
    "</DigitalClock>\n";
    
    /**
     * Does nothing if the inflated root carries no WidgetTagMap tag. A map without sources forces
     * default images even for a custom layout.
     */
    private void applyLayout(View inflated, boolean useDefaults) {
		ViewGroup group = (ViewGroup) inflated;
		Object tag = group.getTag();
		WidgetTagMap theMap;
		if (tag!=null){
			theMap = (WidgetTagMap)tag;
		}
		else{
			return;
		}
		
	    if (theMap.sources == null){
			useDefaults = true;
		}
        // Runs before loading so images from an earlier inflate are released and not kept
        // alongside the new ones.
        reset();

        if (useDefaults) {
            backgrounds[0] = getResources().getDrawable(R.drawable.widget_digitalclock_bg);
            // The time strip holds ten digits; frame i of timeDigits.length (10) frames becomes
            // the image for digit i.
            Drawable d = getContext().getResources().getDrawable(R.drawable.widget_digitalclock_time);
            int length = timeDigits.length;
            for (int i = 0; i < length; i++) {
                timeDigits[i] = DrawableUtils.getDrawableFrame(getContext(), d, length, i);
            }
            amDrawable = getResources().getDrawable(R.drawable.widget_digitalclock_am);
            pmDrawable = getResources().getDrawable(R.drawable.widget_digitalclock_pm);
            separatorDrawable= getResources().getDrawable(R.drawable.widget_digitalclock_time_sep);
        }

		// Only direct children of the root are matched; nested views are not searched.
		ViewGroup sub = group;
        int count = sub.getChildCount();
        for (int i = 0; i < count; i++) {
            View part = sub.getChildAt(i);
            Object testTag = part.getTag();
		    if (testTag!= null){
			    String clockTag = testTag.toString();
                // Cleared for each child so a name found for an earlier child is never applied to
                // this one.
                String drawableName = null;
            Object sourceName;
			if (clockTag.equals("background")){
				backgroundView = part;
			} else if (clockTag.equals("time_ampm")){				
				ampmView = part;
			} else if (clockTag.equals("time_hour_1")){				
				hour1View = (ImageView) part;
			} else if (clockTag.equals("time_hour_2")){				
				hour2View = (ImageView) part;
			} else if (clockTag.equals("time_min_1")){				
				minute1View = (ImageView) part;
			} else if (clockTag.equals("time_min_2")){				
				minute2View = (ImageView) part;
            } else if (clockTag.equals("time_sep")) {
                // In default mode the separator is set directly and drawableName stays null, so no
                // file lookup follows.
                if (useDefaults) {
                	part.setBackgroundDrawable(separatorDrawable); 
				}
                else{
                    if (theMap.sources != null){
						drawableName = (String)theMap.sources.get("time_sep"); 						
					}
                }
			} else if (clockTag.equals("date_year_1")){				
				yearDigit1 = (ImageView) part;
			} else if (clockTag.equals("date_year_2")){				
				yearDigit2 = (ImageView) part;
			} else if (clockTag.equals("date_year_3")){				
				yearDigit3 = (ImageView) part;
			} else if (clockTag.equals("date_year_4")){				
				yearDigit4 = (ImageView) part;
			} else if (clockTag.equals("date_mon_1")){				
				monthDigit1 = (ImageView) part;
			} else if (clockTag.equals("date_mon_2")){				
				monthDigit2 = (ImageView) part;
			} else if (clockTag.equals("date_day_1")){				
				dayDigit1 = (ImageView) part;
			} else if (clockTag.equals("date_day_2")){				
				dayDigit2 = (ImageView) part;
			} else if (clockTag.equals("date_dayofweek")){				
				dayOfWeekView = part;       
			} else if (clockTag.equals("date_sep_1")){
				if (theMap.sources != null) {
					sourceName = (String)theMap.sources.get("date_sep");
	                if (sourceName != null) {                     
						drawableName = (String )sourceName;
					}
				}
			} else if (clockTag.equals("date_sep_2") && theMap.sources != null){
				sourceName = (String)theMap.sources.get("date_sep");
                 if (sourceName != null) {                    
					drawableName = (String )sourceName;
				}
			} else{
                     drawableName = null;
			}
                // Names are relative to the widget folder, e.g. source sep.png loads
                // widget/digitalclock/sep.png. If loading gives null, the part keeps its current
                // background.
                if (drawableName != null) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("widget/digitalclock/");
                    sb.append(drawableName);
                    String fullDrawableName = sb.toString();

                    Drawable drawable = resources.loadDrawableByName(fullDrawableName);
                    if (drawable != null) {
                        part.setBackgroundDrawable(drawable);
                    }

                }
            }

        }
        // Custom images are loaded after the views are bound; default images were already set
        // before the loop.
        if (!useDefaults){
        	loadImages(theMap);
        }
        // Resetting to -2 makes updateBackground apply an image even when the hour index equals
        // the one used before inflate; -1 makes it read the current hour.
        currentBackground = -2;
        updateBackground(-1);
        updateDate();
    }
    
    /**
     * Only called when sources is non-null, because applyLayout switches to defaults otherwise.
     * Each key that is present names a file under widget/digitalclock/, and a missing key leaves
     * its slot as reset left it.
     */
    private void loadImages(WidgetTagMap map){
    	ResourceManager manager = resources;
        String prefix = "widget/digitalclock/";

        Object sourceName;

        // time
        sourceName = map.sources.get("time_num");
        if (sourceName != null) {
            String drawableName = prefix + sourceName;
            Drawable drawable = manager.loadDrawableByName(drawableName);
            if (drawable != null) {
                // The digit strip is split across the ten timeDigits slots, one per digit value.
                DrawableUtils.splitDrawable(getContext(), drawable, timeDigits);
            }
        }

        sourceName = map.sources.get("time_am");
        if (sourceName != null) {
            String drawableName = prefix + sourceName;
            amDrawable = manager.loadDrawableByName(drawableName);
        }

        sourceName = map.sources.get("time_pm");
        if (sourceName != null) {
            String drawableName = prefix + sourceName;
            pmDrawable = manager.loadDrawableByName(drawableName);
        }

        // date
        sourceName = map.sources.get("date_num");
        if (sourceName != null) {
            String drawableName = prefix + sourceName;
            Drawable drawable = manager.loadDrawableByName(drawableName);
            if (drawable != null) {
                DrawableUtils.splitDrawable(getContext(), drawable, dateDigits);
            }
        }

        sourceName = map.sources.get("date_sun");
        if (sourceName != null) {
            String drawableName = prefix + sourceName;
            sundayDrawable = manager.loadDrawableByName(drawableName);
        }

        sourceName = map.sources.get("date_mon");
        if (sourceName != null) {
            String drawableName = prefix + sourceName;
            mondayDrawable = manager.loadDrawableByName(drawableName);
        }

        sourceName = map.sources.get("date_tue");
        if (sourceName != null) {
            String drawableName = prefix + sourceName;
            tuesdayDrawable = manager.loadDrawableByName(drawableName);
        }

        sourceName = map.sources.get("date_wed");
        if (sourceName != null) {
            String drawableName = prefix + sourceName;
            wednesdayDrawable = manager.loadDrawableByName(drawableName);
        }

        sourceName = map.sources.get("date_thu");
        if (sourceName != null) {
            String drawableName = prefix + sourceName;
            thursdayDrawable = manager.loadDrawableByName(drawableName);
        }

        sourceName = map.sources.get("date_fri");
        if (sourceName != null) {
            String drawableName = prefix + sourceName;
            fridayDrawable = manager.loadDrawableByName(drawableName);
        }

        sourceName = map.sources.get("date_sat");
        if (sourceName != null) {
            String drawableName = prefix + sourceName;
            saturdayDrawable = manager.loadDrawableByName(drawableName);
        }

        // background, 24 frames
        for (int i = 0; i < 24; ++i) {
            String key = "background_" + (i + 1);
            sourceName = map.sources.get(key);
            if (sourceName != null) {
                String drawableName = prefix + sourceName;
                backgrounds[i] = manager.loadDrawableByName(drawableName);
            }
        }
    }

    /**
     * Repaints the date views only when the date differs from lastYear, lastMonth and lastDay, so
     * frequent calls cost little.
     */
    final void updateDate() {
        if (calendar ==null){
            calendar = Calendar.getInstance();
        }
        Calendar time = calendar;
        long now = System.currentTimeMillis();
        calendar.setTimeInMillis(now);
        int year = time.get(Calendar.YEAR);
        // Calendar counts months from 0, so 1 is added to get 1 to 12.
        int month = time.get(Calendar.MONTH) + 1;
        int day = time.get(Calendar.DAY_OF_MONTH);
        int dayOfWeek =time.get(Calendar.DAY_OF_WEEK);
        boolean newDate = lastYear != year || lastMonth != month || lastDay != day;
        if (newDate) {
            // Splits the date into single digits: the year into thousands, hundreds, tens and
            // units, and month and day into tens and units. For example, day 7 gives d1 0 and d2
            // 7, and month 11 gives 1 and 1.
            int y1 = year / 1000;
            int y2 = year % 1000 / 100;
            int y3 = year % 100 / 10;
            int y4 = year % 10;
            int m1 = month / 10;
            int m2 = month % 10;
            int d1 = day / 10;
            int d2 = day % 10;
            // Each view is checked because a layout may leave out any date part.
            if (yearDigit1 != null){
            	yearDigit1.setImageDrawable(dateDigits[y1]);
            }
            if (yearDigit2 != null){
            	yearDigit2.setImageDrawable(dateDigits[y2]);            
            }
            if (yearDigit3 != null){
            	yearDigit3.setImageDrawable(dateDigits[y3]);                	
            }
            if (yearDigit4 != null){
            	yearDigit4.setImageDrawable(dateDigits[y4]);
            }
            if (monthDigit1 != null){
            	monthDigit1.setImageDrawable(dateDigits[m1]);                	
            }
            if (monthDigit2 != null){
            	monthDigit2.setImageDrawable(dateDigits[m2]);
            }
            if (dayDigit1 != null){
            	dayDigit1.setImageDrawable(dateDigits[d1]);
            }
            if (dayDigit2 != null){
            	dayDigit2.setImageDrawable(dateDigits[d2]);
            }
            if (dayOfWeekView != null){
            	dayOfWeekView.setBackgroundDrawable(dayOfWeekDrawable(dayOfWeek));
            }
            lastYear = year;
            lastMonth = month;
            lastDay = day;
        }
    }

    /**
     * Maps a Calendar day constant to its image. Any other value, or a day whose image was never
     * loaded, gives null, which clears the background.
     */
    private Drawable dayOfWeekDrawable(int dayOfWeek) {
        Drawable drawable= null;
        switch(dayOfWeek) {
            case Calendar.SUNDAY:
                drawable = sundayDrawable;
                break;
            case Calendar.MONDAY:
                drawable = mondayDrawable;
                break;
            case Calendar.TUESDAY:
                drawable = tuesdayDrawable;
                break;
            case Calendar.WEDNESDAY:
                drawable = wednesdayDrawable;
                break;
            case Calendar.THURSDAY:
                drawable = thursdayDrawable;
                break;
            case Calendar.FRIDAY:
                drawable = fridayDrawable;
                break;
            case Calendar.SATURDAY:
                drawable = saturdayDrawable;

        }
        
        return  drawable;
    }

    /**
     * An h outside 0 to 23, such as -1 from applyLayout, is replaced by the current hour of day.
     * If that hour's slot is empty, slot 0 is used, and the view is set only when the chosen index
     * differs from currentBackground. For example, h -1 at 14:30 with backgrounds[14] empty
     * selects index 0.
     */
    final void updateBackground(int h) {
        if (backgroundView != null) {
            int which;
            if ( h < 0 || h >23) {
                calendar.setTimeInMillis(System.currentTimeMillis());
                h = calendar.get(Calendar.HOUR_OF_DAY);
            }
            which = h;
            Drawable backgroundDrawable = backgrounds[which];

            if (backgroundDrawable == null) {
                backgroundDrawable = backgrounds[0];
                which = 0;
            }

            if (currentBackground != which) {
                currentBackground = which;
                backgroundView.setBackgroundDrawable(backgroundDrawable);
            }
        }
    }

        /**
         * Prefers a non-empty custom widget.xml, otherwise uses the built-in layout text with
         * default images. On success the inflated tree replaces all children, centred, and the
         * tick runs once so the new digits are filled in. If the inflater returns null, nothing
         * changes and false is returned.
         */
        @Override
        public boolean inflate() {
        	ResourceManager widgetManager = resources;
        	boolean usingDefaults;
    	    byte[] data = widgetManager.readCustomResource("widget/digitalclock/widget.xml");
    	    if (data != null && data.length != 0) {
    	        usingDefaults =false;
    	    } else {
    	        data = LAYOUT_XML.getBytes();  // try to use default package resources
    	        usingDefaults = true;
    	    }
    	    WidgetInflater inflater = new WidgetInflater(getContext());
            InputStream is = new ByteArrayInputStream(data);
            View inflated = inflater.inflate(is);
            if (inflated != null) {
                applyLayout(inflated, usingDefaults);
                removeAllViews();
                FrameLayout.LayoutParams params =
                    new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                addView(inflated, params);
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// tickRunnable is null until the first attach, and attaching runs the tick itself.
				if (tickRunnable != null){
					removeCallbacks(tickRunnable);
					tickRunnable.run();
				}
				return true;
            }
            return false;

    }
    
    /**
     * Frees views and images through reset; it does not touch detached or the handler.
     */
    @Override
    public void release() {
    	reset();
    }
    
 }
