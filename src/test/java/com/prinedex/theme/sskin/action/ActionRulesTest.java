/*
 * Tests the prefix expression language of actions, which nests operators with commas and no
 * spaces. Also tests the window of a time trigger parsed from XML, including a window that runs
 * past midnight.
 */
package com.prinedex.theme.sskin.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.format.Time;

import java.io.StringReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

@RunWith(RobolectricTestRunner.class)
public class ActionRulesTest {

	private static Expression parse(String text) {
		return Expression.parse(new StringBuffer(text));
	}

	@Test
	public void expressionsNestAndEvaluate() {
		assertEquals(14, parse("PLUS(2,MULTI(3,4))").evaluateLong(null));
		// DIV truncates: 9 / 2 gives 4, so the result is 10 - 4 = 6.
		assertEquals(6, parse("MINUS(10,DIV(9,2))").evaluateLong(null));
		assertEquals(1, parse("MOD(7,3)").evaluateLong(null));
		assertEquals(5, parse("MAX(3,MIN(8,5))").evaluateLong(null));
		// The random result is only checked to lie in 3..5 inclusive.
		long r = parse("RANDOM(3,5)").evaluateLong(null);
		assertTrue(r >= 3 && r <= 5);

		assertTrue(parse("AND(GT(3,2),NOT(LT(3,2)))").evaluateBoolean(null));
		// EQUAL compares its arguments as words, so day equals day and differs from night.
		assertTrue(parse("OR(EQ(1,2),EQUAL(day,day))").evaluateBoolean(null));
		assertFalse(parse("EQUAL(day,night)").evaluateBoolean(null));

		// No spaces and no missing parts.
		assertNull(parse("PLUS(1, 2)"));
		assertNull(parse("PLUS(1"));
	}

	private static TimeTrigger timeTrigger(String time, String term) throws Exception {
		XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
		parser.setInput(new StringReader("<timeTrigger time=\"" + time + "\" term=\"" + term + "\">"
				+ "<do target=\"this\" action=\"a\"/></timeTrigger>"));
		// Moves the parser from the document start onto the timeTrigger start tag, where
		// ActionGroup.parse begins reading.
		parser.next();
		ActionGroup group = new ActionGroup(null);
		assertTrue(group.parse(parser, null));
		return (TimeTrigger) group.getTriggers().get(0);
	}

	private static Time at(int hour, int minute) {
		Time t = new Time();
		// Seconds are zero on one fixed day, so only the hour and minute differ between calls.
		t.set(0, minute, hour, 1, 0, 2020);
		return t;
	}

	@Test
	public void timeTriggerRangesMayCrossMidnight() throws Exception {
		TimeTrigger night = timeTrigger("22:00", "02:00");
		// The start is inclusive and the end exclusive: 22:00 and 01:59 are inside, 02:00 and
		// 21:59 are outside. matchesTime holds only at the exact start minute.
		assertTrue(night.isInRange(at(22, 0)));
		assertTrue(night.isInRange(at(1, 59)));
		assertFalse(night.isInRange(at(2, 0)));
		assertFalse(night.isInRange(at(21, 59)));
		assertTrue(night.matchesTime(at(22, 0)));
		assertFalse(night.matchesTime(at(22, 1)));

		TimeTrigger day = timeTrigger("08:30", "17:00");
		assertTrue(day.isInRange(at(12, 0)));
		assertFalse(day.isInRange(at(23, 0)));
		assertFalse(day.isInRange(at(8, 29)));
	}
}
