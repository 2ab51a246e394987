/*
 * These tests check the five-entry score table that ScoreStore keeps in RMS: its defaults and how
 * a new score is placed.
 */
package app.game;

import static org.junit.Assert.assertEquals;

import Plane.Host;

import org.junit.BeforeClass;
import org.junit.Test;

public class ScoreStoreTest {

	@BeforeClass
	public static void startHost() throws Exception {
		// ScoreStore uses RMS, which the emulator provides once the host has started.
		Host.start();
	}

	static String table(ScoreStore store) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < 5; i++)
			s.append(store.getName(i)).append(' ').append(store.getScore(i)).append(i < 4 ? ", " : "");
		return s.toString();
	}

	@Test
	public void aNewStoreHoldsTheFiveDefaults() {
		// A store opened under a new name starts with the five defaults.
		assertEquals("匿名 100, 匿名 80, 匿名 60, 匿名 40, 匿名 20", table(new ScoreStore("new")));
	}

	@Test
	public void aScoreGoesBeforeTheFirstLowerOneTiesStayBehindAndTheFifthDropsOff() {
		ScoreStore store = new ScoreStore("ranks");
		// 70 goes before the first lower score, 60, and the 20 drops off.
		store.addScore("AAA", 70);
		assertEquals("匿名 100, 匿名 80, AAA 70, 匿名 60, 匿名 40", table(store));
		// BBB's 80 goes behind the existing 80. CCC's 40 is below all five, so it is dropped, and
		// a reopened store shows the same table.
		store.addScore("BBB", 80);
		store.addScore("CCC", 40);
		assertEquals("匿名 100, 匿名 80, BBB 80, AAA 70, 匿名 60", table(new ScoreStore("ranks")));
	}
}
