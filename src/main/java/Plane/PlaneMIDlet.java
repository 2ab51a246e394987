/*
 * Starts the application: the constructor may show a splash screen, and a worker thread started by
 * startThread builds the GameCanvas and loads its images and sounds, after which showGame makes
 * the canvas current. Static fields hold the MIDlet, canvas and name form so other classes reach
 * them, and exitGame clears them and ends the MIDlet.
 */
package Plane;

import app.game.SplashScreen;

import game.GameScene;
import game.NameForm;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class PlaneMIDlet extends MIDlet implements Runnable {
	
	//本类为MIDlet程序的入口
        public static PlaneMIDlet instance;
	
        public static NameForm nameForm = new NameForm();   //排行榜界面
	
        //游戏界面
	public static GameCanvas gameCanvas;
	
        //启动界面
	public SplashScreen expiredCanvas;
	
	boolean started = false;   //是否开始
	
	/** 读取游戏界面所需的图片资源 */
	Thread worker = new Thread(this);
	
	/** 创建游戏界面中的MIDlet */
	public PlaneMIDlet() {
		
            //游戏没有开始
            if (!started) {
		//检查计费组件
		try {
                    // Only when the class lookup or the store open throws does the constructor set
                    // instance and show the splash; if both succeed, nothing is shown and started
                    // stays false.
                    Class.forName("com.fourthpass.billing.midp.TrialOnLaunches");
                    RecordStore.openRecordStore("MASAPPEXP",false);
                    } 
		catch (Exception e) {
                    e.printStackTrace();
                    instance = this;
                    //游戏界面已存在
                    if (gameCanvas != null) {
                        gameCanvas.leftPressed = false;
                        gameCanvas.upPressed = false;
                        gameCanvas.rightPressed = false;
                        gameCanvas.downPressed = false;
                    }
                    //游戏canvas为空
                    else {
                        expiredCanvas = new SplashScreen(100, 1, 10, 0, 0, this);
                        //显示expiredCanvas界面
                        Display.getDisplay(this).setCurrent(expiredCanvas);
                    }
	            started = true;
                }
            }
	}
	
	/** 启动MIDlet程序 */
	public void startApp() {
		
		//游戏已经开始
		if (gameCanvas != null) {
			//初始化方向键信息
			gameCanvas.leftPressed = false;
			gameCanvas.upPressed = false;
			gameCanvas.rightPressed = false;
			gameCanvas.downPressed = false;
			
			//播放声音
			if ((gameCanvas.soundEnabled)) 
                        {
				// Resuming restarts the track paint would choose: the menu track outside battle,
				// otherwise the stage track unless paused.
				if ((gameCanvas.state != gameCanvas.stateGameOver) 
                                    && (gameCanvas.state != gameCanvas.stateContinue))
                                {
                                    gameCanvas.sounds[2].play(-1);
                                }
				else 
                                {
                                    if (gameCanvas.paused == false)
                                    {
                                        if (GameScene.stage == 0)
                                            gameCanvas.sounds[0].play(-1);
                                        else
                                            gameCanvas.sounds[1].play(-1);
                                    }
				}
			}
		}
	}
	
	/** 暂停MIDlet程序 */
	public void pauseApp() {
		return;
	}
	
	/** 撤消MIDlet程序 */
	public void destroyApp(boolean unconditional) {
		return;	
	}
	
	/** 关闭游戏 */
	public static void exitGame() {
		nameForm = null;
		gameCanvas = null;
		// instance is still used after the static fields are cleared, so exitGame needs the
		// constructor to have set it.
		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance = null;
	}
	
	/** 显示游戏界面 */
	public void showGame() {
		expiredCanvas = null;
		//显示游戏界面
		Display.getDisplay(this).setCurrent(gameCanvas);
	}
	
	/** 开始游戏线程 */
	public void startThread() 
        {
		// The canvas is built and loaded on this worker, not on the caller's thread; its repaint
		// loop already runs while loadImages is still filling sprites and sounds.
		worker.start();
	}
	
	/** 运行游戏 */
	public void run() {
		//创建游戏界面对象
		gameCanvas = new GameCanvas(this);
		//加载图片
		gameCanvas.loadImages();
	}
}
