/*
 * Runs one session of a vertical scrolling shooter: update advances the world by one tick and
 * render draws it, and both read and write the shared canvas for screen size, sprites, key flags,
 * sounds and score. The plane, shots, enemies, pickups, explosions and bomb shockwaves are rows of
 * ints addressed by column index, and each pool is filled as a ring buffer through a next-slot
 * index. A script keyed on elapsedTicks spawns the enemy waves, and a screen flash then spawns the
 * boss. The boss's death starts an exit flight that leads to nextStage, and after the eighth stage
 * to game over. Key presses arrive through onKeyPressed, and release frees the scene and picks the
 * next canvas state, after which the scene cannot be used again.
 */
package game;

import java.util.Random;

import app.game.ScoreStore;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameScene {
	/**
	 * Shared canvas that supplies screen size, sprites, sounds, key flags, score and state values;
	 * release sets it to null.
	 */
	private Plane.GameCanvas canvas = null;
	private Random random;
	/**
	 * True from each respawn until drawStageTitle ends the blink; while it is set, enemy shots and
	 * rams do no damage.
	 */
	private boolean intro = false;
	private int introTimer = 0;
	/**
	 * Counts boss-flash renders up to 24.
	 */
	private int flashTimer = 0;
	/**
	 * Updates since elapsedTicks last advanced; see updateScriptClock.
	 */
	private int tickCounter = 0;
	/**
	 * Script clock read by updateStageScript; one unit is 31 updates.
	 */
	private long elapsedTicks = 0;
	/**
	 * Value of elapsedTicks when the script last ran, so that each value is handled only once.
	 */
	private long lastTicks = 0;
	/**
	 * Spread level given by resetWeapons, from 1 (one shot) to 3 (six shots per volley).
	 */
	private int weaponLevel = 1;
	/**
	 * Bombs given by initBombs; applyDifficulty changes it for hard and novice play.
	 */
	private int startBombs = 3;
	/**
	 * Sizes the shockwave pool and also caps the bomb count after a pickup.
	 */
	private int shockwaveSlots = 10;
	/**
	 * Lives left when the first stage starts.
	 */
	private int startLives = 2;
	/**
	 * Stages cleared in this run and the index into stageLabels; it is static, so every instance
	 * shares it, and the constructor resets it to 0.
	 */
	public static int stage = 0;
	/**
	 * Taken from sprite 0 in the constructor; the plane's hit box, movement clamps and aiming
	 * divisors all use these.
	 */
	private int playerHeight = 0;
	private int playerHalfWidth = 0;
	/**
	 * Next slot to write in each ring-buffer pool; each index wraps to 0 at its pool size.
	 */
	private int enemyBulletIndex = 0;
	private int enemyIndex = 0;
	private int pickupIndex = 0;
	private int explosionIndex = 0;
	/**
	 * Step of the stageKind 0 boss sweep, 0 or 1 between firings.
	 */
	private int bossPhase = 0;
	/**
	 * Boss pattern drawn at each cooldown expiry, 0 to 3.
	 */
	private int attackPattern = 0;
	private int bossHp = 0;
	private boolean gameOver = false;
	/**
	 * Static flag set whenever the game ends, either by losing the last life or by clearing the
	 * last stage.
	 */
	public static boolean sessionEnded = false;
	private boolean showFinalImage = false;
	/**
	 * Set when the boss body dies; it freezes the script, bullets and collisions and starts the
	 * exit flight.
	 */
	private boolean bossCleared = false;
	/**
	 * While set, drawFlash flashes the screen and then spawns the boss.
	 */
	private boolean flashing = false;
	/**
	 * Set once the boss flash is triggered; it also enables the polarity flips in
	 * updateStageScript until nextStage clears it.
	 */
	private boolean levelClearing = false;
	/**
	 * Scroll position of the background, from 0 to one tile height.
	 */
	private int backgroundOffset = 0;
	/**
	 * Size of the shot, enemy and explosion pools.
	 */
	private int maxSprites = 120;
	/**
	 * Base pixel step per tick: enemy shots move by it, player shots by its negative, and most
	 * enemies by half of it.
	 */
	private int speed = 4;
	private int speedBoost = 2;
	private int spawnInterval = 10;
	/**
	 * Ticks a direction must be held before updateBankFrame banks the plane; also the renders per
	 * shockwave step.
	 */
	private int animDelay = 5;
	/**
	 * Counts 0 to 8; drawPlayer shows frame animFrame / 3.
	 */
	private int animFrame = 0;
	private StringBuffer titleText;
	public StringBuffer pauseText;
	/**
	 * Player polarity, 0 or 1: enemy shots with the same polarity are absorbed, the others hurt.
	 */
	public int fireMode = 0;
	/**
	 * Renders left of the toggle effect drawn in place of the plane, counting from 4 down to 0.
	 */
	public int fireEffectFrames = 0;
	/**
	 * Power gauge from 0 to 9, starting at 5; at 0 firing slows and the spread level is parked.
	 */
	public int powerLevel = 5;
	/**
	 * Shots absorbed toward the next power level; it resets at 5.
	 */
	public int comboCount = 0;
	public int hudRightMargin = 2;
	public int hudBottomMargin = 8;
	/**
	 * The number of volleys per power level lost is this value plus one.
	 */
	public int powerDecayInterval = 10;
	public int powerDecayTimer = 0;
	/**
	 * Spread level kept while power is 0 and restored when power returns.
	 */
	public int savedSpreadLevel = 0;
	/**
	 * When false, updatePlayerBullets fires nothing and the power gauge stops draining.
	 */
	public boolean autoFire = true;
	public boolean blinking = false;
	/**
	 * Divides every randomised cooldown, so a larger value makes enemies fire more often.
	 */
	public int difficultyDivisor = 3;
	/**
	 * Labels for titleText, indexed by stage.
	 */
	public String[] stageLabels = { "一", "二", "三", "四", "五", "六", "七", "八", "九", "十" };
	/**
	 * Set when the entry climb ends, so the climb runs once per respawn.
	 */
	public boolean entryDone = false;
	/**
	 * False during the exit flight, which blocks movePlayer.
	 */
	public boolean allowUpdate = true;
	/**
	 * Player row: 0 sprite index (4 hides the plane and disables every hit test), 1 centre x, 2
	 * top y, 3 and 4 ticks that left and right have been held, 5 health (500 when full), 6 bank
	 * frame, 7 lives left.
	 */
	private int[] playerState = new int[8];
	/**
	 * Bombs: 0 count, 1 and 2 screen size, 3 damage to normal enemies, 4 damage to the boss, 5
	 * shockwave length in animDelay steps, 6 next shockwave slot.
	 */
	private int[] bombState = new int[7];
	/**
	 * Shockwave row: 0 active flag, 1 and 2 where it was fired, 3 age in renders, 4 set once its
	 * damage has been applied.
	 */
	private int[][] shockwaves = new int[this.shockwaveSlots][5];
	/**
	 * Weapon: 0 next player-shot slot, 1 fire timer, 2 spread level, 3 damage per hit.
	 */
	private int[] weaponState = new int[4];
	/**
	 * Player shot row: 0 sprite (4 free), 1 x, 2 y, 3 dx, 4 dy, 5 frame, 6 polarity.
	 */
	private int[][] playerBullets = new int[this.maxSprites][7];
	/**
	 * Enemy shot row: 0 sprite (4 free), 1 x, 2 y, 3 dx, 4 dy, 5 damage, 6 burst timer (0 for
	 * none), 7 polarity.
	 */
	private int[][] enemyBullets = new int[this.maxSprites][8];
	/**
	 * Pickup row: 0 kind (0 spread, 1 bomb, 4 free), 1 x, 2 y, 3 dx, 4 dy; the pool has six slots.
	 */
	private int[][] pickups = new int[6][5];
	/**
	 * Explosion row: 0 frame sprite (4 free), 1 x, 2 y, 3 age.
	 */
	private int[][] explosions = new int[this.maxSprites][4];
	/**
	 * Enemy row: 0 sprite (4 free), 1 centre x, 2 top y, 3 dx, 4 dy, 5 hp, 6 fire cooldown, 7
	 * score (an image flag for the boss parts), 8 behavior, 9 polarity.
	 */
	private int[][] enemies = new int[this.maxSprites][10];
	/**
	 * Scratch aim results, written by the aiming enemies and read right away.
	 */
	int targetDx;
	int targetDy;
	int targetDx2;
	int targetDy2;
	/**
	 * Set once the exit-flight sound has started, so it plays only once per stage.
	 */
	public boolean stageDone = false;

	/**
	 * The order of steps matters here. stage and playerState[5] must be set before initStage,
	 * because initStage reads stageLabels[stage] and resetPlayer only resets weapons and bombs
	 * when health is zero or less. Lives start at startLives (2); initStage adds one and
	 * resetPlayer takes it back, which leaves 2.
	 */
	public GameScene(Plane.GameCanvas gameCanvas) {
		this.canvas = gameCanvas;
		this.random = new Random();
		this.animFrame = 0;
		sessionEnded = false;
		this.canvas.scoreSubmitted = false;
		this.canvas.currentScore = 0;
		this.canvas.stageKind = 0;
		this.playerState[7] = this.startLives;
		this.playerState[5] = 0;
		stage = this.canvas.stageKind;
		this.playerHeight = this.canvas.sprites[0].height;
		this.playerHalfWidth = (this.canvas.sprites[0].width / 2);
		initStage();
	}

	/**
	 * Runs once per stage. From stage 1 on it stops every sound and, when sound is on, starts
	 * sound 1 looping. Every pool slot is freed, so shots and enemies never carry over between
	 * stages. Spread and bombs do carry over unless health is zero or less when resetPlayer runs.
	 */
	private void initStage() {
		// drawStageTitle shows titleText until the intro ends and then sets it to null; stage must
		// stay below the 10 labels, and nextStage stops at 8.
		this.titleText = new StringBuffer("第").append(this.stageLabels[stage]).append("关");
		applyDifficulty();
		// The extra life offsets the one that resetPlayer takes, so starting a stage costs no
		// life.
		this.playerState[7] += 1;
		resetPlayer();
		if (stage > 0) {
			for (int i = 0; i < 5; i++) {
				if (this.canvas.sounds[i] != null) {
					this.canvas.sounds[i].stopAndClose();
				}
			}
			if (this.canvas.soundEnabled) {
				this.canvas.sounds[1].play(-1);
			}
		}
		// type 4 marks a free slot
		for (int i = 0; i < this.maxSprites; i++) {
			this.playerBullets[i][0] = 4;
			this.enemies[i][0] = 4;
			this.enemyBullets[i][0] = 4;
			this.explosions[i][0] = 4;
			if (i < 6) {
				this.pickups[i][0] = 4;
			}
		}
	}

	/**
	 * Only the hard and novice states change the loadout; any other state leaves the current
	 * values (spread 1 and three bombs by default). The values take effect only when resetPlayer
	 * calls resetWeapons and initBombs.
	 */
	private void applyDifficulty() {
		if (this.canvas.previousState == this.canvas.stateHard) {
			this.weaponLevel = 1;
			this.startBombs = 0;
		}
		if (this.canvas.previousState == this.canvas.stateNovice) {
			this.weaponLevel = 3;
			this.startBombs = 3;
		}
	}

	/**
	 * Moves every live shot by its velocity and frees it once it is more than 10 px above the top
	 * or off either side. Shots never move down, so there is no bottom test. Then, with autoFire
	 * on and the game not over, it runs the fire timer, spawns one volley for the current spread
	 * level and drains the power gauge.
	 */
	private void updatePlayerBullets() {
		for (int i = 0; i < this.maxSprites; i++) {
			if (this.playerBullets[i][0] != 4) {
				this.playerBullets[i][1] += this.playerBullets[i][3];
				this.playerBullets[i][2] += this.playerBullets[i][4];
				if ((this.playerBullets[i][2] < -10) || (this.playerBullets[i][1] < 0)
						|| (this.playerBullets[i][1] > this.canvas.screenWidth)) {
					this.playerBullets[i][0] = 4;
				}
			}
		}
		// Key 1 toggles autoFire. A volley fires when weaponState[1] exceeds the interval: every 4
		// ticks, or every 7 ticks at power 0.
		if ((!gameOver) && (autoFire)) {
			this.weaponState[1] += 1;
			int i = 0;
			if (powerLevel == 0) {
				i = 6;
			} else {
				i = 3;
			}
			if (this.weaponState[1] > i) {
				// Spread 1 fires one shot, spread 2 fires three and spread 3 fires six. A side
				// shot's dx is (1 - scoreArray[0]) times its side's sign, so scoreArray[0] at 0
				// gives ±1 and scoreArray[0] at 1 makes every shot fly straight.
				if (this.weaponState[2] == 1) {
					spawnPlayerBullet(this.playerState[1], 0);
				}
				if (this.weaponState[2] == 2) {
					spawnPlayerBullet(this.playerState[1] - 6, (1 - this.canvas.scoreArray[0]) * -1);
					spawnPlayerBullet(this.playerState[1], 0);
					spawnPlayerBullet(this.playerState[1] + 6, (1 - this.canvas.scoreArray[0]) * 1);
				}
				if (this.weaponState[2] == 3) {
					spawnPlayerBullet(this.playerState[1] - 6, (1 - this.canvas.scoreArray[0]) * -1);
					spawnPlayerBullet(this.playerState[1] - 9, (1 - this.canvas.scoreArray[0]) * -1);
					spawnPlayerBullet(this.playerState[1] + 3, 0);
					spawnPlayerBullet(this.playerState[1] - 3, 0);
					spawnPlayerBullet(this.playerState[1] + 6, (1 - this.canvas.scoreArray[0]) * 1);
					spawnPlayerBullet(this.playerState[1] + 9, (1 - this.canvas.scoreArray[0]) * 1);
				}
				this.weaponState[1] = 0;
				// powerDecayTimer counts volleys and must exceed 10, so power drops one level
				// every 11 volleys. At the 4-tick interval that is every 44 ticks, so full power 5
				// empties in 220 ticks. Novice play never loses power but still wraps the counter.
				powerDecayTimer += 1;
				if (powerDecayTimer > powerDecayInterval) {
					powerDecayTimer = 0;
					if (powerLevel > 0) {
						if (this.canvas.previousState != this.canvas.stateNovice) {
							powerLevel -= 1;
						}
						if (powerLevel == 0) {
							// At power 0 the spread level is parked in savedSpreadLevel and
							// firing falls back to a single shot.
							savedSpreadLevel = this.weaponState[2];
							this.weaponState[2] = 1;
						}
					}
				}
			}
		}
	}

	/**
	 * Spends one bomb, if any are left, and arms the next shockwave slot at the plane's position
	 * with its age and damage flag zeroed; clearEnemyBullets and drawBombEffects do the rest. The
	 * slot index wraps at shockwaveSlots (10), so an eleventh bomb reuses the oldest slot.
	 */
	private void fireBomb() {
		if (this.bombState[0] > 0) {
			this.bombState[0] -= 1;
			this.shockwaves[this.bombState[6]][0] = 1;
			this.shockwaves[this.bombState[6]][1] = this.playerState[1];
			this.shockwaves[this.bombState[6]][2] = this.playerState[2];
			this.shockwaves[this.bombState[6]][3] = 0;
			this.shockwaves[this.bombState[6]][4] = 0;
			this.bombState[6] += 1;
			if (this.bombState[6] >= this.shockwaveSlots) {
				this.bombState[6] = 0;
			}
		}
	}

	/**
	 * Writes the next player-shot slot and advances weaponState[0], wrapping at maxSprites and
	 * overwriting that slot even if its shot is still live. With scoreArray[0] at 0 the shot uses
	 * sprite 11 with a frame picked by the sign of dx (0 left, 1 straight, 2 right); otherwise it
	 * uses sprite 12 frame 0. Each shot starts half a plane height above the plane's top edge,
	 * climbs at speed, and takes its polarity from fireMode.
	 */
	private void spawnPlayerBullet(int x, int dx) {
		if (this.canvas.scoreArray[0] == 0) {
			this.playerBullets[this.weaponState[0]][0] = 11;
			if (dx < 0) {
				this.playerBullets[this.weaponState[0]][5] = 0;
			}
			if (dx == 0) {
				this.playerBullets[this.weaponState[0]][5] = 1;
			}
			if (dx > 0) {
				this.playerBullets[this.weaponState[0]][5] = 2;
			}
		} else {
			this.playerBullets[this.weaponState[0]][0] = 12;
			this.playerBullets[this.weaponState[0]][5] = 0;
		}
		this.playerBullets[this.weaponState[0]][1] = x;
		this.playerBullets[this.weaponState[0]][2] = (this.playerState[2] - this.playerHeight / 2);
		this.playerBullets[this.weaponState[0]][3] = dx;
		this.playerBullets[this.weaponState[0]][4] = (-this.speed);
		if (this.fireMode == 0) {
			this.playerBullets[this.weaponState[0]][6] = 0;
		} else {
			this.playerBullets[this.weaponState[0]][6] = 1;
		}
		this.weaponState[0] += 1;
		if (this.weaponState[0] >= this.maxSprites) {
			this.weaponState[0] = 0;
		}
	}

	/**
	 * Restores the spread level to weaponLevel, restarts the slot index and fire timer, and sets
	 * 100 damage per shot; checkCollisions subtracts that damage from enemy hp.
	 */
	private void resetWeapons() {
		this.weaponState[0] = 0;
		this.weaponState[1] = 0;
		this.weaponState[2] = this.weaponLevel;
		this.weaponState[3] = 100;
	}

	/**
	 * Columns 1 to 5 are filled only when scoreArray[2] is 2. With bombState[5] still 0,
	 * drawBombEffects ends a shockwave on its first frame. Damage 500 applies to normal enemies
	 * and 800 to the boss, and column 5 is the effect length in animDelay steps.
	 */
	private void initBombs() {
		this.bombState[0] = this.startBombs;
		if (this.canvas.scoreArray[2] == 2) {
			this.bombState[1] = this.canvas.screenWidth;
			this.bombState[2] = this.canvas.screenHeight;
			this.bombState[3] = 500;
			this.bombState[4] = 800;
			this.bombState[5] = 3;
		}
		this.bombState[6] = 0;
	}

	/**
	 * Spends one life, then either ends the game or respawns the plane. Lives start at 2, so a run
	 * allows three planes: after the third loss playerState[7] drops to -1 and gameOver is set. On
	 * game over the plane is hidden (sprite 4), and with sound on every sound is stopped and sound
	 * 4 is played once.
	 */
	private void resetPlayer() {
		this.playerState[7] -= 1;
		if (this.playerState[7] < 0) {
			this.gameOver = true;
			this.playerState[0] = 4;
			sessionEnded = true;
			if (this.canvas.soundEnabled) {
				for (int i = 0; i < 5; i++) {
					if (this.canvas.sounds[i] != null) {
						this.canvas.sounds[i].stopAndClose();
					}
				}
				this.canvas.sounds[4].play(1);
			}
			return;
		}
		// Weapons and bombs are reset only after a death (health below zero) or on the first stage
		// (health preset to 0). A stage start with health left keeps the spread level and the
		// bombs.
		if (this.playerState[5] <= 0) {
			resetWeapons();
			initBombs();
		}
		// The respawn puts the plane's centre at mid-width with its top on the bottom edge, so the
		// entry climb in movePlayer brings it in. Health is refilled to 500 and the power gauge
		// goes back to 5.
		this.playerState[0] = 0;
		this.playerState[1] = (this.canvas.screenWidth / 2);
		this.playerState[2] = this.canvas.screenHeight;
		this.playerState[3] = 0;
		this.playerState[4] = 0;
		this.playerState[5] = 500;
		this.playerState[6] = 1;
		this.entryDone = false;
		this.intro = true;
		this.fireMode = 0;
		this.fireEffectFrames = 0;
		this.powerLevel = 5;
		this.comboCount = 0;
		this.powerDecayTimer = 0;
		this.savedSpreadLevel = 0;
	}

	/**
	 * Runs the intro while intro is set and the game is not paused. It draws titleText, blinks the
	 * plane by switching playerState[0] between 4 (hidden) and 0 every 4 frames, and holds health
	 * at 500. After 51 frames it shows the plane, clears intro and drops titleText. It runs inside
	 * render, so the intro length counts rendered frames, not update ticks.
	 */
	private void drawStageTitle(Graphics paramGraphics) {
		if ((this.intro) && (!this.canvas.paused)) {
			if (this.titleText != null) {
				// The title's x is centred on the width of a fixed literal in the bold medium
				// system font.
				int titleWidth = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM).stringWidth("第一关");
				paramGraphics.setClip(0, 0, this.canvas.screenWidth, this.canvas.screenHeight);
				paramGraphics.setColor(this.canvas.colorCream);
				paramGraphics.drawString(this.titleText.toString(), (this.canvas.screenWidth - titleWidth) / 2,
						this.canvas.screenHeight / 2 - 10, Graphics.LEFT | Graphics.TOP);
			}
			introTimer += 1;
			if (introTimer % 8 < 4) {
				this.playerState[0] = 4;
			} else {
				this.playerState[0] = 0;
			}
			if (introTimer > 50) {
				this.playerState[0] = 0;
				introTimer = 0;
				this.intro = false;
				this.titleText = null;
			}
			this.playerState[5] = 500;
		}
	}

	private void movePlayer() {
		// The entry climb rises from the bottom at speed until the plane is two heights above the
		// bottom edge. entryDone then ends the climb for the rest of the intro.
		if ((this.intro) && (this.playerState[2] > this.canvas.screenHeight - this.playerHeight * 2)
				&& (!this.entryDone)) {
			this.playerState[2] += -this.speed;
			if (this.playerState[2] <= this.canvas.screenHeight - this.playerHeight * 2) {
				this.entryDone = true;
			}
			return;
		}
		// Input moves the plane 6 px per tick (speed 4 plus speedBoost 2) on each held axis, and a
		// diagonal combines both. x is clamped to [playerHalfWidth, screenWidth - playerHalfWidth]
		// because it is the centre; y is clamped to [0, screenHeight - playerHeight] because it is
		// the top edge. A hidden plane, including during the intro blink, ignores input.
		if (this.playerState[0] != 4) {
			if (this.canvas.leftPressed) {
				this.playerState[1] -= this.speed + this.speedBoost;
				if (this.playerState[1] < this.playerHalfWidth) {
					this.playerState[1] = this.playerHalfWidth;
				}
			}
			if (this.canvas.rightPressed) {
				this.playerState[1] += this.speed + this.speedBoost;
				if (this.playerState[1] > this.canvas.screenWidth - this.playerHalfWidth) {
					this.playerState[1] = (this.canvas.screenWidth - this.playerHalfWidth);
				}
			}
			if (this.canvas.upPressed) {
				this.playerState[2] -= this.speed + this.speedBoost;
				if (this.playerState[2] < 0) {
					this.playerState[2] = 0;
				}
			}
			if (this.canvas.downPressed) {
				this.playerState[2] += this.speed + this.speedBoost;
				if (this.playerState[2] > this.canvas.screenHeight - this.playerHeight) {
					this.playerState[2] = (this.canvas.screenHeight - this.playerHeight);
				}
			}
		}
	}

	/**
	 * Draws back to front: background, enemies, shots and explosions, boss flash, bomb sweeps,
	 * pickups, score, plane, HUD, stage title, pause text and the game-over picture. Several draw
	 * steps also advance state (background scroll, flash timer, shockwave age, intro timer, plane
	 * animation), so these timers count render calls, not updates.
	 */
	public void render(Graphics paramGraphics) {
		drawBackground(paramGraphics);
		drawEnemies(paramGraphics);
		drawBullets(paramGraphics);
		drawFlash(paramGraphics);
		drawBombEffects(paramGraphics);
		for (int i = 0; i < 6; i++) {
			if (this.pickups[i][0] != 4) {
				// Pickup kind 0 uses frame 1 of sprite 6 and kind 1 uses frame 0.
				this.canvas.sprites[6].draw(paramGraphics, 1 - this.pickups[i][0], this.pickups[i][1], this.pickups[i][2],
						Graphics.HCENTER | Graphics.TOP);
			}
		}
		// Each digit character is parsed back to its value and used as the frame of sprite 40.
		// Digit j is right-anchored at screenWidth - (length - j) * width. For score 250 with 8-px
		// digits on a 176-px screen the anchors are 152, 160 and 168, so the last digit ends one
		// digit width from the edge.
		String scoreText = String.valueOf(this.canvas.currentScore);
		char[] digits = scoreText.toCharArray();
		for (int j = 0; j < scoreText.length(); j++) {
			this.canvas.sprites[40].draw(paramGraphics, Integer.parseInt(String.valueOf(digits[j])),
					this.canvas.screenWidth - (scoreText.length() - j) * this.canvas.sprites[40].width, 7,
					Graphics.RIGHT | Graphics.TOP);
		}
		// The score label is right-anchored seven digit widths from the right edge, just left of a
		// sixth digit, so scores of up to six digits do not overlap it.
		this.canvas.sprites[37].draw(paramGraphics, this.canvas.screenWidth - 7 * this.canvas.sprites[40].width, 7,
				Graphics.RIGHT | Graphics.TOP);
		drawPlayer(paramGraphics);
		drawHud(paramGraphics);
		drawStageTitle(paramGraphics);
		if ((this.canvas.paused) && (this.pauseText != null)) {
			paramGraphics.setClip(0, 0, this.canvas.screenWidth, this.canvas.screenHeight);
			paramGraphics.setColor(this.canvas.colorCream);
			paramGraphics.drawString(this.pauseText.toString(), (this.canvas.screenWidth - this.pauseText.length()) / 2,
					this.canvas.screenHeight / 2 - 10, Graphics.HCENTER | Graphics.TOP);
		}
		paramGraphics.setClip(0, 0, this.canvas.screenWidth, this.canvas.screenHeight);
		// After game over, the final picture shows only when the run ended by clearing the last
		// stage; a run lost on lives shows sprite 41 centred instead.
		if (this.gameOver) {
			if (this.showFinalImage) {
				paramGraphics.drawImage(this.canvas.levelImage,
						(this.canvas.screenWidth - this.canvas.levelImage.getWidth()) / 2,
						(this.canvas.screenHeight - this.canvas.levelImage.getHeight()) / 2,
						Graphics.LEFT | Graphics.TOP);
			} else {
				this.canvas.sprites[41].draw(paramGraphics, this.canvas.screenWidth / 2, this.canvas.screenHeight / 2,
						Graphics.HCENTER | Graphics.VCENTER);
			}
		}
	}

	/**
	 * Draws a planeSprites image offset a third of the plane's width right and half its height
	 * down, then the plane itself. animFrame counts 0 to 8, and frame animFrame / 3 holds each of
	 * three frames for three renders; the count stops while the game is paused.
	 */
	private void drawPlayer(Graphics paramGraphics) {
		if (this.playerState[0] != 4) {
			this.canvas.planeSprites[this.playerState[0]].draw(paramGraphics, 0,
					this.playerState[1] + this.canvas.sprites[0].width / 3, this.playerState[2] + this.playerHeight / 2,
					Graphics.HCENTER | Graphics.TOP);
			if ((!this.canvas.paused) && (++this.animFrame >= 9)) {
				this.animFrame = 0;
			}
			paramGraphics.setClip(0, 0, 176, 208);
			// For the 4 renders after toggleFireMode, the plane is replaced by numberImages[3],
			// [2], [1] and [0] in turn. Otherwise fireMode picks the plane's normal sprite or
			// sprite 46.
			if (this.fireEffectFrames == 0) {
				if (this.fireMode == 0) {
					this.canvas.sprites[this.playerState[0]].draw(paramGraphics, this.animFrame / 3, this.playerState[1],
							this.playerState[2], Graphics.HCENTER | Graphics.TOP);
				} else {
					this.canvas.sprites[46].draw(paramGraphics, this.animFrame / 3, this.playerState[1],
							this.playerState[2], Graphics.HCENTER | Graphics.TOP);
				}
			} else {
				paramGraphics.drawImage(this.canvas.numberImages[(--this.fireEffectFrames)], this.playerState[1],
						this.playerState[2], Graphics.HCENTER | Graphics.TOP);
			}
		}
	}

	/**
	 * Draws one life icon per remaining life from the bottom-left corner, and bomb icons that fill
	 * leftward from the bottom-right edge. Along the top it draws one health icon per full 100
	 * health, so 500 gives five and 50 gives none. The power gauge sits at the bottom right, with
	 * one bar per power level stacked 4 px apart upward and coloured by fireMode.
	 */
	private void drawHud(Graphics paramGraphics) {
		for (int i = 0; i < this.playerState[7]; i++) {
			this.canvas.sprites[39].draw(paramGraphics, this.canvas.sprites[39].width * i,
					this.canvas.screenHeight - this.canvas.sprites[39].height, Graphics.LEFT | Graphics.TOP);
		}
		for (int i = this.bombState[0]; i > 0; i--) {
			this.canvas.sprites[32].draw(paramGraphics, this.canvas.screenWidth - this.canvas.sprites[32].width * i,
					this.canvas.screenHeight - this.canvas.sprites[32].height, Graphics.LEFT | Graphics.TOP);
		}
		for (int i = 0; i < this.playerState[5] / 100; i++) {
			this.canvas.sprites[35].draw(paramGraphics, 2 + this.canvas.sprites[35].width * i, 2,
					Graphics.LEFT | Graphics.TOP);
		}
		this.canvas.sprites[74].draw(paramGraphics,
				this.canvas.screenWidth - this.canvas.sprites[74].width - this.hudRightMargin,
				208 - this.canvas.sprites[74].height - this.hudBottomMargin, Graphics.LEFT | Graphics.TOP);
		for (int i = 0; i < this.powerLevel; i++) {
			if (this.fireMode == 0) {
				this.canvas.sprites[75].draw(paramGraphics,
						this.canvas.screenWidth - this.canvas.sprites[74].width - this.hudRightMargin + 5,
						199 - this.hudBottomMargin - i * 4, Graphics.LEFT | Graphics.TOP);
			} else {
				this.canvas.sprites[76].draw(paramGraphics,
						this.canvas.screenWidth - this.canvas.sprites[74].width - this.hudRightMargin + 5,
						199 - this.hudBottomMargin - i * 4, Graphics.LEFT | Graphics.TOP);
			}
		}
	}

	/**
	 * Draws in two passes, so enemies with behavior below 6 land on top of the boss parts and the
	 * behavior 6 to 10 enemies. Polarity [9] selects either the base sprite or the one 38 indices
	 * on. The boss body (sprite 2 + stageKind) uses frame [9] of its own sprite while [7] is 0,
	 * and sprite 47 frame stageKind once [7] is 1, raised 15 px on stageKind 1. The side part,
	 * sprite 31, is drawn with frame [7].
	 */
	private void drawEnemies(Graphics paramGraphics) {
		for (int i = 0; i < this.maxSprites; i++) {
			if (this.enemies[i][0] == 31) {
				this.canvas.sprites[31].draw(paramGraphics, this.enemies[i][7], this.enemies[i][1],
						this.enemies[i][2], Graphics.HCENTER | Graphics.TOP);
			} else if (this.enemies[i][0] == (2 + this.canvas.stageKind)) {
				if (this.enemies[i][9] == 0) {
					if (this.enemies[i][7] == 0) {
						this.canvas.sprites[this.enemies[i][0]].draw(paramGraphics, 0, this.enemies[i][1],
								this.enemies[i][2], Graphics.HCENTER | Graphics.TOP);
					} else if (this.canvas.stageKind == 0) {
						this.canvas.sprites[47].draw(paramGraphics, this.canvas.stageKind, this.enemies[i][1],
								this.enemies[i][2], Graphics.HCENTER | Graphics.TOP);
					} else {
						this.canvas.sprites[47].draw(paramGraphics, this.canvas.stageKind, this.enemies[i][1],
								this.enemies[i][2] - 15, Graphics.HCENTER | Graphics.TOP);
					}
				} else if (this.enemies[i][7] == 0) {
					this.canvas.sprites[this.enemies[i][0]].draw(paramGraphics, 1, this.enemies[i][1], this.enemies[i][2],
							Graphics.HCENTER | Graphics.TOP);
				} else if (this.canvas.stageKind == 0) {
					this.canvas.sprites[47].draw(paramGraphics, this.canvas.stageKind, this.enemies[i][1],
							this.enemies[i][2], Graphics.HCENTER | Graphics.TOP);
				} else {
					this.canvas.sprites[47].draw(paramGraphics, this.canvas.stageKind, this.enemies[i][1],
							this.enemies[i][2] - 15, Graphics.HCENTER | Graphics.TOP);
				}
			} else if ((this.enemies[i][0] != 4) && (this.enemies[i][8] >= 6) && (this.enemies[i][8] <= 10)) {
				if (this.enemies[i][9] == 0) {
					this.canvas.sprites[this.enemies[i][0]].draw(paramGraphics, this.enemies[i][1], this.enemies[i][2],
							Graphics.HCENTER | Graphics.TOP);
				} else {
					this.canvas.sprites[(this.enemies[i][0] + 38)].draw(paramGraphics, this.enemies[i][1],
							this.enemies[i][2], Graphics.HCENTER | Graphics.TOP);
				}
			}
		}
		for (int i = 0; i < this.maxSprites; i++) {
			if ((this.enemies[i][0] != 4) && (this.enemies[i][8] < 6)) {
				if (this.enemies[i][9] == 0) {
					this.canvas.sprites[this.enemies[i][0]].draw(paramGraphics, this.enemies[i][1], this.enemies[i][2],
							Graphics.HCENTER | Graphics.TOP);
				} else {
					this.canvas.sprites[(this.enemies[i][0] + 38)].draw(paramGraphics, this.enemies[i][1],
							this.enemies[i][2], Graphics.HCENTER | Graphics.TOP);
				}
			}
		}
	}

	/**
	 * A single loop over all 120 slots draws player shots, enemy shots and explosions, and
	 * polarity 1 uses the sprite 38 indices on. Player shots carry a frame only when scoreArray[0]
	 * is 0, which matches spawnPlayerBullet, since that is the only case where it stores a
	 * direction frame.
	 */
	private void drawBullets(Graphics paramGraphics) {
		for (int i = 0; i < this.maxSprites; i++) {
			if ((this.playerBullets[i][0] != 4) && (this.canvas.scoreArray[0] == 0)) {
				if (this.playerBullets[i][6] == 0) {
					this.canvas.sprites[this.playerBullets[i][0]].draw(paramGraphics, this.playerBullets[i][5],
							this.playerBullets[i][1], this.playerBullets[i][2], Graphics.HCENTER | Graphics.TOP);
				} else {
					this.canvas.sprites[(this.playerBullets[i][0] + 38)].draw(paramGraphics, this.playerBullets[i][5],
							this.playerBullets[i][1], this.playerBullets[i][2], Graphics.HCENTER | Graphics.TOP);
				}
			} else if (this.playerBullets[i][0] != 4) {
				if (this.playerBullets[i][6] == 0) {
					this.canvas.sprites[this.playerBullets[i][0]].draw(paramGraphics, this.playerBullets[i][1],
							this.playerBullets[i][2], Graphics.HCENTER | Graphics.TOP);
				} else {
					this.canvas.sprites[(this.playerBullets[i][0] + 38)].draw(paramGraphics, this.playerBullets[i][1],
							this.playerBullets[i][2], Graphics.HCENTER | Graphics.TOP);
				}
			}
			if (this.enemyBullets[i][0] != 4) {
				if (this.enemyBullets[i][7] == 0) {
					this.canvas.sprites[this.enemyBullets[i][0]].draw(paramGraphics, this.enemyBullets[i][1],
							this.enemyBullets[i][2], Graphics.HCENTER | Graphics.TOP);
				} else {
					this.canvas.sprites[(this.enemyBullets[i][0] + 38)].draw(paramGraphics, this.enemyBullets[i][1],
							this.enemyBullets[i][2], Graphics.HCENTER | Graphics.TOP);
				}
			}
			if (this.explosions[i][0] != 4) {
				this.canvas.sprites[this.explosions[i][0]].draw(paramGraphics, this.explosions[i][1],
						this.explosions[i][2], Graphics.HCENTER | Graphics.TOP);
			}
		}
	}

	/**
	 * Ages every active shockwave by one per render and ends it when age / animDelay reaches
	 * bombState[5]; with 5 and 3 that is 15 renders. When scoreArray[2] is 2, two copies of sprite
	 * 10 sweep from the centre toward both edges with an offset of age * (screenWidth / 2) / 15.
	 * On a 176-px screen, age 14 puts them 82 px either side of centre. Column 4 stays 1 after the
	 * shockwave ends, and fireBomb clears it when the slot is reused.
	 */
	private void drawBombEffects(Graphics paramGraphics) {
		for (int i = 0; i < this.shockwaveSlots; i++) {
			if (this.shockwaves[i][0] == 1) {
				if (this.canvas.scoreArray[2] == 2) {
					this.canvas.sprites[10].draw(paramGraphics, 0,
							this.canvas.screenWidth / 2
									+ this.shockwaves[i][3] * this.canvas.screenWidth / 2 / 15
									- this.canvas.sprites[10].width / 2,
							0, Graphics.LEFT | Graphics.TOP);
					this.canvas.sprites[10].draw(paramGraphics, 0,
							this.canvas.screenWidth / 2
									- this.shockwaves[i][3] * this.canvas.screenWidth / 2 / 15
									- this.canvas.sprites[10].width / 2,
							0, Graphics.LEFT | Graphics.TOP);
				}
				this.shockwaves[i][3] += 1;
				if (this.shockwaves[i][3] / this.animDelay >= this.bombState[5]) {
					this.shockwaves[i][0] = 0;
					this.shockwaves[i][3] = 0;
				}
			}
		}
	}

	/**
	 * Alternates black and colorWhite full-screen fills every 6 renders for 24 renders, then calls
	 * spawnBoss. flashing is cleared before that call, so each flash spawns the boss only once.
	 */
	private void drawFlash(Graphics paramGraphics) {
		if (this.flashing) {
			this.flashTimer += 1;
			paramGraphics.setClip(0, 0, this.canvas.screenWidth, this.canvas.screenHeight);
			if (this.flashTimer % 12 < 6) {
				paramGraphics.setColor(0);
				paramGraphics.fillRect(0, 0, this.canvas.screenWidth, this.canvas.screenHeight);
			} else {
				paramGraphics.setColor(this.canvas.colorWhite);
				paramGraphics.fillRect(0, 0, this.canvas.screenWidth, this.canvas.screenHeight);
			}
			if (this.flashTimer > 23) {
				this.flashTimer = 0;
				this.flashing = false;
				spawnBoss();
			}
		}
	}

	/**
	 * Each key test is independent. KEY_NUM1 toggles autoFire, both KEY_NUM5 and raw code -5 fire
	 * a bomb, and KEY_NUM3 flips the polarity.
	 */
	public void onKeyPressed(int keyCode) {
		if (keyCode == Canvas.KEY_NUM1) {
			this.autoFire = (!this.autoFire);
		}
		if (keyCode != Canvas.KEY_NUM5) {
			if (keyCode == -5) {
				fireBomb();
			}
		} else {
			fireBomb();
		}
		if (keyCode == Canvas.KEY_NUM3) {
			toggleFireMode();
		}
		// Code -6 quits the session. scoreSubmitted stops the background scroll and keeps release
		// from offering a rank entry, the canvas returns to previousState, and with sound on sound
		// 2 starts looping.
		if (keyCode == -6) {
			this.canvas.scoreSubmitted = true;
			this.canvas.state = this.canvas.previousState;
			if (this.canvas.soundEnabled) {
				for (int i = 0; i < 5; i++) {
					if (this.canvas.sounds[i] != null) {
						this.canvas.sounds[i].stopAndClose();
					}
				}
				this.canvas.sounds[2].play(-1);
			}
		}
		// Once the game is over, any key calls release(false), which picks the next canvas state
		// and drops the scene's arrays and its canvas reference; the scene must not be updated or
		// rendered after that.
		if (this.gameOver) {
			release(false);
			if (this.showFinalImage) {
				this.showFinalImage = false;
			}
		}
	}

	/**
	 * Runs one game tick. While bossCleared is set, the script, shots and collisions stop, and
	 * only movement, enemies, pickups, explosions, the script clock and the exit flight run.
	 * movePlayer is skipped while allowUpdate is false. Collisions are tested after the shots move
	 * but before the enemies move in the same tick.
	 */
	public void update() {
		if (!this.bossCleared) {
			updateBankFrame();
			updateStageScript();
			updatePlayerBullets();
			updateEnemyBullets();
			checkCollisions();
		}
		if (this.allowUpdate) {
			movePlayer();
		}
		updateEnemies();
		updatePickups();
		updateExplosions();
		updateScriptClock();
		updateExitFlight();
	}

	/**
	 * Counts how many ticks left and right have been held, resetting each count when its key is
	 * released. playerState[6] becomes 0 after more than animDelay (5) ticks of left, 2 after more
	 * than 5 ticks of right, and 1 otherwise. When both keys are held long enough, right wins.
	 */
	private void updateBankFrame() {
		if (this.canvas.leftPressed) {
			this.playerState[3] += 1;
		} else {
			this.playerState[3] = 0;
		}
		if (this.canvas.rightPressed) {
			this.playerState[4] += 1;
		} else {
			this.playerState[4] = 0;
		}
		this.playerState[6] = 1;
		if (this.playerState[3] > this.animDelay) {
			this.playerState[6] = 0;
		}
		if (this.playerState[4] > this.animDelay) {
			this.playerState[6] = 2;
		}
	}

	/**
	 * tickCounter must exceed 3 * spawnInterval (30), so elapsedTicks advances once every 31
	 * updates. With the boss wave triggered after tick 53, the waves last about 54 * 31 = 1674
	 * updates. Each advance also clears blinking.
	 */
	private void updateScriptClock() {
		if (++this.tickCounter > 3 * this.spawnInterval) {
			this.elapsedTicks += 1;
			this.blinking = false;
			this.tickCounter = 0;
		}
	}

	/**
	 * Scrolls the tiled background down one pixel per render unless the game is paused or
	 * scoreSubmitted is set, wrapping the offset after one tile height. Tiles are drawn from index
	 * screenHeight / tileHeight down to -1, so one tile always covers the strip that scrolling
	 * opens at the top. Frame stageKind picks the art for the stage.
	 */
	private void drawBackground(Graphics paramGraphics) {
		if ((!this.canvas.scoreSubmitted) && (!this.canvas.paused)) {
			this.backgroundOffset += 1;
		}
		if (this.backgroundOffset > this.canvas.sprites[5].height) {
			this.backgroundOffset = 0;
		}
		for (int i = this.canvas.screenHeight / this.canvas.sprites[5].height; i >= -1; i--) {
			this.canvas.sprites[5].draw(paramGraphics, this.canvas.stageKind, 0,
					i * this.canvas.sprites[5].height + this.backgroundOffset, Graphics.LEFT | Graphics.TOP);
		}
	}

	/**
	 * Fills the next enemy-shot slot, overwriting it even if it is live, and wraps
	 * enemyBulletIndex at maxSprites. A zero velocity becomes straight down at speed. Damage
	 * follows the stored sprite: 18 deals 100, 19 deals 500 (including type 2000, which is stored
	 * as 19) and 20 deals 200. Type 2000 also gets a burst timer from randomCooldown(2000), which
	 * is 5 to 8 ticks.
	 */
	private void spawnEnemyBullet(int type, int x, int y, int dx, int dy, int polarity) {
		if ((dy == 0) && (dx == 0)) {
			dy = this.speed;
		}
		this.enemyBullets[this.enemyBulletIndex][0] = type;
		this.enemyBullets[this.enemyBulletIndex][1] = x;
		this.enemyBullets[this.enemyBulletIndex][2] = y;
		this.enemyBullets[this.enemyBulletIndex][3] = dx;
		this.enemyBullets[this.enemyBulletIndex][4] = dy;
		this.enemyBullets[this.enemyBulletIndex][6] = 0;
		if (type == 2000) {
			this.enemyBullets[this.enemyBulletIndex][0] = 19;
			this.enemyBullets[this.enemyBulletIndex][6] = randomCooldown(2000);
		}
		if (type == 18) {
			this.enemyBullets[this.enemyBulletIndex][5] = 100;
		}
		if (this.enemyBullets[this.enemyBulletIndex][0] == 19) {
			this.enemyBullets[this.enemyBulletIndex][5] = 500;
		}
		if (type == 20) {
			this.enemyBullets[this.enemyBulletIndex][5] = 200;
		}
		// Any non-zero polarity is stored as 1.
		if (polarity == 0) {
			this.enemyBullets[this.enemyBulletIndex][7] = 0;
		} else {
			this.enemyBullets[this.enemyBulletIndex][7] = 1;
		}
		this.enemyBulletIndex += 1;
		if (this.enemyBulletIndex >= this.maxSprites) {
			this.enemyBulletIndex = 0;
		}
	}

	/**
	 * Spawns one flyer, sprite 21, above the screen at a fifth of the width, falling at speed / 2.
	 * It has 400 hp, so four shots kill it; it is worth 400 points and uses the dive behavior.
	 */
	private void spawnFlyers() {
		spawnEnemy(21, this.canvas.screenWidth / 5, -this.canvas.sprites[21].height, 0, this.speed / 2, 400, 1, 400, 1);
	}

	/**
	 * Spawns two wingmen at one fifth and four fifths of the width (35 and 140 on a 176-px
	 * screen), each with 300 hp, which takes three hits.
	 */
	private void spawnWingmen() {
		for (int i = 0; i < 2; i++) {
			spawnEnemy(22, this.canvas.screenWidth / 5 + i * this.canvas.screenWidth / 5 * 3,
					-this.canvas.sprites[22].height, 0, this.speed / 2, 300, 2, 300, 2);
		}
	}

	/**
	 * Spawns four cruisers in two staggered rows above the screen: at one sixth and five sixths of
	 * the width two heights up, and at two and three fifths three heights up. Each has 200 hp and
	 * uses the homing behavior with a fixed first cooldown of 35.
	 */
	private void spawnCruisers() {
		spawnEnemy(23, this.canvas.screenWidth / 6, -this.canvas.sprites[23].height * 2, 0, this.speed / 2, 200, 3,
				200, 3);
		spawnEnemy(23, this.canvas.screenWidth / 6 * 5, -this.canvas.sprites[23].height * 2, 0, this.speed / 2, 200, 3,
				200, 3);
		spawnEnemy(23, this.canvas.screenWidth / 5 * 2, -this.canvas.sprites[23].height * 3, 0, this.speed / 2, 200, 3,
				200, 3);
		spawnEnemy(23, this.canvas.screenWidth / 5 * 3, -this.canvas.sprites[23].height * 3, 0, this.speed / 2, 200, 3,
				200, 3);
	}

	/**
	 * Spawns two columns of three drones that enter from the top corners and move diagonally
	 * inward at speed / 2 on both axes. Each later drone starts 16 px further out and 8 px higher
	 * than the one before.
	 */
	private void spawnDrones() {
		spawnEnemy(24, 0, this.canvas.screenHeight / 10, this.speed / 2, this.speed / 2, 200, 4, 200, 4);
		spawnEnemy(24, -this.speed / 2 * 8, this.canvas.screenHeight / 10 - this.speed / 2 * 4, this.speed / 2,
				this.speed / 2, 200, 4, 200, 4);
		spawnEnemy(24, -this.speed / 2 * 16, this.canvas.screenHeight / 10 - this.speed / 2 * 8, this.speed / 2,
				this.speed / 2, 200, 4, 200, 4);
		spawnEnemy(24, this.canvas.screenWidth, this.canvas.screenHeight / 10, -this.speed / 2, this.speed / 2, 200, 4,
				200, 4);
		spawnEnemy(24, this.canvas.screenWidth + this.speed / 2 * 8,
				this.canvas.screenHeight / 10 - this.speed / 2 * 4, -this.speed / 2, this.speed / 2, 200, 4, 200, 4);
		spawnEnemy(24, this.canvas.screenWidth + this.speed / 2 * 16,
				this.canvas.screenHeight / 10 - this.speed / 2 * 8, -this.speed / 2, this.speed / 2, 200, 4, 200, 4);
	}

	/**
	 * Spawns one squad enemy at mid-width with 1500 hp (15 hits) and the spread behavior.
	 */
	private void spawnSquads() {
		spawnEnemy(25, this.canvas.screenWidth / 2, -this.canvas.sprites[25].height, 0, this.speed / 2, 1500, 5, 1500,
				5);
	}

	/**
	 * Spawns four side ships in a 2 by 2 block that enter past the right edge moving left at speed
	 * / 2, with rows at y 10 and 10 plus one sprite width. After the fixed 50-tick cooldown,
	 * transformEnemy turns each one into a falling enemy.
	 */
	private void spawnSideShips() {
		for (int i = 0; i < 2; i++) {
			spawnEnemy(26, this.canvas.screenWidth + this.canvas.sprites[26].width, 10 + i * this.canvas.sprites[26].width,
					-this.speed / 2, 0, 600, 6, 600, 6);
			spawnEnemy(26, this.canvas.screenWidth + this.canvas.sprites[26].width * 2,
					10 + i * this.canvas.sprites[26].width, -this.speed / 2, 0, 600, 6, 600, 6);
		}
	}

	/**
	 * Spawns one heavy enemy at mid-width on the top edge, falling at speed / 2, with 800 hp and
	 * the triple-fan behavior.
	 */
	private void spawnHeavyEnemy() {
		spawnEnemy(28, this.canvas.screenWidth / 2, 0, 0, this.speed / 2, 800, 8, 800, 8);
	}

	/**
	 * Spawns an enemy at the top-left corner that drifts right at speed / 2 and down at speed / 4;
	 * it is freed once it passes the right edge.
	 */
	private void spawnSniper() {
		spawnEnemy(29, this.canvas.sprites[29].width / 2, 0, this.speed / 2, this.speed / 4, 800, 9, 800, 9);
	}

	/**
	 * Spawns an enemy that falls slowly at three quarters of the width; when it dies,
	 * checkCollisions releases two rings of heavy shots.
	 */
	private void spawnFlanker() {
		spawnEnemy(30, this.canvas.screenWidth / 4 * 3, 0, 0, this.speed / 4, 800, 10, 800, 10);
	}

	/**
	 * Spawns the boss as two enemy slots. The first is sprite 31 with 500000000 hp and behavior
	 * 21; it has no update case and zero velocity, so it stays where it is placed. The second is
	 * the body with bossHp and behavior 20, and only its death clears the stage. Sprite 31's score
	 * column holds its frame, 1 - stageKind.
	 */
	private void spawnBoss() {
		this.bossHp = (25000 + this.canvas.stageKind * 5000);
		spawnEnemy(31,
				this.canvas.screenWidth / 2
						+ this.canvas.sprites[(2 + this.canvas.stageKind)].width / 5 * 2,
				this.canvas.sprites[(2 + this.canvas.stageKind)].height / 4 + 10, 0, 0, 500000000, 21,
				1 - this.canvas.stageKind, 21);
		// The boss starts with bossHp: 25000 or 30000, so 250 or 300 hits at 100 damage.
		spawnEnemy(2 + this.canvas.stageKind, this.canvas.screenWidth / 2, 10, 0, 0, this.bossHp, 20, 0, 20);
	}

	/**
	 * Writes the next enemy slot and wraps enemyIndex at maxSprites, overwriting that slot even if
	 * it is live. cooldownKind 20 gives a first cooldown of 5 / difficultyDivisor (1 at the
	 * default 3), so the boss fires almost at once; other kinds go through randomCooldown. score
	 * goes into [7] and is added to currentScore on death.
	 */
	private void spawnEnemy(int sprite, int x, int y, int dx, int dy, int hp,
			int cooldownKind, int score, int behavior) {
		this.enemies[this.enemyIndex][0] = sprite;
		this.enemies[this.enemyIndex][1] = x;
		this.enemies[this.enemyIndex][2] = y;
		this.enemies[this.enemyIndex][3] = dx;
		this.enemies[this.enemyIndex][4] = dy;
		this.enemies[this.enemyIndex][5] = hp;
		if (cooldownKind == 20) {
			this.enemies[this.enemyIndex][6] = (5 / this.difficultyDivisor);
		} else {
			this.enemies[this.enemyIndex][6] = randomCooldown(cooldownKind);
		}
		this.enemies[this.enemyIndex][7] = score;
		this.enemies[this.enemyIndex][8] = behavior;
		// Polarity is a coin flip, and the mask clears the sign bit so the remainder is 0 or 1.
		// The two boss behaviors skip this step and keep whatever [9] the slot already held.
		if ((behavior != 20) && (behavior != 21)) {
			if ((new Random().nextInt() & 0xFFFFFFF) % 2 == 0) {
				this.enemies[this.enemyIndex][9] = 0;
			} else {
				this.enemies[this.enemyIndex][9] = 1;
			}
		}
		this.enemyIndex += 1;
		if (this.enemyIndex >= this.maxSprites) {
			this.enemyIndex = 0;
		}
	}

	/**
	 * Dispatches each live enemy on behavior [8] and then moves it by [3] and [4]. The move also
	 * runs when the behavior has just freed the slot, which has no effect, because every loop
	 * skips free slots. Behavior 21 has no case, so the boss's side part only moves by its own
	 * zero velocity.
	 */
	private void updateEnemies() {
		for (int i = 0; i < this.maxSprites; i++) {
			if (this.enemies[i][0] != 4) {
				switch (this.enemies[i][8]) {
				case 1:
					updateDiveEnemy(i);
					break;
				case 2:
					updateAimedEnemy(i);
					break;
				case 3:
					updateHomingEnemy(i);
					break;
				case 4:
					updateSwayEnemy(i);
					break;
				case 5:
					updateSpreadEnemy(i);
					break;
				case 6:
					transformEnemy(i);
					break;
				case 7:
					updateFallingEnemy(i);
					break;
				case 8:
					updateTripleEnemy(i);
					break;
				case 9:
					updateBurstShooter(i);
					break;
				case 10:
					updateAimedSpread(i);
					break;
				case 20:
					updateBossAttack(i);
				}
				this.enemies[i][1] += this.enemies[i][3];
				this.enemies[i][2] += this.enemies[i][4];
			}
		}
	}

	/**
	 * Falls at speed / 2 until it passes half the screen height less its own height, then turns
	 * right at speed / 2 with no vertical motion. Once past four fifths of the width it climbs at
	 * -speed / 2, and it is freed once it is fully above the top. Each cooldown expiry fires a
	 * three-way fan (down-left, down, down-right at speed 4) from its bottom edge and then waits 8
	 * or 9 ticks.
	 */
	private void updateDiveEnemy(int paramInt) {
		if ((this.enemies[paramInt][2] > this.canvas.screenHeight / 2
				- this.canvas.sprites[this.enemies[paramInt][0]].height) && (this.enemies[paramInt][3] == 0)) {
			this.enemies[paramInt][3] = (this.speed / 2);
			this.enemies[paramInt][4] = 0;
		}
		if ((this.enemies[paramInt][1] > this.canvas.screenWidth / 5 * 4) && (this.enemies[paramInt][4] == 0)) {
			this.enemies[paramInt][3] = 0;
			this.enemies[paramInt][4] = (-this.speed / 2);
		}
		this.enemies[paramInt][6] -= 1;
		if (this.enemies[paramInt][6] < 0) {
			spawnEnemyBullet(18, this.enemies[paramInt][1],
					this.enemies[paramInt][2] + this.canvas.sprites[this.enemies[paramInt][0]].height, -this.speed,
					this.speed, this.enemies[paramInt][9]);
			spawnEnemyBullet(18, this.enemies[paramInt][1],
					this.enemies[paramInt][2] + this.canvas.sprites[this.enemies[paramInt][0]].height, 0, this.speed,
					this.enemies[paramInt][9]);
			spawnEnemyBullet(18, this.enemies[paramInt][1],
					this.enemies[paramInt][2] + this.canvas.sprites[this.enemies[paramInt][0]].height, this.speed,
					this.speed, this.enemies[paramInt][9]);
			this.enemies[paramInt][6] = randomCooldown(1);
		}
		if (this.enemies[paramInt][2] < -this.canvas.sprites[21].height) {
			this.enemies[paramInt][0] = 4;
		}
	}

	/**
	 * Aims two shots at the plane. Each velocity part is the distance to the player divided by
	 * playerHalfWidth plus a random -4 to 4. It is then scaled by 3/5 once its magnitude is 2 or
	 * more, so the part times 3 exceeds 5. Example with playerHalfWidth 12 and the player 96 px to
	 * the right: 96 / 12 = 8, then 8 * 3 / 5 = 4. The second shot starts 5 px sideways toward the
	 * player, as directionSign gives.
	 */
	private void updateAimedEnemy(int paramInt) {
		this.enemies[paramInt][6] -= 1;
		if (this.enemies[paramInt][6] < 0) {
			this.targetDx = ((this.playerState[1] - this.enemies[paramInt][1])
					/ Math.abs(this.random.nextInt() % 5 + this.playerHalfWidth));
			this.targetDy = ((this.playerState[2] - this.enemies[paramInt][2])
					/ Math.abs(this.random.nextInt() % 5 + this.playerHalfWidth));
			this.targetDx2 = ((this.playerState[1] - this.enemies[paramInt][1])
					/ Math.abs(this.random.nextInt() % 5 + this.playerHalfWidth));
			this.targetDy2 = ((this.playerState[2] - this.enemies[paramInt][2])
					/ Math.abs(this.random.nextInt() % 5 + this.playerHalfWidth));
			if (this.targetDx * 3 > 5) {
				this.targetDx = (this.targetDx * 3 / 5);
			} else if (this.targetDx * 3 < -5) {
				this.targetDx = (this.targetDx * 3 / 5);
			}
			if (this.targetDy * 3 > 5) {
				this.targetDy = (this.targetDy * 3 / 5);
			} else if (this.targetDy * 3 < -5) {
				this.targetDy = (this.targetDy * 3 / 5);
			}
			if (this.targetDx2 * 3 > 5) {
				this.targetDx2 = (this.targetDx2 * 3 / 5);
			} else if (this.targetDx2 * 3 < -5) {
				this.targetDx2 = (this.targetDx2 * 3 / 5);
			}
			if (this.targetDy2 * 3 > 5) {
				this.targetDy2 = (this.targetDy2 * 3 / 5);
			} else if (this.targetDy2 * 3 < -5) {
				this.targetDy2 = (this.targetDy2 * 3 / 5);
			}
			// A part that comes out 0 becomes ±1 for the first shot and ±2 for the second,
			// pointing toward the player, so no shot is frozen on either axis.
			if (this.targetDx == 0) {
				this.targetDx = (this.playerState[1] - this.enemies[paramInt][1] > 0 ? 1 : -1);
			}
			if (this.targetDy == 0) {
				this.targetDy = (this.playerState[2] - this.enemies[paramInt][2] > 0 ? 1 : -1);
			}
			if (this.targetDx2 == 0) {
				this.targetDx2 = (this.playerState[1] - this.enemies[paramInt][1] > 0 ? 2 : -2);
			}
			if (this.targetDy2 == 0) {
				this.targetDy2 = (this.playerState[2] - this.enemies[paramInt][2] > 0 ? 2 : -2);
			}
			spawnEnemyBullet(18, this.enemies[paramInt][1],
					this.enemies[paramInt][2] + this.canvas.sprites[this.enemies[paramInt][0]].height, this.targetDx,
					this.targetDy, this.enemies[paramInt][9]);
			spawnEnemyBullet(18, this.enemies[paramInt][1] + directionSign(paramInt, 1) * 5,
					this.enemies[paramInt][2] + this.canvas.sprites[this.enemies[paramInt][0]].height, this.targetDx2,
					this.targetDy2, this.enemies[paramInt][9]);
			this.enemies[paramInt][6] = randomCooldown(2);
		}
		if (this.enemies[paramInt][2] > this.canvas.screenHeight) {
			this.enemies[paramInt][0] = 4;
		}
	}

	/**
	 * The cooldown drops by 2 per tick, and the first shot comes on the 19th tick from the
	 * starting 35. The cooldown then jumps to 2000, which takes about 1000 ticks to run out, so in
	 * practice each cruiser fires once. After the shot the value is 1999, reaching 1979 and 1977
	 * on the 10th and 11th ticks. On those two ticks the velocity is re-aimed at the player, as
	 * distance / (playerHalfWidth ± up to 4), with no clamp.
	 */
	private void updateHomingEnemy(int paramInt) {
		this.enemies[paramInt][6] -= 1;
		if (this.enemies[paramInt][6] < 0) {
			spawnEnemyBullet(18, this.enemies[paramInt][1],
					this.enemies[paramInt][2] + this.canvas.sprites[this.enemies[paramInt][0]].height, 0, this.speed,
					this.enemies[paramInt][9]);
			this.enemies[paramInt][6] = 2000;
		}
		this.enemies[paramInt][6] -= 1;
		if ((this.enemies[paramInt][6] > 1975) && (this.enemies[paramInt][6] < 1980)) {
			this.enemies[paramInt][3] = ((this.playerState[1] - this.enemies[paramInt][1])
					/ Math.abs(this.random.nextInt() % 5 + this.playerHalfWidth));
			this.enemies[paramInt][4] = ((this.playerState[2] - this.enemies[paramInt][2])
					/ Math.abs(this.random.nextInt() % 5 + this.playerHalfWidth));
		}
		if ((this.enemies[paramInt][2] > this.canvas.screenHeight)
				|| (this.enemies[paramInt][1] > this.canvas.screenWidth + this.canvas.sprites[this.enemies[paramInt][0]].width)
				|| (this.enemies[paramInt][1] < -this.canvas.sprites[this.enemies[paramInt][0]].width)) {
			this.enemies[paramInt][0] = 4;
		}
	}

	/**
	 * Falls diagonally until two thirds of the screen height, where its y is clamped and its
	 * vertical velocity reversed. It then climbs back out along a mirrored path and is freed once
	 * y drops below 0. Its aimed shot uses the same distance step, scaled by 4/5 when the part
	 * times 4 exceeds 5. A zero part stays zero, and if both parts are zero spawnEnemyBullet sends
	 * the shot straight down.
	 */
	private void updateSwayEnemy(int paramInt) {
		if (this.enemies[paramInt][2] >= this.canvas.screenHeight / 3 * 2) {
			this.enemies[paramInt][2] = (this.canvas.screenHeight / 3 * 2);
			this.enemies[paramInt][4] = (-this.enemies[paramInt][4]);
		}
		this.enemies[paramInt][6] -= 1;
		if (this.enemies[paramInt][6] < 0) {
			this.targetDx = ((this.playerState[1] - this.enemies[paramInt][1])
					/ Math.abs(this.random.nextInt() % 5 + this.playerHalfWidth));
			this.targetDy = ((this.playerState[2] - this.enemies[paramInt][2])
					/ Math.abs(this.random.nextInt() % 5 + this.playerHalfWidth));
			if (this.targetDx * 4 > 5) {
				this.targetDx = (this.targetDx * 4 / 5);
			} else if (this.targetDx * 4 < -5) {
				this.targetDx = (this.targetDx * 4 / 5);
			}
			if (this.targetDy * 4 > 5) {
				this.targetDy = (this.targetDy * 4 / 5);
			} else if (this.targetDy * 4 < -5) {
				this.targetDy = (this.targetDy * 4 / 5);
			}
			spawnEnemyBullet(18, this.enemies[paramInt][1],
					this.enemies[paramInt][2] + this.canvas.sprites[this.enemies[paramInt][0]].height, this.targetDx,
					this.targetDy, this.enemies[paramInt][9]);
			this.enemies[paramInt][6] = randomCooldown(4);
		}
		if (this.enemies[paramInt][2] < 0) {
			this.enemies[paramInt][0] = 4;
		}
	}

	/**
	 * Falls until it passes an eighth of the screen height, then stops vertically. Each tick after
	 * that it sets dx to (player x - its x) / playerHalfWidth, so it slides toward the player's
	 * column, faster when further away. It has no off-screen test.
	 */
	private void updateSpreadEnemy(int paramInt) {
		if (this.enemies[paramInt][2] > this.canvas.screenHeight / 8) {
			this.enemies[paramInt][4] = 0;
			this.enemies[paramInt][3] = ((this.playerState[1] - this.enemies[paramInt][1]) / this.playerHalfWidth);
		}
		this.enemies[paramInt][6] -= 1;
		if (this.enemies[paramInt][6] < 0) {
			// Three times in five, since Math.abs(nextInt() % 5) is 2, 3 or 4, it fires two
			// columns of three straight shots a quarter width either side. Otherwise it fires a
			// five-way fan, dx -4, -2, 0, 2, 4 at speed 4, in two rows 3 * speed apart.
			if (Math.abs(this.random.nextInt() % 5) >= 2) {
				for (int i = 0; i < 3; i++) {
					spawnEnemyBullet(18, this.enemies[paramInt][1] - this.canvas.sprites[this.enemies[paramInt][0]].width / 4,
							this.enemies[paramInt][2] + this.canvas.sprites[this.enemies[paramInt][0]].height
									+ i * 3 * this.speed,
							0, this.speed, this.enemies[paramInt][9]);
					spawnEnemyBullet(18, this.enemies[paramInt][1] + this.canvas.sprites[this.enemies[paramInt][0]].width / 4,
							this.enemies[paramInt][2] + this.canvas.sprites[this.enemies[paramInt][0]].height
									+ i * 3 * this.speed,
							0, this.speed, this.enemies[paramInt][9]);
				}
			} else {
				for (int i = -2; i < 3; i++) {
					spawnEnemyBullet(18,
							this.enemies[paramInt][1] + i * this.canvas.sprites[this.enemies[paramInt][0]].width / 4,
							this.enemies[paramInt][2] + this.canvas.sprites[this.enemies[paramInt][0]].height, i * this.speed / 2,
							this.speed, this.enemies[paramInt][9]);
					spawnEnemyBullet(18,
							this.enemies[paramInt][1] + i * this.canvas.sprites[this.enemies[paramInt][0]].width / 4,
							this.enemies[paramInt][2] + this.canvas.sprites[this.enemies[paramInt][0]].height + 3 * this.speed,
							i * this.speed / 2, this.speed, this.enemies[paramInt][9]);
				}
			}
			this.enemies[paramInt][6] = randomCooldown(5);
		}
		// Apart from the cooldown, about one tick in 20 adds an aimed pair with 2/5 scaling, using
		// the same ±1 and ±2 replacement for zero parts.
		if (Math.abs(this.random.nextInt() % 20) == 8) {
			this.targetDx = ((this.playerState[1] - this.enemies[paramInt][1])
					/ Math.abs(this.random.nextInt() % 5 + this.playerHalfWidth));
			this.targetDy = ((this.playerState[2] - this.enemies[paramInt][2])
					/ Math.abs(this.random.nextInt() % 5 + this.playerHalfWidth));
			this.targetDx2 = ((this.playerState[1] - this.enemies[paramInt][1])
					/ Math.abs(this.random.nextInt() % 5 + this.playerHalfWidth));
			this.targetDy2 = ((this.playerState[2] - this.enemies[paramInt][2])
					/ Math.abs(this.random.nextInt() % 5 + this.playerHalfWidth));
			if (this.targetDx * 2 > 5) {
				this.targetDx = (this.targetDx * 2 / 5);
			} else if (this.targetDx * 2 < -5) {
				this.targetDx = (this.targetDx * 2 / 5);
			}
			if (this.targetDx == 0) {
				this.targetDx = (this.playerState[1] - this.enemies[paramInt][1] > 0 ? 1 : -1);
			}
			if (this.targetDy * 2 > 5) {
				this.targetDy = (this.targetDy * 2 / 5);
			} else if (this.targetDy * 2 < -5) {
				this.targetDy = (this.targetDy * 2 / 5);
			}
			if (this.targetDy == 0) {
				this.targetDy = (this.playerState[2] - this.enemies[paramInt][2] > 0 ? 1 : -1);
			}
			if (this.targetDx2 * 2 > 5) {
				this.targetDx2 = (this.targetDx2 * 2 / 5);
			} else if (this.targetDx2 * 2 < -5) {
				this.targetDx2 = (this.targetDx2 * 2 / 5);
			}
			if (this.targetDx2 == 0) {
				this.targetDx2 = (this.playerState[1] - this.enemies[paramInt][1] > 0 ? 2 : -2);
			}
			if (this.targetDy2 * 2 > 5) {
				this.targetDy2 = (this.targetDy2 * 2 / 5);
			} else if (this.targetDy2 * 2 < -5) {
				this.targetDy2 = (this.targetDy2 * 2 / 5);
			}
			if (this.targetDy2 == 0) {
				this.targetDy2 = (this.playerState[2] - this.enemies[paramInt][2] > 0 ? 2 : -2);
			}
			spawnEnemyBullet(18, this.enemies[paramInt][1] - this.canvas.sprites[this.enemies[paramInt][0]].width / 4,
					this.enemies[paramInt][2] + this.canvas.sprites[this.enemies[paramInt][0]].height, this.targetDx2,
					this.targetDy2, this.enemies[paramInt][9]);
			spawnEnemyBullet(18, this.enemies[paramInt][1] + this.canvas.sprites[this.enemies[paramInt][0]].width / 4,
					this.enemies[paramInt][2] + this.canvas.sprites[this.enemies[paramInt][0]].height, this.targetDx,
					this.targetDy, this.enemies[paramInt][9]);
		}
	}

	/**
	 * Side ships fly left for 51 ticks on their fixed cooldown of 50 without firing. They then
	 * switch to sprite 27 and behavior 7, stop moving sideways and fall at speed / 2 with a fresh
	 * 8 or 9 tick cooldown, so updateFallingEnemy drives them from then on.
	 */
	private void transformEnemy(int paramInt) {
		this.enemies[paramInt][6] -= 1;
		if (this.enemies[paramInt][6] < 0) {
			this.enemies[paramInt][0] = 27;
			this.enemies[paramInt][3] = 0;
			this.enemies[paramInt][4] = (this.speed / 2);
			this.enemies[paramInt][6] = randomCooldown(7);
			this.enemies[paramInt][8] = 7;
		}
	}

	/**
	 * Fires one shot straight down on each cooldown and is freed below the bottom edge.
	 */
	private void updateFallingEnemy(int paramInt) {
		this.enemies[paramInt][6] -= 1;
		if (this.enemies[paramInt][6] < 0) {
			spawnEnemyBullet(18, this.enemies[paramInt][1],
					this.enemies[paramInt][2] + this.canvas.sprites[this.enemies[paramInt][0]].height, 0, this.speed,
					this.enemies[paramInt][9]);
			this.enemies[paramInt][6] = randomCooldown(7);
		}
		if (this.enemies[paramInt][2] > this.canvas.screenHeight) {
			this.enemies[paramInt][0] = 4;
		}
	}

	/**
	 * Fires a three-way fan (dx -speed / 2, 0, +speed / 2) from three points a quarter width
	 * apart, twice, with the second row 3 * speed px lower, for six shots per volley.
	 */
	private void updateTripleEnemy(int paramInt) {
		this.enemies[paramInt][6] -= 1;
		if (this.enemies[paramInt][6] < 0) {
			for (int i = -1; i < 2; i++) {
				spawnEnemyBullet(18, this.enemies[paramInt][1] + i * this.canvas.sprites[this.enemies[paramInt][0]].width / 4,
						this.enemies[paramInt][2] + this.canvas.sprites[this.enemies[paramInt][0]].height, i * this.speed / 2,
						this.speed, this.enemies[paramInt][9]);
				spawnEnemyBullet(18, this.enemies[paramInt][1] + i * this.canvas.sprites[this.enemies[paramInt][0]].width / 4,
						this.enemies[paramInt][2] + this.canvas.sprites[this.enemies[paramInt][0]].height + 3 * this.speed,
						i * this.speed / 2, this.speed, this.enemies[paramInt][9]);
			}
			this.enemies[paramInt][6] = randomCooldown(8);
		}
		if (this.enemies[paramInt][2] > this.canvas.screenHeight) {
			this.enemies[paramInt][0] = 4;
		}
	}

	/**
	 * Drops one bursting shot from its middle (type 2000, stored as sprite 19); updateEnemyBullets
	 * turns it into a ring of eight once its timer runs down.
	 */
	private void updateBurstShooter(int paramInt) {
		this.enemies[paramInt][6] -= 1;
		if (this.enemies[paramInt][6] < 0) {
			spawnEnemyBullet(2000, this.enemies[paramInt][1],
					this.enemies[paramInt][2] + this.canvas.sprites[this.enemies[paramInt][0]].height / 2, 0, this.speed,
					this.enemies[paramInt][9]);
			this.enemies[paramInt][6] = randomCooldown(9);
		}
		if (this.enemies[paramInt][1] > this.canvas.screenWidth + this.canvas.sprites[this.enemies[paramInt][0]].width) {
			this.enemies[paramInt][0] = 4;
		}
	}

	/**
	 * Uses the same aiming and 3/5 scaling as updateAimedEnemy, then fires three pairs from points
	 * a quarter width left and right, at one, two and three thirds of its height. The left column
	 * uses the first aim and the right column the second.
	 */
	private void updateAimedSpread(int paramInt) {
		this.enemies[paramInt][6] -= 1;
		if (this.enemies[paramInt][6] < 0) {
			this.targetDx = ((this.playerState[1] - this.enemies[paramInt][1])
					/ Math.abs(this.random.nextInt() % 5 + this.playerHalfWidth));
			this.targetDy = ((this.playerState[2] - this.enemies[paramInt][2])
					/ Math.abs(this.random.nextInt() % 5 + this.playerHalfWidth));
			this.targetDx2 = ((this.playerState[1] - this.enemies[paramInt][1])
					/ Math.abs(this.random.nextInt() % 5 + this.playerHalfWidth));
			this.targetDy2 = ((this.playerState[2] - this.enemies[paramInt][2])
					/ Math.abs(this.random.nextInt() % 5 + this.playerHalfWidth));
			if (this.targetDx * 3 > 5) {
				this.targetDx = (this.targetDx * 3 / 5);
			} else if (this.targetDx * 3 < -5) {
				this.targetDx = (this.targetDx * 3 / 5);
			}
			if (this.targetDy * 3 > 5) {
				this.targetDy = (this.targetDy * 3 / 5);
			} else if (this.targetDy * 3 < -5) {
				this.targetDy = (this.targetDy * 3 / 5);
			}
			if (this.targetDx2 * 3 > 5) {
				this.targetDx2 = (this.targetDx2 * 3 / 5);
			} else if (this.targetDx2 * 3 < -5) {
				this.targetDx2 = (this.targetDx2 * 3 / 5);
			}
			if (this.targetDy2 * 3 > 5) {
				this.targetDy2 = (this.targetDy2 * 3 / 5);
			} else if (this.targetDy2 * 3 < -5) {
				this.targetDy2 = (this.targetDy2 * 3 / 5);
			}
			if (this.targetDx == 0) {
				this.targetDx = (this.playerState[1] - this.enemies[paramInt][1] > 0 ? 1 : -1);
			}
			if (this.targetDy == 0) {
				this.targetDy = (this.playerState[2] - this.enemies[paramInt][2] > 0 ? 1 : -1);
			}
			if (this.targetDx2 == 0) {
				this.targetDx2 = (this.playerState[1] - this.enemies[paramInt][1] > 0 ? 2 : -2);
			}
			if (this.targetDy2 == 0) {
				this.targetDy2 = (this.playerState[2] - this.enemies[paramInt][2] > 0 ? 2 : -2);
			}
			for (int i = 1; i <= 3; i++) {
				spawnEnemyBullet(18, this.enemies[paramInt][1] - this.canvas.sprites[this.enemies[paramInt][0]].width / 4,
						this.enemies[paramInt][2] + this.canvas.sprites[this.enemies[paramInt][0]].height / 3 * i, this.targetDx,
						this.targetDy, this.enemies[paramInt][9]);
				spawnEnemyBullet(18, this.enemies[paramInt][1] + this.canvas.sprites[this.enemies[paramInt][0]].width / 4,
						this.enemies[paramInt][2] + this.canvas.sprites[this.enemies[paramInt][0]].height / 3 * i, this.targetDx2,
						this.targetDy2, this.enemies[paramInt][9]);
			}
			this.enemies[paramInt][6] = randomCooldown(10);
		}
	}

	/**
	 * Drives the boss body. Below 1000 hp, [7] is set to 1 once; that switches drawEnemies to
	 * sprite 47 and stops checkCollisions from toggling [7]. On each cooldown expiry a pattern
	 * from 0 to 3 is drawn, and the cooldown is reset from randomCooldown(20 + stageKind), which
	 * gives 5 to 6 ticks on stageKind 0 and 6 to 9 on stageKind 1.
	 */
	private void updateBossAttack(int paramInt) {
		if ((this.enemies[paramInt][5] < 1000) && (this.enemies[paramInt][7] == 0)) {
			this.enemies[paramInt][7] = 1;
		}
		this.enemies[paramInt][6] -= 1;
		if (this.enemies[paramInt][6] < 0) {
			this.attackPattern = Math.abs(this.random.nextInt() % 4);
			if (this.canvas.stageKind == 0) {
				// Pattern 0 on stageKind 0 fires a seven-way fan of heavy sprite-19 shots (500
				// damage each), spaced an eighth of the body width apart, in two rows two shot
				// heights apart.
				if ((this.bossPhase == 0) && (this.attackPattern == 0)) {
					for (int i = -3; i < 4; i++) {
						spawnEnemyBullet(19,
								this.enemies[paramInt][1] + i * this.canvas.sprites[this.enemies[paramInt][0]].width / 8,
								this.enemies[paramInt][2] + this.canvas.sprites[this.enemies[paramInt][0]].height / 2,
								i * this.speed / 2, this.speed, this.enemies[paramInt][9]);
						spawnEnemyBullet(19,
								this.enemies[paramInt][1] + i * this.canvas.sprites[this.enemies[paramInt][0]].width / 8,
								this.enemies[paramInt][2] + this.canvas.sprites[this.enemies[paramInt][0]].height / 2
										+ this.canvas.sprites[19].height * 2,
								i * this.speed / 2, this.speed, this.enemies[paramInt][9]);
					}
				}
				// A sweep spans two expiries. With bossPhase 0 and pattern 1, it fires three pairs
				// leaning right from three quarters of the boss x, sets a 5 to 6 tick cooldown and
				// returns with bossPhase 1. At the next expiry, bossPhase 1 forces the sweep
				// whatever pattern was drawn: the pairs lean left from the boss x plus an eighth,
				// bossPhase wraps to 0, and control falls through, so a drawn pattern 2 or 3 also
				// fires in that tick.
				if ((this.bossPhase != 0) || (this.attackPattern == 1)) {
					for (int i = 1; i < 4; i++) {
						if ((this.bossPhase == 0) || (this.bossPhase == 2)) {
							spawnEnemyBullet(18,
									this.enemies[paramInt][1] / 4 * 3 + i * this.canvas.sprites[this.enemies[paramInt][0]].width / 10,
									this.enemies[paramInt][2] + this.canvas.sprites[this.enemies[paramInt][0]].height / 2
											- i * this.canvas.sprites[this.enemies[paramInt][0]].height / 8,
									i * this.speed / 2, this.speed, this.enemies[paramInt][9]);
							spawnEnemyBullet(18,
									this.enemies[paramInt][1] / 4 * 3
											+ (i + 1) * this.canvas.sprites[this.enemies[paramInt][0]].width / 10,
									this.enemies[paramInt][2] + this.canvas.sprites[this.enemies[paramInt][0]].height / 2
											- i * this.canvas.sprites[this.enemies[paramInt][0]].height / 8
											+ this.canvas.sprites[19].height * 2,
									i * this.speed / 2, this.speed, this.enemies[paramInt][9]);
						} else {
							if ((this.bossPhase != 1) && (this.bossPhase != 3)) {
								continue;
							}
							spawnEnemyBullet(18,
									this.enemies[paramInt][1] + this.enemies[paramInt][1] / 8
											+ i * this.canvas.sprites[this.enemies[paramInt][0]].width / 10,
									this.enemies[paramInt][2] + this.canvas.sprites[this.enemies[paramInt][0]].height / 2
											- i * this.canvas.sprites[this.enemies[paramInt][0]].height / 8,
									-i * this.speed / 2, this.speed, this.enemies[paramInt][9]);
							spawnEnemyBullet(18,
									this.enemies[paramInt][1] + this.enemies[paramInt][1] / 8
											+ (i + 1) * this.canvas.sprites[this.enemies[paramInt][0]].width / 10,
									this.enemies[paramInt][2] + this.canvas.sprites[this.enemies[paramInt][0]].height / 2
											- i * this.canvas.sprites[this.enemies[paramInt][0]].height / 8
											+ this.canvas.sprites[19].height * 2,
									-i * this.speed / 2, this.speed, this.enemies[paramInt][9]);
						}
					}
					this.enemies[paramInt][6] = randomCooldown(22);
					this.bossPhase += 1;
					if (this.bossPhase < 2) {
						return;
					}
					this.bossPhase = 0;
					this.enemies[paramInt][6] = randomCooldown(20 + this.canvas.stageKind);
				}
				// Pattern 2 fires two columns of five shots a quarter width either side of the
				// middle, falling at speed + speedBoost (6).
				if ((this.bossPhase == 0) && (this.attackPattern == 2)) {
					for (int i = 0; i < 5; i++) {
						spawnEnemyBullet(18,
								this.enemies[paramInt][1] - this.canvas.sprites[this.enemies[paramInt][0]].width / 4,
								this.enemies[paramInt][2] + this.canvas.sprites[this.enemies[paramInt][0]].height / 2
										+ i * 3 * this.speed,
								0, this.speed + this.speedBoost, this.enemies[paramInt][9]);
						spawnEnemyBullet(18,
								this.enemies[paramInt][1] + this.canvas.sprites[this.enemies[paramInt][0]].width / 4,
								this.enemies[paramInt][2] + this.canvas.sprites[this.enemies[paramInt][0]].height / 2
										+ i * 3 * this.speed,
								0, this.speed + this.speedBoost, this.enemies[paramInt][9]);
					}
				}
				// Pattern 3 fires two pairs aimed with the distance step, with no clamp and no
				// zero replacement; the vertical part is the player's y minus half the body
				// height.
				if ((this.bossPhase == 0) && (this.attackPattern == 3)) {
					for (int i = 1; i < 3; i++) {
						spawnEnemyBullet(18,
								this.enemies[paramInt][1] - this.canvas.sprites[this.enemies[paramInt][0]].width / 8 * i,
								this.enemies[paramInt][2] + this.canvas.sprites[this.enemies[paramInt][0]].height / 2,
								(this.playerState[1] - this.enemies[paramInt][1])
										/ Math.abs(this.random.nextInt() % 5 + this.playerHalfWidth),
								(this.playerState[2] - this.canvas.sprites[this.enemies[paramInt][0]].height / 2)
										/ Math.abs(this.random.nextInt() % 5 + this.playerHalfWidth),
								this.enemies[paramInt][9]);
						spawnEnemyBullet(18,
								this.enemies[paramInt][1] + this.canvas.sprites[this.enemies[paramInt][0]].width / 8 * i,
								this.enemies[paramInt][2] + this.canvas.sprites[this.enemies[paramInt][0]].height / 2,
								(this.playerState[1] - this.enemies[paramInt][1])
										/ Math.abs(this.random.nextInt() % 5 + this.playerHalfWidth),
								(this.playerState[2] - this.canvas.sprites[this.enemies[paramInt][0]].height / 2)
										/ Math.abs(this.random.nextInt() % 5 + this.playerHalfWidth),
								this.enemies[paramInt][9]);
					}
				}
			} else {
				// stageKind 1 has no phases. Pattern 0 fires three shots aimed as above, from the
				// middle and from an eighth of the body width either side.
				if (this.attackPattern == 0) {
					spawnEnemyBullet(18,
							this.enemies[paramInt][1] - this.canvas.sprites[this.enemies[paramInt][0]].width / 8,
							this.enemies[paramInt][2] + this.canvas.sprites[this.enemies[paramInt][0]].height / 2,
							(this.playerState[1] - this.enemies[paramInt][1])
									/ Math.abs(this.random.nextInt() % 5 + this.playerHalfWidth),
							(this.playerState[2] - this.canvas.sprites[this.enemies[paramInt][0]].height / 2)
									/ Math.abs(this.random.nextInt() % 5 + this.playerHalfWidth),
							this.enemies[paramInt][9]);
					spawnEnemyBullet(18, this.enemies[paramInt][1],
							this.enemies[paramInt][2] + this.canvas.sprites[this.enemies[paramInt][0]].height / 2,
							(this.playerState[1] - this.enemies[paramInt][1])
									/ Math.abs(this.random.nextInt() % 5 + this.playerHalfWidth),
							(this.playerState[2] - this.canvas.sprites[this.enemies[paramInt][0]].height / 2)
									/ Math.abs(this.random.nextInt() % 5 + this.playerHalfWidth),
							this.enemies[paramInt][9]);
					spawnEnemyBullet(18,
							this.enemies[paramInt][1] + this.canvas.sprites[this.enemies[paramInt][0]].width / 8,
							this.enemies[paramInt][2] + this.canvas.sprites[this.enemies[paramInt][0]].height / 2,
							(this.playerState[1] - this.enemies[paramInt][1])
									/ Math.abs(this.random.nextInt() % 5 + this.playerHalfWidth),
							(this.playerState[2] - this.canvas.sprites[this.enemies[paramInt][0]].height / 2)
									/ Math.abs(this.random.nextInt() % 5 + this.playerHalfWidth),
							this.enemies[paramInt][9]);
				}
				// Pattern 1 drops two bursting shots a quarter width either side, with y set to
				// half the body height measured from the top of the screen.
				if (this.attackPattern == 1) {
					spawnEnemyBullet(2000, this.enemies[paramInt][1] - this.canvas.sprites[this.enemies[paramInt][0]].width / 4, this.canvas.sprites[this.enemies[paramInt][0]].height / 2,0, this.speed, this.enemies[paramInt][9]);
					spawnEnemyBullet(2000, this.enemies[paramInt][1] + this.canvas.sprites[this.enemies[paramInt][0]].width / 4, this.canvas.sprites[this.enemies[paramInt][0]].height / 2,0, this.speed, this.enemies[paramInt][9]);
				}
				// Pattern 2 fires eight shots per row over three rows 3 * speed apart, 24 in all.
				// Four go straight down in two pairs two shot widths apart. The other four drift
				// outward at speed / 2, and the outer ones move a further shot width out per row.
				if (this.attackPattern == 2) {
					for (int i = 0; i < 3; i++) {
						spawnEnemyBullet(18, this.enemies[paramInt][1] - this.canvas.sprites[this.enemies[paramInt][0]].width / 6,
								this.enemies[paramInt][2] + this.canvas.sprites[this.enemies[paramInt][0]].height / 2
										+ i * 3 * this.speed,
								0, this.speed, this.enemies[paramInt][9]);
						spawnEnemyBullet(18,
								this.enemies[paramInt][1] - this.canvas.sprites[this.enemies[paramInt][0]].width / 6
										+ this.canvas.sprites[18].width * 2,
								this.enemies[paramInt][2] + this.canvas.sprites[this.enemies[paramInt][0]].height / 2
										+ i * 3 * this.speed,
								0, this.speed, this.enemies[paramInt][9]);
						spawnEnemyBullet(18, this.enemies[paramInt][1] + this.canvas.sprites[this.enemies[paramInt][0]].width / 6,
								this.enemies[paramInt][2] + this.canvas.sprites[this.enemies[paramInt][0]].height / 2
										+ i * 3 * this.speed,
								0, this.speed, this.enemies[paramInt][9]);
						spawnEnemyBullet(18,
								this.enemies[paramInt][1] + this.canvas.sprites[this.enemies[paramInt][0]].width / 6
										- this.canvas.sprites[18].width * 2,
								this.enemies[paramInt][2] + this.canvas.sprites[this.enemies[paramInt][0]].height / 2
										+ i * 3 * this.speed,
								0, this.speed, this.enemies[paramInt][9]);
						spawnEnemyBullet(18,
								this.enemies[paramInt][1] - this.canvas.sprites[this.enemies[paramInt][0]].width / 6
										- this.canvas.sprites[18].width * i,
								this.enemies[paramInt][2] + this.canvas.sprites[this.enemies[paramInt][0]].height / 2
										+ this.canvas.sprites[18].width + i * 3 * this.speed,
								-this.speed / 2, this.speed, this.enemies[paramInt][9]);
						spawnEnemyBullet(18,
								this.enemies[paramInt][1] - this.canvas.sprites[this.enemies[paramInt][0]].width / 6
										- this.canvas.sprites[18].width * 2
										- this.canvas.sprites[18].width * i,
								this.enemies[paramInt][2] + this.canvas.sprites[this.enemies[paramInt][0]].height / 2
										+ i * 3 * this.speed,
								-this.speed / 2, this.speed, this.enemies[paramInt][9]);
						spawnEnemyBullet(18,
								this.enemies[paramInt][1] + this.canvas.sprites[this.enemies[paramInt][0]].width / 6
										+ this.canvas.sprites[18].width * i,
								this.enemies[paramInt][2] + this.canvas.sprites[this.enemies[paramInt][0]].height / 2
										+ this.canvas.sprites[18].width + i * 3 * this.speed,
								this.speed / 2, this.speed, this.enemies[paramInt][9]);
						spawnEnemyBullet(18,
								this.enemies[paramInt][1] + this.canvas.sprites[this.enemies[paramInt][0]].width / 6
										+ this.canvas.sprites[18].width * 2
										+ this.canvas.sprites[18].width * i,
								this.enemies[paramInt][2] + this.canvas.sprites[this.enemies[paramInt][0]].height / 2
										+ i * 3 * this.speed,
								this.speed / 2, this.speed, this.enemies[paramInt][9]);
					}
				}
				// Pattern 3 scatters 15 sprite-20 shots (200 damage each). nextInt() % 6 gives j
				// from -5 to 5, which places each shot 3 * j shot widths from the body's x. Shots
				// at or right of the body's x drift left and the others drift right, both at speed
				// / 2. Each shot sits 2 * height / 5 lower than the one before, so the last is 28
				// * height / 5 below the first.
				if (this.attackPattern == 3) {
					for (int i = 0; i < 15; i++) {
						int j = this.random.nextInt() % 6;
						int k = j >= 0 ? -1 : 1;
						spawnEnemyBullet(20, this.enemies[paramInt][1] + this.canvas.sprites[20].width * 3 * j,
								this.canvas.sprites[this.enemies[paramInt][0]].height / 2
										+ this.canvas.sprites[20].height * 2 * i / 5,
								k * this.speed / 2, this.speed, this.enemies[paramInt][9]);
					}
				}
			}
			this.enemies[paramInt][6] = randomCooldown(20 + this.canvas.stageKind);
		}
	}

	/**
	 * Returns cooldowns in ticks, divided by difficultyDivisor (3 by default), except for the
	 * fixed kinds 3 (35), 6 (50) and 23 (1). Math.abs(nextInt() % 5) is 0 to 4, so the common case
	 * gives (25 to 29) / 3, which is 8 or 9. Kinds 20 and 22 give 5 or 6, and kind 21 gives (20 to
	 * 29) / 3, which is 6 to 9. Kind 2000 adds 20 before taking the absolute value, giving 16 to
	 * 24 / 3, which is 5 to 8. Any unlisted kind falls to the common case.
	 */
	private int randomCooldown(int kind) {
		switch (kind) {
		case 1:
			return (Math.abs(this.random.nextInt() % 5) + 25) / this.difficultyDivisor;
		case 2:
			return (Math.abs(this.random.nextInt() % 5) + 25) / this.difficultyDivisor;
		case 4:
			return (Math.abs(this.random.nextInt() % 5) + 25) / this.difficultyDivisor;
		case 5:
			return (Math.abs(this.random.nextInt() % 5) + 25) / this.difficultyDivisor;
		case 7:
			return (Math.abs(this.random.nextInt() % 5) + 25) / this.difficultyDivisor;
		case 8:
			return (Math.abs(this.random.nextInt() % 5) + 25) / this.difficultyDivisor;
		case 9:
			return (Math.abs(this.random.nextInt() % 5) + 25) / this.difficultyDivisor;
		case 10:
			return (Math.abs(this.random.nextInt() % 5) + 25) / this.difficultyDivisor;
		case 20:
			return (Math.abs(this.random.nextInt() % 5) + 15) / this.difficultyDivisor;
		case 21:
			return (Math.abs(this.random.nextInt() % 10) + 20) / this.difficultyDivisor;
		case 22:
			return (Math.abs(this.random.nextInt() % 5) + 15) / this.difficultyDivisor;
		case 23:
			return 1;
		case 6:
			return 50;
		case 3:
			return 35;
		case 2000:
			return Math.abs(this.random.nextInt() % 5 + 20) / this.difficultyDivisor;
		}
		return (Math.abs(this.random.nextInt() % 5) + 25) / this.difficultyDivisor;
	}

	/**
	 * Returns -1 when the player's coordinate on the given axis (1 for x, 2 for y) is less than
	 * the enemy's, and 1 otherwise; both rows keep x and y in columns 1 and 2.
	 */
	private int directionSign(int index, int axis) {
		return this.playerState[axis] - this.enemies[index][axis] < 0 ? -1 : 1;
	}

	/**
	 * Moves each live enemy shot and frees it once it is more than two sprite widths past either
	 * side, below the bottom edge, or more than three sprite heights above the top. A bursting
	 * shot's timer [6] counts down each tick; when it reaches 1, spawnRing places eight sprite-18
	 * shots two sprite-19 widths around it, while the shot itself flies on. A timer of 6 bursts
	 * after five ticks.
	 */
	private void updateEnemyBullets() {
		for (int i = 0; i < this.maxSprites; i++) {
			if (this.enemyBullets[i][0] != 4) {
				this.enemyBullets[i][1] += this.enemyBullets[i][3];
				this.enemyBullets[i][2] += this.enemyBullets[i][4];
				if ((this.enemyBullets[i][1] > this.canvas.screenWidth + this.canvas.sprites[this.enemyBullets[i][0]].width * 2)
						|| (this.enemyBullets[i][1] < -this.canvas.sprites[this.enemyBullets[i][0]].width * 2)
						|| (this.enemyBullets[i][2] > this.canvas.screenHeight) || (this.enemyBullets[i][2] < -this.canvas.sprites[this.enemyBullets[i][0]].height * 3)) {
					this.enemyBullets[i][0] = 4;
				}
				if (this.enemyBullets[i][6] > 0) {
					this.enemyBullets[i][6] -= 1;
					if (this.enemyBullets[i][6] == 1) {
						spawnRing(this.enemyBullets[i][1], this.enemyBullets[i][2], this.canvas.sprites[19].width * 2, this.enemyBullets[i][3], this.enemyBullets[i][4], 18, this.enemyBullets[i][7]);
					}
				}
			}
		}
	}

	/**
	 * Eight shots form a ring of the given radius around the point. The four axis shots start on
	 * the far side and move back across the centre; the four diagonal shots move outward.
	 * dx and dy are not read.
	 */
	private void spawnRing(int x, int y, int radius, int dx, int dy, int type, int polarity) {
		spawnEnemyBullet(type, x + radius, y, -this.speed, 0, polarity);
		spawnEnemyBullet(type, x - radius, y, this.speed, 0, polarity);
		spawnEnemyBullet(type, x, y + radius, 0, -this.speed, polarity);
		spawnEnemyBullet(type, x, y - radius, 0, this.speed, polarity);
		spawnEnemyBullet(type, x + radius / 10 * 7, y + radius / 10 * 7, this.speed, this.speed, polarity);
		spawnEnemyBullet(type, x + radius / 10 * 7, y - radius / 10 * 7, this.speed, -this.speed, polarity);
		spawnEnemyBullet(type, x - radius / 10 * 7, y - radius / 10 * 7, -this.speed, -this.speed, polarity);
		spawnEnemyBullet(type, x - radius / 10 * 7, y + radius / 10 * 7, -this.speed, this.speed, polarity);
	}

	/**
	 * Bomb clearing runs first, so shots removed by a shockwave are never tested against the plane
	 * in this tick. One loop over slot i then runs four checks: player shot i against every enemy,
	 * enemy shot i against the plane, enemy i ramming the plane, and enemy i dying. Deaths are
	 * checked at their own index, so an enemy hit by a shot in a higher slot is only removed on
	 * the next call.
	 */
	private void checkCollisions() {
		clearEnemyBullets();
		for (int i = 0; i < this.maxSprites; i++) {
			int j;
			if (this.playerBullets[i][0] != 4) {
				for (j = 0; j < this.maxSprites; j++) {
					// A shot hits when its point lies strictly inside the enemy box: half a sprite
					// width either side of the enemy's x, and from its top y down one sprite
					// height. Only the first enemy found takes the hit.
					if ((this.enemies[j][0] != 4)
							&& (this.playerBullets[i][1] > this.enemies[j][1]
									- this.canvas.sprites[this.enemies[j][0]].width / 2)
							&& (this.playerBullets[i][1] < this.enemies[j][1]
									+ this.canvas.sprites[this.enemies[j][0]].width / 2)
							&& (this.playerBullets[i][2] > this.enemies[j][2])
							&& (this.playerBullets[i][2] < this.enemies[j][2]
									+ this.canvas.sprites[this.enemies[j][0]].height)) {
						// While the boss body has more than 1000 hp, each hit flips [7], so
						// drawEnemies switches between its normal image and sprite 47 hit by hit.
						if ((this.enemies[j][8] == 20) && (this.enemies[j][5] > 1000)) {
							this.enemies[j][7] = (1 - this.enemies[j][7]);
						}
						this.enemies[j][5] -= this.weaponState[3];
						this.playerBullets[i][0] = 4;
						break;
					}
				}
			}
			// Enemy shots are tested against the plane's box, which spans centre x ±
			// playerHalfWidth and runs from its top y down playerHeight; during the intro a shot
			// is removed with no effect.
			if ((this.enemyBullets[i][0] != 4) && (this.playerState[0] != 4)
					&& (this.enemyBullets[i][1] > this.playerState[1] - this.playerHalfWidth)
					&& (this.enemyBullets[i][1] < this.playerState[1] + this.playerHalfWidth)
					&& (this.enemyBullets[i][2] > this.playerState[2])
					&& (this.enemyBullets[i][2] < this.playerState[2] + this.playerHeight)) {
				if (!this.intro) {
					// A shot whose polarity matches fireMode is absorbed, and every fifth absorbed
					// shot raises power by one, up to 9. A mismatched shot subtracts its damage
					// unless the canvas cheat flag is set. At 500 health, five 100-damage hits
					// leave 0 and the plane lives; a sixth leaves -100, and the plane dies at the
					// end of this method.
					if (this.fireMode == this.enemyBullets[i][7]) {
						this.comboCount += 1;
						if (this.comboCount == 5) {
							this.comboCount = 0;
							// Leaving power level 0 gives back the spread level parked in
							// savedSpreadLevel when power ran out.
							if (this.powerLevel == 0) {
								this.weaponState[2] = this.savedSpreadLevel;
							}
							this.powerLevel += 1;
							if (this.powerLevel > 9) {
								this.powerLevel = 9;
							}
						}
					} else if (!Plane.GameCanvas.cheatActive) {
						this.playerState[5] -= this.enemyBullets[i][5];
					}
				}
				this.enemyBullets[i][0] = 4;
			}
			// Any enemy outside behaviors 6 to 10 whose box overlaps the plane trades damage with
			// it. The plane loses the enemy's current hp (except during the intro or with the
			// cheat on), and the enemy loses the plane's health from before the hit, kept in j. A
			// 400-hp flyer rammed at 500 health leaves the plane at 100 and the flyer at -100, so
			// the next check kills it. Ramming the side part, with its 500000000 hp, costs the
			// plane its health.
			if ((this.enemies[i][0] != 4) && (this.playerState[0] != 4) && (this.playerState[1] + this.playerHalfWidth > this.enemies[i][1]
					- this.canvas.sprites[this.enemies[i][0]].width / 2) && (this.playerState[1]
							- this.playerHalfWidth < this.enemies[i][1] + this.canvas.sprites[this.enemies[i][0]].width / 2)
					&& (this.playerState[2] < this.enemies[i][2]
							+ this.canvas.sprites[this.enemies[i][0]].height)
					&& (this.playerState[2] + this.playerHeight > this.enemies[i][2])
					&& ((this.enemies[i][8] < 6) || (this.enemies[i][8] > 10))) {
				j = this.playerState[5];
				if (!this.intro) {
					if (!Plane.GameCanvas.cheatActive) {
						this.playerState[5] -= this.enemies[i][5];
					}
				}
				this.enemies[i][5] -= j;
			}
			// A dead enemy becomes an explosion and adds its [7] to the score. Flyers (behavior 1)
			// drop a pickup, and behavior 10 enemies release two identical rings of sprite-19
			// shots, sixteen shots of 500 damage each. The boss body also adds the bonus, frees
			// every enemy, enemy shot and player shot, and sets bossCleared, which stops collision
			// checks from the next update on.
			if ((this.enemies[i][0] != 4) && (this.enemies[i][5] <= 0)) {
				spawnExplosion(this.enemies[i][1], this.enemies[i][2]);
				this.enemies[i][0] = 4;
				this.canvas.currentScore += this.enemies[i][7];
				if (this.enemies[i][8] == 1) {
					spawnPickup(this.enemies[i][1], this.enemies[i][2]);
				} else if (this.enemies[i][8] == 10) {
					spawnRing(this.enemies[i][1], this.enemies[i][2], this.canvas.sprites[19].width, 0, this.speed, 19, this.enemies[i][9]);
					spawnRing(this.enemies[i][1], this.enemies[i][2], this.canvas.sprites[19].width, 0, this.speed, 19, this.enemies[i][9]);
				} else if (this.enemies[i][8] == 20) {
					// The boss bonus is 5000 on stageKind 0 and 6500 on 1.
					this.canvas.currentScore += 5000 + this.canvas.stageKind * 1500;
					for (int k = 0; k < this.maxSprites; k++) {
						this.enemies[k][0] = 4;
						this.enemyBullets[k][0] = 4;
						this.playerBullets[k][0] = 4;
					}
					this.bossCleared = true;
				}
			}
		}
		// The pickup box is the plane's width by its height, with the pickup's y counted 15 px
		// lower. Kind 0 raises the spread level, or the parked level while power is 0, up to 3.
		// Kind 1 adds a bomb up to 6. The clamps after the switch keep spread at most 3 and bombs
		// within shockwaveSlots.
		for (int i = 0; i < 6; i++) {
			if ((this.pickups[i][0] != 4) && (this.playerState[0] != 4)
					&& (this.playerState[1] - this.playerHalfWidth < this.pickups[i][1])
					&& (this.pickups[i][1] < this.playerState[1] + this.playerHalfWidth)
					&& (this.pickups[i][2] + 15 > this.playerState[2])
					&& (this.pickups[i][2] < this.playerState[2] + this.playerHeight)) {
				switch (this.pickups[i][0]) {
				case 0:
					if (this.powerLevel == 0) {
						this.savedSpreadLevel += 1;
						if (this.savedSpreadLevel > 3) {
							this.savedSpreadLevel = 3;
						}
					} else {
						this.weaponState[2] += 1;
					}
					break;
				case 1:
					this.bombState[0] += 1;
					if (this.bombState[0] > 6) {
						this.bombState[0] = 6;
					}
					break;
				}
				this.weaponState[2] = (this.weaponState[2] > 3 ? 3 : this.weaponState[2]);
				this.bombState[0] = (this.bombState[0] > this.shockwaveSlots ? this.shockwaveSlots : this.bombState[0]);
				this.pickups[i][0] = 4;
			}
		}
		// Health below zero, not at zero, kills the plane: it explodes and resetPlayer spends a
		// life.
		if ((this.playerState[0] != 4) && (this.playerState[5] < 0)) {
			spawnExplosion(this.playerState[1], this.playerState[2]);
			resetPlayer();
		}
	}

	/**
	 * Runs when the exit flight ends. Each time stageKind wraps from 1 back to 0, settingsFlag is
	 * set, so release calls saveSettings. The script clock, levelClearing and stageDone are reset
	 * before initStage builds the next stage. lastTicks is not reset, so on later stages the
	 * script also runs at elapsedTicks 0, which spawns a flyer because 0 is a multiple of 5.
	 */
	private void nextStage() {
		stage += 1;
		// stage 8 ends the run with the final image. Until then stages alternate stageKind 0,
		// 1, 0, 1.
		if (stage >= 8) {
			this.showFinalImage = true;
			this.gameOver = true;
			sessionEnded = true;
		} else {
			this.canvas.stageKind += 1;
			if (this.canvas.stageKind > 1) {
				this.canvas.stageKind %= 2;
				this.canvas.settingsFlag = true;
			}
			this.elapsedTicks = 0L;
			this.levelClearing = false;
			this.stageDone = false;
			initStage();
		}
	}

	/**
	 * On hard play every pickup is kind 0; otherwise it is kind 0 or 1 at about even odds. Its
	 * velocity parts are nextInt() % 5, from -4 to 4, with a zero dx replaced by 1 and a zero dy
	 * by 2, so it always moves on both axes. The six slots wrap, so a seventh pickup overwrites
	 * the first.
	 */
	private void spawnPickup(int x, int y) {
		if (this.canvas.previousState == this.canvas.stateHard) {
			this.pickups[this.pickupIndex][0] = 0;
		} else {
			this.pickups[this.pickupIndex][0] = Math.abs(this.random.nextInt() % 2);
		}
		this.pickups[this.pickupIndex][1] = x;
		this.pickups[this.pickupIndex][2] = y;
		this.pickups[this.pickupIndex][3] = (this.random.nextInt() % 5);
		this.pickups[this.pickupIndex][4] = (this.random.nextInt() % 5);
		if (this.pickups[this.pickupIndex][3] == 0) {
			this.pickups[this.pickupIndex][3] = 1;
		}
		if (this.pickups[this.pickupIndex][4] == 0) {
			this.pickups[this.pickupIndex][4] = 2;
		}
		this.pickupIndex += 1;
		if (this.pickupIndex > 5) {
			this.pickupIndex = 0;
		}
	}

	/**
	 * Pickups bounce: dy flips once y reaches -15, and dx flips once x leaves either side. They
	 * are freed only when they fall past the bottom, so a pickup moving up climbs to -15, turns
	 * and crosses the screen downward.
	 */
	private void updatePickups() {
		for (int i = 0; i < 6; i++) {
			if (this.pickups[i][0] != 4) {
				this.pickups[i][1] += this.pickups[i][3];
				this.pickups[i][2] += this.pickups[i][4];
				if (this.pickups[i][2] > this.canvas.screenHeight) {
					this.pickups[i][0] = 4;
				}
				if (this.pickups[i][2] <= -15) {
					this.pickups[i][4] = (-this.pickups[i][4]);
				}
				if ((this.pickups[i][1] > this.canvas.screenWidth) || (this.pickups[i][1] < 0)) {
					this.pickups[i][3] = (-this.pickups[i][3]);
				}
			}
		}
	}

	/**
	 * Starts an explosion at sprite 42 with age 0 in the next ring slot, overwriting that slot
	 * even if it is live.
	 */
	private void spawnExplosion(int x, int y) {
		this.explosions[this.explosionIndex][0] = 42;
		this.explosions[this.explosionIndex][1] = x;
		this.explosions[this.explosionIndex][2] = y;
		this.explosions[this.explosionIndex][3] = 0;
		this.explosionIndex += 1;
		if (this.explosionIndex >= this.maxSprites) {
			this.explosionIndex = 0;
		}
	}

	/**
	 * Each explosion lasts 16 ticks: ages 1 to 3 show sprite 42, 4 to 7 sprite 43, 8 to 11 sprite
	 * 44 and 12 to 15 sprite 45, and age 16 frees the slot.
	 */
	private void updateExplosions() {
		for (int i = 0; i < this.maxSprites; i++) {
			if (this.explosions[i][0] != 4) {
				this.explosions[i][3] += 1;
				if (this.explosions[i][3] < 4) {
					this.explosions[i][0] = 42;
				} else if (this.explosions[i][3] < 8) {
					this.explosions[i][0] = 43;
				} else if (this.explosions[i][3] < 12) {
					this.explosions[i][0] = 44;
				} else if (this.explosions[i][3] < 16) {
					this.explosions[i][0] = 45;
				} else {
					this.explosions[i][0] = 4;
				}
			}
		}
	}

	/**
	 * Applies bombs; a shockwave acts only while scoreArray[2] is 2. On its first pass, with [4]
	 * still 0, every live enemy at or below the top edge takes damage, and on every pass every
	 * enemy shot is removed. Behaviors up to 4 are set to -5 hp and always die, other normal
	 * enemies lose bombState[3] (500), and the boss parts, behavior 20 and up, lose bombState[4]
	 * (800). Setting [4] to 1 afterwards limits the damage to once per bomb.
	 */
	private void clearEnemyBullets() {
		for (int i = 0; i < this.shockwaveSlots; i++) {
			if ((this.shockwaves[i][0] == 1) && (this.canvas.scoreArray[2] == 2)) {
				for (int j = 0; j < this.maxSprites; j++) {
					if ((this.enemies[j][0] != 4) && (this.enemies[j][2] >= 0) && (this.shockwaves[i][4] == 0)) {
						if (this.enemies[j][8] <= 4) {
							this.enemies[j][5] = -5;
						} else if (this.enemies[j][8] < 20) {
							this.enemies[j][5] -= this.bombState[3];
						} else {
							this.enemies[j][5] -= this.bombState[4];
						}
					}
					this.enemyBullets[j][0] = 4;
				}
				this.shockwaves[i][4] = 1;
			}
		}
	}

	/**
	 * Acts only after bossCleared. Each tick it locks input through allowUpdate, moves the plane
	 * up and left by speed on both axes and sets bank frame 0. On the first tick it also stops
	 * every sound and plays sound 3 once, marked by stageDone. When x and y are both 0 or less,
	 * input is unlocked and nextStage runs; from (88, 150) that takes 38 ticks, because y needs
	 * 150 / 4 rounded up.
	 */
	private void updateExitFlight() {
		if ((this.playerState[2] <= 0) && (this.playerState[1] <= 0) || (!this.bossCleared)) {
			if (this.bossCleared) {
				this.allowUpdate = true;
				nextStage();
				this.bossCleared = false;
			}
		} else {
			this.allowUpdate = false;
			this.playerState[2] += -this.speed;
			this.playerState[1] += -this.speed;
			this.playerState[6] = 0;
			if ((this.canvas.soundEnabled) && (!this.stageDone)) {
				for (int i = 0; i < 5; i++) {
					if (this.canvas.sounds[i] != null) {
						this.canvas.sounds[i].stopAndClose();
					}
				}
				this.canvas.sounds[3].play(1);
				this.stageDone = true;
			}
		}
	}

	/**
	 * Drops the scene's arrays, text and Random and clears the canvas's direction flags. With
	 * resourcesOnly false it also ends the run: settings are saved if settingsFlag is set,
	 * stageKind returns to 0, and a score list is opened if none is open. In every case
	 * scoreSubmitted is cleared, the canvas's battle reference and this scene's canvas are set to
	 * null, and a garbage collection is requested.
	 */
	public void release(boolean resourcesOnly) {
		this.playerState = null;
		this.bombState = null;
		this.shockwaves = null;
		this.weaponState = null;
		this.playerBullets = null;
		this.enemyBullets = null;
		this.pickups = null;
		this.explosions = null;
		this.enemies = null;
		this.pauseText = null;
		this.titleText = null;
		this.random = null;
		this.canvas.upPressed = this.canvas.downPressed = this.canvas.rightPressed = this.canvas.leftPressed = false;
		int rankState = this.canvas.stateRank;
		if (!resourcesOnly) {
			if (this.canvas.settingsFlag) {
				this.canvas.saveSettings();
			}
			this.canvas.stageKind = 0;
			// Hard play uses its own score list name and its own rank state; every other
			// difficulty uses the default list and stateRank.
			String storeName = "sort";
			if (this.canvas.previousState == this.canvas.stateHard) {
				storeName = "hero";
				rankState = this.canvas.stateHero;
			}
			if (this.canvas.rankList == null) {
				this.canvas.rankList = new ScoreStore(storeName);
			}
			// The rank state is chosen only when the score was not quit out of, is not from novice
			// play and beats the list's lowest score, and the list then stays open. Otherwise the
			// list is released, the score zeroed and the canvas sent to stateStart.
			if ((!this.canvas.scoreSubmitted) && (this.canvas.previousState != this.canvas.stateNovice)
					&& (this.canvas.currentScore > this.canvas.rankList.getLowestScore())) {
				this.canvas.state = rankState;
			} else {
				this.canvas.rankList.releaseStore();
				this.canvas.rankList = null;
				this.canvas.currentScore = 0;
				this.canvas.state = this.canvas.stateStart;
			}
		}
		this.canvas.scoreSubmitted = false;
		this.canvas.battle = null;
		this.canvas = null;
		Runtime.getRuntime().gc();
		Thread.yield();
	}

	/**
	 * Runs the wave script once per change of elapsedTicks, compared with lastTicks, so each
	 * script tick spawns its waves only once. stageKind 0 and stageKind 1 have separate timetables
	 * of wingmen, cruisers, squads and drones.
	 */
	private void updateStageScript() {
		if (this.lastTicks != this.elapsedTicks) {
			if (this.canvas.stageKind == 0) {
				if ((this.elapsedTicks == 2L) || (this.elapsedTicks == 3L)
						|| (this.elapsedTicks == 34L) || (this.elapsedTicks == 35L)) {
					spawnWingmen();
				}
				if ((this.elapsedTicks == 6L) || (this.elapsedTicks == 11L)
						|| (this.elapsedTicks == 29L) || (this.elapsedTicks == 38L)) {
					spawnCruisers();
				}
				if ((this.elapsedTicks != 9L) && (this.elapsedTicks == 32L)) {}
				if ((this.elapsedTicks == 15L) || (this.elapsedTicks == 27L)) {
					spawnSquads();
				}
				if ((this.elapsedTicks == 17L) || (this.elapsedTicks == 24L)
						|| (this.elapsedTicks == 42L)) {
					spawnDrones();
				}
				if ((this.elapsedTicks != 20L) && (this.elapsedTicks == 40L)) {}
			} else {
				// On stageKind 1, wingmen arrive on ticks 2 to 4 and 25 to 27, two per tick.
				if (((this.elapsedTicks >= 2L) && (this.elapsedTicks <= 4L))
						|| ((this.elapsedTicks >= 25L) && (this.elapsedTicks <= 27L))) {
					spawnWingmen();
				}
				if ((this.elapsedTicks == 6L) || (this.elapsedTicks == 28L)
						|| (this.elapsedTicks == 31L) || (this.elapsedTicks == 35L)
						|| (this.elapsedTicks == 37L)) {
					spawnDrones();
				}
				if ((this.elapsedTicks == 7L) || (this.elapsedTicks == 19L)
						|| (this.elapsedTicks == 40L) || (this.elapsedTicks == 49L)) {
					spawnSquads();
				}
				if ((this.elapsedTicks == 10L) || (this.elapsedTicks == 16L)
						|| (this.elapsedTicks == 43L) || (this.elapsedTicks == 45L)) {
					spawnCruisers();
				}
				if ((this.elapsedTicks != 13L) && (this.elapsedTicks == 33L)) {}
				if ((this.elapsedTicks != 22L) && (this.elapsedTicks == 47L)) {}
			}
			// On both stage kinds a flyer arrives every fifth tick below 50, that is, on ticks 5,
			// 10 and so on up to 45.
			if ((this.elapsedTicks % 5L == 0L) && (this.elapsedTicks < 50L)) {
				spawnFlyers();
			}
			// After tick 53 the scan stops at the first live enemy slot, so in effect only slot 0
			// decides: the boss flash starts at the first script tick when that slot is free, and
			// levelClearing keeps it from starting twice.
			if (this.elapsedTicks > 53L) {
				for (int i = 0; i < this.maxSprites; i++) {
					if (this.enemies[i][0] == 4) {
						if (!this.levelClearing) {
							this.levelClearing = true;
							this.flashing = true;
						}
					} else {
						break;
					}
				}
			}
			this.lastTicks = this.elapsedTicks;
		}
		// While waiting for the boss, each even elapsedTicks value flips the polarity of every
		// live enemy exactly once. blinking holds off further flips until updateScriptClock clears
		// it on the next value.
		if ((this.levelClearing) && (!this.blinking) && (this.elapsedTicks % 2L == 0L)) {
			for (int i = 0; i < this.maxSprites; i++) {
				if (this.enemies[i][0] != 4) {
					if (this.enemies[i][9] == 0) {
						this.enemies[i][9] = 1;
					} else {
						this.enemies[i][9] = 0;
					}
				}
			}
			this.blinking = true;
		}
	}

	/**
	 * Flips polarity between 0 and 1, which decides which enemy shots are absorbed and which shot
	 * and gauge sprites are used, and starts the 4-render effect that drawPlayer shows in place of
	 * the plane.
	 */
	public void toggleFireMode() {
		if (this.fireMode == 1) {
			this.fireMode = 0;
			this.fireEffectFrames = 4;
		} else {
			this.fireMode = 1;
			this.fireEffectFrames = 4;
		}
	}
}
