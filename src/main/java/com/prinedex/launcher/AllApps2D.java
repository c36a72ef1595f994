/*
 * Implements the launcher's app drawer as a FrameLayout that holds the app grid (AllAppsMenu), a
 * running-apps list, drawer folders and edit spaces. addItems and the sort methods keep the item
 * list appList in order. For the paged tab type, a Page object maps each item to a page slot, and
 * most edits change both, reassign indices and save through LauncherModel. setProgress opens and
 * closes the panel, and applyOpenState finishes the change after any animation. Drags run through
 * onItemLongClick, onDragEnter/Over/Drop and onDragEnded/commitDrag, which share dragItem,
 * dropTarget, lastIndex and dropHandled, so those calls must come in that order. The static
 * folderMap indexes folders by id for search, merging and dissolving.
 */
package com.prinedex.launcher;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.prinedex.tiffany.widget.TFListView;
import com.prinedex.tiffany.widget.TFPositionMarker;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;

public class AllApps2D extends FrameLayout
        implements View.OnKeyListener, AllAppsMenu$OnItemClickListener,
        AllAppsMenu$OnItemLongClickListener, AllAppsView, DragSource {

  private static final String TAG = "Launcher.AllApps2D";

  static boolean sEnabled = true;
  /** Whether the background is drawn from a cache while the drawer opens (setting mainmenu_bg_cache). */
  static boolean sBackgroundCache = true;

  /**
   * Set by setLauncher after inflation; the click handlers wired in onFinishInflate and most
   * methods dereference it, so it must be set before the panel is used.
   */
  Launcher launcher;
  /**
   * Top-level drawer items, apps and MenuFolderInfo folders alike; apps inside a folder live in
   * that folder's items instead. addItems and the sort methods keep it in comparator order, and it
   * is saved through LauncherModel.saveApplications.
   */
  ArrayList appList = new ArrayList();
  AllAppsMenu menu;
  private LinearLayout overlayLayout;
  private Drawable homeIcon;
  private BubbleTextView homeButton;
  private BubbleTextView typeButton;
  private BubbleTextView manageButton;
  /**
   * Open progress from setProgress. A value above 0.001 counts as open (isAnimating) and one above
   * 0.999 as opaque. applyOpenState snaps it to exactly 0 or 1.
   */
  private float alpha;
  Bitmap backgroundBitmap;
  int backgroundColor;
  private final AllAppsBackgroundDrawable backgroundDrawable = new AllAppsBackgroundDrawable(this);
  private DragController dragController;
  private Drawable loadingDrawable;
  private TFPositionMarker positionMarker;
  private Drawable manageIcon;
  private Drawable typeIconNew;
  private Drawable typeIconLegacy;
  private Drawable typeIconLegacyAlt;
  LinearLayout runningAppsLayout;
  private RunningApps runningApps;
  private CellLayout cellLayout;
  private TextView hintView;
  /**
   * Item and source of the current edit-mode drag, set in onDragStarted and cleared at the end of
   * onDragEnded.
   */
  private Object dragItem;
  private Object dragSourceObj;
  private Rect tmpRect = new Rect();
  private int[] tmpLocation = new int[2];
  /**
   * Item under the pointer in the centre drop zone during onDragOver. dropTarget is the one that
   * last got onDragEnter, so when the two differ, exit and then enter are sent.
   */
  private ApplicationInfo hoverTarget;
  private ApplicationInfo dropTarget;
  boolean legacyLayout = true;
  private boolean searchMode = false;
  /**
   * Search results built by applyFilter. The menu shows this list instead of appList while
   * searchMode is set, and item clicks index into it.
   */
  private ArrayList filteredList = new ArrayList();
  private int sortMode;
  /**
   * Tab mode held by enterSearch and restored by exitSearch, since search forces tab mode 0.
   */
  private int savedMode;
  private boolean showingButtons = false;
  /**
   * Page model sized to the menu's items per page; it maps each item to a page and slot in the
   * paged tab type.
   */
  private Page page;
  /**
   * Set by onDropAccepted. While it is false, onDragEnded puts the item back where it came from
   * and commitDrag moves it back to lastIndex.
   */
  private boolean dropHandled;
  /**
   * appIndex of the item when an edit drag began in onItemLongClick. dragIndex is the page being
   * dragged in the page switcher.
   */
  private int lastIndex;
  private int dragIndex;
  private boolean hasFolderFlag;
  /**
   * View and data of the folder opened by openFolderWithAnimation; closeFolder and
   * closeFolderDialog clear them.
   */
  MenuFolder openFolder;
  MenuFolderInfo openFolderInfo;
  private boolean folderOpen;
  private boolean folderEditing;
  private AllAppsButtonLayout buttonLayout;
  private LinearLayout editButtonLayout;
  /**
   * True when a long press outside edit mode dragged a folder out. setProgress and onDropCompleted
   * then pick button bar mode 5 instead of 0 and clear it.
   */
  private boolean closeOnDrop;
  /**
   * 0 shows the app grid and 1 the running-apps list (setViewMode); clicks and long presses are
   * ignored in mode 1.
   */
  int viewMode = 0;
  /**
   * Layout type that setTabMode passes to the menu as its menu type. Type 2 is the paged layout
   * backed by page, and addItems orders items by saved index in that type.
   */
  private int tabType = 2;

  /**
   * Edit-mode flag changed by setEditing; it decides what clicks, long presses and drags do.
   */
  boolean editing;
  private boolean editMode;

  public AllApps2D(Context context, AttributeSet attrs) {
    super(context, attrs);
    // The panel stays invisible until setProgress opens it.
    setVisibility(View.INVISIBLE);
    setSoundEffectsEnabled(false);
    runningApps = new RunningApps(context);
  }

  /**
   * defStyle is not used; the two-argument constructor does all the setup.
   */
  public AllApps2D(Context context, AttributeSet attrs, int defStyle) {
    this(context, attrs);
  }

  /**
   * Recycles the background drawable once the panel is detached from its window.
   */
  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    releaseBackground();
  }

  private void releaseBackground() {
    backgroundDrawable.recycle();
  }

  @Override
  protected void onFinishInflate() {
    // Loads MenuFolderInfo's dimensions for this context before the menu and folders are set up.
    MenuFolderInfo.loadDimens(getContext());
    // Cache drawing is off for the panel and its children; background caching is switched through
    // backgroundDrawable.setCached instead.
    setBackgroundDrawable(backgroundDrawable);
    setAlwaysDrawnWithCacheEnabled(false);
    setChildrenDrawnWithCacheEnabled(false);

    LauncherApplication app = (LauncherApplication) getContext().getApplicationContext();
    final ResourceManager idp = app.getResourceManager();

    // Views are found by tag. The page marker is configured before menu.setPositionMarker hands it
    // to the menu.
    positionMarker = (TFPositionMarker) findViewWithTag("all_apps_marker");

    Drawable drawable = idp.loadResourceDrawable(R.drawable.all_apps_launcher_pagemarker);
    positionMarker.setDrawables(drawable, idp.loadResourceDrawable(R.drawable.all_apps_launcher_pagemarker_on));
    positionMarker.setEdgeDrawable(idp.loadResourceDrawable(R.drawable.all_apps_launcher_edge));
    // The marker size comes from the intrinsic width of the off-state drawable.
    positionMarker.setMarkerSize(drawable.getIntrinsicWidth());
    positionMarker.setSpacing(getResources().getDimensionPixelSize(R.dimen.all_apps_marker_spacing));

    menu = (AllAppsMenu) findViewWithTag("all_apps_2d_menu");
    menu.setOnItemClickListener(this);
    menu.setOnItemLongClickListener(this);
    menu.setPositionMarker(positionMarker);
    menu.setAllApps(this);
    // Runs after menu is found, because setSortOrder changes the menu's fast scroller.
    setSortOrder(sortMode);

    runningAppsLayout = (LinearLayout) findViewWithTag("running_apps_layout");

    // setGridSize replaces this Page whenever the grid size changes.
    page = new Page(menu.getItemsPerPage());

    BubbleTextView view = (BubbleTextView) findViewWithTag("all_apps_2d_home");
    // The home button is required; without it, inflation fails with Resources.NotFoundException.
    if (view == null) {
      throw new Resources.NotFoundException();
    }
    homeIcon = idp.loadResourceDrawable(R.drawable.all_apps_home);
    loadingDrawable = getResources().getDrawable(R.drawable.all_apps_spinner);
    view.setCompoundDrawablesWithIntrinsicBounds(null, homeIcon, null, null);
    view.setText(" ");
    view.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        launcher.closeAllApps(true);
      }
    });
    // A long press on home opens the brightness overlay instead of closing the drawer.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        showBrightnessPanel();
        return true;
      }
    });
    homeButton = view;

    manageIcon = getResources().getDrawable(R.drawable.all_apps_manage);
    typeIconNew = getResources().getDrawable(R.drawable.all_apps_type_icon);
    typeIconLegacyAlt = getResources().getDrawable(R.drawable.all_apps_frequently_used);
    // Below API level 14 the type button uses the legacy layout icon and legacyLayout is set;
    // setViewMode reads the flag when it swaps labels.
    if (Build.VERSION.SDK_INT < 14) {
      typeIconLegacy = getResources().getDrawable(R.drawable.all_apps_type_icon_layout);
      legacyLayout = true;
    } else {
      legacyLayout = false;
    }

    final float scale = getResources().getDisplayMetrics().density;
    // 7.34 dp converted to pixels and truncated: at density 2.0 that is 14.68, giving 14 px.
    int topPadding = (int) (7.34f * scale);

    view = (BubbleTextView) findViewWithTag("all_apps_typeButton");
    typeButton = view;
    view.setMaxLines(1);
    view.setIconTopOffset(topPadding);
    if (legacyLayout) {
      view.setCompoundDrawablesWithIntrinsicBounds(null, typeIconLegacy, null, null);
      if (viewMode == 0) {
        view.setText(R.string.all_apps_type_layout);
      } else {
        view.setText(R.string.all_apps_type_frequently_used);
      }
    } else {
      view.setCompoundDrawablesWithIntrinsicBounds(null, typeIconNew, null, null);
      view.setText(R.string.all_apps_type);
    }
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Toggles between the grid (0) and the running-apps list (1).
        setViewMode(viewMode == 1 ? 0 : 1);
      }
    });

    view = (BubbleTextView) findViewWithTag("all_apps_manageButton");
    view.setCompoundDrawablesWithIntrinsicBounds(null, manageIcon, null, null);
    view.setIconTopOffset(topPadding);
    view.setText(R.string.all_apps_manage);
    view.setMaxLines(1);
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openAppSettings();
      }
    });
    manageButton = view;

    cellLayout = (CellLayout) findViewById(R.id.cell_layout);

    buttonLayout = (AllAppsButtonLayout) findViewWithTag("all_apps_button_layout");
    editButtonLayout = (LinearLayout) findViewWithTag("all_apps_edit_button_layout");

    Button btn = (Button) editButtonLayout.findViewById(R.id.editbuttons_add);
    btn.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // The add button opens edit space 1, an empty user space. The delete button opens space 0,
        // filled with the hidden-app list.
        openEditSpace(false, false, 1);
      }
    });
    btn = (Button) editButtonLayout.findViewById(R.id.editbuttons_del);
    btn.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        openEditSpace(false, false, 0);
      }
    });

    hintView = (TextView) findViewById(R.id.searchcue);
    setOnKeyListener(this);
  }

  /**
   * Opens the system screen for managing installed applications. If starting it throws
   * ActivityNotFoundException or SecurityException, the same intent is retried with
   * ACTION_MANAGE_PACKAGE_STORAGE through startActivitySafely.
   */
  final void openAppSettings() {
    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    boolean startFailed = false;
    try {
      launcher.startActivity(intent);
    } catch (ActivityNotFoundException | SecurityException ex) {
      startFailed = true;
    }
    if (startFailed) {
      intent.setAction(Intent.ACTION_MANAGE_PACKAGE_STORAGE);
      launcher.startActivitySafely(intent, TAG);
    }
  }

  @Override
  public void setLauncher(Launcher launcher) {
    this.launcher = launcher;
  }

  Launcher getLauncher() {
    return launcher;
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
  }

  /**
   * Only Back is consumed, and only while the panel is open; it closes the drawer with animation.
   * All other keys pass on.
   */
  @Override
  public boolean onKey(View view, int keyCode, KeyEvent event) {
    boolean consumed = false;
    if (isAnimating()) {
      switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
          launcher.closeAllApps(true);
          consumed = true;
          break;
      }
    }
    return consumed;
  }

  @Override
  protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
  }

  @Override
  public void setDragController(DragController dragger) {
    dragController = dragger;
  }

  @Override
  public void onDragEnd() {
  }

  /**
   * Called on this drag source after a drop. A failed drop stops the controller accepting. A
   * successful drop onto an edit space grid or its button moves the app out of the drawer, so it
   * is removed from page and appList, and the paged menu is refreshed first. Indices are
   * reassigned in every case so page and appIndex agree.
   */
  @Override
  public void onDropCompleted(View target, DragView view, boolean success) {
    if (!success) {
      dragController.setAccepting(false);
    }
    if (success) {
      if (target instanceof EditSpaceGridView || target instanceof EditSpaceButton) {
        if (menu.getMenuType() == 2) {
          menu.requestRefresh();
          menu.invalidate();
        }
        page.removeApplication((ApplicationInfo) dragItem);
        appList.remove(dragItem);
      }
    }
    // Ends the close-on-drop state left by a long press: the button bar goes back to mode 0.
    if (closeOnDrop) {
      launcher.setButtonBarMode(0);
      closeOnDrop = false;
    }
    page.assignAllIndices();
  }

  @Override
  public void setProgress(float progress, final boolean animate) {
    // At full progress the background is cached (if mainmenu_bg_cache allows) before the transition
    // starts. applyOpenState uncaches it once the view is settled open.
    if (progress == 1.0f) {
      backgroundDrawable.setCached(sBackgroundCache);
      refreshBackground();
    }

    // Any search is ended first, so the panel always opens or closes on the full list.
    if (isSearchMode()) {
      toggleSearch();
    }

    // Visible search buttons give way to the normal button row, and search mode is cleared.
    if (areButtonsVisible()) {
      buttonLayout.setVisibility(View.VISIBLE);
      setSearchMode(false);
    }

    // A pending long press is cancelled so it cannot fire during the transition.
    cancelLongPress();

    alpha = progress;
    if (isAnimating()) {
      // Opening: the panel comes to the front, becomes visible and switches to grid view with the
      // current items.
      getParent().bringChildToFront(this);

      setVisibility(View.VISIBLE);
      setViewMode(0);

      menu.setItems(appList, page);
      if (animate) {
        // With fading disabled, or with fadeMode 3, the menu's fade state is reset before the
        // fade-in starts.
        if (AllAppsMenu.disableFade || AllAppsMenu.fadeMode == 3) {
          menu.resetFadeState();
        }
        final Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.all_apps_fade_in);
        animation.setAnimationListener(new Animation.AnimationListener() {
          @Override
          public void onAnimationStart(Animation animation) {
          }

          public void onAnimationRepeat(Animation animation) {
          }

          public void onAnimationEnd(Animation animation) {
            // applyOpenState runs only after the fade-in ends, so alpha 1 and the uncached
            // background are set once the panel is on screen.
            applyOpenState(animate);
          }
        });
        startAnimation(animation);
      } else {
        applyOpenState(animate);
      }
      launcher.setButtonBarMode(4);
    } else {
      // Closing leaves edit mode first, so the rebalanced pages are saved.
      if (editing) {
        setEditing(false);
      }
      if (animate) {
        final Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.all_apps_fade_out);
        // The visible child fades out over 250 ms. The panel fades over 50 ms starting at 300 ms,
        // so applyOpenState hides it at about 350 ms, after the child fade.
        animation.setDuration(250L);
        if (menu.getVisibility() == VISIBLE) {
          menu.startAnimation(animation);
        } else if (runningAppsLayout.getVisibility() == VISIBLE) {
          runningAppsLayout.startAnimation(animation);
        }
        // Posted to run after this frame; showMenuIfOpen makes the menu visible again only if the
        // panel has been reopened in the meantime.
        post(new Runnable() {
          @Override
          public void run() {
            showMenuIfOpen();
          }
        });
        Animation animation1 = AnimationUtils.loadAnimation(getContext(), R.anim.all_apps_fade_out);

        animation1.setDuration(50L);
        animation1.setStartOffset(300L);
        animation1.setAnimationListener(new Animation.AnimationListener() {
          @Override
          public void onAnimationStart(Animation animation) {
          }

          public void onAnimationRepeat(Animation animation) {
          }

          public void onAnimationEnd(Animation animation) {
            applyOpenState(animate);
          }
        });
        startAnimation(animation1);
      } else {
        applyOpenState(animate);
      }
      // Button bar mode 5 follows a close caused by dragging a folder out; otherwise the mode is
      // 0.
      if (closeOnDrop) {
        launcher.setButtonBarMode(5);
      } else {
        launcher.setButtonBarMode(0);
      }
    }
  }

  final void showMenuIfOpen() {
    if (isAnimating()) {
      menu.setVisibility(VISIBLE);
    }
  }

  /**
   * Decides from alpha, which setProgress has already stored, rather than from the animate flag.
   * Closing hides the view, drops the fast scroller, the brightness panel and any open folder,
   * then forces alpha to 0 so isAnimating turns false.
   */
  final void applyOpenState(boolean animate) {
    // alpha still holds the value given to setProgress, so that value chooses the branch.
    if (!isAnimating()) {
      setVisibility(View.GONE);
      menu.stopFastScroller();
      alpha = 0.0f;
      hideBrightnessPanel(false);
      closeFolder();
    } else {
      // Open: alpha snaps to 1 so isOpaque holds, then the background is rebuilt uncached.
      alpha = 1.0f;
      setChildrenDrawnWithCacheEnabled(false);
      backgroundDrawable.setCached(false);
      refreshBackground();
      invalidate();
    }
    // The launcher is told the final alpha, 0 or 1.
    launcher.onAllAppsZoomed(alpha, animate);
  }

  @Override
  public boolean isAnimating() {
    return alpha > 0.001f;
  }

  @Override
  public boolean isOpaque() {
    return alpha > 0.999f;
  }

  public ArrayList getAppList() {
    return appList;
  }

  /**
   * Replaces all items: appList and the pages are emptied, the folder map is rebuilt from the
   * MenuFolderInfo entries, then addItems inserts and arranges everything.
   */
  @Override
  public void setItems(ArrayList list) {
    appList.clear();
    page.clearPages();
    // The drawer's folders come in the list; they are looked up by id (folderMap) from here on.
    HashMap map = new HashMap();
    for (Object item : list) {
      if (item instanceof MenuFolderInfo) {
        map.put(((MenuFolderInfo) item).itemId, item);
      }
    }
    setFolderMap(map);
    addItems(list);
  }

  /**
   * Inserts each non-null item into appList at its sorted place, then rebuilds the views. Tab type
   * 2 orders by saved index. Tab type 0 orders by sortMode 0 to 4: component, type, package, usage
   * or sNameComparator. Any other tab type, or a sortMode outside 0 to 4, keeps the component
   * comparator.
   */
  @Override
  public void addItems(ArrayList list) {
    int count = list.size();
    int sortOrder = sortMode;
    Comparator comparator = LauncherModel.sComponentComparator;
    if (tabType == 2) {
      comparator = LauncherModel.sIndexComparator;
    } else if (tabType == 0) {
      switch (sortOrder) {
        case 0:
          comparator = LauncherModel.sComponentComparator;
          break;
        case 1:
          comparator = LauncherModel.sTypeComparator;
          break;
        case 2:
          comparator = LauncherModel.sPackageComparator;
          break;
        case 3:
          comparator = LauncherModel.sUsageComparator;
          break;
        case 4:
          comparator = sNameComparator;
          break;
      }
    }
    for (ApplicationInfo info : (ArrayList<ApplicationInfo>) list) {
      if (info != null) {
        // binarySearch returns -(insertion point) - 1 when no equal item exists, so a result of -3
        // gives insertion index 2. On a match, the new item goes in front of the equal one.
        int index = Collections.binarySearch(appList, info, comparator);
        if (index < 0) {
          index = -(index + 1);
        }
        appList.add(index, info);
        // installedTime -1 means unknown; removeItems sets it. It is filled from the last-modified
        // time of the package's source file, and it stays -1 if the package manager no longer
        // knows the package.
        if (info.installedTime == -1L) {
          PackageManager pm = mContext.getPackageManager();
          try {
            String sourceDir = pm.getApplicationInfo(info.componentName.getPackageName(), 0).sourceDir;
            File file = new File(sourceDir);
            info.installedTime = file.lastModified();
          } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
          }
        }
      }
    }
    // Pages are cleared again so the paged layout is rebuilt from the full list below.
    page.clearPages();
    // A category sort requested by LauncherProvider runs once on a non-empty list, and then the
    // flag is cleared.
    if ( LauncherProvider.sNeedsCategorySort && appList.size() > 0 ) {
      sortByCategory( appList );
      LauncherProvider.sNeedsCategorySort = false;
    }
    // Paged tab: items are spread over the pages in list order and every appIndex is renumbered.
    if (tabType == 2) {
      page.distributeApplications(appList);
      page.assignAllIndices();
    }
    // Tab 0 reapplies the chosen sort, which puts folders first and saves the order.
    if (tabType == 0) {
      setSortMode(getSortOrder());
    }
    // The list is saved only when items were passed in; an empty call still refreshes the views.
    if (count > 0) {
      LauncherModel.saveApplications(getContext(), appList);
    }
    if (viewMode == 0) {
      refreshPages();
    }
    // An open search is run again so new items appear in the results.
    if (isSearchMode()) {
      onSearchText(menu.getText());
    }
    updateIconFlags();
  }

  /**
   * True when any IconMap entry names this item's package and either has no class name or names
   * the item's class. An entry with a null class matches every activity of that package; an entry
   * with class X matches only X.
   */
  static boolean isIconMapped(ApplicationInfo info) {
    IconMap[] iconMaps = IconMapFactory.getIconMaps();
    String key = info.componentName.getPackageName();
    String className = info.componentName.getClassName();
    boolean hasMappedIcon = false;

    for (IconMap iconMap : iconMaps) {
      if (iconMap.packageName.equals(key) == true) {
        if (iconMap.className == null) {
          hasMappedIcon = true;
        } else if (iconMap.className.equals(className) == true) {
          hasMappedIcon = true;
        }

        if (hasMappedIcon == true) {
          break;
        }
      }
    }

    return hasMappedIcon;
  }

  /**
   * True when the item's package name starts with the one prefix in appsPkg; getSortWeight and
   * sortWithCategories use this test to form a group.
   */
  static boolean isGoogleApp(ApplicationInfo info) {
    final String[] appsPkg = new String[] {"com.google."};
    boolean isGoogleApp = false;
    String key = info.componentName.getPackageName();

    for (String app : appsPkg) {
      if ( key.startsWith(app) == true ) {
        isGoogleApp = true;
        break;
      }
    }

    return isGoogleApp;
  }

  /**
   * Same prefix test as isGoogleApp with three prefixes; the first match ends the loop.
   */
  static boolean isVendorApp(ApplicationInfo info) {
    final String[] appsPkg = new String[] {"com.nemus.", "com.prinedex.", "net.sskin."};
    boolean isVendorApp = false;
    String key = info.componentName.getPackageName();

    for (String app : appsPkg) {
      if ( key.startsWith(app) == true ) {
        isVendorApp = true;
        break;
      }
    }

    return isVendorApp;
  }

  /**
   * Bit 0 of flags2 marks an item as hidden. sortByCategory, sortWithCategories and showItemMenu
   * test the same bit directly.
   */
  static boolean isHidden(ApplicationInfo info) {
    return (info.flags2 & 1) != 0;
  }

  /**
   * Reorders the list with the sort for mode 0 to 4. The sort is skipped while searching, because
   * the menu then shows filteredList. In tab mode 0 the mode is still stored and saved through the
   * launcher, even while searching or for an unknown mode.
   */
  public void setSortMode(int mode) {
    if (isSearchMode() == false) {
      switch (mode) {
        case 0:
          sortFoldersFirst(true);
          break;
        case 1:
          sortFoldersFirstByType(true);
          break;
        case 2:
          sortFoldersFirstByPackage(true);
          break;
        case 3:
          sortFoldersFirstByCount(true);
          break;
        case 4:
          sortWithCategories(true);
          break;
      }
    }
    if (getTabMode() == 0) {
      setSortOrder(mode);
      launcher.saveSortOrder(mode);
    }
  }

  /**
   * Splits the list into icon-mapped apps, hidden apps (flags2 bit 0) and the rest, and orders
   * each group by title with binary insertion. It then refills the list in that group order and
   * numbers appIndex from 0: with 2 mapped, 1 hidden and 3 other apps, the indices are 0 to 1,
   * then 2, then 3 to 5. A mapped app that is also hidden goes in the mapped group, because that
   * test comes first.
   */
  private void sortByCategory( ArrayList list ) {
    int count = list.size();
    ArrayList mappedList = new ArrayList();
    ArrayList hiddenList = new ArrayList();
    ArrayList enabledList = new ArrayList();
    for ( int i=0; i<count; i++ ) {
      final ApplicationInfo info = (ApplicationInfo)list.get(i);

      if ( isIconMapped(info) == true ) {
        mappedList.add(info);
      } else if ( (info.flags2 & 1) != 0 ) {
        hiddenList.add(info);
      } else {
        enabledList.add(info);
      }
    }

    ArrayList resultMapped = new ArrayList();
    for ( ApplicationInfo info : (ArrayList<ApplicationInfo>)mappedList ) {
      int index = Collections.binarySearch(resultMapped, info, LauncherModel.sTitleComparator);
      if (index < 0) {
        index = -(index + 1);
      }
      resultMapped.add(index, info);
    }

    ArrayList resultHidden = new ArrayList();
    for ( ApplicationInfo info : (ArrayList<ApplicationInfo>)hiddenList ) {
      int index = Collections.binarySearch(resultHidden, info, LauncherModel.sTitleComparator);
      if (index < 0) {
        index = -(index + 1);
      }
      resultHidden.add(index, info);
    }

    ArrayList resultEnabled = new ArrayList();
    for ( ApplicationInfo info : (ArrayList<ApplicationInfo>)enabledList ) {
      int index = Collections.binarySearch(resultEnabled, info, LauncherModel.sTitleComparator);
      if (index < 0) {
        index = -(index + 1);
      }
      resultEnabled.add(index, info);
    }

    int index = 0;
    list.clear();
    for ( ApplicationInfo info : (ArrayList<ApplicationInfo>)resultMapped ) {
      info.appIndex = index++;
      list.add( info );
    }
    for ( ApplicationInfo info : (ArrayList<ApplicationInfo>)resultHidden ) {
      info.appIndex = index++;
      list.add( info );
    }
    for ( ApplicationInfo info : (ArrayList<ApplicationInfo>)resultEnabled ) {
      info.appIndex = index++;
      list.add( info );
    }
  }

  /**
   * Lower weights sort first in sNameComparator. Apps passing isGoogleApp get 5 whether hidden or
   * not, other hidden apps get 10, and vendor-prefix apps add 1. So an enabled vendor app weighs
   * 1, a plain hidden app 10, and a hidden vendor app 11.
   */
  private static int getSortWeight( ApplicationInfo info ) {
    boolean isDisabled = isHidden(info);
    boolean isGoogle = isGoogleApp(info);
    boolean isVendor = isVendorApp( info );

    int sortWeight = 0;

    if (isVendor) {
      sortWeight += 1;
    }

    if (isDisabled) {
      if (isGoogle) {
        sortWeight += 5;
      } else {
        sortWeight += 10;
      }
    } else {
      if (isGoogle) {
        sortWeight += 5;
      }
    }

    return sortWeight;
  }

  /**
   * Orders appList as folders, hidden apps, the isGoogleApp group, vendor apps, then the rest, and
   * sorts each group by component. The tests run in the order written, so a hidden app that passes
   * isGoogleApp lands in that group rather than the hidden one. With save set, appIndex is
   * renumbered from 0 and the list is persisted.
   */
  public void sortWithCategories(boolean save) {

    ArrayList folderList = new ArrayList();
    ArrayList disabledList = new ArrayList();
    ArrayList googleList = new ArrayList();
    ArrayList vendorList = new ArrayList();
    ArrayList enabledList = new ArrayList();

    for ( ApplicationInfo info : (ArrayList<ApplicationInfo>)appList ) {
      if ( info instanceof MenuFolderInfo ) {
        folderList.add((MenuFolderInfo)info);
        continue;
      }

      if (isGoogleApp(info) == true) {
        googleList.add(info);
        continue;
      }

      if ( (info.flags2 & 1) != 0 ) {
        disabledList.add(info);
        continue;
      }

      if (isVendorApp(info) == true) {
        vendorList.add(info);
        continue;
      }

      enabledList.add(info);
    }

    appList.clear();

    final Comparator comparator = LauncherModel.sComponentComparator;

    Collections.sort(folderList, comparator);
    Collections.sort(disabledList, comparator);
    Collections.sort(googleList, comparator);
    Collections.sort(vendorList, comparator);
    Collections.sort(enabledList, comparator);

    appList.addAll(folderList);
    appList.addAll(disabledList);
    appList.addAll(googleList);
    appList.addAll(vendorList);
    appList.addAll(enabledList);

    if (save) {
      int index = 0;
      for (ApplicationInfo info : (ArrayList<ApplicationInfo>)appList) {
        info.appIndex = index++;
      }
    }

    // In the paged tab, the pages are rebuilt from the new order and rebalancePages drops the
    // empty ones.
    if (page != null && getTabMode() == 2) {
      page.clearPages();
      page.addApplications(appList);
      rebalancePages();
    }

    menu.invalidate();
    if (save) {
      LauncherModel.saveApplications(getContext(), appList);
    }
  }

  /**
   * Folders always come first; each group is ordered by component. The ByType and ByPackage
   * variants differ only in the comparator used.
   */
  public void sortFoldersFirst(boolean save) {

    // Collections.sort is stable, so items that compare equal keep their previous relative order
    // within each group.
    ArrayList folderList = new ArrayList();
    ArrayList sortedList = new ArrayList();

    for ( ApplicationInfo info : (ArrayList<ApplicationInfo>)appList ) {
      if ( info instanceof MenuFolderInfo ) {
        final MenuFolderInfo folderInfo = (MenuFolderInfo)info;
        folderList.add(folderInfo);
      } else {
        sortedList.add(info);
      }
    }

    appList.clear();

    final Comparator comparator = LauncherModel.sComponentComparator;
    Collections.sort(folderList, comparator);
    Collections.sort(sortedList, comparator);

    appList.addAll(folderList);
    appList.addAll(sortedList);

    // appIndex is renumbered only when saving, so a sort without save leaves the stored positions
    // untouched.
    if (save) {
      int index = 0;
      for (ApplicationInfo info : (ArrayList<ApplicationInfo>)appList) {
        info.appIndex = index++;
      }
    }

    if (page != null && getTabMode() == 2) {
      page.clearPages();
      page.addApplications(appList);
      rebalancePages();
    }

    menu.invalidate();

    if (save) {
      LauncherModel.saveApplications(getContext(), appList);
    }
  }

  public void sortFoldersFirstByType(boolean save) {

    ArrayList folderList = new ArrayList();
    ArrayList sortedList = new ArrayList();

    for ( ApplicationInfo info : (ArrayList<ApplicationInfo>)appList ) {
      if ( info instanceof MenuFolderInfo ) {
        final MenuFolderInfo folderInfo = (MenuFolderInfo)info;
        folderList.add(folderInfo);
      } else {
        sortedList.add(info);
      }
    }

    appList.clear();

    final Comparator comparator = LauncherModel.sTypeComparator;
    Collections.sort(folderList, comparator);
    Collections.sort(sortedList, comparator);

    appList.addAll(folderList);
    appList.addAll(sortedList);

    if (save) {
      int index = 0;
      for (ApplicationInfo info : (ArrayList<ApplicationInfo>)appList) {
        info.appIndex = index++;
      }
    }

    if (page != null && getTabMode() == 2) {
      page.clearPages();
      page.addApplications(appList);
      rebalancePages();
    }

    menu.invalidate();

    if (save) {
      LauncherModel.saveApplications(getContext(), appList);
    }
  }

  public void sortFoldersFirstByPackage(boolean save) {

    ArrayList folderList = new ArrayList();
    ArrayList sortedList = new ArrayList();

    for ( ApplicationInfo info : (ArrayList<ApplicationInfo>)appList ) {
      if ( info instanceof MenuFolderInfo ) {
        final MenuFolderInfo folderInfo = (MenuFolderInfo)info;
        folderList.add(folderInfo);
      } else {
        sortedList.add(info);
      }
    }

    appList.clear();

    final Comparator comparator = LauncherModel.sPackageComparator;
    Collections.sort(folderList, comparator);
    Collections.sort(sortedList, comparator);

    appList.addAll(folderList);
    appList.addAll(sortedList);

    if (save) {
      int index = 0;
      for (ApplicationInfo info : (ArrayList<ApplicationInfo>)appList) {
        info.appIndex = index++;
      }
    }

    if (page != null && getTabMode() == 2) {
      page.clearPages();
      page.addApplications(appList);
      rebalancePages();
    }

    menu.invalidate();

    if (save) {
      LauncherModel.saveApplications(getContext(), appList);
    }
  }

  /**
   * Same steps as sortFoldersFirst, with LauncherModel.sUsageComparator as the order.
   */
  public void sortFoldersFirstByCount(boolean save) {

    ArrayList folderList = new ArrayList();
    ArrayList sortedList = new ArrayList();

    for ( ApplicationInfo info : (ArrayList<ApplicationInfo>)appList ) {
      if ( info instanceof MenuFolderInfo ) {
        final MenuFolderInfo folderInfo = (MenuFolderInfo)info;
        folderList.add(folderInfo);
      } else {
        sortedList.add(info);
      }
    }

    appList.clear();

    final Comparator comparator = LauncherModel.sUsageComparator;
    Collections.sort(folderList, comparator);
    Collections.sort(sortedList, comparator);

    appList.addAll(folderList);
    appList.addAll(sortedList);

    if (save) {
      int index = 0;
      for (ApplicationInfo info : (ArrayList<ApplicationInfo>)appList) {
        info.appIndex = index++;
      }
    }

    if (page != null && getTabMode() == 2) {
      page.clearPages();
      page.addApplications(appList);
      rebalancePages();
    }

    menu.invalidate();

    if (save) {
      LauncherModel.saveApplications(getContext(), appList);
    }
  }

  /**
   * Gives the menu appList and page again. When there is at least one page, it sets the marker's
   * count and current position. It is skipped in search mode so filteredList stays on screen.
   */
  public void refreshPages() {
    if (isSearchMode() == false) {
      menu.setItems(appList, page);

      int count = page.getPageCount();
      if (count > 0) {
        positionMarker.setPositionCount(count);
        positionMarker.setPosition((float) menu.getCurrentPage());
        positionMarker.invalidate();
      }
    }
  }

  @Override
  public void removeItems(ArrayList list) {
    removeItems(list, true);
  }

  /**
   * Removes each item from appList, or from the folder holding it, and from the page. With
   * removeColumns set, it also drops the item's shortcuts and lock, rebuilds the pages or menu
   * items, repeats any search, and has the launcher refresh the workspace and hidden apps.
   * updateItems passes false because it adds the items back straight away.
   */
  public void removeItems(ArrayList list, boolean removeColumns) {
    int profileCount = list.size();
    for (int i = 0; i < profileCount; i++) {
      ApplicationInfo info = (ApplicationInfo) list.get(i);
      if (removeMatchingApp(appList, info)) {
        page.removeApplication(info);
        // Reset so that addItems reads the install time again if the app returns.
        info.installedTime = -1L;
      } else {
        Log.w(TAG, "couldn't find a match for item \"" + info + "\"");
      }
      if (removeColumns) {
        launcher.removeShortcutsForComponent(info.componentName);
        launcher.unlockComponent(info.componentName);
      }
    }
    if (removeColumns) {
      if (tabType == 2) {
        // Paged tab: indices are reassigned and empty pages removed. Other tabs only hand the list
        // to the menu.
        page.assignAllIndices();
        rebalancePages();
      } else {
        menu.setItems(appList, page);
      }
      if (isSearchMode()) {
        onSearchText(menu.getText());
      }
      launcher.refreshWorkspace();
      launcher.reloadHiddenApps();
    }
  }

  /**
   * Handles changed packages. The old entries are removed without launcher side effects, and items
   * hidden in LauncherHiddenAppSettings are dropped. Items whose container2 names a folder in
   * appList go back into that folder and are saved with it, and addItems inserts the rest.
   */
  @Override
  public void updateItems(ArrayList list) {
    removeItems(list, false);
    ArrayList hiddenList = new ArrayList();
    LauncherApplication app = (LauncherApplication) getContext().getApplicationContext();
    LauncherHiddenAppSettings hiddenAppSettings = app.hiddenAppSettings;
    for (ApplicationInfo info : (ArrayList<ApplicationInfo>) list) {
      if (hiddenAppSettings.isHidden(info.componentName)) {
        hiddenList.add(info);
      }
    }
    if (hiddenList.size() > 0) {
      list.removeAll(hiddenList);
    }
    // A clone is iterated because matched items are removed from list inside the loop.
    for (ApplicationInfo info : (ArrayList<ApplicationInfo>) list.clone()) {
      for (ApplicationInfo info1 : (ArrayList<ApplicationInfo>) appList) {
        if (info1 instanceof MenuFolderInfo) {
          if (info.container2 == info1.itemId) {
            MenuFolderInfo folder = (MenuFolderInfo) info1;
            folder.items.add(info);
            list.remove(info);
            LauncherModel.saveMenuFolder(getContext(), folder);
          }
        }
      }
    }
    addItems(list);

  }

  /**
   * Stores the item's execution info through LauncherModel.updateExecutionInfo;
   * openFolderWithAnimation also calls this for folders.
   */
  public void saveItem(ApplicationInfo info) {
    LauncherModel.updateExecutionInfo(getContext(), info);
  }

  /**
   * Finds the drawer app that the shortcut's component points to, at top level or in a folder, and
   * saves its execution info.
   */
  public void removeShortcut(ShortcutInfo info) {
    ApplicationInfo appInfo = findAppByComponent(appList, info.intent.getComponent());
    if (appInfo != null) {
      saveItem(appInfo);
    }
  }

  /**
   * Finds the entry with the same component as info, at top level or inside a folder. If the entry
   * is not at top level, list.remove fails and the entry is removed from the first folder that
   * holds it. Returns true whenever a match was found; an info without an intent never matches.
   */
  private static boolean removeMatchingApp(ArrayList list, ApplicationInfo info) {
    boolean removed = false;
    if (info.intent != null) {
      ApplicationInfo infoRemove = findAppByComponent(list, info.intent.getComponent());
      if (infoRemove != null) {
        if (!list.remove(infoRemove)) {
          for (Object obj : list) {
            if (obj instanceof MenuFolderInfo && ((MenuFolderInfo) obj).items.remove(infoRemove)) {
              break;
            }
          }
        }
        removed = true;
      }
    }
    return removed;
  }

  /**
   * Linear search by component over top-level apps and one level into folders; a folder itself is
   * never returned. Returns null when nothing matches.
   */
  private static ApplicationInfo findAppByComponent(ArrayList list, ComponentName cname) {
    int count = list.size();
    for (int i = 0; i < count; i++) {
      ApplicationInfo info = (ApplicationInfo) list.get(i);
      if (info instanceof MenuFolderInfo) {
        for (Object obj : ((MenuFolderInfo) info).items) {
          info = (ApplicationInfo) obj;
          if (info.intent.getComponent().equals(cname)) {
            return info;
          }
        }
      } else if (info instanceof ApplicationInfo) {
        if (info.intent.getComponent().equals(cname)) {
          return info;
        }
      }
    }
    return null;
  }

  /**
   * Dumps the current list to the log.
   */
  @Override
  public void onShow() {
    ApplicationInfo.dumpItems(TAG, "mAllAppsList", appList);
  }

  @Override
  public void onHide() {
  }

  /**
   * Ignored while the panel is closed or in the running-apps view. The item is looked up by
   * position: from the page in the paged tab, from filteredList while searching, and otherwise
   * from appList.
   */
  @Override
  public void onItemClick(View v, int pageIndex, int position) {
    if (isAnimating() == false || viewMode == 1) {
      return;
    }

    ApplicationInfo info;
    if (tabType == 2) {
      info = page.getApplicationByIndex(position);
    } else if (isSearchMode()) {
      info = (ApplicationInfo) filteredList.get(position);
    } else {
      info = (ApplicationInfo) appList.get(position);
    }

    // Edit mode with an edit space open: a tapped app moves into the space grid at slot 0 and
    // leaves the drawer, and folders are not moved. Without a space, a tap on a folder's indicator
    // opens its menu, a tap elsewhere on a folder opens it, and an app shows the bubble menu.
    if (editing) {
      if (info != null && position >= 0) {
        if (isSpaceOpen()) {
          if (info instanceof MenuFolderInfo == false) {
            EditSpaceGridView view = (EditSpaceGridView) openSpace.gridView;
            view.addItemAt(info, 0);
            view.resetScroll();
            openSpace.invalidate();
            page.removeApplication(info);
            page.assignAllIndices();
            appList.remove(info);
          }
        } else {
          if (info instanceof MenuFolderInfo) {
            if (menu.isIndicatorHit()) {
              launcher.showFolderMenu((MenuFolderInfo) info);
            } else {
              openFolderWithAnimation((MenuFolderInfo) info, true, false);
            }
          } else {
            showItemMenuAt(info, position);
          }
        }
        menu.invalidate();
      }
    } else {
      if (info != null) {
        if (info instanceof MenuFolderInfo) {
          openFolderWithAnimation((MenuFolderInfo) info, true, false);
        } else {
          // Outside edit mode, folders open and apps start through startActivitySafely.
          launcher.startActivitySafely(info.intent, info);
        }
      }
    }
  }

  /**
   * Starts a drag. It returns false, leaving the event unhandled, when the panel is closed, the
   * view is not in touch mode, or the menu is type 0 while editing. Every other path returns true,
   * including the running-apps view, a locked screen, a missing item and an app without an intent,
   * none of which start a drag.
   */
  @Override
  public boolean onItemLongClick(View v, int pageIndex, int localPosition, int globalPosition,
      int position) {
    if (!isAnimating()) {
      return false;
    }

    // Disallow long-press for drag and drop
    if (!v.isInTouchMode()) {
      return false;
    }

    menu.resetTouch();

    int[] offset = tmpLocation;
    boolean showMenu = false;
    if (viewMode == 1) {
      return true;
    }

    ApplicationInfo appInfo;
    if (tabType == 2) {
      appInfo = page.getApplicationByIndex(position);
    } else if (isSearchMode()) {
      appInfo = (ApplicationInfo) filteredList.get(position);
    } else {
      appInfo = (ApplicationInfo) appList.get(position);
    }
    // A locked screen shows message 1 and consumes the press without a drag.
    if (launcher.isScreenLocked()) {
      Launcher.showMessage(launcher, 1);
      return true;
    }

    if (appInfo == null) {
      return true;
    }

    final int menuType = menu.getMenuType();

    Bitmap bmp;
    // The page switcher (type 3) drags a bitmap of the whole page and turns on editing. Folders
    // drag their rendered icon, and apps drag their icon bitmap.
    if (menuType == 3) {
      bmp = menu.getMenuSwitcher().createPageBitmap(position);
      setEditing(true);
    } else {
      if (appInfo instanceof MenuFolderInfo) {
        bmp = ((MenuFolderInfo) appInfo).renderToBitmap(menu);
      } else {
        if (appInfo.intent == null) {
          Toast.makeText(getContext(), "Sorry, a wrong application!", Toast.LENGTH_SHORT).show();
          Log.e(TAG, "application intent is null." + appInfo);
          return true;
        }
        bmp = appInfo.iconBitmap;
      }
    }

    final int width = bmp.getWidth();
    final int height = bmp.getHeight();
    // For types other than 3, both branches read the item's screen location; type 3 uses the
    // page's location in the switcher.
    if (menuType == 2) {
      menu.getItemLocationOnScreen(position, offset);
    } else if (menuType == 3) {
      menu.getMenuSwitcher().getPageLocation(position, offset);
    } else {
      menu.getItemLocationOnScreen(position, offset);
    }

    final int x = offset[0];
    final int y = offset[1];

    // Editing in any type but 3 also opens the bubble menu for the item once the drag has started.
    if ((appInfo != null) && ((editing) && (menuType != 3))) {
      if (position >= 0) {
        showMenu = true;
      }
      if (menu.getMenuType() == 0) {
        return false;
      }
    }

    // The drag starts at the item's screen position with the bitmap's size, and this panel is the
    // source.
    dragController.startDrag(bmp, x, y, 0, 0, width, height, AllApps2D.this, appInfo,
        DragController.DRAG_ACTION_MOVE, !editing);

    if (showMenu) {
      showItemMenuAt(appInfo, position);
    }

    if (editing) {
      if (menuType == 3) {
        // The type 3 page bitmap is recycled here, after startDrag; dragIndex and the switcher
        // focus follow the dragged page.
        bmp.recycle();
        dragIndex = position;
        menu.getMenuSwitcher().setFocusedPage(position);
      } else {
        // The start index is kept so commitDrag can put the item back if no target accepts the
        // drop.
        lastIndex = appInfo.appIndex;
      }
      menu.invalidate();
    } else {
      // Outside edit mode, the drawer closes without animation while the drag goes on; closeOnDrop
      // is set only for folders.
      if (appInfo instanceof MenuFolderInfo) {
        closeOnDrop = true;
        launcher.closeAllApps(false);
      } else {
        closeOnDrop = false;
        launcher.closeAllApps(false);
      }
    }
    return true;
  }

  /**
   * In menu type 2, the item's global appIndex replaces the given index when finding its screen
   * location. The anchor rect has the icon's size at that spot.
   */
  public void showItemMenuAt(ApplicationInfo info, int localIndex) {
    int[] offset = tmpLocation;
    if (menu.getMenuType() == 2) {
      localIndex = info.appIndex;
    }
    menu.getItemLocationOnScreen(localIndex, offset);
    final Rect rect = tmpRect;
    rect.left = offset[0];
    rect.top = offset[1];
    rect.right = rect.left + info.iconBitmap.getWidth();
    rect.bottom = rect.top + info.iconBitmap.getHeight();
    showItemMenu(info, rect);
  }

  /**
   * Builds the bubble menu. Non-folders get an item that opens the app's system details screen. An
   * app that is not hidden (flags2 bit 0), has a component and is not yet locked also gets a lock
   * item. Nothing is shown when neither item applies.
   */
  public void showItemMenu(final ApplicationInfo info, Rect rectOnScreen) {
    ArrayList items = new ArrayList();
    BubbleMenuView.BubbleMenuItem item1;
    if (info instanceof MenuFolderInfo == false) {
      item1 = new BubbleMenuView.BubbleMenuItem();
      item1.icon = getResources().getDrawable(R.drawable.all_apps_bubble_menu_remove);
      item1.title = getResources().getString(R.string.all_apps_action_remove);
      item1.data = new Object[] { };

      BubbleMenuView.OnBubbleMenuItemClickListener listener = new BubbleMenuView.OnBubbleMenuItemClickListener() {
        @Override
        public void onItemClick(BubbleMenuView.BubbleMenuItem item) {
          openAppDetails(launcher, info.componentName.getPackageName());
        }

      };
      item1.clickListener = listener;
      items.add(item1);
    }

    LauncherLockSettings lockSettings = ((LauncherApplication)launcher.getApplicationContext()).lockSettings;
    if ( (info.flags2 & 1) == 0
      && info.intent != null
      && info.intent.getComponent() != null
      && lockSettings.isLocked(info.intent.getComponent()) == false
    ) {
      item1 = new BubbleMenuView.BubbleMenuItem();
      item1.icon = getResources().getDrawable(R.drawable.all_apps_bubble_menu_lock);
      item1.title = getResources().getString(R.string.all_apps_action_lock);
      item1.data = new Object[] { };

      BubbleMenuView.OnBubbleMenuItemClickListener listener = new BubbleMenuView.OnBubbleMenuItemClickListener() {
        @Override
        public void onItemClick(BubbleMenuView.BubbleMenuItem item) {
          launcher.lockComponent(info.intent.getComponent());
        }

      };
      item1.clickListener = listener;
      items.add(item1);
    }

    int count = items.size();
    if (count > 0) {
      // popup keeps the menu so isPopupShowing and closePopup can find it.
      popup = dragController.showBubbleMenu(items, rectOnScreen, false);
    }
  }

  // The item popup is the bubble menu shown by showItemMenu; a scroll of the menu closes it.
  private BubbleMenuView popup;

  /**
   * Counts as showing only while the popup is attached to a parent.
   */
  boolean isPopupShowing() {
    return popup != null && popup.getParent() != null;
  }

  void closePopup(boolean animate) {
    dragController.dismissBubbleMenu(animate);
    popup = null;
  }

  void onScrollStarted() {
    closePopup(true);
  }

  /**
   * Values outside 0 to 2 are ignored. Types 0 and 1 hide the page marker; type 2 leaves the
   * marker to updateMarkerVisibility.
   */
  public void setTabMode(int mode) {
    if (mode >= 0 && mode <= 2) {
      tabType = mode;
      switch (mode) {
        case 0:
          menu.setMenuType(0);
          positionMarker.setVisibility(View.GONE);
          break;
        case 1:
          menu.setMenuType(1);
          positionMarker.setVisibility(View.GONE);
          break;
        case 2:
          menu.setMenuType(2);
          break;
      }
      // appList gets a new list before setItems runs, because setItems clears appList and would
      // otherwise empty the very list it copies from.
      final ArrayList oldList = appList;
      appList = new ArrayList();
      setItems(oldList);
    }
  }

  public int getTabMode() {
    return tabType;
  }

  /**
   * Mode 1 hides the grid and marker, shows and refreshes the running-apps list, and relabels the
   * two buttons. Any other mode restores the grid, the button labels chosen by legacyLayout, and
   * the marker.
   */
  public void setViewMode(int mode) {
    viewMode = mode;
    if (mode == 1) {
      positionMarker.setVisibility(View.GONE);
      menu.setVisibility(View.INVISIBLE);
      runningAppsLayout.setVisibility(View.VISIBLE);
      refreshRunningApps();
      typeButton.setText(R.string.all_apps_type_frequently_used);
      typeButton.setCompoundDrawablesWithIntrinsicBounds(null, typeIconLegacyAlt, null, null);
      manageButton.setText(R.string.all_apps_type);
      manageButton.setCompoundDrawablesWithIntrinsicBounds(null, typeIconNew, null, null);
    } else {
      if (tabType != 2) {
        positionMarker.setVisibility(View.GONE);
      }
      menu.setVisibility(View.VISIBLE);
      runningAppsLayout.setVisibility(View.GONE);
      if (legacyLayout) {
        typeButton.setText(R.string.all_apps_type_layout);
        typeButton.setCompoundDrawablesWithIntrinsicBounds(null, typeIconLegacy, null, null);
      } else {
        typeButton.setText(R.string.all_apps_type);
        typeButton.setCompoundDrawablesWithIntrinsicBounds(null, typeIconNew, null, null);
      }
      manageButton.setText(R.string.all_apps_manage);
      manageButton.setCompoundDrawablesWithIntrinsicBounds(null, manageIcon, null, null);
      updateMarkerVisibility(false);
    }
  }

  public int getViewMode() {
    return viewMode;
  }

  public boolean isPageSwitcher() {
    return menu.getMenuType() == 3;
  }

  public void refreshSwitcher() {
    menu.getMenuSwitcher().selectPageAnimated(menu.getMenuSwitcher().getSelectedPage());
    menu.invalidate();
  }

  /**
   * Acts only for menu types 2 and 3. From type 2 it first enters the switcher (type 3) at just
   * under maxScale, then steps the switcher mode by one.
   */
  public void advancePage() {
    final int menuType = menu.getMenuType();
    if (menuType == 2 || menuType == 3) {
      if (menuType == 2) {
        menu.setMenuType(3);
        menu.getMenuSwitcher().setScale(AllAppsMenu$MenuSwitcher.maxScale - 0.01f);
      }
      final int mode = menu.getMenuSwitcher().getMode();
      menu.getMenuSwitcher().setMode(mode + 1, true);
      menu.invalidate();
    }
  }

  /**
   * Coordinates arrive in this view's space; subtracting menuOffset and mapping through the menu
   * gives menu content coordinates, rounded by adding 0.5. container2 -1 marks the item as no
   * longer in a folder.
   */
  @Override
  public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset,
      DragView dragView, Object dragInfo) {
    final AllAppsMenu menu = this.menu;
    x -= menuOffset()[0];
    y -= menuOffset()[1];

    Utilities.tempPoint[0] = x;
    Utilities.tempPoint[1] = y;
    this.menu.mapContentToView(Utilities.tempPoint);

    x = (int) (Utilities.tempPoint[0] + 0.5f);
    y = (int) (Utilities.tempPoint[1] + 0.5f);

    ApplicationInfo itemInfo = (ApplicationInfo) dragInfo;
    itemInfo.container2 = -1L;

    // In the paged menu, pageSize is the number of cells per page, so the target page is newIndex
    // / pageSize and the slot is newIndex % pageSize. With 20 cells, index 45 is page 2, slot 5. A
    // point over no cell (-1) uses the pressed page instead.
    if (menu.getMenuType() == 2) {
      menu.requestRefresh();
      Page pages = page;
      final int pageSize = pages.cellsPerPage;
      final int oldIndex = itemInfo.appIndex;
      final int newIndex = menu.getItemIndexAt(x, y);
      int targetPage = newIndex / pageSize;
      if (newIndex == -1) {
        targetPage = menu.getPressedPage();
      }
      ApplicationInfo item = pages.getApplicationByIndex(newIndex);
      // appIndex -1 means the item was not on any page, for example one taken out of a folder, so
      // it is first placed on the target page.
      if (oldIndex == -1) {
        itemInfo.container2 = -1L;
        if (appList.contains(itemInfo) == false) {
          appList.add(itemInfo);
        }
        pages.addApplicationToPage(targetPage, itemInfo);
        pages.assignAllIndices();
      }
      if (newIndex != oldIndex) {
        // A dragged folder, or an empty target cell, is simply moved to the target slot; folders
        // are never merged.
        if (itemInfo instanceof MenuFolderInfo || item == null) {
          pages.removeApplication(itemInfo);
          pages.addApplicationAt(targetPage, newIndex % pageSize, itemInfo);
          if (appList.contains(itemInfo) == false) {
            appList.add(itemInfo);
          }
          dropTarget = null;
        } else {
          final int dropZone = MenuFolderInfo.getDropZone(menu, launcher, x, y, newIndex);
          // The centre zone over an item merges: the item joins an existing folder, or it and the
          // target app form a new folder at the app's place.
          if (dropZone == MenuFolderInfo.zoneCenter) {
            MenuFolderInfo folderInfo = null;
            if (item instanceof MenuFolderInfo) {
              folderInfo = (MenuFolderInfo) item;
              pages.removeApplication(itemInfo);
              pages.assignAllIndices();
              appList.remove(itemInfo);
              folderInfo.addItem(itemInfo);
            } else if (item instanceof ApplicationInfo) {
              folderInfo = new MenuFolderInfo(getContext());
              ColorPickerViewPaletteLimited.nextColorSeed();
              folderInfo.updateBitmaps(launcher, menu);
              folderInfo.setAnimator(new SimpleAnimator());
              appList.add(folderInfo);
              folderInfo.addItem(item);
              folderInfo.addItem(itemInfo);
              pages.removeApplication(itemInfo);
              pages.removeApplication(item);
              appList.remove(itemInfo);
              appList.remove(item);
              int index = newIndex;
              // When the dragged item came before the target, removing it shifts the target down
              // by one: old index 3 and new index 7 put the folder at 6.
              if (oldIndex != -1 && newIndex != -1) {
                if (oldIndex < newIndex) {
                  index--;
                }
              }
              pages.addApplicationAt(targetPage, index % pageSize, folderInfo);
              pages.assignAllIndices();
            }
            // The folder is saved first, and both items take folderInfo.itemId as container. The
            // folder then goes into folderMap and its preview opens.
            if (folderInfo != null) {
              folderInfo.updateItemPositions();
              LauncherModel.saveMenuFolder(getContext(), folderInfo);
              itemInfo.container2 = (int) folderInfo.itemId;
              item.container2 = (int) folderInfo.itemId;
              folderMap.put(folderInfo.itemId, folderInfo);
              openFolderView(folderInfo, false);
            }
            dropTarget = folderInfo;
          } else {
            // The edge zones move the item to the slot instead of merging it.
            pages.removeApplication(itemInfo);
            pages.addApplicationAt(targetPage, newIndex % pageSize, itemInfo);
            if (appList.contains(itemInfo) == false) {
              appList.add(itemInfo);
            }
            dropTarget = null;
          }
        }
      } else {
        // Same index: the item is placed again at its own slot.
        pages.removeApplication(itemInfo);
        pages.addApplicationAt(targetPage, newIndex % pageSize, itemInfo);
        if (appList.contains(itemInfo) == false) {
          appList.add(itemInfo);
        }
        dropTarget = null;
      }
      // After any change, indices are reassigned, an empty last page is kept, appList is put in
      // index order, and the list is saved.
      pages.assignAllIndices();
      updateLastPageMarker();
      Collections.sort(appList, LauncherModel.sIndexComparator);
    } else if (menu.getMenuType() == 0) {
      appList.add((ApplicationInfo) dragInfo);
      setSortMode(sortMode);
    }

    LauncherModel.saveApplications(getContext(), appList);
  }

  /**
   * Puts the dragged item back in appList if it is missing. The list menu resorts and scrolls to
   * it, the paged menu highlights the current page, and the item is marked selected except in the
   * page switcher.
   */
  @Override
  public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset,
      DragView dragView, Object dragInfo) {
    final AllAppsMenu menu = this.menu;
    x -= menuOffset()[0];
    y -= menuOffset()[1];

    Utilities.tempPoint[0] = x;
    Utilities.tempPoint[1] = y;
    this.menu.mapContentToView(Utilities.tempPoint);

    x = (int) (Utilities.tempPoint[0] + 0.5f);
    y = (int) (Utilities.tempPoint[1] + 0.5f);

    if (appList.contains(dragInfo) == false) {
      appList.add((ApplicationInfo) dragInfo);
    }
    if (menu.getMenuType() == 0) {
      setSortMode(sortMode);
      final int position = appList.indexOf(dragInfo);
      menu.scrollToItem(position);
    } else if (menu.getMenuType() == 2) {
      this.menu.setHighlightedIndex(this.menu.getCurrentPage());
    }
    if (this.menu.getMenuType() != 3) {
      this.menu.setSelectedItem(dragInfo);
    }
    this.menu.invalidate();
  }

  /**
   * Works out where the dragged item would land and prepares dragView; a null rect clears its
   * ghost and drag info. Otherwise the rect's position and size go into CellLayout.LayoutParams
   * set as drag info. createDragBitmap then reads those params to scale the icon, so these two
   * steps must stay in this order. Returns null when no bitmap can be made.
   */
  Rect computeDropRect(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView,
      Object dragInfo) {
    Rect r = computeDragRect(source, x, y, xOffset, yOffset, dragView, dragInfo, tmpRect);
    if (r == null) {
      dragView.setGhostBitmap(null, false);
      dragView.setDragInfo(null);
      r = null;
    } else {
      int pixelX = r.left;
      int pixelY = r.top;
      int spanX = r.width();
      int spanY = r.height();

      final CellLayout.LayoutParams lp = new CellLayout.LayoutParams(dragView.getLayoutParams());
      lp.pixelX = pixelX;
      lp.pixelY = pixelY;
      lp.width = spanX;
      lp.height = spanY;
      dragView.setDragInfo(lp);

      dragView.setGhostBitmap(null, false);

      Bitmap bmp = createDragBitmap(source, x, y, xOffset, yOffset, dragView, dragInfo);

      if (bmp == null) {
        dragView.setGhostBitmap(null, false);
        dragView.setDragInfo(null);
        r = null;
      } else {
        if (bmp != null) {
          dragView.setDragBitmap(bmp);
          bmp.recycle();
        }
      }
    }
    return r;
  }

  /**
   * Runs on each move. In the page switcher (type 3) it reorders whole pages. In the paged menu
   * (type 2) it highlights the page at the side of the point, then reorders or merges according to
   * the drop zone. Nothing changes while the menu is scrolling.
   */
  @Override
  public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset,
      DragView dragView, Object dragInfo) {
    final Rect r = tmpRect;
    Page page = this.page;
    final AllAppsMenu menu = this.menu;
    x -= menuOffset()[0];
    y -= menuOffset()[1];

    int menuType = menu.getMenuType();
    if (menuType == 3) {
      if (menu.isScrolling()) {
        return;
      }
      final int oldIndex = dragIndex;
      int newIndex = menu.getMenuSwitcher().getPageAt(x, y);
      final int count = page.getPageCount();
      // A point past the last page is clamped to it: with 4 pages, 6 becomes 3.
      if (newIndex >= count) {
        newIndex = count - 1;
      }
      if (newIndex == -1 || oldIndex == newIndex) {
        return;
      }
      if (menu.isScrolling()) {
        return;
      }

      menu.getMenuSwitcher().refresh();
      // The dragged page moves from dragIndex to the new slot, and dragIndex follows it.
      page.insertPage(newIndex, page.removePage(oldIndex));
      dragIndex = newIndex;
      menu.getMenuSwitcher().setFocusedPage(newIndex);
      page.assignAllIndices();
      menu.invalidate();
    } else if (menuType == 2) {
      if (dragInfo instanceof ApplicationInfo) {
        Utilities.tempPoint[0] = x;
        Utilities.tempPoint[1] = y;
        this.menu.mapContentToView(Utilities.tempPoint);

        x = (int) (Utilities.tempPoint[0] + 0.5f);
        y = (int) (Utilities.tempPoint[1] + 0.5f);

        ApplicationInfo itemInfo = (ApplicationInfo) dragInfo;
        final int pageSize = page.cellsPerPage;
        final int oldIndex = itemInfo.appIndex;
        final int oldPage = oldIndex / pageSize;
        final int newIndex = menu.getItemIndexAt(x, y);
        // The highlighted page is the floor of the side offset plus the centre position.
        int scrollToPage = (int) Math.floor(this.menu.getPageSideAt(x, y) + this.menu.getPageCenterPosition());

        this.menu.setHighlightedIndex(scrollToPage);
        if (menu.isScrolling()) {
          return;
        }

        hoverTarget = null;
        final int dropZone = MenuFolderInfo.getDropZone(this.menu, launcher, x, y, newIndex);
        if (newIndex < oldIndex) { // forward
          // Moving to a lower index swaps in the left zone, and moving higher swaps in the right
          // zone (mirrored below). Only the two affected pages get new indices, and the menu
          // refreshes 300 ms later.
          if (dropZone == MenuFolderInfo.zoneLeft) {
            int swapPage = newIndex / pageSize;
            menu.requestRefresh();
            page.removeApplication(itemInfo);
            page.placeDragApplication(swapPage, newIndex % pageSize, itemInfo);
            page.assignPageIndices(oldPage);
            page.assignPageIndices(swapPage);
            scheduleDelayedRefresh();
          } else if (dropZone == MenuFolderInfo.zoneCenter) {
            // In the centre zone the item under the point becomes the hover target, and if it is a
            // folder its preview opens.
            hoverTarget = findItemAt(x, y, itemInfo.appIndex);
            if (hoverTarget != null && hoverTarget instanceof MenuFolderInfo) {
              openFolderView((MenuFolderInfo) hoverTarget, true);
            }
          } else if (dropZone == MenuFolderInfo.zoneRight) {
            scheduleDelayedRefresh();
          } else {
            scheduleDelayedRefresh();
          }
        } else { // backward
          if (dropZone == MenuFolderInfo.zoneLeft) {
            scheduleDelayedRefresh();
          } else if (dropZone == MenuFolderInfo.zoneCenter) {
            hoverTarget = findItemAt(x, y, itemInfo.appIndex);
            if (hoverTarget != null && hoverTarget instanceof MenuFolderInfo) {
              openFolderView((MenuFolderInfo) hoverTarget, true);
            }
          } else if (dropZone == MenuFolderInfo.zoneRight) {
            int swapPage = newIndex / pageSize;
            menu.requestRefresh();
            page.removeApplication(itemInfo);
            page.placeDragApplication(swapPage, newIndex % pageSize, itemInfo);
            page.assignPageIndices(oldPage);
            page.assignPageIndices(swapPage);
            scheduleDelayedRefresh();
          } else {
            scheduleDelayedRefresh();
          }
        }
        // When the hover target changes, the old one gets onDragExit and the new one onDragEnter,
        // unless the new one is the dragged item itself.
        if (dropTarget != hoverTarget) {
          if (dropTarget != null) {
            dropTarget.onDragExit(source, x, y, xOffset, yOffset, dragView, dragInfo);
          }
          if (hoverTarget != null) {
            if (hoverTarget != dragInfo) {
              hoverTarget.onDragEnter(source, x, y, xOffset, yOffset, dragView, dragInfo);
            }
          }
          dropTarget = hoverTarget;
        }
        computeDropRect(source, x, y, xOffset, yOffset, dragView, dragInfo);
        menu.invalidate();
      }
    }
  }

  /**
   * Returns the item at the point, or null when the point is in the leading edge zone of the move:
   * left when moving to a lower index, right when moving higher. Those zones reorder rather than
   * merge.
   */
  ApplicationInfo findItemAt(int x, int y, int oldIndex) {
    final int newIndex = menu.getItemIndexAt(x, y);

    final int dropZone = MenuFolderInfo.getDropZone(menu, launcher, x, y, newIndex);
    int testIndex = menu.getItemIndexAt(x, y);
    ApplicationInfo info = page.getApplicationByIndex(testIndex);
    if ((newIndex < oldIndex && dropZone == MenuFolderInfo.zoneLeft)
        || (oldIndex < newIndex && dropZone == MenuFolderInfo.zoneRight)) {
      return null;
    }
    return info;
  }

  /**
   * Closes any hover target. When the drag came from another source, the item is taken out of page
   * and appList here. The menu refreshes after 300 ms, and Integer.MAX_VALUE clears the page
   * highlight.
   */
  @Override
  public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView,
      Object dragInfo) {
    final AllAppsMenu menu = this.menu;
    x -= menuOffset()[0];
    y -= menuOffset()[1];

    if (dropTarget != null) {
      dropTarget.onDragExit(source, x, y, xOffset, yOffset, dragView, dragInfo);
    }
    if (source != this) {
      final AllAppsMenu view = this.menu;
      if (view.getMenuType() == 2) {
        view.requestRefresh();
        view.invalidate();
      }
      page.removeApplication((ApplicationInfo)dragInfo);
      appList.remove(dragInfo);
    }

    scheduleDelayedRefresh();
    this.menu.setHighlightedIndex(Integer.MAX_VALUE);
  }

  /**
   * Accepts any ApplicationInfo, folders included, wherever it is dropped.
   */
  @Override
  public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset,
      DragView dragView, Object dragInfo) {
    AllAppsMenu menu = this.menu;
    x -= menuOffset()[0];
    y -= menuOffset()[1];

    return dragInfo instanceof ApplicationInfo;
  }

  /**
   * Fills rect, or a new Rect when rect is null, with the landing area; returns null for anything
   * but ApplicationInfo. Over a folder it is the slot the folder gives the item. Over an app it is
   * the last slot of a temporary two-item folder built with addItemSilently. Otherwise it is the
   * item's own icon rect at its appIndex.
   */
  public Rect computeDragRect(DragSource source, int x, int y, int xOffset, int yOffset,
      DragView dragView, Object dragInfo, Rect rect) {
    if (dragInfo instanceof ApplicationInfo == false) {
      return null;
    }
    Rect r = rect;
    if (r == null) {
      r = new Rect();
    }
    ApplicationInfo info = (ApplicationInfo) dragInfo;
    AllAppsMenu menu = this.menu;
    int newIndex;
    if (info.appIndex == -1) {
      long itemId = info.container2;
      ApplicationInfo checkInfo = null;
      for (ApplicationInfo appInfo : (ArrayList<ApplicationInfo>) appList) {
        if (appInfo.itemId == itemId) {
          checkInfo = appInfo;
          break;
        }
      }
      if (checkInfo != null) {
        newIndex = checkInfo.appIndex;
      }
    }
    ApplicationInfo dropTarget = this.dropTarget;
    if (this.dropTarget != null && this.hoverTarget != dragInfo) {
      if (dropTarget instanceof MenuFolderInfo) {
        MenuFolderInfo info1 = (MenuFolderInfo) dropTarget;
        Math.max(0, info1.items.size() - 1);
        menu.getFolderItemRect(info1, (ApplicationInfo) dragInfo, r);
      } else if (dropTarget instanceof ApplicationInfo) {
        ApplicationInfo item1 = (ApplicationInfo) dropTarget;

        MenuFolderInfo info1 = new MenuFolderInfo(launcher);
        info1.addItemSilently(item1);
        info1.addItemSilently(info);
        info1.appIndex = item1.appIndex;
        int index = Math.max(0, info1.items.size() - 1);
        menu.getFolderItemRectAt(info1, index, r);
      }
    } else {
      final ApplicationInfo itemInfo = (ApplicationInfo) dragInfo;

      int[] location = tmpLocation;
      menu.getItemLocationOnScreen(itemInfo.appIndex, location);

      Bitmap bitmap = itemInfo.iconBitmap;

      int pixelX = location[0];
      int pixelY = location[1];
      r.set(pixelX, pixelY, pixelX + bitmap.getWidth(), pixelY + bitmap.getHeight());
    }
    return r;
  }

  /**
   * Folders render their full icon. Apps scale their icon to the width and height that
   * computeDropRect stored in the drag view's layout params, so this must run after that. Returns
   * null for anything but ApplicationInfo.
   */
  public Bitmap createDragBitmap(DragSource source, int x, int y, int xOffset, int yOffset,
      DragView dragView, Object dragInfo) {
    if (dragInfo instanceof ApplicationInfo == false) {
      return null;
    }
    if (dragInfo instanceof MenuFolderInfo) {
      MenuFolderInfo info = (MenuFolderInfo) dragInfo;
      return info.renderToBitmap(menu);
    } else {
      final ApplicationInfo itemInfo = (ApplicationInfo) dragInfo;
      final CellLayout.LayoutParams lp = (CellLayout.LayoutParams) dragView.getDragInfo();
      final int spanX = lp.width;
      final int spanY = lp.height;
      return Bitmap.createScaledBitmap(itemInfo.iconBitmap, spanX, spanY, false);
    }
  }

  /**
   * Sets where the drag view should settle and at what scale. Each case centres the scaled drag
   * view on a target rect: touchX = left - ((scaledWidth - width * scale) / 2 + 0.5). With a
   * scaled width of 96, a 72 px rect and scale 1, that is left - 12. Returns a new empty View as
   * the non-null result, or null when there is no item or no drop rect.
   */
  @Override
  public View findDropView(DragSource source, int x, int y, int xOffset, int yOffset,
      DragView dragView, Object dragInfo) {
    AllAppsMenu menu = this.menu;
    x -= menuOffset()[0];
    y -= menuOffset()[1];

    final ApplicationInfo itemInfo = (dragInfo instanceof ApplicationInfo) ? (ApplicationInfo)
        dragInfo : null;
    if (itemInfo == null) {
      return null;
    }
    float scale = 1.0f;
    int touchX;
    int touchY;
    // Type 3 centres on the dragged page in the switcher, types other than 0 and 2 on the item's
    // icon, and types 0 and 2 on the drop rect at the launcher's drag scale.
    if (this.menu.getMenuType() == 3) {
      Rect rect = this.menu.getMenuSwitcher().getPageScreenRect(dragIndex);
      touchX = rect.left - (int) (((float) dragView.getScaledWidth() - rect.width()) / 2f + 0.5f);
      touchY = rect.top - (int) (((float) dragView.getScaledHeight() - rect.height()) / 2f + 0.5f);
    } else if (this.menu.getMenuType() != 2
        && this.menu.getMenuType() != 0) {
      final int[] location = tmpLocation;
      this.menu.getItemLocationOnScreen(itemInfo.appIndex, location);
      touchX =
          location[0]
              - (int) ((dragView.getScaledWidth() - (itemInfo.iconBitmap.getWidth())) / 2f + 0.5f);
      touchY =
          location[1]
              - (int) ((dragView.getScaledHeight() - (itemInfo.iconBitmap.getHeight())) / 2f + 0.5f);
    } else {
      Rect rect = computeDropRect(source, x, y, xOffset, yOffset, dragView, dragInfo);
      if (rect == null) {
        return null;
      }
      if (launcher != null) {
        scale = launcher.getDragScale();
      } else {
        scale = 1.0f;
      }
      touchX = rect.left - (int) ((dragView.getScaledWidth() - rect.width() * scale) / 2f + 0.5f);
      touchY = rect.top - (int) ((dragView.getScaledHeight() - rect.height() * scale) / 2f + 0.5f);
    }
    dragView.setTouchOffset(touchX, touchY);
    dragView.setEndScale(scale);
    return new View(getContext());
  }

  @Override
  public void onDragStarted(DragSource source, Object info, int dragAction) {
    // Reset for every drag, whatever its source.
    dropHandled = false;
    // The drag item and its source are only tracked while editing. Outside edit mode the panel
    // closes on long press and onDragEnded has nothing to restore.
    if (editing) {
      dragItem = info;
      dragSourceObj = source;
      // The drawer's pages scroll at the screen edges while an edit drag runs.
      dragController.saveScrollState();
      dragController.setDragScroller(this, getResources().getDimensionPixelSize(R.dimen.button_cell_size), false);
    }
  }

  /**
   * Runs after every drag. If no drop was accepted, an item from a folder grid goes back into that
   * folder at positionInContainer, and an item from an edit space is removed from the pages and
   * the space is told of the failure. Then the edit space's drag state and the selection are
   * cleared, the scroll state is restored, and commitDrag runs before the drag fields are reset.
   */
  @Override
  public void onDragEnded() {
    if (!dropHandled) {
      if (dragItem != null && dragItem instanceof ApplicationInfo) {
        ApplicationInfo itemInfo = (ApplicationInfo) dragItem;
        if (dragSourceObj instanceof MenuFolderGridView) {
          page.removeApplication(itemInfo);
          page.assignAllIndices();
          MenuFolderGridView view = (MenuFolderGridView) dragSourceObj;
          view.addItem(itemInfo, itemInfo.positionInContainer);
          view.onDropCompleted(null, null, false);
          // A negative position leads to renumbering the folder's items and saving them.
          if (itemInfo.positionInContainer < 0) {
            MenuFolderInfo folder = ((MenuFolderGridView)dragSourceObj).getFolderInfo();
            if (folder != null) {
              folder.updateItemPositions();
              LauncherModel.saveApplications(getContext(), folder.items);
            }
          }
        } else if (dragSourceObj instanceof EditSpaceGridView) {
          if (page.removeApplication(itemInfo)) {
            page.assignAllIndices();
          }
          ((EditSpaceGridView) dragSourceObj).onDropCompleted(((EditSpaceGridView) dragSourceObj), null, false);
        }
      }
    }
    if (openSpace != null) {
      ((EditSpaceGridView) openSpace.gridView).setDraggingInfo((ApplicationInfo)null);
      ((EditSpaceGridView) openSpace.gridView).invalidate();
    }
    addItemToMenu(null);
    // dragItem is set only by onDragStarted in edit mode, which is the only place the scroll state
    // is saved.
    if (dragItem != null) {
      dragController.restoreScrollState();
    }
    commitDrag();
    dropHandled = false;
    dragItem = null;
    dragSourceObj = null;
  }

  /**
   * For a drag from this panel's paged menu that no target accepted, the item is taken from its
   * current slot and put back at lastIndex. With 20 cells, index 27 is page 1, slot 7, and
   * lastIndex 5 is page 0, slot 5. Outside edit mode empty pages are then removed, and any
   * unhandled drag saves appList. The selection is always cleared, and the page switcher leaves
   * editing.
   */
  public void commitDrag() {
    AllAppsMenu menu = this.menu;
    if (dragItem != null && dragSourceObj == this && menu.getMenuType() == 2 && !dropHandled) {
      Page pages = page;
      final int pageSize = pages.cellsPerPage;
      final int oldIndex = ((ApplicationInfo) dragItem).appIndex;
      pages.removeApplicationAt(oldIndex / pageSize, oldIndex % pageSize);
      pages.addApplicationAt(lastIndex / pageSize, lastIndex % pageSize, (ApplicationInfo) dragItem);
      pages.assignAllIndices();
      if (editing) {
        updateLastPageMarker();
      }
    }
    if (!dropHandled && !editing) {
      rebalancePages();
    }
    if (!dropHandled) {
      LauncherModel.saveApplications(getContext(), appList);
    }
    this.menu.setSelectedItem(null);
    this.menu.invalidate();
    if (this.menu.getMenuType() == 3) {
      this.menu.getMenuSwitcher().setFocusedPage(-1);
      setEditing(false);
    }
  }

  /** Where the menu lies in this view: below the button bars, so its getLeft/getTop alone miss. */
  private int[] menuOffset() {
    // The empty rect is moved from the menu's parent into this view's coordinates, which gives the
    // parent's origin here; adding the menu's own left and top gives the menu's origin.
    Rect r = new Rect();
    offsetDescendantRectToMyCoords((View) menu.getParent(), r);
    return new int[] { r.left + menu.getLeft(), r.top + menu.getTop() };
  }

  @Override
  public void onDropAccepted(DragSource source, int x, int y, int xOffset, int yOffset,
      DragView dragView, Object dragInfo) {
    // Marks the drag as handled, which stops onDragEnded and commitDrag from restoring the item
    // or touching page layout.
    dropHandled = true;
  }

  /**
   * An empty page is appended whenever the last page holds items, so there is always a free page
   * to drag onto; the marker count follows.
   */
  private void updateLastPageMarker() {
    Page pages = page;
    final int count = pages.getPageCount();
    if (count > 0 && pages.getAppCount(count - 1) > 0) {
      pages.addPage(pages.createPage());
      positionMarker.setPositionCount(pages.getPageCount());
      positionMarker.invalidate();
    }
  }

  /**
   * Removes empty pages while keeping the user on the same page. It remembers the current page, or
   * the next non-empty one after it, then drops empty pages from last to first so indices not yet
   * checked do not shift. Finally it looks for the remembered page within offset places of its old
   * index.
   */
  private void rebalancePages() {
    Page pages = page;
    AllAppsMenu view = menu;
    final int count = pages.getPageCount();
    if (count > 0) {
      int oldPageIndex = view.getCurrentPage();
      Page$PageInfo oldPage = pages.getPage(oldPageIndex);
      if (oldPage == null) {
        oldPage = pages.getPage(0);
        oldPageIndex = 0;
      }
      if (oldPage.getCount() <= 0) {
        // look for the next page that still has items
        int i = oldPageIndex;
        while (true) {
          if (i >= count) {
            oldPage = null;
            break;
          }
          oldPage = pages.getPage(i);
          if (oldPage.getCount() > 0) {
            oldPageIndex = i;
            break;
          }
          i++;
        }
      }

      int offset = 0;
      for (int i = count - 1; i >= 0; i--) {
        if (pages.getAppCount(i) <= 0) {
          pages.removePage(i);
          offset++;
        }
      }
      pages.assignAllIndices();
      view.setItems(appList, pages);

      final int actualCount = pages.getPageCount();
      if (oldPage != null) {
        // Removals move a page back by at most offset places. With page 3 current and pages 1 and
        // 2 removed, offset is 2, and the search over indices 1 to 5 finds the page at 1.
        for (int i = oldPageIndex - offset; i <= oldPageIndex + offset && i < actualCount; i++) {
          if (i < 0) {
            i = 0;
          }
          if (oldPage == pages.getPage(i)) {
            view.setCurrentPage(i);
            break;
          }
        }
      }
      if (actualCount > 0) {
        positionMarker.setPositionCount(actualCount);
        positionMarker.invalidate();
      }
    }
  }

  /**
   * Turning on: the paged menu gets an empty last page and the workspace dims to 0.8, menus other
   * than the switcher allow selection and editing, and touch and animations are switched off.
   * Turning off acts only if editing was on: it undims, removes empty pages, saves, and restores
   * touch and animations. The button bar and edit buttons then follow the new state, and leaving
   * edit mode closes any edit space.
   */
  public void setEditing(boolean enable) {
    AllAppsMenu view = menu;
    final int menuType = view.getMenuType();
    if (enable) {
      if (menuType == 2) {
        updateLastPageMarker();
        launcher.getWorkspace().setDimAlpha(0.8f);
      }
      if (menuType != 3) {
        view.setSelectionEnabled(true);
        view.setEditing(true);
      }
      view.setTouchEnabled(false);
      view.setAnimationsEnabled(false);
      view.invalidate();
    } else if (editing) {
      if (menuType == 2) {
        launcher.getWorkspace().setDimAlpha(1.0f);
        rebalancePages();
        LauncherModel.saveApplications(getContext(), appList);
      }
      view.setTouchEnabled(true);
      view.setSelectionEnabled(false);
      view.setEditing(false);
      view.setAnimationsEnabled(true);
      view.invalidate();
    }
    editing = enable;
    if (menuType != 3) {
      notifyModeChanged();
    }
    if (enable) {
      if (menuType != 3) {
        showEditButtons();
      }
    } else {
      hideEditButtons();
      dismissEditSpace();
    }
  }

  public boolean isEditing() {
    return editing;
  }

  /**
   * Drag-scroller callbacks: entering the scroll area goes to the previous page and exiting it to
   * the next, while scrollLeft and scrollRight move the switcher up and down.
   */
  @Override
  public void onEnterScrollArea() {
    menu.scrollToPreviousPage();
  }

  @Override
  public void onExitScrollArea() {
    menu.scrollToNextPage();
  }

  @Override
  public void scrollLeft() {
    menu.scrollSwitcherUp();
  }

  @Override
  public void scrollRight() {
    menu.scrollSwitcherDown();
  }

  public void scrollMenuTo(int pageIndex) {
    menu.setCurrentPage(pageIndex);
  }

  public int getMenuIndex() {
    return menu.getCurrentPage();
  }

  /**
   * Returns 0 when the window is fullscreen; otherwise returns the top of the decor view's visible
   * display frame.
   */
  final int getStatusBarHeight() {
    final Rect rect = tmpRect;
    rect.top = 0;
    final Window window = launcher.getWindow();
    if ((window.getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0) {
      window.getDecorView().getWindowVisibleDisplayFrame(rect);
    }
    return rect.top;
  }

  /**
   * Updates the drawable from the current bitmap, colour and cache flag, and sets it again as the
   * background.
   */
  private void refreshBackground() {
    backgroundDrawable.update();
    setBackgroundDrawable(backgroundDrawable);
  }

  /**
   * Any value below 255 becomes black with that alpha, so 128 gives 0x80000000; 255 and above give
   * opaque black. getBackgroundAlpha reads the top byte back with an unsigned shift.
   */
  public void setBackgroundAlpha(int alpha) {
    backgroundColor = alpha < 255 ? (alpha << 24) : 0xff000000;
    refreshBackground();
    invalidate();
  }

  public int getBackgroundAlpha() {
    return (backgroundColor >>> 24);
  }

  /**
   * Maps alpha 0 to 255 onto the inverted 0 to 100 seek bar with rounding: alpha 128 gives 127 *
   * 100 / 255 + 0.5 = 50.3, shown as 50. Does nothing while the brightness panel is closed.
   */
  public void setSeekProgress(int alpha) {
    final LinearLayout layout = overlayLayout;
    if (layout != null) {
      SeekBar bar = (SeekBar) layout.findViewById(R.id.all_apps_brightness_seekbar);
      float percent = (255 - alpha) * 100.0f / 255.0f + 0.5f;
      bar.setProgress((int) percent);
    }
  }

  /**
   * Acts only while open: button bar mode 3 for the page switcher, 2 in edit mode, and 4
   * otherwise.
   */
  public void notifyModeChanged() {
    if (isAnimating()) {
      if (menu.getMenuType() == 3) {
        launcher.setButtonBarMode(3);
      } else if (editing == true) {
        launcher.setButtonBarMode(2);
      } else {
        launcher.setButtonBarMode(4);
      }
    }
  }

  /**
   * Folders keyed by itemId, rebuilt by setItems and used by search, merging and dissolving. It is
   * static, so every instance of this class shares it.
   */
  static HashMap folderMap;

  /**
   * Returns the entry whose package and class both match. Failing that, it returns the last entry
   * of the same package, or null when nothing matches or list is null.
   */
  public static ApplicationInfo findAppInfo(final ArrayList list, ComponentName compName) {
    ApplicationInfo retInfo = null;
    if (list != null) {
      int count = list.size();

      for (int i = 0; i < count; ++i) {
        ApplicationInfo info = (ApplicationInfo) list.get(i);
        if (info.componentName.getPackageName().equals(compName.getPackageName())) {
          if (info.componentName.getClassName().equals(compName.getClassName())) {
            return info;
          }
          // fall back to the last entry of the same package
          retInfo = info;
        }
      }
    }
    return retInfo;
  }

  /**
   * Rebuilds the running-apps view. The launcher's own component is registered with the flag false
   * before the list is built from appList. The count is shown, followed by either the empty
   * message or a list with a click listener. The refresh button's listener is set again on each
   * call and reruns this method.
   */
  void refreshRunningApps() {
    RunningApps runningApps = this.runningApps;
    runningApps.clearLists();
    runningApps.addComponentName(new ComponentName(getContext().getPackageName(), launcher.getClass()
        .getName()), false);
    final ArrayList list = runningApps.getRunningAppsList(appList);
    final int size = list.size();
    final LinearLayout runningAppsLayout = this.runningAppsLayout;
    TextView infoView = (TextView) runningAppsLayout.findViewById(R.id.running_apps_info);
    TextView noAppsView = (TextView) runningAppsLayout.findViewById(R.id.running_layout_noapps);
    TFListView listView = (TFListView) runningAppsLayout.findViewById(R.id.running_layout_list);
    Button btn = (Button) runningAppsLayout.findViewById(R.id.running_refresh_btn);
    btn.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        refreshRunningApps();
      }
    });

    infoView.setText(getResources().getString(R.string.all_apps_running_apps_text) + " : " + size);
    noAppsView.setText(R.string.all_apps_running_apps_layout_noapps_text);
    noAppsView.setGravity(Gravity.CENTER);
    if (size == 0) {
      noAppsView.setVisibility(VISIBLE);
      listView.setVisibility(View.GONE);
    } else {
      noAppsView.setVisibility(View.GONE);
      listView.setVisibility(View.VISIBLE);

      RunningApps$ListAdapter adapter = new RunningApps$ListAdapter(getContext(), this, list);
      listView.setAdapter(adapter);
      listView.setOnItemClickListener(new AllApps2D$RunningAppClickListener(this));
    }
  }

  /**
   * While loading, the rotating spinner replaces the home icon; otherwise the static icon returns.
   */
  public void setHomeLoading(boolean loading) {
    if (loading) {
      homeButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
      homeButton.setRotatingIcon(loadingDrawable);
    } else {
      homeButton.setCompoundDrawablesWithIntrinsicBounds(null, homeIcon, null, null);
      homeButton.setRotatingIcon(null);
    }
  }

  /**
   * Also redraws the menu and any open folder, so one invalidate of the panel updates all of them.
   */
  @Override
  public void invalidate() {
    super.invalidate();
    if (menu != null) {
      menu.invalidate();
    }
    if (openFolder != null) {
      openFolder.invalidate();
    }
  }

  /**
   * API 9 and above use the application-details settings action with a package URI. API 8 and
   * below start the settings InstalledAppDetails activity directly, passing the package under a
   * short extra name on 8 and a longer one below 8.
   */
  public static void openAppDetails(Context c, String packageName) {
    Intent intent = new Intent();
    if (Build.VERSION.SDK_INT >= 9) {
      intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
      intent.setData(Uri.fromParts("package", packageName, null));
    } else if (Build.VERSION.SDK_INT == 8){
      intent.setAction(Intent.ACTION_VIEW);
      intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
      intent.putExtra("pkg", packageName);
    } else {
      intent.setAction(Intent.ACTION_VIEW);
      intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
      intent.putExtra("com.android.settings.ApplicationPkgName", packageName);
    }
    c.startActivity(intent);
  }

  public void cancelDrag() {
    dragController.cancelDrag();
  }

  /**
   * Saves the tab mode and switches to tab 0 for the results; setTabMode rebuilds the list, and
   * addItems reruns the filter because search mode is already on.
   */
  void enterSearch() {
    setButtonsVisible(true);
    setSearchMode(true);

    savedMode = getTabMode();
    setTabMode(0);

    menu.invalidate();
  }

  /**
   * Hides the search buttons, restores the tab mode saved by enterSearch, and switches the menu
   * back to appList.
   */
  void exitSearch() {
    setButtonsVisible(false);
    setTabMode(savedMode);
    setSearchMode(false);

    menu.invalidate();
  }

  void onSearchText(final String text) {
    if (isSearchMode()) {
      applyFilter(text);
    }
  }

  /**
   * Builds filteredList from every app: top-level ones plus those inside any folder in folderMap,
   * without the folders themselves, sorted by component. An app matches when its lowercase title,
   * or the last segment of its lowercase package, contains the lowercase text; for a package
   * a.b.mail the segment is mail. A null text changes nothing and skips the scroll reset.
   */
  void applyFilter(String filterText) {
    if (filterText != null) {
      filterText = filterText.toLowerCase();
      filteredList.clear();

      ArrayList list = (ArrayList) appList.clone();
      for (ApplicationInfo info : (ArrayList<ApplicationInfo>) appList) {
        if (info instanceof MenuFolderInfo) {
          list.remove(info);
        }
      }
      // Apps inside folders are found only through folderMap, so a folder missing from the map is
      // not searched.
      if (folderMap != null) {
        for (MenuFolderInfo folderInfo : (Collection<MenuFolderInfo>) folderMap.values()) {
          for (ApplicationInfo info : (ArrayList<ApplicationInfo>) folderInfo.items) {
            list.add(info);
          }
        }
      }
      Collections.sort(list, LauncherModel.sComponentComparator);
      for (ApplicationInfo info : (ArrayList<ApplicationInfo>) list) {
        String key = info.title.toString().toLowerCase();
        final String packageName = info.componentName.getPackageName().toLowerCase();
        // lastIndexOf returns -1 when there is no dot, so the whole name is used.
        final String shortName = packageName
            .substring(packageName.lastIndexOf(".") + 1, packageName.length());
        if (key.contains(filterText) || shortName.contains(filterText)) {
          filteredList.add(info);
        }
      }
    } else {
      return;
    }
    // The menu stops and goes back to the top, so the results start at the first row.
    menu.stopScroll();
    menu.scrollTo(mScrollX, 0);
    menu.invalidate();
  }

  String getFilterText() {
    return menu.getText();
  }

  void setMenuFilter(String filterText) {
    menu.setText(filterText);
  }

  /**
   * Switches the menu between filteredList and appList at once.
   */
  void setSearchMode(boolean searchMode) {
    this.searchMode = searchMode;
    if (isSearchMode()) {
      menu.setItems(filteredList, page);
    } else {
      menu.setItems(appList, page);
    }
  }

  boolean isSearchMode() {
    return searchMode;
  }

  public void toggleSearch() {
    if (isSearchMode()) {
      closeSearch();
    } else {
      openSearch();
    }
  }

  /**
   * Stops scrolling, restores the scroll position saved by openSearch, hides the hint and stops
   * composing before exitSearch restores the tab mode.
   */
  public void closeSearch() {
    menu.stopScroll();
    menu.restoreScrollY();
    if (hintView != null) {
      hintView.setVisibility(View.INVISIBLE);
    }
    setSearchMode(false);
    menu.stopComposing();
    exitSearch();
  }

  /**
   * Saves the scroll position, fades in the hint after 450 ms if it was hidden, starts composing,
   * clears the selection, filters with the current text, and then switches to tab 0 through
   * enterSearch.
   */
  public void openSearch() {
    menu.stopScroll();
    menu.saveScrollY();
    if (hintView != null && hintView.getVisibility() != VISIBLE) {
      final Animation anim = AnimationUtils.loadAnimation(launcher, R.anim.searchcue_fade_in);
      anim.setStartOffset(450L);
      hintView.setAnimation(anim);
      hintView.setVisibility(VISIBLE);
    }
    menu.startComposing();
    menu.setSelectedItem(null);
    setSearchMode(true);
    onSearchText(menu.getText());
    enterSearch();
  }

  public void setButtonsVisible(boolean showingButtons) {
    this.showingButtons = showingButtons;
  }

  public boolean areButtonsVisible() {
    return showingButtons;
  }

  /**
   * Shows the marker only if it is hidden, fading it in when asked; hideMarker is the reverse and
   * leaves the marker INVISIBLE, not GONE.
   */
  void showMarker(boolean animate) {
    if (positionMarker.getVisibility() != VISIBLE) {
      if (animate) {
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.all_apps_position_marker_fade_in);
        positionMarker.startAnimation(anim);
      }
      positionMarker.setVisibility(View.VISIBLE);
    }
  }

  void hideMarker(boolean animate) {
    if (positionMarker.getVisibility() == VISIBLE) {
      if (animate) {
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.all_apps_position_marker_fade_out);
        positionMarker.startAnimation(anim);
      }
      positionMarker.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Orders the apps by launch count, highest first. Only launched apps among the top sMenuColumns
   * * sMenuColumnsLandscape get animationDone set. With 4 and 5 columns that is 20 apps, so the
   * 21st is false even if it has been launched.
   */
  public void updateIconFlags() {
    ArrayList list = appList;
    ArrayList commonList = new ArrayList();
    for (ApplicationInfo info : (ArrayList<ApplicationInfo>) list) {
      int index = Collections.binarySearch(commonList, info, sCountComparator);

      if (index < 0) {
        index = -(index + 1);
      }

      commonList.add(index, info);
    }

    int appsToShow = Launcher.sMenuColumns * Launcher.sMenuColumnsLandscape;
    int count = 0;
    for (ApplicationInfo info : (ArrayList<ApplicationInfo>) commonList) {
      if (info.executedCounter > 0) {
        info.animationDone = true;
      } else {
        info.animationDone = false;
      }
      if (++count > appsToShow) {
        info.animationDone = false;
      }
    }
  }

  @Override
  public void draw(Canvas canvas) {
    super.draw(canvas);
  }

  /**
   * Orders by getSortWeight first, then by title using a Collator for the default locale.
   */
  public static final Comparator sNameComparator = new Comparator() {
    private final Collator collator = Collator.getInstance();

    public final int compare(Object a, Object b) {
      // group by sort weight first, then by title
      final int aWeight = getSortWeight((ApplicationInfo) a);
      final int bWeight = getSortWeight((ApplicationInfo) b);
      if (aWeight != bWeight) {
        return aWeight < bWeight ? -1 : 1;
      }
      return collator.compare(((ApplicationInfo) a).title.toString(),
          ((ApplicationInfo) b).title.toString());
    }
  };

  /**
   * Descending by executedCounter: a count of 9 sorts before 3, and equal counts compare as 0.
   */
  public static final Comparator sCountComparator = new Comparator() {
    public final int compare(Object a, Object b) {
      final int aCount = ((ApplicationInfo) a).executedCounter;
      final int bCount = ((ApplicationInfo) b).executedCounter;
      return aCount < bCount ? 1 : aCount > bCount ? -1 : 0;
    }
  };

  /**
   * backgroundDrawable draws the stored bitmap from this refresh on.
   */
  public void setBackgroundBitmap(Bitmap bitmap) {
    this.backgroundBitmap = bitmap;
    refreshBackground();
    invalidate();
  }

  /**
   * Stores the order. The fast scroller is always shown, except in tab 0 with an order other than
   * 0.
   */
  public void setSortOrder(int order) {
    sortMode = order;
    final AllAppsMenu view = this.menu;
    if (view != null) {
      if (tabType == 0 && order != 0) {
        view.setFastScrollerAlwaysShow(false);
      } else {
        view.setFastScrollerAlwaysShow(true);
      }
    }
  }

  public int getSortOrder() {
    return sortMode;
  }

  /**
   * Removes the open folder view without animation and clears the folder state; does nothing when
   * no folder is open.
   */
  public void closeFolder() {
    if (!isFolderOpen()) {
      return;
    }
    if (openFolder != null) {
      removeFolderView(openFolder, false);
    }
    folderOpen = false;
    openFolder = null;
    openFolderInfo = null;
  }

  /**
   * Removes the open edit space without saving; does nothing when none is open.
   */
  public void dismissEditSpace() {
    if (!isSpaceOpen()) {
      return;
    }
    if (openSpace != null) {
      removeEditSpace(openSpace, false, false);
    }
    spaceOpen = false;
    openSpace = null;
  }

  /**
   * Builds an edit space panel and adds it to cellLayout. Space 0 lists the hidden apps and is
   * saved back as the hidden set. Space 1 starts empty with a new default colour, can be renamed,
   * and becomes a folder when saved. Its grid and buttons are registered as drop targets so apps
   * can be dragged in.
   */
  void openEditSpace(boolean bringToFront, final boolean invisible, int pageIndex) {
    final int cellX = Launcher.sCellCountX;
    final int cellY = Launcher.sCellCountY;
    ColorPickerViewPaletteLimited color;
    EditSpaceUser editSpace;
    EditText titleEdit;
    EditSpaceButton editButton;
    TextView button;
    Button button1;
    EditSpaceGridView gridView;
    CellLayout.LayoutParams lp;

    editSpace = EditSpaceUser.inflate(launcher);
    openSpace = editSpace;
    spaceOpen = true;
    editSpace.setColor(0xff000000);
    color = (ColorPickerViewPaletteLimited) editSpace.findViewById(R.id.edit_space_color_picker);
    color.setSelectedColor(0xff000000);
    color.setUseAlpha(true);
    color.setOnColorChangedListener(new ColorPickerViewPaletteLimited$OnColorChangedListener() {
      @Override
      public void onColorChanged(int color) {
        if (openSpace != null) {
          openSpace.setColor(color);
        }
      }
    });
    titleEdit = (EditText) editSpace.findViewById(R.id.title_rename);
    titleEdit.addTextChangedListener(new TextWatcher() {
      public void afterTextChanged(Editable s) {
        if (openSpace != null) {
          openSpace.label = s.toString();
        }
      }

      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }
    });
    editButton = (EditSpaceButton) editSpace.findViewById(R.id.edit_space_buttons);
    button = (TextView) editButton.findViewById(R.id.edit_space_title);
    OnClickListener click = null;
    OnLongClickListener longClick = null;
    ArrayList itemList = null;
    String title = null;
    switch (pageIndex) {
    case 0:
      title = launcher.getString(R.string.edit_space_exclude_title);
      // If reading the hidden-app list throws ConcurrentModificationException, a toast is shown
      // and the method returns before the layout is finished.
      try {
        itemList = launcher.getHiddenAppList();
        // break leaves the switch only after the list was read without an exception.
        break;
      } catch (ConcurrentModificationException e) {
        Toast.makeText(launcher, launcher.getString(R.string.edit_space_refreshing),
            Toast.LENGTH_LONG).show();
        return;
      }
    case 1:
      title = launcher.getString(R.string.edit_space_user_title);
      click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          showSpaceRename();
        }
      };
      longClick = new View.OnLongClickListener() {
        public boolean onLongClick(View view1) {
          showSpaceRename();
          return true;
        }
      };
      itemList = new ArrayList();
      editSpace.setColor(ColorPickerViewPaletteLimited.nextDefaultColor(false));
      break;
    }
    editSpace.label = title;
    editSpace.pageIndex = pageIndex;
    button.setText(title);
    button.setOnClickListener(click);
    button.setOnLongClickListener(longClick);

    button1 = (Button) editButton.findViewById(R.id.edit_space_option_button);
    button1.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        onSpaceOptionClicked();
      }
    });

    button1 = (Button) editSpace.findViewById(R.id.edit_space_cancel_button);
    button1.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        closeSpaceDialog(!invisible, false);
      }
    });
    gridView = (EditSpaceGridView) editSpace.findViewById(R.id.edit_space_grid);
    editButton = (EditSpaceButton) editSpace.findViewById(R.id.edit_space_buttons);
    editButton.setGridView(gridView);
    Drawable drawable = editButton.getBackground();
    int screenHeight = launcher.dragLayer.getHeight();
    int screenWidth = launcher.dragLayer.getWidth();
    int buttonHeight = drawable.getIntrinsicHeight();
    int height = getResources().getDimensionPixelSize(R.dimen.all_apps_edit_space_grid_cell_height);

    lp = (CellLayout.LayoutParams) editSpace.getLayoutParams();
    if (lp == null) {
      lp = new CellLayout.LayoutParams(0, 0, cellX, cellY);
    }
    // Portrait: a strip across the full width at the bottom, one grid row plus the button bar
    // tall. Landscape: a column at the right edge, one cell wide and the full panel height.
    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
      final int spanX = Launcher.sCellCountX;
      int width = getWidth();
      lp.autoSize = false;
      lp.width = width;
      lp.height = buttonHeight + height;
      lp.pixelX = 0;
      lp.pixelY = screenHeight - lp.height;
      gridView.setLayoutMode(0);
    } else {
      final int spanY = Launcher.sCellCountY - 1;
      int width = getResources().getDimensionPixelSize(R.dimen.all_apps_edit_space_grid_cell_width);
      int internalWidth = getWidth() - width;
      int internalHeight = getHeight() - buttonHeight;
      lp.autoSize = false;
      lp.width = width;
      lp.height = internalHeight + buttonHeight;
      lp.pixelX = screenWidth - lp.width;
      lp.pixelY = 0;
      gridView.setLayoutMode(1);
    }
    // invisible keeps the grid hidden at first.
    if (invisible) {
      gridView.setVisibility(INVISIBLE);
    }
    gridView.setItems(itemList);
    gridView.setDragController(dragController);
    gridView.setLauncher(launcher);

    editSpace.setLayoutParams(lp);
    cellLayout.addView(editSpace, -1, lp);

    editSpace.setDragController(dragController);
    editSpace.setLauncher(launcher);

    editSpace.requestGridLayout();

    View view = editSpace.findViewById(R.id.edit_space_grid);
    // Drop targets are added with the same first argument that the folder views use.
    if (view instanceof DropTarget) {
      dragController.addDropTarget(2, (DropTarget)view);
    }
    view = editSpace.findViewById(R.id.edit_space_buttons);
    if (view instanceof DropTarget) {
      dragController.addDropTarget(2, (DropTarget)view);
    }
  }

  /**
   * The option button closes and saves space 0, and opens dialog 19 for space 1.
   */
  void onSpaceOptionClicked() {
    switch (openSpace.pageIndex) {
    case 0:
      closeSpaceDialog(false, true);
      break;
    case 1:
      showSpaceDialog();
      break;
    }
  }

  void showSpaceDialog() {
    launcher.showDialog(19);
  }

  void closeSpaceDialog(boolean removeNow, boolean saveChanges) {
    EditSpaceUser space = openSpace;
    if (space != null) {
      removeEditSpace(space, removeNow, saveChanges);
    }
    launcher.removeDialog(1);
  }

  /**
   * Hides the keyboard for user spaces, clears the open-space state, detaches the view and its
   * drop targets, and then applies or discards the grid contents.
   */
  void removeEditSpace(EditSpace space, boolean removeNow, boolean saveChanges) {
    if ((space != null) && (space instanceof EditSpaceUser)) {
      final EditText titleText = (EditText) space.findViewById(R.id.title_rename);
      titleText.setSelection(titleText.getText().length());
      final InputMethodManager imm = (InputMethodManager) launcher
          .getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(titleText.getApplicationWindowToken(), 0);
    }

    openSpace = null;
    spaceOpen = false;

    if ((ViewGroup) space.getParent() != null) {
      space.clearAnimation();
      cellLayout.removeView(space);
      if (space instanceof DropTarget) {
        dragController.removeDropTarget((DropTarget) space);
      }
    }

    space.onSpaceHidden();

    if (space.gridView instanceof DropTarget) {
      dragController.removeDropTarget((DropTarget) space.gridView);
    }
    if (space.editButton instanceof DropTarget) {
      dragController.removeDropTarget((DropTarget) space.editButton);
    }

    EditSpaceGridView gridView = (EditSpaceGridView) space.findViewById(R.id.edit_space_grid);

    LauncherHiddenAppSettings settings = ((LauncherApplication) launcher.getApplicationContext()).hiddenAppSettings;

    // Saving space 0 stores the grid's component names as the hidden set and reloads the hidden
    // apps.
    if (saveChanges) {
      switch (space.pageIndex) {
      case 0:
        settings.setEntries((String[]) gridView.getComponentNames().toArray(new String[0]));
        launcher.reloadHiddenApps();
        break;
      // Saving space 1 turns the grid's apps into a new folder with the space's label and colour,
      // placed at slot 0 of the current page. In tab 0 the pages are first rebuilt from appList in
      // index order, and page 0 is used.
      case 1: {
        Page pages = page;
        final MenuFolderInfo folder = new MenuFolderInfo(launcher);
        folder.title = space.label;
        folder.borderColor = space.color;
        folder.updateBitmaps(launcher, menu);
        folder.setAnimator(new SimpleAnimator());
        for (ApplicationInfo info1 : (ArrayList<ApplicationInfo>) gridView.getItems()) {
          folder.addItem(info1);
          pages.removeApplication(info1);
        }
        int mapping = menu.getCurrentPage();
        if (tabType == 0) {
          ArrayList list = (ArrayList) appList.clone();
          Collections.sort(list, LauncherModel.sIndexComparator);
          pages.clearPages();
          pages.distributeApplications(list);
          pages.assignAllIndices();
          mapping = 0;
        }
        pages.addApplicationAt(mapping, 0, folder);
        pages.assignAllIndices();
        LauncherModel.saveMenuFolder(getContext(), folder);

        // container2 is set after saveMenuFolder, from the folder's itemId at that point.
        for (ApplicationInfo info1 : (ArrayList<ApplicationInfo>) gridView.getItems()) {
          info1.container2 = (int) folder.itemId;
        }

        folderMap.put(folder.itemId, folder);
        appList.add(folder);

        LauncherModel.saveApplications(getContext(), appList);

        if (tabType == 0) {
          setSortMode(getSortOrder());
        }
        ColorPickerViewPaletteLimited.nextColorSeed();
        break;
      }
      }
    } else {
      // Without saving, appList goes back to index order, and addItems inserts again the list that
      // gridView.filterVisibleItems returns for appList.
      Collections.sort(appList, LauncherModel.sIndexComparator);
      ArrayList list2 = gridView.filterVisibleItems(appList);
      addItems(list2);
    }
  }

  /**
   * Opens the folder with this id if folderMap holds it.
   */
  void openFolderById(long folderId) {
    MenuFolderInfo info = (MenuFolderInfo) folderMap.get(folderId);
    if (info != null) {
      openFolderWithAnimation(info, true, false);
    }
  }

  /**
   * Builds a MenuUserFolder view for info over the drawer, with a colour picker, rename field,
   * option and remove buttons, a grid of its apps and a dim layer behind it, all placed in
   * cellLayout. With removing set, the grid stays hidden until the open animation ends, the folder
   * sits in the upper part of the screen, and the remove button closes it without animation.
   */
  void openFolderWithAnimation(MenuFolderInfo info, boolean animate, final boolean removing) {
    saveItem(info);

    boolean altLayout = launcher.isLandscapeLayout();
    final MenuUserFolder folder = MenuUserFolder.inflateFolder(launcher);
    openFolder = folder;
    openFolderInfo = info;
    setFolderProgress(info.borderColor);

    ColorPickerViewPaletteLimited color;
    EditText titleEdit;
    MenuFolderButton button;
    TextView button1;
    Button button2;
    MenuFolderGridView gridView;
    MenuFolderButton button3;
    CellLayout.LayoutParams lp;

    color = (ColorPickerViewPaletteLimited) folder.findViewById(R.id.folder_color_picker);
    color.setSelectedColor(openFolderInfo.borderColor);
    color.setUseAlpha(true);
    color.setOnColorChangedListener(new ColorPickerViewPaletteLimited$OnColorChangedListener() {
      @Override
      public void onColorChanged(int color) {
        setFolderProgress(color);
        // The chosen colour is kept with the folder and its drawer icon is redrawn in it.
        openFolderInfo.borderColor = color;
        openFolderInfo.updateBitmaps(launcher, menu);
      }
    });

    titleEdit = (EditText) folder.findViewById(R.id.folder_title_rename);
    titleEdit.addTextChangedListener(new TextWatcher() {
      public void afterTextChanged(Editable s) {
        if (openFolderInfo != null) {
          openFolderInfo.title = s.toString();
        }
      }

      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }
    });

    button = (MenuFolderButton) folder.findViewById(R.id.folder_button);
    button1 = (TextView) button.findViewById(R.id.folder_button_title);
    button1.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        showFolderRename();
      }
    });
    button1.setOnLongClickListener(new OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        showFolderRename();
        return true;
      }
    });
    button2 = (Button) button.findViewById(R.id.folder_option_button);
    // The option button edits the folder's apps (AppSortDialog, dialog 20).
    button2.setOnClickListener(new AllApps2D$FolderOptionClickListener(this));
    button2 = (Button) folder.findViewById(R.id.folder_remove_button);
    button2.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        closeFolderDialog(!removing);
      }
    });
    // An empty folder still gets a one-item layout.
    int size = info.items.size();
    if (size <= 0) {
      size = 1;
    }

    int[] cell = new int[2];
    int[] span = new int[2];
    final int cols = altLayout ? Launcher.sMenuColumnsLandscape : Launcher.sMenuColumns;
    MenuUserFolder.computeLayout(info, size, span, cell, cols);

    int cellX = cell[0];
    int cellY = cell[1];
    int spanX = span[0];
    int spanY = span[1];

    gridView = (MenuFolderGridView) folder.findViewById(R.id.folder_grid);
    if (removing) {
      gridView.setVisibility(INVISIBLE);
    }

    gridView.setColumns(cols);
    gridView.setFolderInfo(info);
    gridView.setDragController(dragController);
    gridView.setLauncher(launcher);

    button3 = (MenuFolderButton) folder.findViewById(R.id.folder_button);
    button3.setGridView(gridView);

    // add dim layer
    if (folder.dimLayer != null) {
      lp = (CellLayout.LayoutParams) folder.dimLayer.getLayoutParams();
      if (lp == null) {
        lp = new CellLayout.LayoutParams(0, 0, 0, 0);
      }
      // The dim layer starts one cell before the grid and is two cells larger each way, so it
      // covers the whole layout.
      lp.cellX = -1;
      lp.cellY = -1;
      lp.spanX = Launcher.sCellCountX + 2;
      lp.spanY = Launcher.sCellCountY + 2;
      folder.dimLayer.setLayoutParams(lp);
      cellLayout.addView(folder.dimLayer, -1, lp);
    }

    Drawable drawable = button3.getBackground();
    int screenHeight = launcher.dragLayer.getHeight();
    int buttonHeight = drawable.getIntrinsicHeight();
    int cellHeight = getResources().getDimensionPixelSize(R.dimen.all_apps_folder_grid_cell_height);
    int rows = Launcher.sCellCountY;
    // Rows shrink until the grid and its bottom padding fit within the drag layer height less one
    // cell. With 100 px cells, 10 px padding, an 800 px screen and 8 rows, 810 and 710 both exceed
    // 700, so 6 rows remain.
    while ((cellHeight * rows) + gridView.getPaddingBottom() > screenHeight - cellHeight) {
      rows--;
    }

    int height;
    // If the fitted rows do not exceed the folder's span, all fitted rows are used, with a third
    // of a cell extra when the items overflow cols * rows and a fifth otherwise. If they do exceed
    // it, the folder's own span of rows is used.
    if (rows <= spanY) {
      if (cols * rows < size) {
        height = gridView.getPaddingBottom() + (cellHeight * rows) + (cellHeight / 3);
      } else {
        height = gridView.getPaddingBottom() + (cellHeight * rows) + (cellHeight / 5);
      }
    } else {
      height = gridView.getPaddingBottom() + (cellHeight * spanY) + (cellHeight / 5);
      rows = spanY;
    }

    Rect r = new Rect();
    cellLayout.cellToRect(0, 0, spanX, rows, r);
    int pixelX = r.left;
    int width = r.width();

    lp = (CellLayout.LayoutParams) folder.getLayoutParams();
    if (lp == null) {
      lp = new CellLayout.LayoutParams(cellX, cellY, spanX, rows);
    }
    lp.autoSize = false;
    lp.width = width;
    lp.height = height + buttonHeight;
    lp.pixelX = pixelX;
    // A folder opened for removal sits at a quarter of the screen height less half the remove
    // offset. Otherwise it is centred: a 400 px folder on an 800 px screen gets pixelY 200.
    if (removing) {
      int pixelY = screenHeight / 4 - getResources().getDimensionPixelSize(R.dimen.all_apps_folder_remove_offset) / 2;
      lp.pixelY = pixelY;
    } else {
      int pixelY = screenHeight / 2 - lp.height / 2;
      lp.pixelY = pixelY;
    }
    folder.setLayoutParams(lp);
    cellLayout.addView(folder, -1, lp);

    folder.setDragController(dragController);
    folder.setLauncher(launcher);
    folder.dimLayer.setOnClickListener(new AllApps2D$DimLayerClickListener(this));
    folder.setFolderInfo(info);
    info.expanded = true;
    info.folder2 = folder;

    folder.relayout();

    if (animate) {
      // The animation grows from the folder icon's cell; the dim layer fades in over 200 ms once
      // it ends.
      Animation anim =
          FolderAnimator.createAnimation(true, info.cellX, info.cellY, cellX, cellY, spanX, rows);

      anim.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }
        @Override
        public void onAnimationEnd(Animation animation) {
          if (removing) {
            folder.gridView.setVisibility(VISIBLE);
          }
        }
        @Override
        public void onAnimationRepeat(Animation animation) {
        }
      });
      folder.startAnimation(anim);
      if (folder.dimLayer != null) {
        Animation anim2  = AnimationUtils.loadAnimation(launcher, R.anim.all_apps_fade_in);
        anim2.setDuration(200L);
        anim2.setStartOffset(anim.getDuration());
        folder.dimLayer.startAnimation(anim2);
      }
    }
    // The dim layer, grid and button become drop targets, so items can leave or join the folder by
    // drag.
    if (folder.dimLayer instanceof DropTarget) {
      dragController.addDropTarget(2, (DropTarget)folder.dimLayer);
    }

    View view = folder.findViewById(R.id.folder_grid);
    if (view instanceof DropTarget) {
      dragController.addDropTarget(2, (DropTarget)view);
    }
    view = folder.findViewById(R.id.folder_button);
    if (view instanceof DropTarget) {
      dragController.addDropTarget(2, (DropTarget)view);
    }
    folderOpen = true;
  }

  /**
   * Removes the open folder, animated when asked, clears openFolder and removes dialog 1;
   * removeFolderView clears folderOpen.
   */
  void closeFolderDialog(boolean animate) {
    MenuFolder folder = getOpenFolder();
    if (folder != null) {
      removeFolderView(folder, animate);
    }
    openFolder = null;
    launcher.removeDialog(1);
  }

  /**
   * User folders hide the keyboard and save the folder first. An animated removal returns early if
   * the folder is not visible; otherwise the folder and dim layer are removed when the close
   * animation ends. The folder's drop targets are unregistered, and tab 0 reapplies its sort so
   * the folder's changes show.
   */
  void removeFolderView(final MenuFolder folder, boolean animate) {
    if ((folder != null) && (folder instanceof MenuUserFolder)) {
      final EditText titleText = (EditText) folder.findViewById(R.id.folder_title_rename);
      titleText.setSelection(titleText.getText().length());
      final InputMethodManager imm = (InputMethodManager) launcher
          .getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(titleText.getApplicationWindowToken(), 0);

      MenuFolderInfo folderInfo = folder.folderInfo;
      LauncherModel.saveMenuFolder(launcher, folderInfo);
    }
    folder.getFolderInfo().expanded = false;

    final ViewGroup parent = (ViewGroup) folder.getParent();
    if (parent != null) {
      if (animate) {
        if (folder.getVisibility() != VISIBLE) {
          return;
        }
        folder.setVisibility(INVISIBLE);

        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) folder.getLayoutParams();
        Animation anim =
            FolderAnimator.createAnimation(false, folder.getFolderInfo().cellX, folder.getFolderInfo().cellY,
              lp.cellX, lp.cellY, lp.spanX, lp.spanY);
        anim.setAnimationListener(new Animation.AnimationListener() {
          @Override
          public void onAnimationStart(Animation animation) {
          }
          @Override
          public void onAnimationEnd(Animation animation) {
            folder.clearAnimation();
            parent.removeView(folder);
            if (folder.dimLayer != null) {
              parent.removeView(folder.dimLayer);
            }
          }
          @Override
          public void onAnimationRepeat(Animation animation) {
          }
        });
        folder.startAnimation(anim);
        folder.setClickable(true);
        if (folder.dimLayer != null) {
          Animation anim2  = AnimationUtils.loadAnimation(launcher, R.anim.all_apps_fade_out);
          anim2.setDuration(anim.getDuration());
          folder.dimLayer.startAnimation(anim2);
        }
      } else {
        folder.clearAnimation();
        cellLayout.removeView(folder);
        if (folder.dimLayer != null) {
          cellLayout.removeView(folder.dimLayer);
        }
      }
      if (folder instanceof DropTarget) {
        dragController.removeDropTarget((DropTarget) folder);
      }
    }
    folder.onDismiss();
    if (folder.gridView instanceof DropTarget) {
      dragController.removeDropTarget((DropTarget) folder.gridView);
    }
    if (folder.dimLayer instanceof DropTarget) {
      dragController.removeDropTarget((DropTarget) folder.dimLayer);
    }
    if (folder.gridView instanceof DropTarget) {
      dragController.removeDropTarget((DropTarget) folder.gridView);
    }
    if (folder.folderButton instanceof DropTarget) {
      dragController.removeDropTarget((DropTarget) folder.folderButton);
    }
    folderOpen = false;
    if (tabType == 0) {
      setSortMode(getSortOrder());
    }
  }

  /**
   * Sets the open folder's apps to the adapter's checked items. Unchecked members leave the folder
   * with appIndex Integer.MAX_VALUE and container2 -1. Checked non-members join with appIndex -1
   * and the folder's id. appList then drops the joined apps, gains the released ones and is
   * rebuilt by addItems: a folder {A, B} with B and C checked releases A and takes in C.
   */
  public void applyFolderAdapter(final AppInfoAdapter adapter) {
    MenuFolderInfo folderInfo = getOpenFolderInfo();
    ArrayList folderItems = folderInfo.items;

    ArrayList newList = adapter.getCheckedItems();
    ArrayList tempList = getAppList();
    // tempList is appList itself, so the copy is taken before it is cleared below.
    ArrayList resultList = new ArrayList(tempList);

    ArrayList addedItems = new ArrayList();
    ArrayList removedItems = new ArrayList();

    for (ApplicationInfo info : (ArrayList<ApplicationInfo>) folderItems) {
      if (newList.contains(info) == false) {
        removedItems.add(info);
      }
    }
    for (ApplicationInfo info : (ArrayList<ApplicationInfo>) newList) {
      if (folderItems.contains(info) == false) {
        addedItems.add(info);
      }
    }

    for (ApplicationInfo info : (ArrayList<ApplicationInfo>) removedItems) {
      folderItems.remove(info);
      info.appIndex = Integer.MAX_VALUE;
      info.container2 = -1L;
    }

    for (ApplicationInfo info : (ArrayList<ApplicationInfo>) addedItems) {
      folderItems.add(info);
      info.appIndex = -1;
      info.container2 = (int) folderInfo.itemId;
    }

    folderInfo.updateItemPositions();
    LauncherModel.saveMenuFolder(launcher, folderInfo);

    resultList.removeAll(addedItems);
    resultList.addAll(removedItems);

    tempList.clear();

    addItems(resultList);
    invalidate();
  }

  /**
   * components are flattened component names. Every app matching one, at top level or in any
   * folder, is collected, and matches in other folders are removed from them. The open folder then
   * keeps only collected apps and gains the missing ones, with the same index and container2 rules
   * as applyFolderAdapter. Finally appList is renumbered from 0 and rebuilt, and the folder is
   * reopened without animation to show the change.
   */
  public void moveItemsInFolder(String [] components) {
    MenuFolderInfo currentFolder = getOpenFolderInfo();
    if ( currentFolder == null ) {
      Log.e(TAG, "moveItemInFolder:FolderInfo is a null");
      return;
    }
    ArrayList tempList = getAppList();
    ArrayList addedItems = new ArrayList();

    for ( ApplicationInfo item : (ArrayList<ApplicationInfo>)tempList ) {
      if ( item instanceof MenuFolderInfo == true ) {
        MenuFolderInfo folder = (MenuFolderInfo)item;
        ArrayList folderApps = folder.releaseFolder();
        ArrayList removedItems = new ArrayList();

        for ( ApplicationInfo app : (ArrayList<ApplicationInfo>)folderApps ) {
          for ( String comp : components ) {
            ComponentName name = ComponentName.unflattenFromString(comp);
            if ( name.equals(app.componentName) == true ) {
              addedItems.add(app);
              if ( item != currentFolder ) removedItems.add(app);
              break;
            }
          }
        }

        if ( removedItems.size() > 0 ) {
          for ( ApplicationInfo app : (ArrayList<ApplicationInfo>)removedItems ) {
            folder.removeItem(app);
          }
          folder.updateItemPositions();
        }
      } else {
        for ( String comp : components ) {
          ComponentName name = ComponentName.unflattenFromString(comp);
          if ( name.equals(item.componentName) == true ) {
            addedItems.add(item);
            break;
          }
        }
      }
    }

    ArrayList folderItems = currentFolder.items;
    ArrayList resultList = new ArrayList(tempList);

    ArrayList addedItems1 = new ArrayList();
    ArrayList removedItems = new ArrayList();

    for (ApplicationInfo info : (ArrayList<ApplicationInfo>) folderItems) {
      if (addedItems.contains(info) == false) {
        removedItems.add(info);
      }
    }

    for (ApplicationInfo info : (ArrayList<ApplicationInfo>) addedItems) {
      if (folderItems.contains(info) == false) {
        addedItems1.add(info);
      }
    }

    // With nothing to add or remove, the open folder, appList and the views stay as they are.
    if ( removedItems.size() == 0 && addedItems1.size() == 0 ) {
      return;
    }

    for (ApplicationInfo info : (ArrayList<ApplicationInfo>) removedItems) {
      folderItems.remove(info);
      info.appIndex = Integer.MAX_VALUE;
      info.container2 = -1L;
    }

    for (ApplicationInfo info : (ArrayList<ApplicationInfo>) addedItems1) {
      folderItems.add(info);
      info.appIndex = -1;
      info.container2 = (int) currentFolder.itemId;
    }

    currentFolder.updateItemPositions();
    LauncherModel.saveMenuFolder(launcher, currentFolder);

    resultList.removeAll(addedItems1);
    resultList.addAll(removedItems);

    // Indices are renumbered 0 to n-1 in resultList's order before addItems inserts the list.
    final int size = resultList.size();
    for (int i = 0; i < size; i++) {
      ApplicationInfo obj = (ApplicationInfo) resultList.get(i);
      obj.appIndex = i;
    }

    tempList.clear();

    addItems(resultList);
    closeFolderDialog(false);
    openFolderWithAnimation(currentFolder, false, false);
    invalidate();
  }

  /**
   * Replaces a folder with its apps at the folder's own slot. In tab 0 the pages are first rebuilt
   * from appList in index order, so appIndex maps to a page and slot. Items are inserted from last
   * to first at the same slot, so [A, B, C] end up in that order: C first, then B before C, then A
   * before B. The folder is then deleted from storage and appList saved.
   */
  void dissolveFolder(MenuFolderInfo folderInfo) {
    Page page = this.page;
    if (tabType == 0) {
      ArrayList list = (ArrayList) appList.clone();
      Collections.sort(list, LauncherModel.sIndexComparator);
      this.page.clearPages();
      this.page.distributeApplications(list);
      this.page.assignAllIndices();
    }
    final int appIndex = folderInfo.appIndex;
    final int pageIndex = appIndex / page.cellsPerPage;
    final int localIndex = appIndex % page.cellsPerPage;

    page.removeApplication(folderInfo);
    page.assignAllIndices();

    appList.remove(folderInfo);
    folderMap.remove(Long.valueOf(folderInfo.itemId));

    final int count = folderInfo.items.size();
    for (int i = count - 1; i >= 0; i--) {
      ApplicationInfo itemInfo = (ApplicationInfo) folderInfo.items.get(i);
      itemInfo.container2 = -1L;
      page.addApplicationAt(pageIndex, localIndex, itemInfo);
      if (appList.contains(itemInfo) == false) {
        appList.add(itemInfo);
      }
    }

    page.assignAllIndices();

    ArrayList items = new ArrayList();
    items.add(folderInfo);
    LauncherModel.deleteApplications(getContext(), items);
    LauncherModel.saveApplications(getContext(), appList);

    positionMarker.setPositionCount(page.getPageCount());
    positionMarker.invalidate();

    if (tabType == 0) {
      setSortMode(getSortOrder());
    }
  }

  /**
   * Shows the title editor over the open folder if it is expanded: buttons hidden, grid made
   * non-interactive, colour picker animated up, text selected, and the keyboard requested 210 ms
   * later on the launcher's handler. folderEditing is set even when the folder is not expanded.
   */
  final void showFolderRename() {
    if (getOpenFolder().folderInfo.expanded) {
      LinearLayout layout = (LinearLayout) openFolder.findViewById(R.id.folder_title_layout);
      layout.setVisibility(VISIBLE);
      LinearLayout parent = (LinearLayout) layout.findViewById(R.id.folder_title_layout_inner);
      parent.setBackgroundDrawable(getResources().getDrawable(R.drawable.overlay_large_background));
      LinearLayout buttons = (LinearLayout) openFolder.findViewById(R.id.folder_button_layout);
      buttons.setVisibility(INVISIBLE);
      MenuFolderGridView gridView = (MenuFolderGridView) openFolder.findViewById(R.id.folder_grid);
      gridView.setInteractive(false);
      ColorPickerViewPaletteLimited colorPicker =
          (ColorPickerViewPaletteLimited) openFolder.findViewById(R.id.folder_color_picker);

      Animation anim = AnimationUtils.loadAnimation(launcher, R.anim.all_apps_token_up);
      anim.setZAdjustment(-1);
      anim.setInterpolator(new DecelerateInterpolator());
      colorPicker.startAnimation(anim);

      final EditText titleText = (EditText) layout.findViewById(R.id.folder_title_rename);
      titleText.setText(openFolderInfo.title);
      titleText.selectAll();
      titleText.requestFocus();

      Runnable run = new Runnable() {
        @Override
        public void run() {
          final InputMethodManager imm = (InputMethodManager) launcher
              .getSystemService(Context.INPUT_METHOD_SERVICE);
          imm.showSoftInput(titleText, InputMethodManager.SHOW_IMPLICIT);
        }
      };
      launcher.handler.postDelayed(run, 210L);
      openFolder.invalidate();
    }
    folderEditing = true;
  }

  /**
   * The same rename editor for the open edit space, with the cursor placed at the end of the
   * label; does nothing when no space is open.
   */
  final void showSpaceRename() {
    EditSpace space = openSpace;
    if (space == null) {
      return;
    }
    LinearLayout layout = (LinearLayout) space.findViewById(R.id.edit_space_title_layout);
    layout.setVisibility(VISIBLE);
    LinearLayout parent = (LinearLayout) layout.findViewById(R.id.edit_space_title_layout_inner);
    parent.setBackgroundDrawable(getResources().getDrawable(R.drawable.overlay_large_background));
    LinearLayout buttons = (LinearLayout) space.findViewById(R.id.edit_space_button_layout);
    buttons.setVisibility(INVISIBLE);
    EditSpaceGridView gridView = (EditSpaceGridView) space.findViewById(R.id.edit_space_grid);
    gridView.setDrawsDimOverlay(false);
    ColorPickerViewPaletteLimited colorPicker =
        (ColorPickerViewPaletteLimited) space.findViewById(R.id.edit_space_color_picker);

    Animation anim = AnimationUtils.loadAnimation(launcher, R.anim.all_apps_token_up);
    anim.setZAdjustment(-1);
    anim.setInterpolator(new DecelerateInterpolator());
    colorPicker.startAnimation(anim);

    final EditText titleText = (EditText) layout.findViewById(R.id.title_rename);
    titleText.setText(space.label);
    titleText.setSelection(titleText.getText().length());
    titleText.requestFocus();

    Runnable run = new Runnable() {
      @Override
      public void run() {
        final InputMethodManager imm = (InputMethodManager) launcher
            .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(titleText, InputMethodManager.SHOW_IMPLICIT);
      }
    };
    launcher.handler.postDelayed(run, 210L);
    space.invalidate();
    spaceEditing = true;
  }

  private void setFolderProgress(int value) {
    if (openFolder != null || openFolder instanceof MenuFolder) {
      ((MenuUserFolder)openFolder).setFolderColor(value);
    }
  }

  /**
   * Ends folder renaming. It hides the keyboard, saves the folder, animates the colour picker
   * down, restores the buttons and grid when that animation ends, and copies the text to the
   * folder's title button. With closeFolder set, the folder then closes with animation. Without an
   * open folder only the flag is reset.
   */
  public void commitFolderRename(final boolean closeFolder) {
    if (openFolder == null) {
      folderEditing = false;
      return;
    }
    final LinearLayout layout = (LinearLayout) openFolder.findViewById(R.id.folder_title_layout);
    final EditText titleText = (EditText) layout.findViewById(R.id.folder_title_rename);
    titleText.setSelection(titleText.getText().length());
    final InputMethodManager imm = (InputMethodManager) launcher
        .getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(titleText.getApplicationWindowToken(), 0);

    final MenuFolder folder = getOpenFolder();
    MenuFolderInfo folderInfo = folder.folderInfo;
    LauncherModel.saveMenuFolder(launcher, folderInfo);

    final Animation anim = AnimationUtils.loadAnimation(launcher, R.anim.all_apps_token_down);
    final ColorPickerViewPaletteLimited colorPicker =
        (ColorPickerViewPaletteLimited) folder.findViewById(R.id.folder_color_picker);
    anim.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationEnd(Animation animation) {
        layout.setVisibility(View.INVISIBLE);
        if (openFolder != null) {
          LinearLayout buttons = (LinearLayout) openFolder.findViewById(R.id.folder_button_layout);
          buttons.setVisibility(VISIBLE);
          MenuFolderGridView gridView =
              (MenuFolderGridView) openFolder.findViewById(R.id.folder_grid);
          gridView.setInteractive(true);
        }
      }
      @Override
      public void onAnimationRepeat(Animation animation) {
      }
      @Override
      public void onAnimationStart(Animation animation) {
      }
    });
    anim.setZAdjustment(-1);
    anim.setInterpolator(new AccelerateInterpolator());
    colorPicker.startAnimation(anim);

    final TextView title = (TextView) folder.findViewById(R.id.folder_button_title);
    if (titleText.getText() != null) {
      title.setText(titleText.getText().toString());
    }
    if (closeFolder) {
      closeFolderDialog(true);
    }
    folderEditing = false;
  }

  /**
   * The space's label comes from the text watcher set in openEditSpace; this method only hides the
   * editor and updates the title view.
   */
  public void commitSpaceRename() {
    final EditSpace space = openSpace;
    final LinearLayout layout = (LinearLayout) space.findViewById(R.id.edit_space_title_layout);
    final EditText titleText = (EditText) layout.findViewById(R.id.title_rename);
    titleText.setSelection(titleText.getText().length());
    final InputMethodManager imm = (InputMethodManager) launcher
        .getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(titleText.getApplicationWindowToken(), 0);

    final Animation anim = AnimationUtils.loadAnimation(launcher, R.anim.all_apps_token_down);
    final ColorPickerViewPaletteLimited colorPicker =
        (ColorPickerViewPaletteLimited) space.findViewById(R.id.edit_space_color_picker);
    anim.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationEnd(Animation animation) {
        layout.setVisibility(View.INVISIBLE);
        LinearLayout buttons = (LinearLayout) space.findViewById(R.id.edit_space_button_layout);
        buttons.setVisibility(VISIBLE);
        EditSpaceGridView gridView =
            (EditSpaceGridView) space.findViewById(R.id.edit_space_grid);
        gridView.setDrawsDimOverlay(true);
      }
      @Override
      public void onAnimationRepeat(Animation animation) {
      }
      @Override
      public void onAnimationStart(Animation animation) {
      }
    });
    anim.setZAdjustment(-1);
    anim.setInterpolator(new AccelerateInterpolator());
    colorPicker.startAnimation(anim);

    final TextView title = (TextView) space.findViewById(R.id.edit_space_title);
    if (titleText.getText() != null) {
      title.setText(titleText.getText().toString());
    }
    spaceEditing = false;
  }

  /**
   * Inflates the overlay once and reuses it. The seek bar shows 100 minus the background alpha
   * scaled to 0 to 100, so alpha 51 gives 204 * 100 / 255 + 0.5 = 80.5, shown as 80; moving the
   * bar converts back the same way. The background stays cached while the panel is shown.
   */
  public void showBrightnessPanel() {
    LinearLayout layout = overlayLayout;
    if (layout == null) {
      layout =
          (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.all_apps_overlay, this,
            false);
      addView(layout);
      layout.setClickable(true);
      overlayLayout = layout;
    }
    layout.findViewById(R.id.all_apps_brightness_minus).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        launcher.decreaseBrightness();
      }
    });
    layout.findViewById(R.id.all_apps_brightness_plus).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        launcher.increaseBrightness();
      }
    });
    SeekBar seek = (SeekBar) layout.findViewById(R.id.all_apps_brightness_seekbar);
    seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
          // Only moves made by the user change the background; progress set from code is ignored.
          setBackgroundAlpha(255 - (int) (progress * 255.0f / 100.0f + 0.5f));
        }
      }
      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
      }
      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
      }
    });

    // set current value
    seek.setProgress((int) ((255 - getBackgroundAlpha()) * 100.0f / 255.0f + 0.5f));

    backgroundDrawable.setCached(true);
    refreshBackground();

    Animation anim1 = AnimationUtils.loadAnimation(getContext(), R.anim.all_apps_overlay_enter);
    Animation anim2 = AnimationUtils.loadAnimation(getContext(), R.anim.all_apps_fade_in);
    AnimationSet anim = new AnimationSet(false);
    anim.addAnimation(anim1);
    anim.addAnimation(anim2);
    anim.setDuration(300L);
    layout.startAnimation(anim);
  }

  /**
   * The overlay is removed and dropped at once, and the background uncached; with animate set, the
   * exit animation is started first.
   */
  public void hideBrightnessPanel(boolean animate) {
    if (overlayLayout != null) {
      if (animate) {
        Animation anim1 = AnimationUtils.loadAnimation(getContext(), R.anim.all_apps_overlay_exit);
        Animation anim2 = AnimationUtils.loadAnimation(getContext(), R.anim.all_apps_fade_out);
        AnimationSet anim = new AnimationSet(false);
        anim.addAnimation(anim1);
        anim.addAnimation(anim2);
        anim.setDuration(300L);
        overlayLayout.startAnimation(anim);
      }
      removeView(overlayLayout);
      overlayLayout = null;

      backgroundDrawable.setCached(false);
      refreshBackground();
    }
  }

  public boolean isBrightnessShown() {
    return overlayLayout != null;
  }

  /**
   * A touch down outside a visible brightness panel closes the panel and is consumed; everything
   * else goes through normal interception.
   */
  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    switch (ev.getAction() & MotionEvent.ACTION_MASK) {
    case MotionEvent.ACTION_DOWN:
      if (isBrightnessShown()) {
        Rect rc = tmpRect;
        overlayLayout.getHitRect(rc);
        if (rc.contains((int) ev.getX(), (int) ev.getY()) == false) {
          hideBrightnessPanel(true);
          return true;
        }
      }
      //$FALL-THROUGH$
    default:
      return super.onInterceptTouchEvent(ev);
    }
  }

  public boolean isSpaceOpen() {
    return spaceOpen;
  }

  public boolean isSpaceEditing() {
    return spaceEditing;
  }

  public boolean isFolderEditing() {
    return folderEditing;
  }

  public boolean isFolderOpen() {
    return folderOpen;
  }


  /**
   * Sets the menu's selected item; null clears it.
   */
  public void addItemToMenu(ApplicationInfo item) {
    menu.setSelectedItem(item);
  }

  /**
   * The edit buttons and the normal buttons swap places, and editMode follows.
   */
  public void showEditButtons() {
    editMode = true;
    buttonLayout.setVisibility(INVISIBLE);
    editButtonLayout.setVisibility(VISIBLE);
  }

  public void hideEditButtons() {
    editMode = false;
    buttonLayout.setVisibility(VISIBLE);
    editButtonLayout.setVisibility(INVISIBLE);
  }

  public MenuFolderInfo getOpenFolderInfo() {
    return openFolderInfo;
  }

  public MenuFolder getOpenFolder() {
    return openFolder;
  }

  /**
   * Reassigns every appIndex from the pages.
   */
  public void flushPages() {
    Page pages = page;
    pages.assignAllIndices();
  }

  private boolean spaceOpen;
  private boolean spaceEditing;
  EditSpaceUser openSpace;

  /**
   * Numbers appList from 0 in its current order, saving it when asked.
   */
  public void reindexApps(boolean save) {
    int index = 0;
    for (ApplicationInfo info : (ArrayList<ApplicationInfo>) appList) {
      info.appIndex = index++;
    }
    if (save) {
      LauncherModel.saveApplications(getContext(), appList);
    }
  }

  /**
   * A new grid size discards the page layout; it has to be redistributed before use. The menu lays
   * its cells out again for the new size.
   */
  public void setGridSize(int columns, int rows) {
    menu.setGridSize(columns, rows);
    menu.requestLayout();
    page = new Page(menu.getItemsPerPage());
  }

  /**
   * Gives every folder a new animator and refreshes the menu.
   */
  void setFolderMap(HashMap map) {
    folderMap = map;
    animateFolders();
    menu.requestRefresh();
  }

  /**
   * Redraws every folder's bitmaps for the current menu.
   */
  void bindFolders() {
    if (folderMap != null) {
      MenuFolderInfo folderInfo;
      for (Iterator e = folderMap.values().iterator(); e.hasNext();) {
        folderInfo = (MenuFolderInfo) e.next();
        folderInfo.updateBitmaps(launcher, menu);
      }
    }
  }

  void animateFolders() {
    if (folderMap != null) {
      MenuFolderInfo folderInfo;
      for (Iterator e = folderMap.values().iterator(); e.hasNext();) {
        folderInfo = (MenuFolderInfo) e.next();
        folderInfo.setAnimator(new SimpleAnimator());
      }
    }
  }

  /**
   * Replaces the icon of the first top-level item with this component and rebuilds its grayscale
   * selected bitmap; with recycle set, both old bitmaps are recycled. Apps inside folders are not
   * searched.
   */
  public void updateIcon(ComponentName componentName, Bitmap iconBitmap, boolean recycle) {
    for (ApplicationInfo info : (ArrayList<ApplicationInfo>) appList) {
      if (info.componentName.equals(componentName)) {
        Bitmap oldBitmap = info.iconBitmap;
        Bitmap oldSelectedBitmap = info.selectedBitmap;
        info.iconBitmap = iconBitmap;
        info.selectedBitmap = IconCache.getGrayscaleIcon(info);
        if (recycle) {
          oldBitmap.recycle();
          oldSelectedBitmap.recycle();
        }
        break;
      }
    }
  }

  /**
   * Closes every other folder's preview and opens this folder's preview in the menu.
   */
  private void openFolderView(MenuFolderInfo folderInfo, boolean animate) {
    for (MenuFolderInfo info : (Collection<MenuFolderInfo>) folderMap.values()) {
      if (info != folderInfo) {
        info.animateClose();
      }
    }
    folderInfo.animateOpen(menu, animate);
  }

  /**
   * Refreshes the menu 300 ms later.
   */
  private void scheduleDelayedRefresh() {
    Runnable action = new Runnable() {
      @Override
      public void run() {
        menu.requestRefresh();
      }
    };
    postDelayed(action, 300L);
  }

  /**
   * Pressing Enter or 9 while a user folder is open commits its rename, and the folder also closes
   * when its grid is hidden, as after opening it for removal. The event is always passed on.
   */
  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    if (event.getAction() == KeyEvent.ACTION_DOWN) {
      switch (event.getKeyCode()) {
      case KeyEvent.KEYCODE_9:
      case KeyEvent.KEYCODE_ENTER:
        if (openFolder != null) {
          if (openFolder != null) {
            if (openFolder instanceof MenuUserFolder) {
              boolean closeFolder =
                  ((MenuFolderGridView) openFolder.findViewById(R.id.folder_grid)).getVisibility() != VISIBLE;
              commitFolderRename(closeFolder);
            }
          }
        }
        break;
      }
    }
    return super.dispatchKeyEvent(event);
  }

  /**
   * Sets both the remembered and the actual scroll position of the menu.
   */
  void setMenuScrollY(int scrollY) {
    menu.setLastScrollY(scrollY);
    menu.setScrollY(scrollY);
  }

  int getMenuMaxScroll() {
    return menu.getLastScrollY();
  }

  /**
   * Returns the menu to its remembered scroll position if that is not 0.
   */
  void clampMenuScroll() {
    if (menu.getLastScrollY() != 0) {
      menu.setScrollPosition(menu.getScrollX(), menu.getLastScrollY(), false);
    }
  }

  boolean isEmptyList() {
    return appList.isEmpty();
  }

  /**
   * Stores the flag that updateMarkerVisibility sets when the marker fades in again.
   */
  public void setBusy(boolean busy) {
    hasFolderFlag = busy;
  }

  public boolean isBusy() {
    return hasFolderFlag;
  }

  /**
   * Marker style 0 always shows the marker and style 1 always hides it. Style 2 hides it, marks
   * the panel busy and fades it back in. Style 3 acts like 0 in portrait and like 2 in landscape.
   */
  // After AllAppsMenu.setMenuType: the marker follows the new type, animated when leaving the switcher.
  void onMenuTypeChanged(boolean fromSwitcher) {
    updateMarkerVisibility(fromSwitcher);
  }

  public void updateMarkerVisibility(boolean animate) {
    // Only the paged menu uses the marker style; the switcher always hides the marker, and other
    // types leave it unchanged.
    if (menu.getMenuType() == 2) {
      TFPositionMarker marker = positionMarker;
      Configuration config = getResources().getConfiguration();
      switch (Launcher.sMarkerStyle) {
        case 0:
          showMarker(animate);
          setBusy(false);
          break;
        case 3:
          if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            showMarker(animate);
            setBusy(false);
          } else {
            marker.setVisibility(INVISIBLE);
            setBusy(true);
            showMarker(true);
          }
          break;
        case 1:
          marker.setVisibility(INVISIBLE);
          setBusy(false);
          break;
        case 2:
          marker.setVisibility(INVISIBLE);
          setBusy(true);
          showMarker(true);
          break;
      }
    } else if (menu.getMenuType() == 3) {
      positionMarker.setVisibility(INVISIBLE);
    }
  }
}
