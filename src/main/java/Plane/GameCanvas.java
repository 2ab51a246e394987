/*
 * Runs the plane game's full-screen canvas: a background thread requests a repaint every 50 ms,
 * and each paint dispatches on the int field state to draw the menu, the battle scene, a score
 * list, the sound options or a text page. Each scene object is created lazily the first time its
 * state is painted. Key presses are routed by the same state, so each scene gets keys only while
 * its state is current, while arrow flags are tracked on their own for the battle. State values 0
 * to 9 follow the order of menuItems. loadImages must fill sprites and sounds before battle or
 * music code runs, and one boolean setting is kept in the record store "plane_data".
 */
package Plane;

import app.game.ScoreStore;
import app.game.SpriteSheet;

import game.GameScene;
import game.ItemMenu;
import game.MidiPlayer;
import game.SoundToggle;
import game.TextPanel;

import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/** 游戏程序中的Canvas界面 */
public class GameCanvas extends FullCanvas implements Runnable {
	/*---------- 成员变量 -----------*/
    private int musicDelay = 0;    //timer used for starting sound
    /** 主线程 */
    private Thread loopThread = null;
    
    /** 显示消息的字体 */
    public Font font = Font.getFont(
							Font.FACE_SYSTEM,
							Font.STYLE_PLAIN,
							Font.SIZE_SMALL);
    
    private MIDlet midlet = null;
    
    /** 存储RMS记录 */
    private RecordStore recordStore = null;
       
    /** 主要选单菜单项 */
    public String[] menuItems = {"开始游戏", "继续游戏", "高手模式", "新手模式", 
                                 "排行榜", "英雄榜", "声音设置", "游戏帮助", 
                                 "客服信息", "退出游戏"};
    
    /** 游戏帮助信息 */
    private String introText = 
		"  钢铁帝国的军队开始侵蚀这个世界，从地面一直到天空，" +
		"他们妄图用机器完全取代人类。人类为了保护自己的家园," +
		"制造了唯一可以对抗钢铁帝国军队的超级武器人型克隆机体" +
		"，一场世纪末的毁灭之战就这样开始了。武器有两种：主枪，" +
		"有弹药限制；毁灭级武器，威力惊人。主枪吃到宝物后可升级两次。" +
		"游戏中左键呼出主菜单，右键暂停。数字键2、4、6、8或方向键控制飞机移动。" +
		"数字1键为主枪发射开关，数字3键：机体变形转换机体，此时可将同属性敌机的" +
		"子弹转化自己的子弹，5键或中间键使用毁灭级武器。" + 
	        "游戏另外还分成新手模式和高手模式，高手模式分数会在英雄榜中进行记录。";
   
    /** 客服信息 */
    private String contactText = 
    "    \n     \n" +
    "    \n   客服电话 (000)1234567\n" + "   Email：\n   Service@support.example" ;
    
    /** 得到屏幕宽度 */
    public final int screenWidth = this.getWidth();
    
    /** 得到屏幕高度 */
    public final int screenHeight = this.getHeight();
    
    /** 游戏状态：开始，用整型数0表示 */
    public final int stateStart = 0;
    
    /** 游戏状态：继续游戏，用整型数1表示 */
    public final int stateContinue = 1;
    
    /** 游戏状态：高手模式，用整型数2表示 */
    public final int stateHard = 2;
    
    /** 游戏状态：新手模式，用整型数3表示 */
    public final int stateNovice = 3;
    
    /** 游戏状态：排行榜，用整型数4表示 */
    public final int stateRank = 4;
    
    /** 游戏状态：英雄榜，用整型数5表示 */
    public final int stateHero = 5;
    
    /** 游戏状态：声音设置，用整型数6表示 */
    public final int stateSound = 6;
    
    /** 游戏状态：游戏帮助，用整型数7表示 */
    public final int stateHelp = 7;
    
    /** 游戏状态：客服信息，用整型数8表示 */
    public final int stateService = 8;
    
    /** 游戏状态：退出游戏，用整型数9表示 */
    public final int stateExit = 9;
    
    /** 游戏状态：游戏，用整型数10表示 */
    public final int stateGame = 10;
    
    /** 游戏状态：GameOver，用整型数11表示 */
    public final int stateGameOver = 11;
    
    /** 红色 */
    public final int colorRed = 0xff0000;
    
    /** 黄色 */
    public final int colorCream = 0xf7ea13;
    
    /** 白色 */
    public final int colorWhite = 0xffffff;
    
    /** 数字0 */
    public final int zeroValue = 0;
    
