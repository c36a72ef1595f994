/*
 * Checks that bringing up the application starts KeepAliveService: Robolectric creates the
 * application before the test, and its first recorded service start must name that class.
 */
package com.prinedex.launcher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeepAliveServiceTest {
	@Test
	public void theApplicationStartsTheService() {
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(KeepAliveService.class.getName(), started.getComponent().getClassName());
	}
}
