/*
 * These tests draw through the host's Recorder and check where SpriteSheet places the whole image,
 * so that the chosen frame lands at the given point.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import Plane.Host;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class SpriteSheetTest {
	static Image image;

	@BeforeClass
	public static void startHost() throws Exception {
		Host.start();
		image = Image.createImage(80, 40);
	}

	/** Where the whole image goes when the given frame is drawn at (100, 50). */
	static String drawn(SpriteSheet sheet, int frame, int anchor) {
		Host.Recorder g = new Host.Recorder();
		sheet.draw(g, frame, 100, 50, anchor);
		// This is the first place the sheet drew the image at.
		return g.places.get(0);
	}

	@Test
	public void gridFramesGoRowByRowFromTheAreaCorner() {
		// A 64×32 area of 16×16 frames holds 4 columns and 2 rows, which is 8 frames. Frame 5 is
		// at row 1, column 1, which is (32, 24) in the image, so a top-left draw at (100, 50) puts
		// the image at (68, 26). Frame 0 sits at (16, 8), and centring it puts its corner at (92,
		// 42), so the image goes to (76, 34).
		SpriteSheet sheet = SpriteSheet.createFromGrid(image, 16, 8, 64, 32, 16, 16);
		assertEquals(8, sheet.getFrameCount());
		assertEquals("68,26", drawn(sheet, 5, Graphics.TOP | Graphics.LEFT));
		assertEquals("76,34", drawn(sheet, 0, Graphics.VCENTER | Graphics.HCENTER));
	}

	@Test
	public void areasThatLeaveTheImageOrAreNotWholeFramesAreRefused() {
		// At x 32, a width of 64 ends at 96, past the 80-pixel image. A width of 60 is not a whole
		// number of 16-pixel frames.
		assertThrows(IllegalArgumentException.class, () -> SpriteSheet.createFromGrid(image, 32, 0, 64, 32, 16, 16));
		assertThrows(IllegalArgumentException.class, () -> SpriteSheet.createFromGrid(image, 0, 0, 60, 32, 16, 16));
	}

	@Test
	public void aFrameOrderPicksTheGridFrames() {
		SpriteSheet sheet = SpriteSheet.createFromGrid(image, 16, 8, 64, 32, 16, 16);
		// Frame 0 becomes grid frame 7 at (64, 24), so the image goes to (36, 26). Frame 1 becomes
		// grid frame 0 at (16, 8), so the image goes to (84, 42).
		sheet.setFrameOrder(new int[] {7, 0});
		assertEquals(2, sheet.getFrameCount());
		assertEquals("36,26", drawn(sheet, 0, Graphics.TOP | Graphics.LEFT));
		assertEquals("84,42", drawn(sheet, 1, Graphics.TOP | Graphics.LEFT));
	}
}
