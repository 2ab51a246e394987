package app.game;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Cuts a bunch of sprites out of one image.

public class SpriteSheet {			// Note: Everything left-shifts so the current frame will be at 0,0.
	private static final int TOP_LEFT_ANCHOR = Graphics.TOP | Graphics.LEFT;	// For clipping & drawRegion().
	protected int[] offsetX, offsetY;			// Precomputed frame positions in the image.
	public Image image;						// Set these two manually if you want to.
	public int[] frameOrder;				// Uses frameOrder[currentFrame] to look up a frame number.
	public int width, height;		// All your frames must be equally sized.
	public int frameCount, currentFrame;	// Make sure you understand indexing if you position frames manually.

	/**
	 * Frames are numbered row by row from the area's top-left corner. A 64x32 area of 16x16 frames
	 * gives 4 across, 2 down and 8 frames, and frame 5 sits 16 right and 16 down from the area
	 * corner. Throws IllegalArgumentException if the area leaves the image or is not a whole
	 * number of frames.
	 */
	public static SpriteSheet createFromGrid(Image anImage, int offsetXInImage, int offsetYInImage, int areaWidth, int areaHeight, int frameWidth, int frameHeight) {
		final int imageWidth = anImage.getWidth(), imageHeight = anImage.getHeight();

		// Looks for bad inputs.
		if( offsetXInImage < 0 || offsetYInImage < 0 || areaWidth <= 0 || areaHeight <= 0 || offsetXInImage+areaWidth > imageWidth || offsetYInImage+areaHeight > imageHeight || frameWidth <= 0 || frameHeight <= 0 || areaWidth % frameWidth != 0 || areaHeight % frameHeight != 0 )
			throw new IllegalArgumentException();

		// Make instance and copies over parameters.
		final SpriteSheet instance = new SpriteSheet();
		instance.image = anImage;
		instance.width  = frameWidth ;
		instance.height = frameHeight;

		// Look up rects.
		final int    subImagesAcross = areaWidth  / frameWidth;
		final int    subImagesDown   = areaHeight / frameHeight;
		final int    totalSubImages  = subImagesAcross * subImagesDown;
		instance.offsetX = new int[totalSubImages];
		instance.offsetY = new int[totalSubImages];

		// Frame offsets, row by row; every frame is full-sized.
		{ int down=subImagesDown; while( --down>=0 ) { int across=subImagesAcross; while( --across>=0 ) { final int index=down*subImagesAcross+across;
		  instance.offsetX[index] = offsetXInImage + frameWidth *across;
		  instance.offsetY[index] = offsetYInImage + frameHeight*down  ;
		}}}
		instance.frameCount = totalSubImages;

		return instance;
	}

	/**
	 * The whole image is one frame and the offsets stay unset, so this sheet is drawn with
	 * draw(canv, x, y, anchor) rather than draw(canv, frame, x, y, anchor). An image that cannot
	 * be read throws its IOException to the caller.
	 */
	public static SpriteSheet loadFromPath(String path) throws IOException {
		final SpriteSheet instance = new SpriteSheet();
		instance.image = Image.createImage(path);
		instance.width  = instance.image.getWidth()  ;
		instance.height = instance.image.getHeight();
		return instance;
	}

	public int getCurrentFrame() { return currentFrame; }
	public int getFrameCount() { return frameCount; }
	public int getSize() { return offsetX.length; }

	/**
	 * Stepping wraps at frameCount in both directions.
	 */
	public void nextFrame() {
		currentFrame++;
		if( currentFrame >= frameCount )
			currentFrame = 0;
	}
	public void previousFrame() {
		currentFrame--;
		if( currentFrame < 0 )
			currentFrame = frameCount-1;
	}

	public void setCurrentFrame(int anIndex) { currentFrame = anIndex; }

	/**
	 * frameCount becomes the order length, so stepping cycles through the order. Each entry must
	 * be a frame index below getSize().
	 */
	public void setFrameOrder(int[] newOrder) {
		frameCount = newOrder.length;
		frameOrder = newOrder;
	}

	/**
	 * Only these three anchors get a matching clip. Any other anchor is clipped as if it were
	 * top-left.
	 */
	public void draw(Graphics canv, int x, int y, int anchor) {
		if (anchor == (Graphics.HCENTER | Graphics.TOP)) {
			canv.setClip(x-(width/2), y, width, height);
		} else if (anchor == (Graphics.VCENTER | Graphics.HCENTER)) {
			canv.setClip(x-(width/2), y-(height/2), width, height);
		} else if (anchor == (Graphics.RIGHT | Graphics.TOP)) {
			canv.setClip(x-width, y, width, height);
		} else {
			canv.setClip(x, y, width, height);
		}
		canv.drawImage(image, x, y, anchor);
	}

	public void drawCurrent(Graphics canv, int x, int y, int anchor) {
		draw(canv, currentFrame, x, y, anchor);
	}
	
	/**
	 * Shifts the whole image so the chosen frame lands at the corner, and the clip hides the rest.
	 * The clip stays set afterwards.
	 */
	public void draw(Graphics canv, int frame, int x, int y, int anchor) {
		// Convert anchor to a top-left corner.
		if( (anchor & Graphics.HCENTER) != 0 )  x -= width /2;
		else
		if( (anchor & Graphics.RIGHT  ) != 0 )  x -= width;

		if( (anchor & Graphics.VCENTER) != 0 )  y -= height/2;
		else
		if( (anchor & Graphics.BOTTOM ) != 0 )  y -= height;

		// When frameOrder is set, frame indexes into it. Otherwise it picks a grid frame directly.
		final int imageFrame = (frameOrder==null) ? frame : frameOrder[frame];

		// Set clip where we want to draw the image.
		canv.setClip( x, y, width, height );

		// Draw the region into the Graphics.
		if( image != null )
			canv.drawImage( image, x-offsetX[imageFrame], y-offsetY[imageFrame], TOP_LEFT_ANCHOR );
	}
	public void release() {
		image = null;
		frameOrder = null;
	}
}
