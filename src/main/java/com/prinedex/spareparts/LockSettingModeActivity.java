/*
 * Shows three lock-scene rows, mapped to scene indexes 0, 1 and 2, and fills each from the
 * application's SceneManager. onCreate finds the row layouts and gives each row's title and
 * settings button its own click listener; that wiring is done once. Every onResume rebinds all
 * three rows: the scene name, a per-index icon, and icons for the wallpaper setting, touch and
 * status bar. It then writes the currently selected scene index into the parent activity's intent
 * under "scene_selection_on_setting".
 */
package com.prinedex.spareparts;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinedex.launcher.R;
import com.prinedex.launcher.LauncherApplication;
import com.prinedex.launcher.SceneManager;
import com.prinedex.tiffany.widget.TFNaviBarContentsActivity;

public class LockSettingModeActivity extends TFNaviBarContentsActivity{
	
	/**
	 * Each row layout must contain views with the ids scene_title, scene_icon,
	 * scene_setting_button, first_icon, second_icon and third_icon, because all lookups below are
	 * scoped to the row.
	 */
	private LinearLayout firstRow;
	private LinearLayout secondRow;
	private LinearLayout thirdRow;
	
	private TextView firstRowTitle;
	private TextView secondRowTitle;
	private TextView thirdRowTitle;
	
	private ImageView firstRowIcon;
	private ImageView secondRowIcon;
	private ImageView thirdRowIcon;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call, or every lookup returns null and
        // the casts and listener setup below fail.
        setContentView(R.layout.lock_setting_mode_activity);
        
        firstRow = (LinearLayout)this.findViewById(R.id.scene_0);
        secondRow = (LinearLayout)this.findViewById(R.id.scene_1);
        thirdRow = (LinearLayout)this.findViewById(R.id.scene_2);
        
        // Searching inside each row lets the same id resolve to a different TextView per row.
        firstRowTitle = (TextView)firstRow.findViewById(R.id.scene_title);
        secondRowTitle = (TextView)secondRow.findViewById(R.id.scene_title);
        thirdRowTitle = (TextView)thirdRow.findViewById(R.id.scene_title);
        
        firstRowTitle.setOnClickListener(new FirstRowTitleClickListener(this));
        secondRowTitle.setOnClickListener(new SecondRowTitleClickListener(this));
        thirdRowTitle.setOnClickListener(new ThirdRowTitleClickListener(this));
        
        firstRowIcon = (ImageView)firstRow.findViewById(R.id.scene_setting_button);
        firstRowIcon.setOnClickListener(new FirstRowIconClickListener(this));
        
        secondRowIcon = (ImageView)secondRow.findViewById(R.id.scene_setting_button);
        secondRowIcon.setOnClickListener(new SecondRowIconClickListener(this));

        thirdRowIcon = (ImageView)thirdRow.findViewById(R.id.scene_setting_button);
        thirdRowIcon.setOnClickListener(new ThirdRowIconClickListener(this));
    }
    
    /**
     * Fills one row from SceneManager state for sceneIndex; a null view does nothing. Each call
     * reads fresh values, so it reflects any changes made since the last bind.
     */
    private void bindRowView(int sceneIndex, View view) {
    		
		if (view != null) {
    		Resources res = getResources();
    		// getApplication() must be a LauncherApplication, or this cast throws
    		// ClassCastException.
    		SceneManager sceneManager = ((LauncherApplication)getApplication()).getSceneManager();
    		
    		((TextView)view.findViewById(R.id.scene_title)).setText(sceneManager.getSceneName(sceneIndex));

    		ImageView sceneIcon = (ImageView)view.findViewById(R.id.scene_icon);
    		Drawable id = null;
    		
    		// Only indexes 0 to 2 have an icon: 0 uses lockscene_2, 1 uses lockscene_3 and 2 uses
    		// lockscene_4. Any other index leaves id null, which clears the icon's background.
    		switch(sceneIndex) {
    			case 0:
    				id = res.getDrawable(R.drawable.icon_setting_lockscene_2);
    				break;
    			case 1:
    				id = res.getDrawable(R.drawable.icon_setting_lockscene_3);
    				break;
    			case 2:
    				id = res.getDrawable(R.drawable.icon_setting_lockscene_4);
    				break;
    		}
    		sceneIcon.setBackgroundDrawable(id);
    		
    		ImageView iconView0 = (ImageView) view.findViewById(R.id.first_icon);
    		view.findViewById(R.id.container_touch_control);
    		ImageView iconView1 = (ImageView) view.findViewById(R.id.second_icon);
    		ImageView iconView2 = (ImageView) view.findViewById(R.id.third_icon);
    		view.findViewById(R.id.widget_control_container);
    		
    		// The setting is compared by equals, so it must not be null. A value other than the
    		// four listed leaves the first icon's background as it was.
    		String value = sceneManager.getWallpaperSetting(sceneIndex);
    		if (value.equals("always")) {
        		iconView0.setBackgroundDrawable(res.getDrawable(R.drawable.tab_icon_whistlemodel_1_on));
    		} else if (value.equals("never")) {
    			iconView0.setBackgroundDrawable(res.getDrawable(R.drawable.tab_icon_whistlemodel_1_off));
    		} else if (value.equals("silent")){
    			iconView0.setBackgroundDrawable(res.getDrawable(R.drawable.tab_icon_whistlemodel_2_on));
    		} else if (value.equals("notsilent")) {
    			iconView0.setBackgroundDrawable(res.getDrawable(R.drawable.tab_icon_whistlemodel_3_on));
    		}

    		// The touch and status-bar icons always get either an on or an off drawable, so a row
    		// reused by a later bind never keeps a stale state.
    		if (sceneManager.isTouchEnabled(sceneIndex)) {
    			iconView1.setBackgroundDrawable(res.getDrawable(R.drawable.tab_icon_touch_1_on));
    		} else {
    			iconView1.setBackgroundDrawable(res.getDrawable(R.drawable.tab_icon_touch_1_off));
    		}
    		
    		
    		if (sceneManager.isStatusBarShown(sceneIndex)) {
        		iconView2.setBackgroundDrawable(res.getDrawable(R.drawable.tab_icon_alloff_on));
    		} else {
    			iconView2.setBackgroundDrawable(res.getDrawable(R.drawable.tab_icon_alloff_off));
    		}
    		
    		sceneManager.getWallpaperSetting(sceneIndex);
    	}
    }
	
	@Override
	protected void onResume() {
		// Rebinding here rather than in onCreate refreshes the rows each time the screen returns
		// to the foreground.
		super.onResume();
		
		bindRowView(0, firstRow);
		bindRowView(1, secondRow);
		bindRowView(2, thirdRow);
		
		SceneManager sceneManager = ((LauncherApplication)getApplication()).getSceneManager();
		int selection = sceneManager.getSelectedScene();
		// getParent() is null unless this activity runs embedded in a parent activity, so it must
		// be hosted that way.
		getParent().getIntent().putExtra("scene_selection_on_setting", selection);

	}
}
