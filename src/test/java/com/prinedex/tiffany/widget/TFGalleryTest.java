/*
 * Puts TFVerticalGallery and TFGallery in a real activity with a ten-item adapter and drives them
 * with synthetic touches, running the posted frames until the motion stops. Each test checks which
 * item ends up selected, that its view sits exactly at the gallery centre, and what the Recorder
 * heard.
 */
package com.prinedex.tiffany.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The galleries of the cell-count pickers: a drag or a fling comes to rest with an item centred,
 * which the selection listener hears; a tap centres the tapped item and clicks it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TFGalleryTest {
	/**
	 * Every item is CELL px square, so a gallery three cells long centres one item at 3 * CELL / 2
	 * = 90 px, with one neighbour on each side.
	 */
	private static final int CELL = 60;

	/** Numbers 3..12 in cells of CELL x CELL, as the cell-count pickers show them. */
	static class Numbers extends BaseAdapter {
		@Override
		public int getCount() {
			return 10;
		}

		@Override
		public Object getItem(int position) {
			// The items are the boxed numbers 3..12, which the Recorder reads back through
			// getItemAtPosition.
			return 3 + position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView view = new TextView(parent.getContext());
			view.setLayoutParams(new ViewGroup.LayoutParams(CELL, CELL));
			view.setText(String.valueOf(getItem(position)));
			return view;
		}
	}

	/**
	 * Records item values, not positions, in the order the gallery reports them.
	 */
	static class Recorder implements ItemClickListener {
		final List<Integer> selected = new ArrayList<>();
		final List<Integer> clicked = new ArrayList<>();

		@Override
		public void onItemSelected(TFAdapterView parent, View view, int position, long id) {
			selected.add((Integer) parent.getItemAtPosition(position));
		}

		@Override
		public void onItemClick(TFAdapterView parent, View view, int position, long id) {
			clicked.add((Integer) parent.getItemAtPosition(position));
		}

		@Override
		public void onNothingSelected(TFAdapterView parent) {
		}
	}

	private static <T extends View> T show(T gallery, int width, int height) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout frame = new FrameLayout(activity);
		frame.addView(gallery, new FrameLayout.LayoutParams(width, height));
		activity.setContentView(frame);
		// Idles the main looper so the attached gallery is measured and laid out before the test
		// reads its selection.
		shadowOf(Looper.getMainLooper()).idle();
		return gallery;
	}

	/** Runs the posted frames of a movement, 16 ms apart, until nothing is left to run. */
	private static void settle() {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Each sleep advances Robolectric's clock 16 ms before a task runs. The 2000-step cap
		// stops a gallery that keeps reposting from hanging the test.
		for (int i = 0; i < 2000 && !looper.getNextScheduledTaskTime().isZero(); i++) {
			SystemClock.sleep(16);
			looper.runOneTask();
		}
	}

	/** A touch along points {x, y, time offset}, released at the last one. */
	private static void drag(View view, float[][] points) {
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i < points.length; i++) {
			// The first point is DOWN, the last is UP, and the rest are MOVE. Two points at one
			// spot make a tap.
			int action = i == 0 ? MotionEvent.ACTION_DOWN
					: i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// All events share one down time, and each event time adds the point's offset. That
			// offset sets the speed the gallery measures.
			MotionEvent e = MotionEvent.obtain(down, down + (long) points[i][2], action, points[i][0], points[i][1], 0);
			view.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	private static int centreY(View child) {
		return (child.getTop() + child.getBottom()) / 2;
	}

	@Test
	public void flingSettlesOnAnItemAndReportsItOnce() {
		TFVerticalGallery rows = new TFVerticalGallery(Robolectric.buildActivity(Activity.class).get());
		rows.setAdapter(new Numbers());
		Recorder recorder = new Recorder();
		rows.setItemClickListener(recorder);
		show(rows, CELL, 3 * CELL);
		assertEquals(3, rows.getSelectedItem());

		// This moves 150 px upwards in 30 ms.
		drag(rows, new float[][] {{30, 170, 0}, {30, 120, 10}, {30, 70, 20}, {30, 20, 30}});
		settle();

		// The fling runs to the last number and stops there, centred.
		assertEquals(12, rows.getSelectedItem());
		assertEquals(3 * CELL / 2, centreY(rows.getSelectedView()));
		// Only the initial number and the resting one are reported, not the items passed on the
		// way.
		assertEquals(List.of(3, 12), recorder.selected);
	}

	@Test
	public void dragReleasedAtRestSnapsToTheNearestItem() {
		TFVerticalGallery rows = new TFVerticalGallery(Robolectric.buildActivity(Activity.class).get());
		rows.setAdapter(new Numbers());
		Recorder recorder = new Recorder();
		rows.setOnItemSelectedListener(recorder);
		show(rows, CELL, 3 * CELL);

		// Up by 100 px, then held still: item 2 (number 5) is nearest the centre.
		drag(rows, new float[][] {{30, 150, 0}, {30, 100, 100}, {30, 50, 200}, {30, 50, 600}, {30, 50, 900}});
		settle();

		// Position k starts centred at 90 + 60k, and after moving 100 px up it sits at 60k - 10.
		// So k = 2 is 20 px from the centre at 90, while k = 1 is 40 px away.
		assertEquals(5, rows.getSelectedItem());
		assertEquals(3 * CELL / 2, centreY(rows.getSelectedView()));
		assertEquals(5, (int) recorder.selected.get(recorder.selected.size() - 1));
	}

	@Test
	public void tapCentresAndClicksTheTappedItem() {
		TFGallery columns = new TFGallery(Robolectric.buildActivity(Activity.class).get());
		columns.setAdapter(new Numbers());
		// Position 4 holds 7 and sits in the middle cell, x 60..120. The right cell, x 120..180,
		// holds position 5, which is 8.
		columns.setSelection(4);
		Recorder recorder = new Recorder();
		columns.setOnItemClickListener(recorder);
		columns.setOnItemSelectedListener(recorder);
		show(columns, 3 * CELL, CELL);
		assertEquals(7, columns.getSelectedItem());

		// A down and an up at x 150 with no movement make a tap on the right-hand item.
		drag(columns, new float[][] {{150, 30, 0}, {150, 30, 50}});
		settle();

		assertEquals(List.of(8), recorder.clicked);
		assertEquals(8, columns.getSelectedItem());
		View selected = columns.getSelectedView();
		assertEquals(3 * CELL / 2, (selected.getLeft() + selected.getRight()) / 2);
		assertEquals(List.of(7, 8), recorder.selected);
	}
}
