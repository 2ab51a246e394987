/*
 * This test plays one novice session through every stage with the cheat on, so the plane cannot
 * die. It checks the boss award, the stage titles and music, the final image, and that
 * settingsFlag is stored where a new GameCanvas reads it back.
 */
package Plane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import game.GameScene;

import org.junit.Test;

public class StagesTest {

	@Test
	public void bossesEndTheStagesUntilTheFinalImageAndTheRoundIsSaved() throws Exception {
		GameCanvas canvas = Host.menu();
		assertFalse(canvas.settingsFlag);
		Host.keys(-5);
		Host.waitFor("the battle", () -> canvas.battle != null);
		GameScene scene = canvas.battle;
		// This pauses, turns the cheat on with four stars and pound, and resumes.
		Host.keys(-7, 42, 42, 42, 42, 35, -7);
		assertTrue(GameCanvas.cheatActive);

		Host.play(() -> Host.get(scene, "flashing"), 3000);
		int[][] enemies = Host.get(scene, "enemies");
		// Within 30 steps of the flashing, an enemy of type 2 with index 8 at 20 appears.
		Host.play(() -> {
			for (int[] enemy : enemies)
				if (enemy[0] == 2 && enemy[8] == 20)
					return true;
			return false;
		}, 30);
		int score = canvas.currentScore;
		Host.play(() -> Host.get(scene, "bossCleared"), 3000);
		// Clearing the boss adds at least 5000 to the score and starts track 3.
		assertTrue(canvas.currentScore >= score + 5000);
		assertTrue(Host.playing(3));
		// Stage 1 shows the second title, stageKind 1 and track 1, and settingsFlag is still
		// false. By stage 2, stageKind is 0 and the flag is true.
		Host.play(() -> GameScene.stage == 1, 3000);
		assertEquals("第二关", Host.get(scene, "titleText").toString());
		assertEquals(1, canvas.stageKind);
		assertTrue(Host.playing(1));
		assertFalse(canvas.settingsFlag);

		Host.play(() -> GameScene.stage == 2, 5000);
		assertEquals(0, canvas.stageKind);
		assertTrue(canvas.settingsFlag);

		Host.play(() -> GameScene.sessionEnded, 20000);
		assertEquals(8, GameScene.stage);
		Host.Recorder g = new Host.Recorder();
		scene.render(g);
		assertTrue(g.images.contains(canvas.levelImage));

		Host.show(canvas);
		Host.keys(-5);
		// A new canvas reads settingsFlag back as true, so the flag outlives the canvas that set
		// it.
		assertTrue(new GameCanvas(PlaneMIDlet.instance).settingsFlag);
	}
}
