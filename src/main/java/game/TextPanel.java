/*
 * Breaks a string into lines that fit the panel width and shows them one page at a time. The
 * constructor wraps the text, then runs the same layout as paint to count page breaks and the line
 * count of the first page. paint draws from pageIndex times that count, so every page is assumed
 * to be as long as the first. Keys -1 and -2 change the page, and the exit keys restore
 * previousState and unlink the panel.
 */
package game;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import Plane.GameCanvas;

/**
 * 可翻页的文本面板。
 */
public class TextPanel {
    private GameCanvas game = null;
	public int viewHeight = 24; 
	// 字体
    public Font font;
    // 行高
    public int lineHeight;
    // 文本
    public String text;
    // 每一行的文字
    protected short[][] lines = new short[5][4];
    protected int lineCount = 0;
    int width, height;
    /**
     * pageCount is the number of page breaks, so pages run from index 0 to pageCount.
     */
    private int pageIndex = 0, pageCount = 0;
    // 第一页的行数
    private int linesPerPage = 0;

    /**
     * Creates a new text panel.
     *
     * @param text the text displayed in the panel.
     * @param font the font for this panel. If <code>null</code> is
     *             specified the <code>Font.getDefaultFont()</code>
     *             font is used.
     * @param width the width of this text panel.
     * @param height the height of this text panel.
     * @param g the game canvas.
     */
    public TextPanel(String text, Font font, int width, int height, GameCanvas g) {
    	game = g;
            this.text = text;
            this.font = (font != null) ? font : Font.getDefaultFont();
            lineHeight = this.font.getHeight();
            this.width = width;
            this.height = height;
            
            wrapLines();
            
            for(int i=0, y=12; i<lineCount; i++, y+=lineHeight) {
                    if(y > this.height-lineHeight) {
                            if(pageCount == 0) linesPerPage = i;
                            pageCount++;
                            y = 12;
                    }
            }
    }

    protected void wrapLines() {
            // wrap lines
            lineCount = 0;
            int start = 0;
            // Each newline-separated segment is wrapped on its own; an empty segment adds no line,
            // so blank lines in the text vanish.
            int end = text.indexOf('\n');
            char[] chars = text.toCharArray();
            int len = chars.length;
            while(end != -1) {
                    wrapLine(chars, start, end);
                    start = end+1;
                    end = text.indexOf('\n', start);
            }
            // Text after the last newline is wrapped only if it is not empty.
            if(start < len) {
                    wrapLine(chars, start, len);
            }
    }

    private void wrapLine(char[] chars, int start, int end) {
            // 10 px of the width is kept for the margins.
            int hSpace =  // horizontal space allowed for text
                    width
                            - 10
                            /*left margin + right margin*/;
            int len = end;
            if(len > start + hSpace) {
                    len = start + hSpace;
            }
            // A line is searched among at most hSpace/2 characters; for example, width 100 gives
            // hSpace 90 and at most 45 characters per line.
            int stepSize = hSpace >> 1;
            int lineend = end;
            int pos = start;
            while(pos < lineend) {
                    int lo = pos;
                    int hi = end > pos + stepSize ? pos + stepSize : end;
                    int mi = hi;
                    // Binary search for the longest prefix from pos whose pixel width fits hSpace.
                    // If the whole stepSize chunk fits, the first test sets lo to hi and the loop
                    // ends with mi at hi.
                    while(lo < mi && mi <= hi) {
                            int w = font.charsWidth(chars, pos, mi-pos);
                            if(w < hSpace) {
                                    lo = mi;
                                    mi = (lo + hi) >> 1;
                            }
                            else if(w > hSpace) {
                                    hi = mi;
                                    mi = (lo + hi) >> 1;
                            }
                            else break;
                    }
                    int delta = 0;
                    if(mi < lineend) {
                            // search for " "
                            if(chars[mi] != ' ') {
                                    boolean blankFound = false;
                                    int k = mi;
                                    for(int j = mi - (mi - pos) / 3; --k > j; ) {
                                            if(chars[k] == ' ') {
                                                    blankFound = true;
                                                    break;
                                            }
                                    }
                                    if(blankFound) {
                                            mi = k + 1; // go behind blank
                                            delta = -1; // but don't draw "space"
                                    }
                            }
                            else {
                                    // A blank right at the break is consumed but not counted in
                                    // the drawn length.
                                    mi++; // go behind blank
                                    delta = -1; // but don't draw "space"
                            }
                    }
                    // The array doubles when full, so any number of lines fits.
                    if (lineCount == lines.length) {
                            // Auto-grow
                            short[][] tempArray = new short[lineCount * 2][4];
                            System.arraycopy(lines, 0, tempArray, 0, lineCount);
                            lines = tempArray;
                    }            
                    lines[lineCount][0] = (short) pos;          // left
                    lines[lineCount][1] = (short) (mi-pos + delta);  // length
                    lines[lineCount][2] = (short) font.charsWidth(chars, pos,
                                                            lines[lineCount][1]);
                    lineCount++;
                    
                    pos = mi;
            }
    }

    public void paint(Graphics graph) {
    	graph.setColor(0xffffff);
    	graph.fillRect(0, 0, width, height);
    	graph.setColor(0x000000);
    	
            graph.setFont(font);
            int vOffset = 12;
            char[] chars = text.toCharArray();
            
            // The page starts at pageIndex*linesPerPage and stops at the first line that would
            // cross height-lineHeight, the same test the constructor used.
            for(int i=pageIndex*linesPerPage; i<lineCount; i++) {
                    short[] line = lines[i];    
                    if(vOffset > height-lineHeight) {
                            break;
                    }

                graph.drawChars(chars, line[0], line[1], line[3] + 10,
                                                    vOffset, Graphics.TOP|Graphics.LEFT);
                    vOffset += lineHeight;
            }
            
            // The clip is reset to the panel area after drawing.
            graph.setClip(0, 0, width, height);
    }

    public void handleKey(int key) {
    	if (key == -1) { // 上翻
    		if (pageIndex > 0)
    			pageIndex--;
    	}
    	if (key == -2) { // 下翻
    		// pageIndex can reach pageCount, which is the last page.
    		if (pageIndex < pageCount)
    			pageIndex++;
    	} 
    	//退出
        if(key == -6 || key == -7 || key == -5)
        {
            // The exit keys -6, -7 and -5 are checked after paging, so one key can both page and
            // close.
            game.state = game.previousState;
            
            release();
        }
    }
    
    private void release() {
	// Clears the canvas's reference and this panel's own, so the panel is unusable after closing.
	game.textPage = null;
	game = null;
    }
}
