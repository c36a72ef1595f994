package com.prinedex.spareparts;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.os.Bundle;
import android.widget.TabHost;
import android.widget.TabWidget;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Host part for the settings screens. Robolectric's activity shadows leave out what the platform does
 * for child activities and managed dialogs: getParent() comes from a field LocalActivityManager never
 * sets, a child's finish() is not handed to its parent, showDialog(id, args) drops the args, and
 * TabActivity/ActivityGroup answer with a detached TabHost and no current child. These shadows give the
 * platform's own behaviour back (the navi bar and tab hosts are ActivityGroups). Robolectric's TabHost and
 * TabSpec shadows start no tab content and add every indicator to the host; the two empty shadows below
 * let the platform's own TabHost code run (one tab shown at a time, switched by a tap).
 */
@Implements(Activity.class)
public class ShadowHostedActivity extends ShadowActivity {
	@RealObject
	private Activity realActivity;

	@Implementation
	protected Activity getParent() {
		return ReflectionHelpers.getField(realActivity, "mParent");
	}

	@Implementation
	protected void finish() {
		Activity parent = getParent();
		if (parent != null) {
			parent.finishFromChild(realActivity);
		} else {
			super.finish();
		}
	}

	@Implementation
	protected void showDialog(int id) {
		reflector(ActivityDirect.class, realActivity).showDialog(id);
	}

	@Implementation
	protected boolean showDialog(int id, Bundle args) {
		return reflector(ActivityDirect.class, realActivity).showDialog(id, args);
	}

	@Implementation
	protected void dismissDialog(int id) {
		reflector(ActivityDirect.class, realActivity).dismissDialog(id);
	}

	@Implementation
	protected void removeDialog(int id) {
		reflector(ActivityDirect.class, realActivity).removeDialog(id);
	}

	@ForType(Activity.class)
	interface ActivityDirect {
		@Direct
		void showDialog(int id);

		@Direct
		boolean showDialog(int id, Bundle args);

		@Direct
		void dismissDialog(int id);

		@Direct
		void removeDialog(int id);
	}

	/** The navi bar host and the tab hosts: their current child is the local activity manager's. */
	@Implements(ActivityGroup.class)
	public static class ShadowHostedActivityGroup extends ShadowHostedActivity {
		@RealObject
		private ActivityGroup realGroup;

		@Implementation
		protected Activity getCurrentActivity() {
			return realGroup.getLocalActivityManager().getCurrentActivity();
		}
	}

	/** Tab hosts use the TabHost of their own layout. */
	@Implements(TabActivity.class)
	public static class ShadowHostedTabActivity extends ShadowHostedActivityGroup {
		@RealObject
		private TabActivity realTabActivity;

		@Implementation
		protected TabHost getTabHost() {
			return reflector(TabActivityDirect.class, realTabActivity).getTabHost();
		}

		@Implementation
		protected TabWidget getTabWidget() {
			return reflector(TabActivityDirect.class, realTabActivity).getTabWidget();
		}

		@ForType(TabActivity.class)
		interface TabActivityDirect {
			@Direct
			TabHost getTabHost();

			@Direct
			TabWidget getTabWidget();
		}
	}

	/** The platform's TabHost: no shadow methods, so its own code runs. */
	@Implements(TabHost.class)
	public static class ShadowPlatformTabHost extends ShadowViewGroup {
	}

	/** The platform's TabSpec: its indicator and content strategies are the real ones. */
	@Implements(TabHost.TabSpec.class)
	public static class ShadowPlatformTabSpec {
	}
}
