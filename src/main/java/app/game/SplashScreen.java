package app.game;

import Plane.PlaneMIDlet;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows the first image for four seconds, then the logo with a bar that grows by step pixels every
 * half second. When the bar is full, finish hands over to the game.
 */
public class SplashScreen extends FullCanvas implements Runnable {

	public int barWidth, barHeight, step, borderColor, baseColor;
	private int fadeSteps, fadeRed, fadeGreen, fadeBlue, fadeColor, fillColor; // Fade internal values
	private int progress = 0, barX, barY; // Draw progress window
	private Image logoImage, firstImage; // Draw logo image
	private boolean showingFirst = true;
	private boolean showingLogo = true;

	// Scratch loaded status
	public static boolean loaded = false;

	private boolean visible; // This prevents the functions from running when not displayed
	public PlaneMIDlet midlet;

	private Thread thread = null; // Animation thread

	// Constructor
	public SplashScreen(int width, int height, int step, int border, int base, PlaneMIDlet midlet) {
		// Starting at minus step makes the first bar width, step + progress, equal zero.
		barWidth = width; barHeight = height; this.step = step; progress = -step; // Bar aspect
		borderColor = (border == 0) ? 0x626466 : border; // Border color
		baseColor = (base == 0) ? 0xAB9D : base; // Background color

		this.midlet = midlet; // We need the main MIDlet to pass status and focus

		thread = new Thread(this); // Create the animation thread

		loadResources(); // Load all resources

		visible = true; // Set visibility to true to initiate thread

		thread.start(); // We start the animation- single initiation point
	}

	private void loadResources() {
		try {
			// Here we load the logo file, and set additional values
			fadeSteps 	 = barWidth / step; // Number of progress steps across the bar
			fadeRed   = (0xDD - ((baseColor & 0xFF0000) >> 16)) / fadeSteps; // Fade color steps
			fadeGreen = (0xEF - ((baseColor & 0x00FF00) >>  8)) / fadeSteps; // Fade color steps
			fadeBlue  = (0xEF - (baseColor  & 0x0000FF)) / fadeSteps; // Fade color steps
			fadeColor = (fadeRed << 16) + (fadeGreen << 8) + fadeBlue; // Fade step composition
			fillColor = baseColor; // Fill color
			barX = (getWidth() - barWidth) / 2; barY = (getHeight() / 2) + 30; // Bar location

			// Load the logo
			logoImage 	= Image.createImage("/res/logo.png");
			firstImage 	= Image.createImage("/res/first.png");
		} catch (Exception e) { e.printStackTrace(); }
	}

	public void hideNotify() {
		visible = false;
	} public void showNotify() { visible = true; }

	protected void paint(Graphics g) {
		if (showingFirst) {
			g.drawImage(firstImage, getWidth() / 2, getHeight() / 2, Graphics.HCENTER|Graphics.VCENTER); // Draw the first image
			
			// The flag is static, so startThread runs once per program run, on the first paint of
			// the first image.
			if (!loaded) {
				PlaneMIDlet.instance.startThread();
				loaded = true;
			}
			
		} else if (showingLogo && logoImage != null) {
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.drawImage(logoImage, getWidth() / 2, (getHeight() / 2) - 10, Graphics.HCENTER|Graphics.VCENTER); // Draw the logo
			g.setColor(borderColor); // Draw the border
			// drawRect spans width + 1 pixels, so this outline sits one pixel outside the bar on
			// every side.
			g.drawRect(barX-1, barY-1+15, barWidth+1, barHeight+1);
			g.setColor(fillColor); // Draw bar content
			g.fillRect(barX, barY+15, step + progress, barHeight);

		}
	}

	public void finish() {
		logoImage = null; // Clean up all images
		firstImage = null;
		thread = null;
		PlaneMIDlet.instance.showGame();
	}

	public void run() {
		try {
			// Ends when the fill reaches barWidth. With barWidth 100 and step 10, that is the
			// first image's 4 s plus ten half-second ticks, 9 s in all.
			while (progress < (barWidth - step)) {
				// While hidden, neither the image switch nor the bar advances.
				if (visible) {
					if (showingFirst) {
						Thread.sleep(4000);
						showingFirst = false;
					} else {
						progress+=step;
						Thread.sleep(500);
					}
					repaint();
				}
			}
			finish();
		} catch(Exception ex) {ex.printStackTrace();};
	}
}