    /** 两个字符'a'的宽度 */
    public final int doubleCharWidth = font.charWidth('a') * 2;
    
    //默认按键方式
    public byte keyMode = 0;
    
    //响应按键标志
    public byte keyFlag = 1;
    
	/*----------   游戏状态  -----------*/
    
    /** 默认的场景为开始场景 */
    public int state = stateStart;
    
    /** 先前的场景 */
    public int previousState = stateStart;
    
    /** 游戏暂停标志 */
    public boolean paused = false;
    
    /** 游戏设置标志 */
    public boolean settingsFlag = false;
    
    /* 排行榜得分 */
    /** 英雄榜的分数 */
    public int[] scoreArray = { 0, 0, stateHard };
    
    public int stageKind = 0;
    
    public static int globalIndex = 0;
    
    //上下左右方向键的按下操作
    public boolean upPressed = false;
    public boolean downPressed = false;
    public boolean leftPressed = false;
    public boolean rightPressed = false;
    
    /** 当前获得的分数 */
    public int currentScore =  0;
    
    /** 是否播放声音 */
    public boolean soundEnabled = true;
    
    /** 分数是否已提交 */
    public boolean scoreSubmitted = false;
    
	/*----------   游戏界面  -----------*/
    /** 选单物件 */
    public ItemMenu menuScene = null;
    
    /** 游戏界面 */
    public GameScene battle = null;
    
    /** 文字视窗 */
    public TextPanel textPage = null;
    
    /** 设定菜单*/
    public SoundToggle optionsMenu = null;
    
    /** 排行榜得分对象 */
    public ScoreStore rankList = null;
    
    /**
     * Sparse table filled by loadImages at fixed slots, leaving gaps such as 1, 7 to 9 and 12 to
     * 14 null; code reading a slot depends on that exact layout.
     */
    public SpriteSheet[] sprites = new SpriteSheet[100];    //游戏资源图片精灵表
    /**
     * Filled by loadImages from 1.png to 4.png into indices 0 to 3, with index 3 loaded first.
     */
    public Image[] numberImages = new Image[4];
    /**
     * Counts * presses made while paused; keyPressed resets it on every # whether or not the cheat
     * toggles.
     */
    public static int cheatCount = 0;   //记录输入秘籍的次数，一次为一个*号
    public static boolean cheatActive = false;  //秘籍是否开启
    public static boolean imagesLoaded = false;   //用于标示游戏图片是否已经载入
    /**
     * drawRankList indexes entries 0 to 4, one per row, so the array must keep at least five
     * entries.
     */
    public String[] chineseNumbers = {"一", "二", "三", "四", "五"};  //名次的中文形式
    
    /**
     * When true, the next paint in a battle state drops the current battle so a fresh GameScene is
     * built.
     */
    public static boolean firstScreen = true;   //是否第一次进入游戏
    
    /**
     * loadImages fills only index 0; releaseResources releases either slot only if it is non-null.
     */
    public SpriteSheet[] planeSprites = new SpriteSheet[2];     //飞机图片精灵表
    public Image tempImage = null;  //临时存储图片
    public Image logoImage = null;  //logo图片
    public Image lifeImage = null;  //生命图片
    public Image selectImage = null;    //选项界面图片
    public Image levelImage = null;  //通关图片
    public Image extraImage = null;
    public SpriteSheet weaponSprite = null;
    public SpriteSheet weaponSprites = null; //武器类型图片精灵表
    public Image shotImage = null;
    public Image bigImage = null;
    public Image spareImage = null;
    
    /**
     * Index 0 plays for stage 0 and index 1 for any other stage, 2 outside battle, and 3 or 4
     * after a session ends, chosen by stage 8 or more versus below 8; all are started with
     * play(-1).
     */
    public MidiPlayer[] sounds = new MidiPlayer[5]; //游戏中的声音
    
    /** 游戏界面构造函数 */
    public GameCanvas(MIDlet midlet) {
		// Order matters: settings are read before the menu is built, and the thread starts last,
		// so the first repaint already finds menuScene (paint would otherwise create it and draw
		// it one frame later).
		this.midlet = midlet;
		//创建主线程对象
		loopThread = new Thread(this);
                
		// 设置为最高优先级
		loopThread.setPriority(Thread.MAX_PRIORITY);
		
		//读取记录存储
		loadSettings();
		
		//创建菜单
		menuScene = new ItemMenu(this);
		
		//启动主线程
		loopThread.start();
	}
	
