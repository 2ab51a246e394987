/*
 * These tests paint a TextPanel into the host's Recorder and check how its text wraps and pages.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Plane.Host;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

public class TextPanelTest {
	static Font font;

	@BeforeClass
	public static void startHost() throws Exception {
		Host.start();
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	}

	static String painted(TextPanel panel) {
		Host.Recorder g = new Host.Recorder();
		panel.paint(g);
		return g.text.toString();
	}

	@Test
	public void linesBreakBetweenWordsWithinTheWidth() {
		String text = "ab cd ef gh ij kl mn op qr st uv wx yz ab cd ef gh ij kl mn op";
		// Each line must fit in 90 of the 100 pixels and have no spaces at either end. Joining the
		// lines with single spaces gives back the text, so the only breaks fall at spaces.
		String[] lines = painted(new TextPanel(text, font, 100, 200, null)).split("\n");
		assertTrue(lines.length > 1);
		for (String line : lines) {
			assertTrue(line, font.stringWidth(line) <= 90);
			assertEquals(line, line.trim());
		}
		assertEquals(text, String.join(" ", lines));
	}

	@Test
	public void pagingStopsAtTheLastPage() {
		// A height of 12 plus three font heights holds three lines per page. The first DOWN shows
		// 4 to 6 and the second shows 7. The third DOWN stays on 7, and UP returns to 4 to 6.
		TextPanel panel = new TextPanel("1\n2\n3\n4\n5\n6\n7", font, 100, 12 + 3 * font.getHeight(), null);
		assertEquals("1\n2\n3\n", painted(panel));
		panel.handleKey(-2);
		assertEquals("4\n5\n6\n", painted(panel));
		panel.handleKey(-2);
		panel.handleKey(-2);
		assertEquals("7\n", painted(panel));
		panel.handleKey(-1);
		assertEquals("4\n5\n6\n", painted(panel));
	}
}
