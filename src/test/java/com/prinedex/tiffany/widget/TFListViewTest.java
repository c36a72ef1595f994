/*
 * Robolectric tests that put a TFListView into a bare activity and drive it through a string
 * ArrayAdapter. The show helper must run before each check: it attaches the list, sets the adapter
 * and drains the main looper. The first test covers row creation and item-click delivery. The
 * second covers the empty view and the row-index listener.
 */
package com.prinedex.tiffany.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The lists of the app pickers and the running-apps panel: rows come from the adapter, a tap on a
 * row reaches the toolkit listener with the list as its TFAdapterView, the empty view shows
 * while there are no rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TFListViewTest {

	private static TFListView show(Activity activity, List<String> rows) {
		TFListView list = new TFListView(activity, null);
		activity.setContentView(list);
		list.setListAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
		// Draining the main looper runs the pending layout pass, so the adapter's rows exist as
		// child views before the tests count or read them.
		shadowOf(Looper.getMainLooper()).idle();
		return list;
	}

	@Test
	public void rowsShowAndATapReachesTheItemClickListener() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TFListView list = show(activity, List.of("Browser", "Camera", "Clock"));
		List<Object> clicked = new ArrayList<>();
		// The cast fixes the lambda's target type to this listener interface.
		list.setOnItemClickListener((OnItemClickListener) (parent, view, position, id) -> {
			assertSame(list, parent);
			clicked.add(parent.getItemAtPosition(position));
		});

		assertEquals(3, list.getChildCount());
		assertEquals("Camera", ((TextView) list.getChildAt(1)).getText().toString());
		// Position 1 with id 1 matches ArrayAdapter, whose item id is its position; the call
		// returns true only because a listener is set.
		assertTrue(list.performItemClick(list.getChildAt(1), 1, 1));

		assertEquals(List.of("Camera"), clicked);
	}

	@Test
	public void listItemClickListenerGetsTheRowIndexAndEmptyTextShowsWithoutRows() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The list starts with no rows, so attaching the empty view below must show it and hide
		// the list.
		TFListView list = show(activity, new ArrayList<>());
		TextView empty = new TextView(activity);
		list.setEmptyTextView(empty);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(View.GONE, list.getVisibility());

		// A new adapter with two rows must switch visibility back and hide the empty view.
		list.setListAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, List.of("Mail", "Maps")));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, empty.getVisibility());
		// A one-slot array lets the lambda write a result despite capturing only effectively final
		// locals.
		int[] tapped = {-1};
		list.setOnListItemClickListener((parent, index) -> tapped[0] = index);
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals(1, tapped[0]);
	}
}