	//当游戏界面获得第一按键焦点时，处理用户通过键盘发出的按键信息
	protected void keyPressed(int keyCode) {
	    
            // Keys reach only the object of the current state; stateExit and stateGame have no
            // case here, but the arrow flags below are still set for them.
            switch(state) {
                //获得游戏开始前的按键操作
                case stateStart:
                case stateHard:
                case stateNovice:
                    // Hard and novice modes are menu screens too, so they share the menu scene's
                    // key handling.
                    if (menuScene != null) {
                        menuScene.handleKey(keyCode);
                    }
                    break;
                //获得游戏界面中的按键操作
                case stateContinue:
                case stateGameOver:
                    
                    //查看游戏界面是否为null
                    if (battle != null) {
                        //如果游戏没有结束判断暂停按键是否按下
                        if((keyCode == -7) && (GameScene.sessionEnded == false)) {
                            //反转游戏暂停过暂停模式
                            paused = !paused;
		                    
                            //游戏暂停
                            if (paused == true) {
                                //将暂停文字赋给GameScene
                                battle.pauseText = new StringBuffer("游戏暂停");
                                //停止音乐播放
                                sounds[0].pause();
                            }
                            //游戏不再暂停
                            else {
                                //取消暂停文字
                                battle.pauseText = null;
                                //播放音乐
                                if (soundEnabled == true) {
                                    // Music resumes by stage: stage 0 uses sounds[0], any other
                                    // stage sounds[1], the same choice paint and
                                    // PlaneMIDlet.startApp make.
                                    if (GameScene.stage == 0)
                                        sounds[0].play(-1);
                                    else
                                        sounds[1].play(-1);
                                }
                            }
		        }

                        //秘籍使用
                        if(paused == true) 
                        {
                            // While paused, * presses are counted and # toggles cheatActive only
                            // when exactly four were counted, then clears the count; for example
                            // ****# toggles, *****# does not, and a lone # just resets.
                            if(keyCode == KEY_STAR)
                            {
                                 cheatCount ++;
                             }
                            else if(keyCode == KEY_POUND)
                            {
                                if(cheatCount == 4)
                                    cheatActive = !cheatActive;
                                cheatCount = 0;
                            }
                        }

                        //游戏没有暂停
                        if (paused == false) {
                            // Input reaches the battle only while running; because paused has
                            // already been flipped above, the -7 press that unpauses is also
                            // passed on here.
                            battle.onKeyPressed(keyCode);
                        }
                    }
                    break;
                case stateRank:
                case stateHero:
                    // Any of the soft keys -5, -6 or -7 leaves the score list for previousState;
                    // other keys are ignored there.
                    handleSoftKey(keyCode);
	            break;
                case stateSound:
	            if (optionsMenu != null) {
                        optionsMenu.handleKey(keyCode);
	            }
	            break;
                //按下帮助选项
                case stateHelp:
                case stateService:
                    //如果文字panel不为null
	            if (textPage != null) {
                        textPage.handleKey(keyCode);
	            }
	            break;
	    }
	    
            //查看游戏界面是否为null
	    if (battle != null) {
		// 获得方向键的方向
	        if (keyCode == -3 || keyCode == KEY_NUM4)
                    leftPressed = true;
	        // Each direction takes both its arrow code and its number key, for example -4 or
	        // KEY_NUM6 for right; flags are set in any state as long as a battle exists, and
	        // cleared only by keyReleased or showNotify.
	        if (keyCode == -4 || keyCode == KEY_NUM6)
		    rightPressed = true;
	        if (keyCode == -1 || keyCode == KEY_NUM2)
        	    upPressed = true;
        	if (keyCode == -2 || keyCode == KEY_NUM8)
        	    downPressed = true;
	    }
	}
	
	//当游戏界面释放按键焦点时，处理用户通过键盘发出的信息
	protected void keyReleased(int keyCode) {
	    // Mirror of the press handling: a flag stays set until its release, so a held key keeps
	    // moving the plane; with no battle, releases are ignored and flags stay as they were.
	    if (battle != null) {
        	//释放方向键
	        if (keyCode == -3 || keyCode == KEY_NUM4)
        	    leftPressed = false;
	        if (keyCode == -4 || keyCode == KEY_NUM6)
        	    rightPressed = false;
	        if (keyCode == -1 || keyCode == KEY_NUM2)
        	    upPressed = false;
        	if (keyCode == -2 || keyCode == KEY_NUM8)
        	    downPressed = false;
        }
	}
	
