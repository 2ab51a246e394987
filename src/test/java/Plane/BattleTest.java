/*
 * These tests run in name order on one start of the MIDlet, and each one picks up the state that
 * the one before left behind. a1 starts a battle, a2 and b use it, c returns to the menu and
 * starts a fresh battle, d plays that battle to the score table, and e and f start the other two
 * modes. The static canvas and scene carry this chain between methods. The helpers read the game's
 * private fields through Host.get. Host.play hides the canvas and steps the battle by hand, so a
 * test calls Host.show(canvas) again before sending more keys.
 */
package Plane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.game.ScoreStore;

import game.GameScene;
import game.NameForm;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The jobs of a battle, played through one start of the MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleTest {
	/**
	 * Negative codes are the emulator's navigation and soft keys as named; the positive ones are
	 * the character codes of '1', '3', '5', '6', '*' and '#'.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
	static final int KEY_1 = 49, KEY_3 = 51, KEY_5 = 53, KEY_6 = 54, STAR = 42, POUND = 35;
	/**
	 * These are static because JUnit makes a new instance for each test method, and the next test
	 * needs the same canvas and battle.
	 */
	static GameCanvas canvas;
	static GameScene scene;

	static boolean flownIn() {
		// This turns true once the scene clears its intro flag.
		return !(Boolean) Host.get(scene, "intro");
	}

	/** Whether any slot of the pool is in use (type 4 marks a free one). */
	static boolean any(int[][] pool) {
		// It returns at the first slot in use, and an empty pool gives false.
		for (int[] slot : pool)
			if (slot[0] != 4)
				return true;
		return false;
	}

	static int[] player() {
		// This is the live array, so the tests' writes change the game. In these tests index 1 is
		// x, index 2 is y, and index 5 is the value that hits take away.
		return Host.get(scene, "playerState");
	}

	static int bombs() {
		return ((int[]) Host.get(scene, "bombState"))[0];
	}

	static int spread() {
		return ((int[]) Host.get(scene, "weaponState"))[2];
	}

	/** Confirms the menu item the given rows down, and waits for its battle. */
	static void startBattle(int downs) throws Exception {
		// Keys sent before the menu exists would be lost, so it waits first.
		Host.waitFor("the menu", () -> canvas.menuScene != null);
		for (int i = 0; i < downs; i++)
			Host.keys(DOWN);
		Host.keys(FIRE);
		Host.waitFor("the battle", () -> canvas.battle != null);
		scene = canvas.battle;
	}

	/** Plays on until every life is lost, then hands the closing key to the game-over screen. */
	static void loseEveryLife() throws Exception {
		// Host.play leaves the canvas hidden, so it must be shown again before FIRE can reach the
		// game-over screen.
		Host.play(() -> GameScene.sessionEnded, 30000);
		Host.show(canvas);
		Host.keys(FIRE);
	}

	/** Types a name into the form that the table opens, and saves it. */
	static void saveName(String name) throws Exception {
		Host.waitFor("the name form", () -> Host.current() == PlaneMIDlet.nameForm);
		NameForm form = PlaneMIDlet.nameForm;
		TextField field = (TextField) form.get(0);
		// The form caps a name at three characters.
		assertEquals(3, field.getMaxSize());
		field.setString(name);
		// This calls the form's private save command directly, as a softkey press would.
		Host.display().commandAction((Command) Host.get(form, "saveCommand"), form);
		Host.waitFor("the table", () -> Host.current() == canvas);
	}

	@Test
	public void a1_newGameFliesInMovesFiresAndScores() throws Exception {
		canvas = Host.menu();
		startBattle(0);
		// While a battle runs, the canvas reports its stateGameOver value.
		assertEquals(canvas.stateGameOver, canvas.state);
		assertEquals("第一关", Host.get(scene, "titleText").toString());
		assertTrue(Host.playing(0));
		Host.waitFor("the plane to fly in", BattleTest::flownIn);
		int[] p = player();
		assertTrue(p[2] < canvas.screenHeight);

		// p is the live array, so the lambdas below see the moves that the canvas's own loop
		// makes.
		int x = p[1];
		Host.display().keyPressed(LEFT);
		Host.waitFor("the plane to move left", () -> p[1] < x);
		Host.display().keyReleased(LEFT);
		Host.display().keyPressed(KEY_6);
		Host.waitFor("the plane to move right", () -> p[1] > x);
		Host.display().keyReleased(KEY_6);

		int[][] shots = Host.get(scene, "playerBullets");
		Host.waitFor("a shot", () -> any(shots));
		// Key 1 switches auto-fire, first off and then on again.
		Host.keys(KEY_1);
		assertFalse(scene.autoFire);
		Host.keys(KEY_1);
		assertTrue(scene.autoFire);

		// Key 5 drops a bomb, which leaves two and sets shockwave slot 0 to type 1.
		Host.keys(KEY_5);
		assertEquals(2, bombs());
		assertEquals(1, ((int[][]) Host.get(scene, "shockwaves"))[0][0]);
		// Key 3 switches fireMode between 1 and 0.
		Host.keys(KEY_3);
		assertEquals(1, scene.fireMode);
		Host.keys(KEY_3);
		assertEquals(0, scene.fireMode);

		int[][] enemies = Host.get(scene, "enemies");
		// The first play waits up to 400 steps for an enemy and the second up to 2000 for a score;
		// the show afterwards undoes the hiding that play did.
		Host.play(() -> any(enemies), 400);
		Host.play(() -> canvas.currentScore > 0, 2000);
		Host.show(canvas);
	}

	@Test
	public void a2_collisionsFollowPolarityAndPickups() throws Exception {
		// This play also hides the canvas, so from here on only the update calls in this test step
		// the battle.
		Host.play(BattleTest::flownIn, 200);
		int[] p = player();
		int[][] bullets = Host.get(scene, "enemyBullets"), enemies = Host.get(scene, "enemies");
		int[][] pickups = Host.get(scene, "pickups");
		// Emptying both pools uses bullets.length, so enemies needs at least that many slots.
		for (int i = 0; i < bullets.length; i++)
			bullets[i][0] = enemies[i][0] = 4;
		p[5] = 500;
		scene.comboCount = 4;
		scene.powerLevel = 5;

		// A type-18 bullet on the plane with the plane's own polarity is absorbed: p[5] stays at
		// 500, the combo resets to 0 and power rises from 5 to 6.
		bullets[0] = new int[] {18, p[1], p[2] + 1, 0, 0, 100, 0, scene.fireMode};
		scene.update();
		assertEquals(4, bullets[0][0]);
		assertEquals(500, p[5]);
		assertEquals(0, scene.comboCount);
		assertEquals(6, scene.powerLevel);

		// With the other polarity the same bullet costs its 100, so p[5] goes from 500 to 400.
		bullets[0] = new int[] {18, p[1], p[2] + 1, 0, 0, 100, 0, 1 - scene.fireMode};
		scene.update();
		assertEquals(400, p[5]);

		int spread = spread(), bombs = bombs();
		// Pickup type 0 raises the spread, capped at 3, and type 1 adds a bomb.
		pickups[0] = new int[] {0, p[1], p[2], 0, 0};
		pickups[1] = new int[] {1, p[1], p[2], 0, 0};
		scene.update();
		assertEquals(Math.min(spread + 1, 3), spread());
		assertEquals(bombs + 1, bombs());

		// Whatever the slots held, a burst shooter's shot costs 500 and a diver's shots get no fuse.
		for (int[] slot : bullets) {
			slot[5] = 0;
			slot[6] = 7;
		}
		// This picks a slot halfway round the 100-slot pool from the scene's enemyIndex.
		int e = ((int) Host.get(scene, "enemyIndex") + 50) % 100;
		int top = p[2] + 1 - canvas.sprites[21].height / 2, other = 1 - scene.fireMode;
		enemies[e] = new int[] {21, p[1], top, 0, 0, 99999, 0, 0, 9, other};
		enemies[e + 1] = new int[] {21, 0, 0, 0, 0, 99999, 0, 0, 1, other};
		// After one update, no type-18 bullet keeps its fuse of 7. After a second update, p[5] has
		// fallen from 600 to 100, the 500 of the burst shot.
		p[5] = 600;
		scene.update();
		for (int[] slot : bullets)
			if (slot[0] == 18)
				assertEquals(0, slot[6]);
		scene.update();
		assertEquals(100, p[5]);
		// Both test enemies are freed before the canvas runs the battle again.
		enemies[e][0] = enemies[e + 1][0] = 4;
		Host.show(canvas);
	}

	@Test
	public void b_pauseStopsTheBattleAndFourStarsThenPoundToggleInvincibility() throws Exception {
		Host.keys(RIGHT_SOFT);
		assertTrue(canvas.paused);
		assertEquals("游戏暂停", scene.pauseText.toString());
		// The tick counter stays the same across 300 ms, which shows that the paused loop does not
		// step the battle.
		int ticks = Host.get(scene, "tickCounter");
		Thread.sleep(300);
		assertEquals(ticks, (int) Host.get(scene, "tickCounter"));

		// Four stars then pound turn the cheat on. Five stars then pound leave it as it is, and
		// four again turn it off.
		Host.keys(STAR, STAR, STAR, STAR, POUND);
		assertTrue(GameCanvas.cheatActive);
		Host.keys(STAR, STAR, STAR, STAR, STAR, POUND);
		assertTrue(GameCanvas.cheatActive);
		Host.keys(STAR, STAR, STAR, STAR, POUND);
		assertFalse(GameCanvas.cheatActive);

		Host.keys(RIGHT_SOFT);
		assertFalse(canvas.paused);
		assertNull(scene.pauseText);
	}

	@Test
	public void c_leftSoftKeyGoesToTheMenuWhichContinuesTheSameBattleOrStartsAFreshOne() throws Exception {
		Host.keys(LEFT_SOFT);
		assertEquals(canvas.stateStart, canvas.state);
		Host.waitFor("the menu", () -> canvas.menuScene != null);
		// Item 1 is selected once a battle exists, and UP then DOWN come back to it.
		assertEquals(1, (int) Host.get(canvas.menuScene, "selected"));
		Host.keys(UP, DOWN);
		assertEquals(1, (int) Host.get(canvas.menuScene, "selected"));
		Host.keys(FIRE);
		assertEquals(canvas.stateContinue, canvas.state);
		assertSame(scene, canvas.battle);

		Host.keys(LEFT_SOFT);
		Host.waitFor("the menu", () -> canvas.menuScene != null);
		// From the menu, the right soft key also continues the same battle.
		Host.keys(RIGHT_SOFT);
		assertEquals(canvas.stateContinue, canvas.state);
		assertSame(scene, canvas.battle);

		Host.keys(LEFT_SOFT);
		Host.waitFor("the menu", () -> canvas.menuScene != null);
		// UP reaches the top item, which starts a new battle; the static scene then moves to it.
		Host.keys(UP, FIRE);
		Host.waitFor("a fresh battle", () -> canvas.battle != scene && canvas.battle != null);
		scene = canvas.battle;
	}

	@Test
	public void d_gameOverShowsItsImageThenTheTableTakesAName() throws Exception {
		// The canvas stays hidden here, so the game-over screen waits for the FIRE sent after
		// show.
		Host.play(() -> GameScene.sessionEnded, 30000);
		assertTrue(Host.playing(4));
		Host.Recorder g = new Host.Recorder();
		// The recorder shows that the game-over frame draws sprites[41].
		scene.render(g);
		assertTrue(g.images.contains(canvas.sprites[41].image));

		Host.show(canvas);
		Host.keys(FIRE);
		assertEquals(canvas.stateRank, canvas.state);
		int score = canvas.currentScore;
		// The score must beat the lowest default of 20, since a tie would stay behind it and not
		// be ranked.
		assertTrue("score " + score, score > 20);
		saveName("ABC");
		// Saving the name resets currentScore to 0, and the table then lists ABC with the score.
		assertEquals(0, canvas.currentScore);
		assertTrue(Host.painted(), Host.painted().contains("名:  ABC  " + score + "\n"));
		assertTrue(new ScoreStore("sort").getTopScore() >= score);
		Host.keys(RIGHT_SOFT);
		assertEquals(canvas.stateStart, canvas.state);
	}

	@Test
	public void e_hardModeHasOneGunNoBombsAndRanksInTheHeroTable() throws Exception {
		startBattle(1);
		// The second menu item gives previousState 2, with a single gun and no bombs.
		assertEquals(2, canvas.previousState);
		assertEquals(1, spread());
		assertEquals(0, bombs());
		Host.keys(KEY_5);
		// With no bombs, key 5 leaves shockwave slot 0 at 0.
		assertEquals(0, ((int[][]) Host.get(scene, "shockwaves"))[0][0]);

		loseEveryLife();
		assertEquals(canvas.stateHero, canvas.state);
		saveName("HRD");
		assertTrue(Host.painted(), Host.painted().startsWith("英雄榜\n"));
		assertTrue(Host.painted(), Host.painted().contains("名:  HRD  "));
		// The sort table's last slot still holds a default name.
		assertEquals("匿名", new ScoreStore("sort").getName(4));
		Host.keys(LEFT_SOFT);
		assertEquals(2, canvas.state);
	}

	@Test
	public void f_noviceModeHasFullSpreadThreeBombsLastingPowerAndNoRanking() throws Exception {
		startBattle(2);
		assertEquals(3, canvas.previousState);
		assertEquals(3, spread());
		assertEquals(3, bombs());
		// The sequence pauses, turns the cheat on with four stars and pound, and resumes, so the
		// plane survives 400 steps.
		Host.keys(RIGHT_SOFT, STAR, STAR, STAR, STAR, POUND, RIGHT_SOFT);
		int[] volleys = {0};
		// The counter goes up on each check, so play runs exactly 400 updates. Checks 1 to 400 are
		// false and each is followed by a step, and check 401 ends the loop.
		Host.play(() -> ++volleys[0] > 400, 401);
		assertTrue(scene.powerLevel >= 5);
		Host.show(canvas);
		// The same sequence turns the cheat off again, which only works once the canvas is shown.
		Host.keys(RIGHT_SOFT, STAR, STAR, STAR, STAR, POUND, RIGHT_SOFT);
		assertFalse(GameCanvas.cheatActive);

		int lowest = new ScoreStore("sort").getLowestScore();
		loseEveryLife();
		// After novice mode, the menu returns with no name form and the sort table's lowest score
		// is unchanged.
		assertEquals(canvas.stateStart, canvas.state);
		assertSame(canvas, Host.current());
		assertEquals(0, canvas.currentScore);
		assertEquals(lowest, new ScoreStore("sort").getLowestScore());
	}
}
