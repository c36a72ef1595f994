package com.prinedex.launcher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DockShotTmpGlue2 {
	@Test
	public void shot() throws Exception {
		WorkspaceDragTest.touchScreen();
		LauncherTest.installApp(LauncherTest.MAPS, "Maps");
		LauncherTest.addFavorite(1, "Maps", LauncherTest.MAPS, -2, 0, 0);
		LauncherTest.addFavorite(2, "Maps", LauncherTest.MAPS, -2, 1, 0);
		Launcher launcher = LauncherTest.startLauncher();
		WorkspaceDragTest.settle(launcher);
		View root = launcher.getWindow().getDecorView();
		View maps = LauncherTest.findByTitle(launcher.getDockContainer(), "Maps");
		int[] p = new int[2]; maps.getLocationOnScreen(p);
		System.out.println("MAPS " + maps + " at " + p[0] + "," + p[1] + " size " + maps.getWidth() + "x" + maps.getHeight() + " alpha " + maps.getAlpha());
		for (View v = maps; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			System.out.println("  " + v.getClass().getSimpleName() + " vis=" + v.getVisibility() + " alpha=" + v.getAlpha() + " anim=" + v.getAnimation() + " scroll=" + v.getScrollX() + "," + v.getScrollY() + " bounds=" + v.getLeft() + "," + v.getTop() + "," + v.getRight() + "," + v.getBottom());
		}
		android.view.ViewGroup slot = (android.view.ViewGroup) maps;
		for (int i = 0; i < slot.getChildCount(); i++) { View c = slot.getChildAt(i); System.out.println("  CHILD " + c + " vis=" + c.getVisibility() + " tag=" + c.getTag()); }
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("/tmp/glue2-dock.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
