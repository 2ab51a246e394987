/*
 * These tests run in name order on one start of the MIDlet and walk the menu: the splash, item
 * skipping, both score tables, sound, help, contact, hiding and exit. Each test returns to the
 * menu so the next can choose by index. The z test runs last because it destroys the MIDlet.
 * Private fields are read through Host.get.
 */
package Plane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.game.SplashScreen;

import game.MidiPlayer;

import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** The jobs of the menu and the screens it opens, on one start of the MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
	static final int UP = -1, DOWN = -2, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
	/**
	 * This is static because JUnit makes a new instance for each test method.
	 */
	static GameCanvas canvas;

	/** Moves down from the top item the given times and confirms. */
	static void choose(int downs) throws Exception {
		// It waits for the menu first, since keys sent before it exists would be lost.
		Host.waitFor("the menu", () -> canvas.menuScene != null);
		for (int i = 0; i < downs; i++)
			Host.keys(DOWN);
		Host.keys(FIRE);
	}

	/** Waits for the table's first paint: a soft key before it finds no table (NullPointerException). */
	static void tableShown() throws Exception {
		Host.waitFor("the table", () -> canvas.rankList != null);
	}

	static boolean silent() {
		// All five sound tracks must be stopped and MidiPlayer must have no thread for the game to
		// count as silent.
		for (int i = 0; i < 5; i++)
			if (!(Boolean) Host.get(canvas.sounds[i], "stopped"))
				return false;
		return Host.get(MidiPlayer.class, "thread") == null;
	}

	@Test
	public void a1_startShowsTheSplashWhileLoadingThenTheMenu() throws Exception {
		Host.start();
		// The splash is current while the images load, and the menu follows.
		Host.waitFor("the splash", () -> Host.current() instanceof SplashScreen);
		canvas = Host.menu();
		assertTrue(GameCanvas.imagesLoaded);
		assertEquals(canvas.stateStart, canvas.state);
		assertEquals("开始游戏", canvas.menuItems[0]);
	}

	@Test
	public void b_menuSkipsContinueWithoutABattleAndOpensTheChosenItem() throws Exception {
		// With no battle yet, DOWN goes from item 0 straight to 2 and UP comes back to 0, so item
		// 1 is skipped.
		Host.keys(DOWN);
		assertEquals(2, (int) Host.get(canvas.menuScene, "selected"));
		Host.keys(UP);
		assertEquals(0, (int) Host.get(canvas.menuScene, "selected"));
		choose(3);
		assertEquals(canvas.stateRank, canvas.state);
		tableShown();
		Host.keys(RIGHT_SOFT);
		assertEquals(canvas.stateStart, canvas.state);
	}

	@Test
	public void c_tablesShowFiveEntriesKeptInRms() throws Exception {
		choose(3);
		tableShown();
		String table = Host.painted();
		// A fresh table holds five default entries, from 100 down to 20, and RMS keeps them as
		// five records.
		assertTrue(table, table.startsWith("排行榜\n第一名:  匿名  100\n第二名:  匿名  80\n"));
		assertTrue(table, table.endsWith("第五名:  匿名  20\n"));
		assertEquals(5, RecordStore.openRecordStore("sort", false).getNumRecords());
		Host.keys(LEFT_SOFT);
		assertEquals(canvas.stateStart, canvas.state);

		choose(4);
		tableShown();
		assertTrue(Host.painted().startsWith("英雄榜\n第一名:  匿名  100\n"));
		assertEquals(5, RecordStore.openRecordStore("hero", false).getNumRecords());
		Host.keys(RIGHT_SOFT);
		assertEquals(canvas.stateStart, canvas.state);
	}

	@Test
	public void d_soundSettingsSwitchTheMenuMusic() throws Exception {
		Host.waitFor("the menu music", () -> Host.playing(2));
		choose(5);
		assertEquals(canvas.stateSound, canvas.state);
		// The left soft key turns sound off and silences every track; FIRE turns it on again and
		// restarts the menu music.
		assertTrue(Host.painted().startsWith("声音 ： 开\n"));
		Host.keys(LEFT_SOFT);
		assertFalse(canvas.soundEnabled);
		assertTrue(silent());
		assertTrue(Host.painted().startsWith("声音 ： 关\n"));
		Host.keys(FIRE);
		assertTrue(canvas.soundEnabled);
		assertTrue(Host.playing(2));
		Host.keys(RIGHT_SOFT);
		assertEquals(canvas.stateStart, canvas.state);
	}

	@Test
	public void e_helpShowsTheWrappedTextAndStaysOnItsLastPage() throws Exception {
		choose(6);
		assertEquals(canvas.stateHelp, canvas.state);
		String page = Host.painted();
		assertTrue(page, page.startsWith("  钢铁帝国的军队开始侵蚀这个世界"));
		assertTrue(page, page.endsWith("英雄榜中进行记录。\n"));
		// The help text wraps into more than ten lines, and DOWN on its last page leaves the page
		// unchanged.
		assertTrue(page.split("\n").length > 10);
		Host.keys(DOWN);
		assertEquals(page, Host.painted());
		Host.keys(LEFT_SOFT);
		assertEquals(canvas.stateStart, canvas.state);
	}

	@Test
	public void f_contactPageShowsTheServiceLine() throws Exception {
		choose(7);
		assertEquals(canvas.stateService, canvas.state);
		assertTrue(Host.painted().contains("   客服电话 (000)1234567\n"));
		Host.keys(RIGHT_SOFT);
		assertEquals(canvas.stateStart, canvas.state);
	}

	@Test
	public void g_hidingStopsTheMusicAndShowingOrStartAppStartsIt() throws Exception {
		// Showing a Form hides the canvas, as a call would, which stops the music. Showing the
		// canvas again, or calling startApp directly, starts it again.
		Form call = new Form("来电");
		PlaneMIDlet midlet = PlaneMIDlet.instance;
		Host.show(call);
		assertTrue(silent());
		Host.show(canvas);
		Host.waitFor("the menu music again", () -> Host.playing(2));
		Host.show(call);
		assertTrue(silent());
		MIDletBridge.getMIDletAccess(midlet).startApp();
		assertTrue(Host.playing(2));
		Host.show(canvas);
	}

	@Test
	public void z_exitDestroysTheMIDletThroughTheHost() throws Exception {
		PlaneMIDlet midlet = PlaneMIDlet.instance;
		// Item 8 exits: the instance and the canvas are set to null, and the host then drops the
		// MIDlet.
		choose(8);
		Host.waitFor("the exit", () -> PlaneMIDlet.instance == null);
		assertNull(PlaneMIDlet.gameCanvas);
		Host.waitFor("the host to drop the MIDlet", () -> MIDletBridge.getCurrentMIDlet() != midlet);
	}
}