	//显示画面
	public void paint(Graphics g) {
        	// An exception in a frame is printed. A failed frame just leaves the screen partly
        	// drawn, and the next repaint tries again.
        	try {
                    // musicDelay counts down once per paint and music starts only on the frame it
                    // reaches 1; with showNotify setting 15, that is the 14th paint, about 700 ms
                    // at the 50 ms loop, and the next paint takes it to 0 without replaying.
                    if (musicDelay > 0)
		        musicDelay--;
        	    if (musicDelay == 1) {
	                if ((state != stateGameOver) && (state != stateContinue)) {
                            // Outside battle, the track follows how the last session ended: stage
                            // below 8 gives sounds[4], stage 8 or more gives sounds[3], and no
                            // ended session gives the menu track sounds[2].
                            if (GameScene.sessionEnded == true && GameScene.stage < 8)
				sounds[4].play(-1);
                            else if (GameScene.sessionEnded == true && GameScene.stage >= 8)
				sounds[3].play(-1);
                        	else
                            	    sounds[2].play(-1);
			} else {
	                    // In battle, music restarts only if not paused, matching the unpause
	                    // branch of keyPressed.
	                    if (paused == false) {
                                if (GameScene.stage == 0)
                                    sounds[0].play(-1);
                                else
                                    sounds[1].play(-1);
                            }
                    	}
            	    }
                    
	        	// Every case draws the scene for state; a case that must create its object first
	        	// (menu, battle) shows nothing on that frame and draws from the next one.
	        	switch(state) {
                            //游戏控制场景
                            case stateStart:
                            case stateHard:
                            case stateNovice:
                                //菜单不为空
                                if (menuScene != null) {
                                    menuScene.paint(g);
                                }
                                //创建菜单对象
                                else {
                    		    // The new menu is not painted this frame; the next repaint, 50 ms
                    		    // later, draws it.
                    		    menuScene = new ItemMenu(this);
                		}
                                break;
			
                            //游戏控制场景
                            case stateContinue:
                            case stateGameOver:
                                //第一次游戏
                		if (firstScreen == true) {
                                    //重置游戏界面场景“battle”
                                    battle = null;
                                     // ItemMenu sets firstScreen for a new game, so the existing battle
                                     // is discarded then, and kept on 继续游戏.
                                     firstScreen = false;
                		}
			
                		//游戏界面不为空
		                if (battle != null) {
                                    //游戏没有暂停
                                    if (paused == false) {
                                        // Game logic advances only from paint, one update per
                                        // frame, so the 50 ms repaint loop sets game speed;
                                        // pausing stops updates but keeps the scene drawn with its
                                        // pause text.
                                        battle.update();
                                    }
			                //显示游戏界面
                        	    battle.render(g);
                                }
                                //游戏界面为空
                		else {
                    		    // The scene is built on one frame and first updated and drawn on
                    		    // the next; paused is cleared so a pause left from an earlier
                    		    // battle does not freeze the new one.
                    		    battle = new GameScene(this);
                    		    paused = false;
                		}
                		break;
	                    
                            //显示排行榜
                            case stateRank:
                                // The list is created once per visit; handleSoftKey nulls it on
                                // leaving, so the next visit reopens the store, and whichever list
                                // state creates it picks "sort" or "hero".
                                if (rankList == null) {
                                    rankList = new ScoreStore("sort");
                                }
			        //如果排行榜上的最后一名分数小于当前获得的得分，就显示排行榜
			        if ((scoreSubmitted == false) && (currentScore > rankList.getLowestScore())) {
				    // While scoreSubmitted is false and the current score beats the lowest entry,
				    // every frame repeats this switch to the name form.
				    Display.getDisplay(midlet).setCurrent(PlaneMIDlet.nameForm);
			        }
                                
                                    drawRankList(g, "排行榜");
                                break;
				
                            //显示英雄榜
                            case stateHero:
                            
                                if (rankList == null) {
                                    // Same flow as the rank list, but on the "hero" store and with
                                    // its own title.
                                    rankList = new ScoreStore("hero");
                                }
			        //如果英雄榜上的最后一名分数小于当前获得的得分，就显示英雄榜
			        if ((scoreSubmitted == false) && (currentScore > rankList.getLowestScore())) {
				    Display.getDisplay(midlet).setCurrent(PlaneMIDlet.nameForm);
			        }
                                drawRankList(g, "英雄榜");
                                
                                break;
                            //显示声音设置
                            case stateSound:
                                if (optionsMenu == null) {
                                    // Created on first visit and kept afterwards, so the sound
                                    // options keep their object across visits.
                                    optionsMenu = new SoundToggle(this);
                                }
                                optionsMenu.paint(g);
                                break;
                            //显示游戏帮助信息
                            case stateHelp:
                                if (textPage == null) {
                                    // Help and service share textPage and build it only when null,
                                    // so it must be reset to null between them or the other page
                                    // shows the previous text.
                                    textPage = new TextPanel(introText, font, screenWidth, screenHeight, this);
			        }
			        textPage.paint(g);
                                break;
                            //显示客服信息
                            case stateService:
                                 if (textPage == null) {
                 			textPage = new TextPanel(contactText, font, screenWidth, screenHeight, this);
        			}
        			textPage.paint(g);
        			break;
                            //退出游戏
                            case stateExit:
                                // Leaving through the menu's exit item ends the MIDlet from inside
                                // paint.
                                PlaneMIDlet.exitGame();
                                break;
                            default:
                                break;
                }//end 中的switch
            }//end 的try
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/** 作为GameCanvas的线程 */
	public void run() {
	    // Drives the whole game: a repaint every 50 ms, about 20 frames a second; releaseResources
	    // interrupts the thread and the InterruptedException from sleep ends the loop silently.
	    try {
		  while(true) {
	                repaint();
	                Thread.sleep(50);
		  }
            }
	    catch (Exception e) {}
	}
	
	//载入设定
	private void loadSettings() {
		try {
			// The store is opened without create, so a missing store or record throws and leaves
			// settingsFlag false. Once read, the store is closed and the reference dropped.
			recordStore = RecordStore.openRecordStore("plane_data", false);
			byte[] record = recordStore.getRecord(1);
			ByteArrayInputStream bytes = new ByteArrayInputStream(record);
			DataInputStream data = new DataInputStream(bytes);
			// The record holds a single boolean as written by saveSettings; a record too short to
			// read throws and leaves the flag false.
			settingsFlag = data.readBoolean();
			
			bytes.close();
			data.close();
			recordStore.closeRecordStore();
		}
		catch(Exception e) {
			settingsFlag = false;
		}
		finally
		{
		    recordStore = null;
		}
	}
	
	//游戏结束后保存设定
	public void saveSettings() {
		// The store is created if missing; record 1 is overwritten when any record exists,
		// otherwise added, which in a fresh store receives id 1, the id loadSettings reads.
		try {
			recordStore = RecordStore.openRecordStore("plane_data", true);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream data = new DataOutputStream(bytes);
			data.writeBoolean(settingsFlag);
			
			byte record[] = bytes.toByteArray();
			if (recordStore.getNumRecords() != 0) {
				recordStore.setRecord(1, record, 0, record.length);
			}
			else {
    				recordStore.addRecord(record, 0, record.length);
			}
			
			data.close();
			bytes.close();
			recordStore.closeRecordStore();
			
			record = null;
			bytes = null;
			data = null;
			recordStore = null;
		}
		catch(Exception e) {
			e.printStackTrace();
			// A failed write still closes the store. After a failed open there is none to close,
			// and that call's error is ignored.
			try { recordStore.closeRecordStore(); } catch (Exception ex) { }
		}
	}
	
	//将字符打印出来，自动转行
	public void drawWrappedText(Graphics g, String str, int x, int y, int width) {
		// Greedy wrap: end grows one character at a time until the slice is wider than width, then
		// the slice without its last character is drawn and the next line starts at that
		// character. Example with 6-pixel characters and width 20: "abcd" reaches 24 pixels at end
		// 4, so "abc" is drawn and "d" goes on the next line. An empty string skips the loop and
		// draws an empty line.
		Font font = g.getFont();
		int lineHeight = font.getHeight();
		int lineCount = 0;
		int start = 0;
		int end = 1;
		int strLength = str.length();
                String substring = "";
		
          	while (end <= strLength) {
                    substring = str.substring(start, end);
               	    if (font.stringWidth(substring) > width) {
                        substring = str.substring(start, end-1);
                        g.drawString(substring, x+6, y+4+(lineCount*lineHeight), Graphics.LEFT|Graphics.TOP);
			substring = "";
                        start = end-1;
                        end = start;
                        lineCount++;
                    }
                    end++;
		}
		
		// After the loop, end is one past the string length, so this draws the remaining tail as
		// the last line.
		substring = str.substring(start, end-1);
		g.drawString(substring, x+6, y+4+lineCount*lineHeight, Graphics.LEFT|Graphics.TOP);
	}
	
	//显示排行榜
	public void drawRankList(Graphics g, String title) {
	        // Clears the screen to black and draws five rows 20 pixels apart from y 50 (50, 70, up
	        // to 130); rankList must be non-null and hold at least five names and scores, which
	        // paint arranges by creating it just before the call.
	        g.setColor(0x000000);
	        g.fillRect(0, 0, screenWidth, screenHeight);
        	g.setColor(colorWhite);
        	g.setClip(0, 0, screenWidth, screenHeight);
        	
        	//创建每一项（名称和得分）对象
        	rankList.buildLabels();
        	
        	//显示粗体字
        	g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        	// The title is placed by shifting 15 pixels left of the screen middle, and the line at
        	// y 22 separates it from the rows.
        	g.drawString(title, screenWidth/2 - 15, 2, Graphics.TOP|Graphics.LEFT);
        	g.drawLine(5, 22, screenWidth - 5, 22);
        	
        	//显示排行榜项
        	for (int n1 = 0; n1 < 5; n1++) {
        		g.drawString("第" + chineseNumbers[n1] + "名:  " + rankList.names[n1] + 
                                        "  " + rankList.scores[n1], 	2, 50 + (n1*20), Graphics.LEFT|Graphics.TOP);
        	}
        	
	}
        
        /*
         * This method is called by the system when this
         * screen is brought to the foreground.
         */
        public void showNotify() {
            // Arrow flags are cleared because a key released while the canvas was hidden never
            // reaches keyReleased; music is not started here but scheduled through musicDelay,
            // which paint counts down.
            leftPressed = false;
            upPressed = false;
            rightPressed = false;
            downPressed = false;
            if (soundEnabled == true && sounds != null) {
                musicDelay = 15;
            }
        }

        /*
         * This method is called by the system when this
         * screen is brought to the background.
         */
        public void hideNotify() {
            // Stops and closes all five players when sound is on; every slot must have been filled
            // by loadImages first.
            if (soundEnabled == true) {
                for(int i=0; i < 5; i++) {
                    sounds[i].stopAndClose();
                }
            }
        }
	
	//处理用户按键信息
	private void handleSoftKey(int softKey) {
    	    //取消输入姓名操作
	    if (softKey == -6 | softKey == -5) {
		// Cancel and confirm both return to the state recorded before the list and close its
		// store; dropping rankList makes the next visit build a new one.
		state = previousState;
		rankList.releaseStore();
		rankList = null;
	    }
	    //确定输入姓名的操作
	    if (softKey == -7) {
		state = previousState;
                //释放排行榜对象资源
                rankList.releaseStore();
		rankList = null;
	    }
	}
	
	//释放对象资源
	public void releaseResources() {
		// Stops and closes only players that exist, and only when sound is on.
		if (soundEnabled == true) {
		    for (int n1 = 0; n1 < 5; n1++) {
			if (sounds[n1] != null) {
			    sounds[n1].stopAndClose();
                        }
		    }
		}
		
		// The interrupt ends run() at its next sleep.
		loopThread.interrupt();
		loopThread = null;
		midlet = null;
		recordStore = null;
		menuItems = null;
		introText = null;
    		contactText = null;
		font = null;
		scoreArray = null;
		
		menuScene = null;
	        battle = null;
	        textPage = null;
	        optionsMenu = null;
		rankList = null;
                
		// Only slots 11 to 17 are released explicitly; every other sheet is dropped along with the
		// array below.
		for (int n1 = 11; n1 < 18; n1++) {
		    if (sprites[n1] != null) {
                        sprites[n1].release();
                        sprites[n1] = null;
                    }
		}
		for (int n1 = 0; n1 < 2; n1++) {
		    if (planeSprites[n1] != null) {
                        planeSprites[n1].release();
                        planeSprites[n1] = null;
                    }
		}
		sprites = null;
		planeSprites = null;
		extraImage = null;
		// Released without a null check, so this needs loadImages to have set weaponSprites.
		weaponSprites.release();
		weaponSprites = null;
		logoImage = null;
		lifeImage = null;
	
	}
    
    /** 加载游戏图片 */
    public void loadImages()
    {
            // Each multi-frame image is cut into equal frames by createFromGrid, mostly as a
            // horizontal strip whose frame width is the image width divided by the frame count;
            // single-frame images use loadFromPath.
            try 
            {  
                logoImage = Image.createImage("/pic/logo.png");
                levelImage = Image.createImage("/pic/tongguan.png");
                selectImage = Image.createImage("/pic/xuanxiang.png");
                lifeImage = Image.createImage("/pic/life.png");
                
                tempImage = Image.createImage("/pic/weapon.png");
                // weapon.png holds seven frames side by side; for example a 140-pixel-wide image
                // gives 20-pixel frames.
                weaponSprites = SpriteSheet.createFromGrid(tempImage, 0, 0, tempImage.getWidth(), tempImage.getHeight(), tempImage.getWidth()/7, tempImage.getHeight());
                
                numberImages[3] = Image.createImage("/pic/4.png");
                numberImages[0] = Image.createImage("/pic/1.png");
                numberImages[1] = Image.createImage("/pic/2.png");
                numberImages[2] = Image.createImage("/pic/3.png");
                
                //飞机图片
                tempImage = Image.createImage("/pic/plane.png");
                sprites[0]= SpriteSheet.createFromGrid(tempImage, 0, 0, tempImage.getWidth(), tempImage.getHeight(), tempImage.getWidth()/3, tempImage.getHeight());
                tempImage = Image.createImage("/pic/planes.png");
                planeSprites[0] = SpriteSheet.createFromGrid(tempImage, 0, 0, tempImage.getWidth(), tempImage.getHeight(), tempImage.getWidth()/3, tempImage.getHeight());
        
                //boss
                tempImage = Image.createImage("/pic/boss1.png");
                sprites[2] = SpriteSheet.createFromGrid(tempImage, 0, 0, tempImage.getWidth(), tempImage.getHeight(), tempImage.getWidth() / 2, tempImage.getHeight());
                tempImage = Image.createImage("/pic/boss2.png");
                sprites[3] = SpriteSheet.createFromGrid(tempImage, 0, 0, tempImage.getWidth(), tempImage.getHeight(), tempImage.getWidth()/2, tempImage.getHeight());
                tempImage = Image.createImage("/pic/bosss.png");
                sprites[31] = SpriteSheet.createFromGrid(tempImage, 0, 0, tempImage.getWidth(), tempImage.getHeight(), tempImage.getWidth()/2, tempImage.getHeight());
        
                //背景
                tempImage = Image.createImage("/pic/gameback.png");
                sprites[5] = SpriteSheet.createFromGrid(tempImage, 0, 0, tempImage.getWidth(), tempImage.getHeight(), tempImage.getWidth()/2, tempImage.getHeight());
                //奖励品
                tempImage = Image.createImage("/pic/award.png");
                sprites[6] = SpriteSheet.createFromGrid(tempImage, 0, 0, tempImage.getWidth(), tempImage.getHeight(), tempImage.getWidth()/2, tempImage.getHeight());
                tempImage = Image.createImage("/pic/super2.png");
                sprites[10] = SpriteSheet.createFromGrid(tempImage, 0, 0, tempImage.getWidth(), tempImage.getHeight(), tempImage.getWidth()/2, tempImage.getHeight());
                //子弹
                tempImage = Image.createImage("/pic/bullet0_0.png");
                sprites[11] = SpriteSheet.createFromGrid(tempImage, 0, 0, tempImage.getWidth(), tempImage.getHeight(), tempImage.getWidth()/3, tempImage.getHeight());
                tempImage = Image.createImage("/pic/bullet1_1b.png");
                sprites[15] = SpriteSheet.createFromGrid(tempImage, 0, 0, tempImage.getWidth(), tempImage.getHeight(), tempImage.getWidth() / 2, tempImage.getHeight());
                sprites[16] = SpriteSheet.loadFromPath("/pic/bullet1_1c.png");

                //敌人子弹
                sprites[18] = SpriteSheet.loadFromPath("/pic/ebullet0.png");
                sprites[19] = SpriteSheet.loadFromPath("/pic/ebullet1.png");
                sprites[20] = SpriteSheet.loadFromPath("/pic/ebullet2.png");
        
                //小兵
                sprites[21] = SpriteSheet.loadFromPath("/pic/eplane1.png");
                sprites[22] = SpriteSheet.loadFromPath("/pic/eplane2.png");
                sprites[23] = SpriteSheet.loadFromPath("/pic/eplane3.png");
                sprites[24] = SpriteSheet.loadFromPath("/pic/eplane4.png");
                sprites[25] = SpriteSheet.loadFromPath("/pic/eplane5.png");
        
                sprites[32] = SpriteSheet.loadFromPath("/pic/insurance.png");
        
                //血条
                sprites[33] = SpriteSheet.loadFromPath("/pic/bblood.png");
                tempImage = Image.createImage("/pic/bfblood.png");
                sprites[34] = SpriteSheet.createFromGrid(tempImage, 0, 0, tempImage.getWidth(), tempImage.getHeight(), tempImage.getWidth()/3, tempImage.getHeight());
                sprites[35] = SpriteSheet.loadFromPath("/pic/blood.png");
                tempImage = Image.createImage("/pic/fblood.png");
                // fblood.png is cut into three frames stacked vertically, each a third of the
                // image height, unlike the horizontal strips above.
                sprites[36] = SpriteSheet.createFromGrid(tempImage, 0, 0, tempImage.getWidth(), tempImage.getHeight(), tempImage.getWidth(), tempImage.getHeight()/3);
        
                //数字
                sprites[37] = SpriteSheet.loadFromPath("/pic/score.png");
                sprites[39] = SpriteSheet.loadFromPath("/pic/life.png");
                tempImage = Image.createImage("/pic/number.png");
                // number.png gives ten frames stacked vertically, each a tenth of the image
                // height.
                sprites[40] = SpriteSheet.createFromGrid(tempImage, 0, 0, tempImage.getWidth(), tempImage.getHeight(), tempImage.getWidth(), tempImage.getHeight()/10);
                //游戏结束
                sprites[41] = SpriteSheet.loadFromPath("/pic/over.png");
                //爆炸
                sprites[42] = SpriteSheet.loadFromPath("/pic/blast1.png");
                sprites[43] = SpriteSheet.loadFromPath("/pic/blast2.png");
                sprites[44] = SpriteSheet.loadFromPath("/pic/blast3.png");
                sprites[45] = SpriteSheet.loadFromPath("/pic/blast4.png");
                sprites[4] = SpriteSheet.loadFromPath("/pic/blast5.png");
        
                tempImage = Image.createImage("/pic/plane-b.png");
                sprites[46] = SpriteSheet.createFromGrid(tempImage, 0, 0, tempImage.getWidth(), tempImage.getHeight(), tempImage.getWidth()/3, tempImage.getHeight());
                tempImage = Image.createImage("/pic/bgj.png");
                sprites[47] = SpriteSheet.createFromGrid(tempImage, 0, 0, tempImage.getWidth(), tempImage.getHeight(), tempImage.getWidth()/2, tempImage.getHeight());

                tempImage = Image.createImage("/pic/bullet0_0-b.png");
                sprites[49] = SpriteSheet.createFromGrid(tempImage, 0, 0, tempImage.getWidth(), tempImage.getHeight(), tempImage.getWidth()/3, tempImage.getHeight());
        
                //子弹
                sprites[56] = SpriteSheet.loadFromPath("/pic/ebullet0-b.png");
                sprites[57] = SpriteSheet.loadFromPath("/pic/ebullet1-b.png");
                sprites[58] = SpriteSheet.loadFromPath("/pic/ebullet2-b.png");
        
        
                //小兵
                sprites[59] = SpriteSheet.loadFromPath("/pic/eplane1-b.png");
                sprites[60] = SpriteSheet.loadFromPath("/pic/eplane2-b.png");
                sprites[61] = SpriteSheet.loadFromPath("/pic/eplane3-b.png");
                sprites[62] = SpriteSheet.loadFromPath("/pic/eplane4-b.png");
                sprites[63] = SpriteSheet.loadFromPath("/pic/eplane5-b.png");
        
                sprites[73] = SpriteSheet.loadFromPath("/pic/shot.png");
                sprites[74] = SpriteSheet.loadFromPath("/pic/dc.png");     
                sprites[75] = SpriteSheet.loadFromPath("/pic/zda.png");
                sprites[76] = SpriteSheet.loadFromPath("/pic/zdb.png");
        
                tempImage = Image.createImage("/pic/plugin-b.png");
                sprites[77] = SpriteSheet.createFromGrid(tempImage, 0, 0, tempImage.getWidth(), tempImage.getHeight(), tempImage.getWidth()/3, tempImage.getHeight());

                //声音
                sounds[0] = new MidiPlayer("/sound/MissionI.mid");
                sounds[1] = new MidiPlayer("/sound/MissionII.mid");
                sounds[2] = new MidiPlayer("/sound/Menu.mid");
                sounds[3] = new MidiPlayer("/sound/Victory.mid");
                sounds[4] = new MidiPlayer("/sound/Lose.mid");
                
                // Reached only if every load succeeded; an IOException part-way leaves later slots
                // and players null and imagesLoaded false.
                tempImage = null;
                imagesLoaded = true;
                System.out.println("have load image!!!!!!!!");
                Runtime.getRuntime().gc();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        
    }//end loadImages()
}
