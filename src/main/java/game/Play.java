/*
 * Runs one level of a vertically scrolling shooter: run() advances the game by one step and
 * paint(Graphics) draws the result. The frameReady flag makes paint skip any frame that run has
 * not finished. Bullets, enemies, explosions, bonuses and shadows live in parallel fixed-size
 * arrays indexed by slot, where a type of 0 (or -1 for bonuses) marks a free slot, and counters
 * such as iBullets and iEnemies let loops stop early. Positions ending in FIX are fixed point with
 * FIX fractional bits, and screen positions subtract iMapYPixelPos, the map row at the top of the
 * screen. loadShip must run before load, because load reads the ship sprite and the hull and fuel
 * limits that loadShip sets.
 */
package game;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * Keeps all game state in fields, so run, paint and their helpers share it without passing
 * arguments. Each record kind (bullet, enemy, explosion, bonus, shadow) is split across parallel
 * arrays, one array per attribute, all indexed by the same slot number.
 */
public class Play {

    /**
     * Number of frames a bonus stays before it vanishes; a star gets half of it. The constructor
     * sets it to three quarters of width plus height, so a 240 by 320 screen gives (560 * 3) >> 2
     * = 420 frames.
     */
    private int bonusLifeTime;
    /**
     * Pickup radius term for bonuses, in the squared fixed-point form that checkShipContact
     * expects. The constructor derives it from the bonus sprite width, which gives a pickup circle
     * of half that width.
     */
    int BONUSR2;
    /**
     * Half width, in pixels, of the box around the screen centre that a roaming boss may move in.
     * It is a quarter of the screen width, so on a 240-wide screen the boss drifts at most 60
     * pixels either side of the centre.
     */
    int BOSSMOVEAROUNDX;
    /**
     * Half height of the same box, a quarter of the screen height, measured from the vertical
     * centre of the visible screen.
     */
    int BOSSMOVEAROUNDY;
    private static final int ANIM_FRAMES = 8;
    /**
     * Horizontal spacing, in pixels, of green formations, a sixth of the screen width. The first
     * green sits this far from the left edge, and each next one is one spacing to the right and
     * one spacing higher on the map.
     */
    int ENEMYDYSTART;

    /**
     * Stars a freshly loaded ship starts with; loadShip applies it.
     */
    private static final int START_STARS = 2;

    /**
     * Number of fractional bits in every field ending in FIX, so one pixel is 64 units. Shifting
     * left by FIX converts pixels to fixed point, and shifting right truncates back. Code that
     * shifts by 5 gets half a pixel value in fixed point, so SCREENWIDTH << 5 is the screen
     * centre.
     */
    public static final int FIX = 6;

    /**
     * Bit bounds for sqrt's first trial bit. With 1 and 31 the search starts at 1 << 15, and any
     * root of a non-negative int fits in those bits.
     */
    private int sqrtMaxBit;

    private int sqrtMinBit;

    /**
     * Sprite sheets loaded in the constructor. This code treats dx and dy as a frame's width and
     * height when it places sprites and derives hit radii.
     */
    Image2 I2Bonus;
    Image2 I2Bonus2;
    Image2 I2Bullet;
    Image2 I2Chef;
    Image2 I2DeathRay;
    /**
     * Up to six boss sprites, replaced by newEnemyBoss on each level and set to null once the boss
     * has left. Index 0 is the body in every level, and its size places all attached parts.
     */
    Image2[] I2EnemyBoss;
    Image2 I2EnemyGreen;
    Image2 I2EnemyGreen2;
    Image2 I2EnemyMine;
    Image2 I2EnemyMiner;
    Image2 I2EnemyRotate;
    Image2 I2EnemyTank;
    Image2 I2EnemyTurn;
    Image2 I2EnemyTurret;
    Image2 I2EnemyTurretPart;
    Image2 I2EnemyYellow;
    Image2 I2Evil;
    Image2 I2Explosion;
    Image2 I2Fuel;
    Image2 I2HeatSeekerGas;
    Image2 I2Interface;
    Image2 I2InterfaceFuel;
    Image2 I2InterfaceLife;
    Image2 I2Numbers;
    Image2 I2Penguin;
    Image2 I2Pig;

    /**
     * Shadow sprites indexed by the shadow number passed to addShadow. Entry n is loaded from the
     * file named after n, with shadowFrameCount[n] frames.
     */
    Image2[] I2Shadow;

    Image2 I2Shield;
    Image2 I2Ship;
    /**
     * Fuel capacity of the chosen ship, set by loadShip. Fuel drops by one on every scrolling
     * frame, so this is also how many frames the ship can fly without a refill.
     */
    int MAXFUEL;

    /**
     * Bonus slot count. newBonus silently drops a bonus when every slot is taken, though the score
     * is still added.
     */
    private static final int BONUS_SLOTS = 15;

    /**
     * Enemy slot count. newEnemy returns -1 when all slots are in use, and every enemy loop scans
     * exactly this many slots.
     */
    private static final int ENEMY_SLOTS = 40;

    /**
     * Bullet slot count, shared by player and enemy shots; newBullet returns -1 when all are in
     * use.
     */
    private static final int BULLET_SLOTS = 40;

    /**
     * Explosion slot count; newExplosion drops the request when all are busy.
     */
    private static final int EXPLOSION_SLOTS = 80;

    /**
     * Formation slots. getFreeFormation hands out 1 to 16, and slot 0 is the shared fallback,
     * which bosses also use.
     */
    private static final int FORMATION_SLOTS = 17;

    /**
     * Capacity of the enemy placement list that load copies from the map layer.
     */
    private static final int LAYER_TILE_SLOTS = 200;

    /**
     * Number of entries in DIR_X and DIR_Y. Rotators step through the directions, and an exploding
     * mine fires one shrapnel bullet along each.
     */
    private static final int ANGLE_STEPS = 8;
    /**
     * Count of shadow sprites and of shadowFrameCount entries.
     */
    private static final int SHADOW_IMAGES = 19;
    /**
     * Size of I2EnemyBoss; the level 0 and 5 boss uses all six.
     */
    private static final int BOSS_IMAGES = 6;

    /**
     * Screen size in pixels. It drives spawn offsets, movement thresholds and culling margins
     * throughout.
     */
    int SCREENHEIGHT;
    int SCREENWIDTH;

    /**
     * Set when the end-of-map boss has been spawned, so it appears once per level. load clears it,
     * and so does losing a life.
     */
    boolean bBosseDoneThisLevel;

    /**
     * Per bullet slot: true for enemy shots. Enemy shots are tested against the ship instead of
     * enemies, and they may travel 100 pixels past the top or bottom instead of 20.
     */
    boolean[] bBulletEnemy;
    /**
     * Alternates weapon 5's seeker between the lowest and the highest touchable enemy slot.
     */
    boolean bBulletFlip;
    /**
     * Set when the hull or the fuel runs out. While it is set, run ignores input and sinks the
     * ship until its shadow height reaches zero, then takes a life.
     */
    boolean bDie;

    /**
     * Checked first by paint, which returns without drawing while it is true.
     */
    private boolean hidden;
    /**
     * True while paint is drawing the frame.
     */
    boolean bDrawing;

    /**
     * True while a boss is alive. It stops map scrolling and fuel drain, and the end-of-level
     * fly-out only starts once it is false again.
     */
    boolean bEnemyBoss;
    /**
     * Per enemy slot: whether player bullets, beams and contact damage apply. Mines, boss bodies
     * and linked chain segments start untouchable. A chain segment becomes touchable once the
     * segment after it is gone.
     */
    boolean[] bEnemyTouchable;
    /**
     * Fly-in after load or a lost life. The ship climbs at top speed, with vertical input ignored,
     * until it is 15 pixels inside the bottom of the screen.
     */
    boolean bGetIn;
    /**
     * Fly-out at level end. The ship climbs until it passes the top of the map, then the next
     * level is loaded.
     */
    boolean bGetOut;
    /**
     * While set, run refills hull and fuel every frame and clears bDie.
     */
    boolean bInvincible;

    /**
     * Pauses play. Story and tutorial text use it too; while text is up, the right soft key turns
     * pages instead of unpausing.
     */
    boolean bPause;


    /**
     * Makes the first fly-in of a level end by opening the start text. It is cleared once that
     * text is shown.
     */
    boolean bShowFirstSign;

    /**
     * True while a special weapon bought with stars is running; normal fire stops meanwhile.
     */
    boolean bSuperBullet;

    /**
     * Enables the one-time explanation pop-ups for the first gas pickup and the first star pickup.
     * runBonus clears it once both have been shown.
     */
    public boolean bTutorial;
    boolean bTutorialGas;
    boolean bTutorialGasDone;
    boolean bTutorialStar;
    boolean bTutorialStarDone;

    /**
     * Set when leaving level 4 advances the level to 5, just before run returns false.
     */
    boolean bWonLastLevel;
    GameScreen cGscr;
    /**
     * Enables debug keys in run: 7 spawns the boss, 0 skips a level, 9 cycles weapons, and 5
     * starts a special weapon without stars. paint also prints a notice.
     */
    public boolean cheat = false;
    /**
     * When true, run returns true at once without advancing anything.
     */
    boolean dontrun;
    /**
     * Cleared at the start of each unpaused run and set at its end. paint draws only while it is
     * set, so it skips drawing a step that is midway.
     */
    private boolean frameReady;
    /**
     * Counts painted frames. Blinking, lightning colour, rotor animation and gas trails key off
     * it, so they advance with paint rather than run.
     */
    private int frameCounter;

    /**
     * Speed added per frame while a direction is held, in fixed point; set per ship by loadShip.
     */
    int iAccFIX;

    /**
     * RGB rows read in pairs by setColor: colour c blends row 2c with row 2c+1, which gives six
     * colour pairs, 0 to 5.
     */
    int[][] iBonusColor;
    /**
     * Per bonus: +1 or -1, the step that makes its background colour bounce between fade 0 and
     * fade 8.
     */
    int[] iBonusColorDir;

    /**
     * Per bonus: current fade of its background colour, passed to setColor with pair 0.
     */
    int[] iBonusColorValue;
    /**
     * Per bonus slot: frames left before the bonus vanishes.
     */
    int[] iBonusLifeTime;
    /**
     * Per bonus slot: -1 when free; otherwise 0 to 6 a weapon, 7 fuel, 8 extra life, 9 shield
     * part, 10 repair, 11 star, as applied by runBonus on pickup.
     */
    int[] iBonusType;
    int[] iBonusX;
    int[] iBonusY;
    /**
     * Count of live bonuses.
     */
    int iBonuses;
    /**
     * Per level, the chance weights for bonus types 0 to 10, in column order. newBonus adds them
     * up until the sum passes a random roll of 0 to 99.
     */
    int[][] iBonusesRandom;
    /**
     * Slot of the boss body; attached parts read its position to place themselves.
     */
    int iBossEnemyNr;
    /**
     * Countdown the bosses use to time their reinforcement waves.
     */
    int iBossVar1;
    /**
     * Per bullet: sprite frame used by drawBullets.
     */
    int[] iBulletImage;

    /**
     * Base player bullet speed in fixed point per frame: 400 is 6.25 pixels, and the single shot
     * flies at twice that.
     */
    private static final int BULLET_SPEED = 400;
    /**
     * Per bullet: damage taken from an enemy's power or from the ship's hull on a hit.
     */
    int[] iBulletPower;

    /**
     * Per bullet type: extra hit radius in pixels, indexed by type minus 1. runBullets subtracts
     * it from the distance before the enemy radius test; beams (type 4) take another path.
     */
    int[] iBulletRadius;
    /**
     * Countdown, in run steps, to the next normal shot.
     */
    int iBulletTime;
    /**
     * Per slot: 0 free, 1 straight, 2 jittering downward, 3 homing, 4 beam, 5 sideways then
     * straight up. runBullets moves each bullet by its type.
     */
    int[] iBulletType;
    /**
     * Per bullet: x velocity for types 1 to 3, frames left to live for type 4, sideways frames
     * left for type 5.
     */
    int[] iBulletVar1;
    /**
     * Per bullet: y velocity for types 1 to 3, sideways speed for type 5.
     */
    int[] iBulletVar2;
    int[] iBulletXFIX;
    int[] iBulletYFIX;
    /**
     * Live bullet count. newBullet increments it, hits and resets decrement it, and drawBullets
     * and runBullets stop scanning once they have seen this many.
     */
    int iBullets;
    /**
     * Live enemy count. newEnemy increments it, and killEnemy recounts it from the type array.
     */
    int iEnemies;
    /**
     * Per enemy: the formation it counts toward.
     */
    int[] iEnemyFormation;
    /**
     * Index of the next unplaced enemy in the map placement lists, counting down; -1 means all
     * placements have been used.
     */
    int iEnemyLayerLeft;
    /**
     * Per map placement: shape minus 1 as stored in the map layer; run adds 1 when spawning.
     */
    int[] iEnemyLayerType;
    int[] iEnemyLayerXTile;
    int[] iEnemyLayerYTile;
    /**
     * Starting power per enemy shape below 100. newEnemy adds the level number (except on level 5)
     * and adds the base value to the formation bonus. The table covers shapes 0 to 54.
     */
    int[] iEnemyLife;
    int iEnemyNof;

    /**
     * Boss movement per frame in fixed point, about 1.6 pixels, along the chosen DIR direction.
     */
    private static final int ENEMY_STEP = 100;
    /**
     * Per enemy: remaining hit points. An enemy at 0 or below is removed at the end of its
     * runEnemies step.
     */
    int[] iEnemyPower;
    /**
     * Hit radius in squared fixed-point form. A sprite width w stored as w * w << 4 equals (w / 2)
     * squared times 64, so bullets treat the enemy as a circle of half its width. A shift of 3
     * gives about 0.35 w, 5 gives about 0.7 w, and 6 gives w.
     */
    int[] iEnemyR2;
    /**
     * Permutation of enemy slots, sorted by iEnemySortOrderValue. drawEnemies walks it, so lower
     * values are drawn first and end up underneath.
     */
    int[] iEnemySortOrder;

    /**
     * Per enemy: draw-order key given at spawn. Yellow and miners use 200, tanks and rotators 230,
     * and mines 201 or 202.
     */
    int[] iEnemySortOrderValue;
    /**
     * Per slot: 0 when free. Shapes below 100 are grouped six at a time, and (shape - 1) / 6 picks
     * the behaviour in runEnemies and drawEnemies. Shapes 100 and above are boss parts, handled by
     * their exact value.
     */
    int[] iEnemyType;
    /**
     * iEnemyVar1 to iEnemyVar5 hold per-behaviour state such as phases, timers, directions,
     * offsets or linked slot numbers. The cases in newEnemy and runEnemies give each its meaning.
     */
    int[] iEnemyVar1;
    int[] iEnemyVar2;
    int[] iEnemyVar3;
    int[] iEnemyVar4;
    int[] iEnemyVar5;
    /**
     * Per enemy: position in fixed-point map coordinates. Boss parts placed by drawEnemies hold
     * pixels for a moment and are then shifted back.
     */
    int[] iEnemyXFIX;
    int[] iEnemyYFIX;
    /**
     * Per slot: 0 free, 1 animated blast, 2 turret wreck left on the ground, 3 gas puff trailing a
     * homing bullet.
     */
    int[] iExplosionType;
    /**
     * Per explosion: the animation counter, which drawExplosions counts down; the slot is freed
     * when the counter runs out.
     */
    int[] iExplosionValue;
    /**
     * Explosion positions are kept in whole map pixels, not fixed point.
     */
    int[] iExplosionXPix;
    int[] iExplosionYPix;
    /**
     * Count of live explosions, used by drawExplosions to stop scanning early.
     */
    int iExplosions;
    /**
     * Per formation: the sum of its members' base power, paid out as a bonus when the last member
     * is shot. -1 means no payout; that is set when a member scrolls away, and by special weapon
     * 4.
     */
    int[] iFormationBonus;
    /**
     * Per formation: number of members not yet shot or scrolled away.
     */
    int[] iFormationNof;
    /**
     * Pixel offsets from the level 3 boss's top-left corner, as x,y pairs: its armoured arm, its
     * death-ray origin, and two guns.
     */
    int[] iForteress;
    /**
     * Pixel offsets from the top-left of the level 0 and 5 boss body, as x,y pairs: the roots of
     * its left arm, neck and right arm.
     */
    int[] iGoose;
    /**
     * First slot of the neck chain of the level 0 and 5 boss. The two arm fields hold the first
     * slots of their chains.
     */
    int iGooseHeadNr;
    int iGooseLeftArmNr;
    int iGooseRightArmNr;
    /**
     * x,y pixel offsets from the level 4 boss's top-left corner for its five rotors, read at rotor
     * slot times two.
     */
    int[] iHelicesBoss0;
    /**
     * Frames left to show the invincibility notice; paint counts it down.
     */
    int iInvincible;

    /**
     * Current level, 0 to 5. Level 5 has no placement list and spawns random waves instead.
     */
    int iLevel;

    /**
     * Map y of the top screen row; subtracting it turns map pixels into screen pixels. It is 10000
     * until load sets it, and run skips the screen clamps and the fly-in end test while it holds
     * that value.
     */
    int iMapYPixelPos;
    /**
     * Top speed in fixed point per frame; set per ship by loadShip.
     */
    int iMaxSpeedMax;
    /**
     * Which story text is showing: 0 none, 1 level start, 2 boss arrival, 3 level end.
     */
    int iPauseShowText;
    /**
     * Page of six lines within the story or tutorial text currently shown.
     */
    int iPauseShowTextPart;
    int iScore;

    /**
     * Shadow offset in pixels, left and down from the caster, (W + H) / 24. It is also the
     * starting height the ship's shadow shrinks from when it sinks.
     */
    int iShadowDelta;

    /**
     * Shadow queue filled by addShadow and drawn by drawShadows: screen positions, sprite number
     * and frame.
     */
    int[] iShadowFrame;
    /**
     * Frame count of each shadow sprite, by shadow number.
     */
    private int[] shadowFrameCount;
    int[] iShadowNr;

    int[] iShadowXSCRPIX;

    int[] iShadowYSCRPIX;
    /**
     * Number of shadows queued since the last drawShadows.
     */
    int iShadows;
    /**
     * Current weapon, 0 to 6. It picks the firing pattern in run and the reload time from
     * iShipBulletWaitTimeValue.
     */
    int iShipBullet;
    int iShipBulletWaitTime;
    /**
     * Frames between normal shots, indexed by weapon.
     */
    int[] iShipBulletWaitTimeValue;
    /**
     * Remaining hull. It falls with hits; below 8 the ship sparks, and at 0 or below it dies. The
     * maximum comes from loadShip.
     */
    int iShipDamage;
    int iShipDamageMax;
    int iShipFuel;
    /**
     * Which ship was chosen; ship 2 keeps weapon 1 at least after losing a life.
     */
    int iShipImage;
    int iShipLife;

    /**
     * Height of the ship's shadow. It shrinks by one a frame while the ship sinks, and a life is
     * lost at zero.
     */
    int iShipShadowHeight;

    /**
     * Stars collected; special weapons cost 5, 10, 15, 20 or 25 of them.
     */
    int iShipStar;
    int iShipXFIX;

    int iShipYFIX;
    /**
     * Frames until the next random wave on level 5.
     */
    int iSpecialCounter;

    /**
     * Duration in frames of special weapons 0 to 5, indexed by mode.
     */
    int[] iSuperBulletInitTime;
    /**
     * Active special weapon, 0 to 4, chosen from the star count when it is started.
     */
    int iSuperBulletRunning;
    int iSuperBulletTime;
    /**
     * Number of six-line pages in each story text, three texts per level in level order. paint
     * sums these to find a text's first line, and run closes a text after that many pages.
     */
    int[] iText6Blocks;
    /**
     * Pixel offset of the level 2 boss's single turret from the body's top-left.
     */
    int[] iTurretSub;
    /**
     * x,y pixel offsets of the level 1 boss's five turrets, read at turret slot times two.
     */
    int[] iTurretsBoss1;
    /**
     * Ship velocity in fixed point per frame, changed by input and halved when no key is held.
     */
    int iXSpeedFIX;
    int iYMapPixelPos;
    int iYSpeedFIX;

    /**
     * Input flags, text output and music all come from this object.
     */
    MultiOutPut mu;
    int oldscore;
    Random random;

    Scroller sc;

    /**
     * Trailing shield parts kept as a ring of positions; paint and run walk it from iPosPointer in
     * SHIELDDISTANCE steps.
     */
    Shield shield;
    /**
     * Unit x steps of eight directions, clockwise from straight up: index 2 is right, 4 down, 6
     * left, and odd indices are diagonals. It pairs with DIR_Y, where y grows downward.
     */
    private static final int[] DIR_X = { 0, 1, 1, 1, 0, -1, -1, -1 };

    private static final int[] DIR_Y = { -1, -1, 0, 1, 1, 1, 0, -1 };

    /**
     * Allocates every slot array, derives the screen-dependent sizes, stops any music and loads
     * the shared sprites. The ship and boss sprites are not loaded here: loadShip and newEnemyBoss
     * supply them before they are drawn.
     */
    public Play( int screenWidth, int screenHeight, MultiOutPut mu,
            GameScreen cGscr, Scroller sc ) {
        this.bInvincible = false;
        this.iInvincible = 0;
        this.hidden = false;
        this.frameReady = false;
        this.I2Ship = null;

        this.bDie = false;
        this.bWonLastLevel = false;
        this.iShipImage = 0;

        this.shield = null;

        this.iBulletType = new int[BULLET_SLOTS];

        this.iBulletImage = new int[BULLET_SLOTS];

        this.iBulletXFIX = new int[BULLET_SLOTS];

        this.iBulletYFIX = new int[BULLET_SLOTS];

        this.bBulletEnemy = new boolean[BULLET_SLOTS];

        this.iBulletPower = new int[BULLET_SLOTS];
        this.iBulletVar1 = new int[BULLET_SLOTS];
        this.iBulletVar2 = new int[BULLET_SLOTS];
        this.I2Bullet = null;

        this.iBulletRadius = new int[] { 1, 1, 6, 12, 3, 6, 11, 1 };
        // Reload times by weapon number, in frames; higher values mean slower fire.
        this.iShipBulletWaitTimeValue = new int[] { 8, 9, 10, 7, 9, 6, 9, 1,
                1, 1 };
        this.iEnemyLayerXTile = new int[LAYER_TILE_SLOTS];

        this.iEnemyLayerYTile = new int[LAYER_TILE_SLOTS];

        this.iEnemyLayerType = new int[LAYER_TILE_SLOTS];

        // Base power for shapes 0 to 54; 54 is the highest shape that newEnemy with a map
        // placement handles.
        this.iEnemyLife = new int[] { 0, 6, 12, 8, 8, 8, 6, 1, 3, 4, 2, 2, 8, 8,
                12, 12, 6, 6, 16, 4, 3, 5, 2, 5, 5, 8, 6, 4, 6, 4, 2, 6, 1, 1,
                1, 1, 1, 14, 14, 10, 10, 10, 10, 1, 1, 1, 1, 1, 1, 10, 10, 10,
                10, 10, 10 };
        // Rows are levels 0 to 5. On level 0, a roll of 25 passes the sums 0 and 20, stops at 26
        // and gives bonus type 2.
        this.iBonusesRandom = new int[][] { { 0, 20, 6, 6, 0, 0, 0, 35, 1, 3,
                99 }, { 0, 20, 8, 8, 1, 1, 1, 35, 1, 4, 99 },
                { 0, 20, 8, 8, 1, 1, 1, 35, 1, 5, 99 },
                { 0, 20, 8, 8, 1, 1, 1, 35, 1, 6, 99 },
                { 0, 20, 8, 8, 1, 1, 1, 35, 1, 14, 99 },
                { 0, 8, 8, 8, 8, 8, 8, 20, 10, 10, 99 } };
        this.bEnemyTouchable = new boolean[ENEMY_SLOTS];

        this.iEnemyXFIX = new int[ENEMY_SLOTS];

        this.iEnemyYFIX = new int[ENEMY_SLOTS];

        this.iEnemyType = new int[ENEMY_SLOTS];

        this.iEnemyPower = new int[ENEMY_SLOTS];
        this.iEnemyFormation = new int[ENEMY_SLOTS];
        this.iEnemyVar1 = new int[ENEMY_SLOTS];
        this.iEnemyVar2 = new int[ENEMY_SLOTS];
        this.iEnemyVar3 = new int[ENEMY_SLOTS];
        this.iEnemyVar4 = new int[ENEMY_SLOTS];
        this.iEnemyVar5 = new int[ENEMY_SLOTS];
        this.iEnemyR2 = new int[ENEMY_SLOTS];

        this.iEnemySortOrderValue = new int[ENEMY_SLOTS];

        this.iEnemySortOrder = new int[ENEMY_SLOTS];
        this.iSpecialCounter = 0;

        this.I2EnemyBoss = new Image2[BOSS_IMAGES];

        this.iHelicesBoss0 = new int[] { 8, 57, 39, 56, 85, 96, 133, 54, 162,
                56 };
        this.iTurretsBoss1 = new int[] { 31, 36, 59, 36, 112, 36, 140, 36, 85,
                58 };
        this.iTurretSub = new int[] { 34, 46 };
        this.iForteress = new int[] { 60, 26, 62, 58, 31, 118, 95, 118 };
        this.iGoose = new int[] { 3, 36, 27, 50, 51, 36 };
        this.iFormationNof = new int[FORMATION_SLOTS];

        this.iFormationBonus = new int[FORMATION_SLOTS];
        this.bSuperBullet = false;
        this.iSuperBulletInitTime = new int[] { 40, 24, 160, 200, 50, 24 };
        this.iBonusX = new int[BONUS_SLOTS];

        this.iBonusY = new int[BONUS_SLOTS];

        this.iBonusType = new int[BONUS_SLOTS];

        this.iBonusColorValue = new int[BONUS_SLOTS];

        this.iBonusLifeTime = new int[BONUS_SLOTS];

        this.iBonusColorDir = new int[BONUS_SLOTS];
        this.BONUSR2 = 1;
        // Colour pairs for setColor: pair 0 is the bonus pulse and chain lightning, 2 the beams, 3
        // the special weapon 4 lines, 4 and 5 the hull bar.
        this.iBonusColor = new int[][] { { 132, 166, 236 }, { 250, 250, 250 },
                { 140, 250, 90 }, { 250, 250, 250 }, { 250, 90, 90 },
                { 250, 250, 250 }, { 250, 250, 250 }, { 250, 50, 50 },
                { 255, 255, 0 }, { 255, 0, 0 }, { 0, 255, 0 }, { 255, 255, 0 } };

        this.shadowFrameCount = new int[] { 3, 3, 5, 8, 10, 1, 1, 5, 5, 5, 1,
                1, 1, 1, 1, 1, 1, 1, 1 };
        this.iShadowXSCRPIX = new int[ENEMY_SLOTS + 1];

        this.iShadowYSCRPIX = new int[ENEMY_SLOTS + 1];

        this.iShadowNr = new int[ENEMY_SLOTS + 1];

        this.iShadowFrame = new int[ENEMY_SLOTS + 1];
        this.frameCounter = 0;
        this.bPause = false;
        this.iPauseShowText = 0;
        this.iPauseShowTextPart = 0;
        // Pages per story text, as described on the field.
        this.iText6Blocks = new int[] { 4, 2, 1, 2, 2, 3, 2, 2, 2, 2, 2, 1, 2,
                2, 3, 1, 0, 1 };
        this.bTutorialStar = false;
        this.bTutorialGas = false;
        this.bTutorialStarDone = false;
        this.bTutorialGasDone = false;
        this.bTutorial = false;
        this.I2Chef = null;
        this.I2Evil = null;
        this.dontrun = false;
        this.oldscore = 0;
        this.bDrawing = false;
        // Marker value that run tests for until load has positioned the map.
        this.iMapYPixelPos = 10000;
        this.sqrtMinBit = 1;
        this.sqrtMaxBit = 31;
        this.iExplosionXPix = new int[EXPLOSION_SLOTS];

        this.iExplosionYPix = new int[EXPLOSION_SLOTS];

        this.iExplosionType = new int[EXPLOSION_SLOTS];

        this.iExplosionValue = new int[EXPLOSION_SLOTS];

        // Store the screen size first; the derived values below are all fractions of it.
        this.SCREENWIDTH = screenWidth;
        this.SCREENHEIGHT = screenHeight;
        BOSSMOVEAROUNDX = screenWidth >> 2;
        BOSSMOVEAROUNDY = screenHeight >> 2;
        ENEMYDYSTART = screenWidth / 6;
        // Three quarters of width plus height, e.g. (240 + 320) * 3 / 4 = 420 frames.
        bonusLifeTime = ( screenWidth + screenHeight ) * 3 >> 2;

        // Example: a 240 by 320 screen gives 560 / 24 = 23 pixels of shadow offset.
        iShadowDelta = ( screenWidth + screenHeight ) / 24;

        this.mu = mu;
        this.cGscr = cGscr;
        this.sc = sc;
        this.random = new Random();

        // Silence anything still playing before the level music is started by load.
        mu.stopMusic();

        this.shield = new Shield();
        this.I2Chef = new Image2( "/gfx/chef.png", 2, 1, true );
        this.I2Evil = new Image2( "/gfx/bosshead.png", 5, 1, true );

        this.I2Bullet = new Image2( "/gfx/shots.png", 2, 6, true );

        this.I2HeatSeekerGas = new Image2( "/gfx/heatseek.png", 3, 1, true );

        this.I2DeathRay = new Image2( "/gfx/ray.png", 1, 1, true );

        this.dontrun = false;

        this.I2Shield = new Image2( "/gfx/shield.png", 1, 1, true );

        this.I2EnemyTurret = new Image2( "/gfx/enemi_0.png", 2, 1, true );

        this.I2EnemyTurretPart = new Image2( "/gfx/enemi_0_1.png", 2, 1, true );

        this.I2EnemyMine = new Image2( "/gfx/mine.png", 2, 1, true );
        this.I2EnemyGreen = new Image2( "/gfx/enemi_1.png", 3, 1, true );
        this.I2EnemyGreen2 = new Image2( "/gfx/enemi_2.png", 3, 1, true );

        this.I2EnemyYellow = new Image2( "/gfx/enemi_3.png", 5, 1, true );

        this.I2EnemyRotate = new Image2( "/gfx/enemi_4.png", 8, 1, true );

        this.I2EnemyTank = new Image2( "/gfx/tank.png", 1, 8, true );

        this.I2EnemyTurn = new Image2( "/gfx/enemi_5.png", 10, 1, true );

        this.I2EnemyMiner = new Image2( "/gfx/enemi_6.png", 1, 1, true );
        this.I2Explosion = new Image2( "/gfx/explode.png", 9, 1, true );

        this.I2Bonus = new Image2( "/gfx/bonus.png", 1, 1, true );

        this.I2Bonus2 = new Image2( "/gfx/bonus2.png", 5, 1, true );

        this.I2Pig = new Image2( "/gfx/pig.png", 2, 1, false );

        this.I2Penguin = new Image2( "/gfx/penguin.png", 1, 1, false );
        this.I2Interface = new Image2( "/gfx/interface.png", 1, 1, true );

        this.I2Fuel = new Image2( "/gfx/fuel_level.png", 1, 1, true );

        this.I2InterfaceFuel = new Image2( "/gfx/fuel.png", 1, 1, true );

        this.I2InterfaceLife = new Image2( "/gfx/life.png", 1, 1, true );

        this.I2Numbers = new Image2( "/gfx/numbers.png", 10, 1, true );
        I2Shadow = new Image2[SHADOW_IMAGES];
        // Shadow sprites are numbered files, each with its own frame count from shadowFrameCount.
        for ( int scanCount = 0; scanCount < SHADOW_IMAGES; scanCount++ ) {
            I2Shadow[ scanCount ] = new Image2( "/gfx/" + scanCount + ".png",
                    shadowFrameCount[ scanCount ], 1, false );
        }
        // Bonus pickup radius of half the bonus sprite width, in the squared fixed-point form used
        // for enemies.
        BONUSR2 = I2Bonus.dx * I2Bonus.dx << 4;

    }
    /**
     * Queues one shadow for drawShadows. It converts the caster's fixed-point map position to
     * screen pixels at queue time, so the shadow is drawn where the caster was then. drawEnemies
     * fills the queue, but paint calls drawShadows before drawEnemies, so each paint draws the
     * shadows queued during the previous one.
     */
    void addShadow( int xFix, int yFix, int shadow, int frame ) {
        this.iShadowXSCRPIX[ iShadows ] = xFix >> FIX;

        this.iShadowYSCRPIX[ iShadows ] = ( yFix >> FIX ) - iMapYPixelPos;

        this.iShadowNr[ iShadows ] = shadow;

        this.iShadowFrame[ this.iShadows++ ] = frame;
    }

    /**
     * Tests an enemy bullet against a circle of half the ship's sprite height, in whole pixels,
     * and adds a small explosion at the bullet on a hit. Example: a 20-pixel ship has radius 10,
     * so a bullet 6 left and 7 up (36 + 49 = 85, below 100) hits.
     */
    boolean bulletHitsShip( int xFix, int yFix ) {
        int shipRadius = I2Ship.dy >> 1;
        // Subtraction binds tighter than the shift, so the fixed-point difference is converted to
        // pixels before squaring.
        int distX = iShipXFIX - xFix >> FIX;
        int distY = iShipYFIX - yFix >> FIX;
        if ( distX * distX + distY * distY < shipRadius * shipRadius ) {
            newExplosion( xFix, yFix, 1 );
            return true;
        }
        return false;
    }

    /**
     * Reports whether something with radius term r2 (the squared fixed-point form of iEnemyR2)
     * touches the ship. r2 >> FIX turns it into squared pixels, which is added to the ship's
     * squared radius. Example: ship radius 10 and r2 = 16 * 16 << 4 = 4096 give 100 + 64 = 164, so
     * contact happens below about 12.8 pixels. It has no side effects.
     */
    boolean checkShipContact( int xFix, int yFix, int r2 ) {
        int shipRadius = I2Ship.dy >> 1;
        int distX = iShipXFIX - xFix >> FIX;
        int distY = iShipYFIX - yFix >> FIX;
        if ( distX * distX + distY * distY < shipRadius * shipRadius
                + ( r2 >> FIX ) ) {
            return true;
        }
        return false;
    }

    /**
     * Draws each live bonus as a pulsing coloured square inside the bonus frame, with an icon on
     * top. Types below 7 reuse the bullet sprite of that weapon; 7 and above use frames 0 to 4 of
     * the second bonus sheet.
     */
    void drawBonus( Graphics graphics ) {
        for ( int bonusCount = 0; bonusCount < BONUS_SLOTS; bonusCount++ ) {
            if ( this.iBonusType[ bonusCount ] >= 0 ) {
                int bonus = this.iBonusType[ bonusCount ];

                int iStartX = this.iBonusX[ bonusCount ]
                        - ( this.I2Bonus.dx >> 1 );

                // Bonus positions are map pixels, so only the screen-top offset is subtracted.
                int iStartY = this.iBonusY[ bonusCount ]
                        - this.iMapYPixelPos - ( this.I2Bonus.dy >> 1 );

                // Clip to the bonus box so the fill stays inside it; other drawing code sets its
                // own clip before drawing.
                graphics.setClip( iStartX, iStartY, this.I2Bonus.dx,
                        this.I2Bonus.dy );

                // Fade along colour pair 0 by the value runBonus bounces between 0 and 8.
                setColor( graphics, 0, this.iBonusColorValue[ bonusCount ] );

                graphics.fillRect( iStartX + 3, iStartY + 3,
                        this.I2Bonus.dx - 6, this.I2Bonus.dy - 6 );

                iStartX += this.I2Bonus.dx >> 1;
                iStartY += this.I2Bonus.dy >> 1;
                this.I2Bonus.drawCentered( graphics, iStartX, iStartY );
                // Weapons 0 and 1 both show bullet frame 0; weapon n above 0 shows frame n - 1.
                if ( bonus < 7 ) {
                    if ( bonus > 0 ) {
                        bonus--;
                    }
                    this.I2Bullet.drawCentered( graphics, iStartX, iStartY,
                            bonus );
                } else {
                    this.I2Bonus2.drawCentered( graphics, iStartX, iStartY,
                            bonus - 7 );
                }
            }
        }
    }

    /**
     * Draws live bullets. Straight, jittering and sideways bullets use their sprite frame; homing
     * bullets are a short white line with a gas puff left behind every other frame. Beams are not
     * drawn here, since paint draws them as lines. The scan stops once it has seen iBullets live
     * slots.
     */
    void drawBullets( Graphics graphics ) {
        int counted = 0;

        for ( int i = 0; i < BULLET_SLOTS; i++ ) {
            if ( this.iBulletType[ i ] != 0 ) {
                counted++;

                int action = this.iBulletType[ i ];
                if ( action == 1 || action == 2 || action == 5 ) {
                    this.I2Bullet.drawCentered( graphics,
                            this.iBulletXFIX[ i ] >> FIX,
                            ( this.iBulletYFIX[ i ] >> FIX )
                                    - this.iMapYPixelPos,
                                    this.iBulletImage[ i ] );
                }

                if ( action == 3 ) {
                    int startX = this.iBulletXFIX[ i ] >> FIX;
                    int startY = ( this.iBulletYFIX[ i ] >> FIX )
                            - this.iMapYPixelPos;

                    int endX = startX
                            + ( this.iBulletVar1[ i ] >> FIX );

                    int endY = startY
                            + ( this.iBulletVar2[ i ] >> FIX );

                    // A homing bullet's line points along its velocity (var1 and var2 in pixels).
                    // Zero velocity draws nothing, and the length check keeps the division below
                    // safe.
                    if ( startX != endX || startY != endY ) {
                        int deltaX = endX - startX;
                        int deltaY = endY - startY;
                        int trailLength = sqrt( deltaX * deltaX + deltaY * deltaY );
                        if ( trailLength != 0 ) {
                            // short trail of 8 pixels along the flight direction
                            int lineStepX = deltaX * 8 / trailLength;

                            // Example: a velocity of 6 pixels right and 8 down has length 10, so
                            // the line runs 6 * 8 / 10 = 4 pixels right and 8 * 8 / 10 = 6 down.
                            int lineStepY = deltaY * 8 / trailLength;
                            graphics.setClip( 0, 0, this.SCREENWIDTH,
                                    this.SCREENHEIGHT );
                            graphics.setColor( 255, 255, 255 );
                            graphics.drawLine( startX, startY,
                                    startX + lineStepX, startY
                                    + lineStepY );
                        }
                    }
                    // The puff is created during paint, so how dense the trail is follows the
                    // paint rate.
                    if ( ( this.frameCounter & 1 ) == 0 ) {
                        newExplosion( this.iBulletXFIX[ i ],
                                this.iBulletYFIX[ i ], 3 );
                    }
                }
            }
            // Ends the scan once the count reaches iBullets, skipping the remaining slots.
            if ( counted == this.iBullets ) {
                i = BULLET_SLOTS;
            }
        }
    }

    /**
     * Draws every live enemy in the order held in iEnemySortOrder, picking the sprite by the same
     * shape grouping runEnemies uses, and queues shadows through addShadow. For rotors and turrets
     * it also computes their positions from the boss body, so the coordinates runEnemies uses for
     * those parts come from the last paint. With no live enemies the loop ends at once.
     */
    void drawEnemies( Graphics graphics ) {
        int drawnCount = 0;

        for ( int i = 0; i < ENEMY_SLOTS; i++ ) {
            int which = this.iEnemySortOrder[ i ];

            if ( drawnCount == this.iEnemies ) {
                i = ENEMY_SLOTS;
            } else if ( this.iEnemyType[ which ] != 0 ) {
                int shape = this.iEnemyType[ which ];

                // Shapes below 100 are grouped in sixes, e.g. shape 7 gives block 1 and shape 13
                // block 2; boss parts keep their own value as the case label.
                int block = ( this.iEnemyType[ which ] - 1 ) / 6;
                if ( this.iEnemyType[ which ] >= 100 ) {
                    block = this.iEnemyType[ which ];
                }
                switch ( block ) {

                    case 0 :

                        // Turret base, then its barrel.
                        this.I2EnemyTurret.drawCentered( graphics,
                                this.iEnemyXFIX[ which ] >> FIX,
                                ( this.iEnemyYFIX[ which ] >> FIX )
                                        - this.iMapYPixelPos, 0 );
                        // The barrel is a 15-pixel dotted line of turret-part sprites pointed at
                        // the ship.
                        drawLine( graphics, this.iEnemyXFIX[ which ] >> FIX,
                                ( this.iEnemyYFIX[ which ] >> FIX )
                                        - this.iMapYPixelPos,
                                        this.iShipXFIX >> FIX,
                                        ( this.iShipYFIX >> FIX )
                                                - this.iMapYPixelPos, 15, 0 );
                        break;

                    case 2 :

                        // Second green kind: subtracting 6 makes shape 18 test as the chain shape
                        // 12 below, and the block still selects the second sprite.
                        shape -= 6;
                        // fall through
                    case 1 :

                        // Frame follows the sideways drift: 0 moving left, 1 straight, 2 moving
                        // right.
                        int enemyDrawFrame = 1;
                        if ( this.iEnemyVar1[ which ] < 0 ) {
                            enemyDrawFrame = 0;
                        }
                        if ( this.iEnemyVar1[ which ] > 0 ) {
                            enemyDrawFrame = 2;
                        }
                        // Level 5 draws greens as a two-frame pig animation, without a shadow.
                        if ( this.iLevel == 5 ) {
                            this.I2Pig.drawCentered(
                                    graphics,
                                    this.iEnemyXFIX[ which ] >> FIX,
                                    ( this.iEnemyYFIX[ which ] >> FIX )
                                            - this.iMapYPixelPos,
                                            this.frameCounter >> 1 & 1 );
                        } else if ( block == 1 ) {
                            this.I2EnemyGreen.drawCentered(
                                    graphics,
                                    this.iEnemyXFIX[ which ] >> FIX,
                                    ( this.iEnemyYFIX[ which ] >> FIX )
                                            - this.iMapYPixelPos,
                                            enemyDrawFrame );
                            addShadow( this.iEnemyXFIX[ which ],
                                    this.iEnemyYFIX[ which ], 0,
                                    enemyDrawFrame );
                        } else {
                            this.I2EnemyGreen2.drawCentered(
                                    graphics,
                                    this.iEnemyXFIX[ which ] >> FIX,
                                    ( this.iEnemyYFIX[ which ] >> FIX )
                                            - this.iMapYPixelPos,
                                            enemyDrawFrame );
                            addShadow( this.iEnemyXFIX[ which ],
                                    this.iEnemyYFIX[ which ], 1,
                                    enemyDrawFrame );
                        }
                        // lightning between the two linked enemies of a chain
                        if ( shape == 12 && this.iEnemyVar3[ which ] > -1 ) {
                            // Partner slot of a chain pair, stored in var3 by newEnemy.
                            int partner = this.iEnemyVar3[ which ];
                            // Lightning shows only while the partner still has power and belongs
                            // to the same formation, so a reused slot with another enemy is not
                            // linked.
                            if ( shape == 12
                                    && this.iEnemyPower[ partner ] > 0
                                    && this.iEnemyFormation[ which ] == this.iEnemyFormation[ partner ] ) {
                                int enemyX = this.iEnemyXFIX[ which ] >> FIX;
                                int partnerX = this.iEnemyXFIX[ partner ]
                                        >> FIX;
                                int enemyY = ( this.iEnemyYFIX[ which ] >> FIX )
                                        - this.iMapYPixelPos;

                                graphics.setClip( 0, 0, this.SCREENWIDTH,
                                        this.SCREENHEIGHT );
                                graphics.setColor( 255, 255, 255 );
                                // The fade cycles through 0 to 7 every eight paints along colour
                                // pair 0, overriding the white just set.
                                setColor( graphics, 0, this.frameCounter % 8 );

                                // Ten segments from this enemy to its partner. x advances in fixed
                                // point so the steps add up to the full gap. Each joint gets a
                                // random vertical offset of up to 14 pixels, except the last,
                                // which lands back on the row. Only this enemy's y is used for
                                // both ends.
                                int segments = 10;
                                int cursorX = enemyX << FIX;

                                int stepX = ( partnerX << FIX ) - cursorX;

                                stepX = stepX / segments;

                                int trailY = enemyY;
                                for ( int i2 = 0; i2 < segments; i2++ ) {
                                    int nextY = enemyY + this.random.nextInt()
                                            % 15;
                                    if ( i2 == segments - 1 ) {
                                        nextY = enemyY;
                                    }
                                    graphics.drawLine( cursorX >> FIX, trailY,
                                            ( cursorX + stepX ) >> FIX,
                                            nextY );

                                    trailY = nextY;
                                    cursorX += stepX;
                                }
                            }
                        }
                        break;

                    case 3 :

                        // Yellow frame follows its phase, capped at the last frame, 4.
                        int yellowFrame = this.iEnemyVar1[ which ];
                        if ( yellowFrame > 4 ) {
                            yellowFrame = 4;
                        }
                        this.I2EnemyYellow.drawCentered(
                                graphics,
                                this.iEnemyXFIX[ which ] >> FIX,
                                ( this.iEnemyYFIX[ which ] >> FIX )
                                        - this.iMapYPixelPos,
                                        yellowFrame );
                        addShadow( this.iEnemyXFIX[ which ],
                                this.iEnemyYFIX[ which ], 2,
                                yellowFrame );
                        break;

                    case 4 :

                        // Rotator frame is its current direction index, 0 to 7.
                        this.I2EnemyRotate.drawCentered(
                                graphics,
                                this.iEnemyXFIX[ which ] >> FIX,
                                ( this.iEnemyYFIX[ which ] >> FIX )
                                        - this.iMapYPixelPos,
                                        this.iEnemyVar1[ which ] );
                        addShadow( this.iEnemyXFIX[ which ],
                                this.iEnemyYFIX[ which ], 3,
                                this.iEnemyVar1[ which ] );
                        break;

                    case 5 :

                        if ( !( shape < 31 && shape > 36 ) ) {

                            // Turning enemies show frame var2, which runEnemies rotates.
                            this.I2EnemyTurn.drawCentered(
                                    graphics,
                                    this.iEnemyXFIX[ which ] >> FIX,
                                    ( this.iEnemyYFIX[ which ] >> FIX )
                                            - this.iMapYPixelPos,
                                            this.iEnemyVar2[ which ] );
                            addShadow( this.iEnemyXFIX[ which ],
                                    this.iEnemyYFIX[ which ], 4,
                                    this.iEnemyVar2[ which ] );
                        }
                        break;

                    case 6 :

                        // case miner
                        this.I2EnemyMiner.drawCentered(
                                graphics,
                                this.iEnemyXFIX[ which ] >> FIX,
                                ( this.iEnemyYFIX[ which ] >> FIX )
                                        - this.iMapYPixelPos );
                        addShadow( this.iEnemyXFIX[ which ],
                                this.iEnemyYFIX[ which ], 5, 0 );

                        break;

                    case 7 :

                        if ( shape == 43 || shape == 44 ) {
                            // mine, blinking once armed
                            int drawFrame = this.frameCounter >> 1 & 1;

                            // An unarmed mine (var1 0) stays on frame 0; an armed one blinks every
                            // two paints.
                            if ( this.iEnemyVar1[ which ] == 0 ) {
                                drawFrame = 0;
                            }

                            // Level 5 draws mines as penguins, without a shadow.
                            if ( this.iLevel == 5 ) {
                                this.I2Penguin.drawCentered( graphics,
                                        this.iEnemyXFIX[ which ] >> FIX,
                                        ( this.iEnemyYFIX[ which ] >> FIX )
                                                - this.iMapYPixelPos );
                            } else {
                                this.I2EnemyMine.drawCentered( graphics,
                                        this.iEnemyXFIX[ which ] >> FIX,
                                        ( this.iEnemyYFIX[ which ] >> FIX )
                                                - this.iMapYPixelPos,
                                                drawFrame );
                                addShadow( this.iEnemyXFIX[ which ],
                                        this.iEnemyYFIX[ which ], 6, 0 );
                            }
                        }
                        break;

                    case 8 :

                        // Frame by tank shape: 49 uses 2, 50 uses 6, 51 uses 5, 52 uses 3, 53 uses
                        // 4, 54 uses 0.
                        int tankFrame = 2;

                        if ( this.iEnemyType[ which ] == 50 ) {
                            tankFrame = 6;
                        }
                        if ( this.iEnemyType[ which ] == 51 ) {
                            tankFrame = 5;
                        }
                        if ( this.iEnemyType[ which ] == 52 ) {
                            tankFrame = 3;
                        }
                        if ( this.iEnemyType[ which ] == 53 ) {
                            tankFrame = 4;
                        }
                        if ( this.iEnemyType[ which ] == 54 ) {
                            tankFrame = 0;
                        }

                        this.I2EnemyTank.drawCentered(
                                graphics,
                                this.iEnemyXFIX[ which ] >> FIX,
                                ( this.iEnemyYFIX[ which ] >> FIX )
                                        - this.iMapYPixelPos, tankFrame );

                        break;

                    case 100 :

                        // Level 4 boss body, drawn at the body slot's position.
                        this.I2EnemyBoss[ 0 ].drawCentered(
                                graphics,
                                this.iEnemyXFIX[ this.iBossEnemyNr ]
                                        >> FIX,
                                        ( this.iEnemyYFIX[ this.iBossEnemyNr ]
                                                >> FIX )
                                                - this.iMapYPixelPos );

                        addShadow( this.iEnemyXFIX[ which ],
                                this.iEnemyYFIX[ which ], 10, 0 );
                        break;

                    case 101 :

                        // Rotor positions are rebuilt here each paint: body top-left plus the
                        // rotor's offset pair, in whole pixels. The rotor is drawn and then
                        // shifted back into fixed point. The slot number doubles as the table
                        // index, which works because newEnemyBoss puts the rotors in slots 0 to 4.
                        if ( this.iEnemyPower[ which ] > 0 ) {
                            int xOff = ( this.iEnemyXFIX[ this.iBossEnemyNr ]
                                    >> FIX )
                                    - ( this.I2EnemyBoss[ 0 ].dx >> 1 );

                            int yOff = ( this.iEnemyYFIX[ this.iBossEnemyNr ]
                                    >> FIX )
                                    - ( this.I2EnemyBoss[ 0 ].dy >> 1 );

                            this.iEnemyXFIX[ which ] = xOff
                                    + this.iHelicesBoss0[ which * 2 ];
                            this.iEnemyYFIX[ which ] = yOff
                                    + this.iHelicesBoss0[ which * 2 + 1 ];
                            // The rotor frame cycles with the paint counter, modulo the sheet's px
                            // value.
                            this.I2EnemyBoss[ 1 ]
                                    .drawCentered(
                                            graphics,
                                            this.iEnemyXFIX[ which ],
                                            this.iEnemyYFIX[ which ]
                                                    - this.iMapYPixelPos,
                                                    this.frameCounter
                                                            % this.I2EnemyBoss[ 1 ].px );
                            this.iEnemyXFIX[ which ] <<= FIX;
                            this.iEnemyYFIX[ which ] <<= FIX;
                        }
                        break;

                    case 110 :

                        this.I2EnemyBoss[ 0 ].drawCentered(
                                graphics,
                                this.iEnemyXFIX[ this.iBossEnemyNr ]
                                        >> FIX,
                                        ( this.iEnemyYFIX[ this.iBossEnemyNr ]
                                                >> FIX )
                                                - this.iMapYPixelPos );
                        addShadow( this.iEnemyXFIX[ which ],
                                this.iEnemyYFIX[ which ], 11, 0 );
                        break;

                    case 111 :

                    case 121 :

                        if ( this.iEnemyPower[ which ] > 0 ) {
                            int xOff = ( this.iEnemyXFIX[ this.iBossEnemyNr ]
                                    >> FIX )
                                    - ( this.I2EnemyBoss[ 0 ].dx >> 1 );

                            int yOff = ( this.iEnemyYFIX[ this.iBossEnemyNr ]
                                    >> FIX )
                                    - ( this.I2EnemyBoss[ 0 ].dy >> 1 );
                            // The level 2 turret uses its single offset pair; level 1 turrets use
                            // the pair for their slot.
                            if ( this.iEnemyType[ which ] == 121 ) {
                                this.iEnemyXFIX[ which ] = xOff
                                        + this.iTurretSub[ 0 ];
                                this.iEnemyYFIX[ which ] = yOff
                                        + this.iTurretSub[ 1 ];
                            } else {
                                this.iEnemyXFIX[ which ] = xOff
                                        + this.iTurretsBoss1[ which * 2 ];
                                this.iEnemyYFIX[ which ] = yOff
                                        + this.iTurretsBoss1[ which * 2 + 1 ];
                            }
                            // A turret with var5 0 or more is visible, with a barrel aimed at the
                            // ship and sprite frame var5. The level 2 turret has var5 -1 while
                            // hidden, so nothing is drawn then.
                            if ( this.iEnemyVar5[ which ] >= 0 ) {
                                drawLine( graphics,
                                        this.iEnemyXFIX[ which ],
                                        this.iEnemyYFIX[ which ]
                                                - this.iMapYPixelPos,
                                                this.iShipXFIX >> FIX,
                                                ( this.iShipYFIX >> FIX )
                                                        - this.iMapYPixelPos, 12,
                                                        1 );
                                this.I2EnemyBoss[ 1 ]
                                        .drawCentered(
                                                graphics,
                                                this.iEnemyXFIX[ which ],
                                                this.iEnemyYFIX[ which ]
                                                        - this.iMapYPixelPos,
                                                        this.iEnemyVar5[ which ] );
                            }
                            this.iEnemyXFIX[ which ] <<= FIX;
                            this.iEnemyYFIX[ which ] <<= FIX;
                        }
                        break;

                    case 120 :

                        // The level 2 body uses frame 1 while var1 is above 1, that is while its
                        // turret is out or it is leaving.
                        int bossFrame = 0;
                        if ( this.iEnemyVar1[ which ] > 1 ) {
                            bossFrame = 1;
                        }
                        this.I2EnemyBoss[ 0 ]
                                .drawCentered(
                                        graphics,
                                        this.iEnemyXFIX[ this.iBossEnemyNr ]
                                                >> FIX,
                                                ( this.iEnemyYFIX[ this.iBossEnemyNr ]
                                                        >> FIX )
                                                        - this.iMapYPixelPos, bossFrame );

                        break;

                    case 130 :

                        // death ray
                        if ( this.iEnemyVar3[ which ] > this.iEnemyVar4[ which ]
                                / 6
                                && this.iEnemyVar3[ which ] < this.iEnemyVar4[ which ]
                                        / 3 ) {
                            int i1 = ( this.iEnemyXFIX[ which ] >> FIX )
                                    + this.iForteress[ 2 ]
                                            - ( this.I2EnemyBoss[ 0 ].dx >> 1 );

                            int i2 = ( this.iEnemyYFIX[ which ] >> FIX )
                                    - ( this.I2EnemyBoss[ 0 ].dy >> 1 )
                                    + this.iForteress[ 3 ]
                                            + this.frameCounter
                                            % this.I2DeathRay.dy;

                            // Stacks ray segments downward from the origin, shifted by the paint
                            // counter so the ray seems to flow, until two segments past the screen
                            // bottom.
                            while ( i2 - this.iMapYPixelPos <= this.SCREENHEIGHT
                                    + ( this.I2DeathRay.dy << 1 ) ) {
                                this.I2DeathRay.drawCentered( graphics, i1,
                                        i2 - this.iMapYPixelPos );

                                i2 += this.I2DeathRay.dy;
                            }
                        }
                        this.I2EnemyBoss[ 0 ].drawCentered(
                                graphics,
                                this.iEnemyXFIX[ this.iBossEnemyNr ]
                                        >> FIX,
                                        ( this.iEnemyYFIX[ this.iBossEnemyNr ]
                                                >> FIX )
                                                - this.iMapYPixelPos );
                        addShadow( this.iEnemyXFIX[ which ],
                                this.iEnemyYFIX[ which ], 12, 0 );
                        break;

                    case 131 :

                        int centeredArmX = ( this.iEnemyXFIX[ this.iBossEnemyNr ]
                                >> FIX )
                                - ( this.I2EnemyBoss[ 0 ].dx >> 1 )
                                + this.iForteress[ 0 ];

                        int centeredArmY = ( this.iEnemyYFIX[ this.iBossEnemyNr ]
                                >> FIX )
                                - ( this.I2EnemyBoss[ 0 ].dy >> 1 )
                                + this.iForteress[ 1 ];
                        // Moves slot 0, the armoured arm, to its mount on the body, so bullets hit
                        // it where it appears.
                        this.iEnemyXFIX[ 0 ] = centeredArmX << FIX;
                        this.iEnemyYFIX[ 0 ] = centeredArmY << FIX;
                        // The arm sprite is drawn only in a paint where its power differs from the
                        // value last remembered in var1, so it flashes once per hit.
                        if ( this.iEnemyVar1[ which ] != this.iEnemyPower[ which ] ) {
                            this.iEnemyVar1[ which ] = this.iEnemyPower[ which ];
                            this.I2EnemyBoss[ 1 ].drawCentered(
                                    graphics,
                                    centeredArmX,
                                    centeredArmY - this.iMapYPixelPos );
                        }
                        break;

                    case 140 :

                        this.I2EnemyBoss[ 0 ].drawCentered(
                                graphics,
                                this.iEnemyXFIX[ this.iBossEnemyNr ]
                                        >> FIX,
                                        ( this.iEnemyYFIX[ this.iBossEnemyNr ]
                                                >> FIX )
                                                - this.iMapYPixelPos );

                        addShadow( this.iEnemyXFIX[ which ],
                                this.iEnemyYFIX[ which ], 14, 0 );
                        // The head sits centred above the body, overlapping it by 5 pixels.
                        int headX = ( this.iEnemyXFIX[ this.iBossEnemyNr ]
                                >> FIX )
                                - ( this.I2EnemyBoss[ 5 ].dx >> 1 );

                        int headY = ( this.iEnemyYFIX[ this.iBossEnemyNr ]
                                >> FIX )
                                - this.iMapYPixelPos
                                - ( this.I2EnemyBoss[ 0 ].dy >> 1 )
                                - this.I2EnemyBoss[ 5 ].dy + 5;

                        this.I2EnemyBoss[ 5 ].draw( graphics, headX, headY );
                        // Shadows need fixed-point map positions, so the screen y gets
                        // iMapYPixelPos added back before the shift; + binds tighter than <<.
                        addShadow( headX + ( this.I2EnemyBoss[ 5 ].dx >> 1 ) << FIX,
                                headY + ( this.I2EnemyBoss[ 5 ].dy >> 1 )
                                        + this.iMapYPixelPos << FIX,
                                17, 0 );
                        // Left arm, 7 pixels inside the body's left edge, level with the head's
                        // base.
                        int armX = ( this.iEnemyXFIX[ this.iBossEnemyNr ]
                                >> FIX )
                                - ( this.I2EnemyBoss[ 0 ].dx >> 1 )
                                - this.I2EnemyBoss[ 4 ].dx + 7;

                        int armY = ( this.iEnemyYFIX[ this.iBossEnemyNr ]
                                >> FIX )
                                - this.iMapYPixelPos
                                - this.I2EnemyBoss[ 4 ].dy;
                        this.I2EnemyBoss[ 4 ].drawFrame( graphics, armX,
                                armY, 0 );
                        addShadow( armX
                                + ( this.I2EnemyBoss[ 4 ].dx >> 1 ) << FIX,
                                armY + ( this.I2EnemyBoss[ 4 ].dy >> 1 )
                                        + this.iMapYPixelPos << FIX,
                                16, 0 );
                        // Right arm, mirrored at the body's right edge, using sheet frame 1.
                        armX = ( this.iEnemyXFIX[ this.iBossEnemyNr ]
                                >> FIX )
                                + ( this.I2EnemyBoss[ 0 ].dx >> 1 ) - 7;

                        armY = ( this.iEnemyYFIX[ this.iBossEnemyNr ]
                                >> FIX )
                                - this.iMapYPixelPos
                                - this.I2EnemyBoss[ 4 ].dy;
                        this.I2EnemyBoss[ 4 ].drawFrame( graphics, armX,
                                armY, 1 );
                        addShadow( armX
                                + ( this.I2EnemyBoss[ 4 ].dx >> 1 ) << FIX,
                                armY + ( this.I2EnemyBoss[ 4 ].dy >> 1 )
                                        + this.iMapYPixelPos << FIX,
                                16, 1 );

                        break;

                    case 141 :

                        // Linked segments use sprite 1. A tip (var5 -1) uses sprite 2 on the arms
                        // (var3 0) and sprite 3 on the neck (var3 1).
                        int arm = 1;
                        if ( this.iEnemyVar5[ which ] == -1 ) {
                            if ( this.iEnemyVar3[ which ] == 0 ) {
                                arm = 2;
                            } else {
                                arm = 3;
                            }
                        }
                        this.I2EnemyBoss[ arm ].drawCentered(
                                graphics,
                                this.iEnemyXFIX[ which ] >> FIX,
                                ( this.iEnemyYFIX[ which ] >> FIX )
                                        - this.iMapYPixelPos );
                        // Map each segment sprite to its shadow number.
                        if ( arm == 1 ) {
                            arm = 15;
                        }
                        if ( arm == 2 ) {
                            arm = 18;
                        }
                        if ( arm == 3 ) {
                            arm = 13;
                        }

                        addShadow( this.iEnemyXFIX[ which ],
                                this.iEnemyYFIX[ which ], arm, 0 );

                        break;

                    default :
                        break;
                }
            }
        }
    }

    /**
     * Two passes. The background pass draws turret wrecks (type 2) under everything and frees them
     * 20 pixels below the screen. The foreground pass advances and draws blasts (type 1) and gas
     * puffs (type 3). Explosion animation advances here, once per paint call, so its speed follows
     * the paint rate.
     */
    void drawExplosions( Graphics graphics, boolean foreground ) {
        int seen = 0;

        if ( !foreground ) {
            for ( int i = 0; i < EXPLOSION_SLOTS; i++ ) {
                // Early exit once every live explosion has been seen.
                if ( seen == this.iExplosions ) {
                    i = EXPLOSION_SLOTS;
                } else if ( this.iExplosionType[ i ] != 0
                        && this.iExplosionType[ i ] == 2 ) {
                    seen++;

                    this.I2EnemyTurret.drawCentered( graphics,
                            this.iExplosionXPix[ i ],
                            this.iExplosionYPix[ i ] - this.iMapYPixelPos, 1 );

                    // Wrecks sit on the map and scroll down with it; they are freed once they are
                    // 20 pixels below the screen.
                    if ( this.iExplosionYPix[ i ] - this.iMapYPixelPos > this.SCREENHEIGHT + 20 ) {
                        this.iExplosionType[ i ] = 0;
                        this.iExplosions--;
                        seen--;
                    }
                }
            }
        } else {
            for ( int i = 0; i < EXPLOSION_SLOTS; i++ ) {
                if ( seen == this.iExplosions ) {
                    i = EXPLOSION_SLOTS;
                } else if ( this.iExplosionType[ i ] != 0 ) {
                    if ( this.iExplosionType[ i ] == 1 ) {
                        seen++;

                        // The frame index climbs as the value counts down. With 9 frames the value
                        // starts at 17, so the frame runs from 9 - 8 - 1 = 0 to 9 - 0 - 1 = 8, two
                        // paints per frame.
                        this.I2Explosion.drawCentered( graphics,
                                this.iExplosionXPix[ i ],
                                this.iExplosionYPix[ i ] - this.iMapYPixelPos,
                                (this.I2Explosion.px - this.iExplosionValue[ i ]/2 -1));
                        // Free the slot after the last frame; seen is reduced so the early-exit
                        // test still matches the new count.
                        if ( --this.iExplosionValue[ i ] < 0 ) {
                            this.iExplosionType[ i ] = 0;
                            this.iExplosions--;
                            seen--;
                        }
                    }
                    if ( this.iExplosionType[ i ] == 3 ) {
                        // Gas puffs start at frames * 8 and show frame value / 8, so each frame
                        // lasts eight paints and the puff ends when the value goes negative.
                        int delta = --this.iExplosionValue[ i ] / 8;
                        if ( delta >= 0 ) {
                            this.I2HeatSeekerGas.drawCentered( graphics,
                                    this.iExplosionXPix[ i ],
                                    this.iExplosionYPix[ i ] - this.iMapYPixelPos, delta );
                        } else {
                            this.iExplosionType[ i ] = 0;
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws a dotted line of turret-part sprites from start toward end, half a part's width apart,
     * covering length pixels whatever the distance to end is. Example: parts 6 wide give step 3,
     * so a length of 15 draws parts at 0, 3, 6, 9 and 12 pixels along. Nothing is drawn when start
     * equals end.
     */
    void drawLine( Graphics graphics, int startX, int startY, int endX,
            int endY, int length, int frame ) {
        if ( startX != endX || startY != endY ) {
            int dx = endX - startX;
            int dy = endY - startY;
            int step = this.I2EnemyTurretPart.dx >> 1;
            int distance = sqrt( dx * dx + dy * dy );
            if ( distance != 0 ) {
                // The unit direction is scaled to one step in fixed point, so short steps keep
                // their fraction and the dots stay evenly spaced.
                int stepX = ( dx * step << FIX )
                        / distance;
                int stepY = ( dy * step << FIX )
                        / distance;
                int x = startX << FIX;
                int y = startY << FIX;
                int drawn = 0;
                while ( drawn < length ) {
                    this.I2EnemyTurretPart.drawCentered( graphics,
                            x >> FIX, y >> FIX,
                            frame );
                    x += stepX;
                    y += stepY;
                    drawn += step;
                }
            }
        }
    }

    /**
     * Draws a non-negative number right-aligned at numberX, units first, moving 6 pixels left per
     * digit; 0 draws a single digit and negatives draw nothing. Example: 305 draws 5 at x, 0 at x
     * - 6 and 3 at x - 12.
     */
    void drawNumber( Graphics graphics, int numberX, int numberY, int number ) {
        if ( number < 0 ) {
            return;
        }
        boolean moreDigits = true;
        while ( moreDigits ) {
            this.I2Numbers.drawFrame( graphics, numberX, numberY, number % 10 );
            numberX -= 6;
            number /= 10;
            if ( number == 0 ) {
                moreDigits = false;
            }
        }
    }

    /**
     * Draws the queued shadows shifted left and down by iShadowDelta, then empties the queue so
     * the next drawEnemies refills it.
     */
    void drawShadows( Graphics graphics ) {
        int drawn = 0;

        while ( drawn < this.iShadows ) {
            this.I2Shadow[ this.iShadowNr[ drawn ] ].drawCentered( graphics,
                    this.iShadowXSCRPIX[ drawn ] - this.iShadowDelta,
                    this.iShadowYSCRPIX[ drawn ] + this.iShadowDelta,
                    this.iShadowFrame[ drawn ] );
            drawn++;
        }
        this.iShadows = 0;
    }

    /**
     * Returns the first formation from 1 to 16 with no live members, or 0 when all are busy.
     * Formation 0 may then be shared, so its count and bonus can mix several groups.
     */
    int getFreeFormation() {
        for ( int scanCounter = 1; scanCounter < FORMATION_SLOTS; scanCounter++ ) {
            if ( this.iFormationNof[ scanCounter ] <= 0 ) {
                return scanCounter;
            }
        }
        return 0;
    }

    /**
     * Frees an enemy slot and recounts iEnemies across all slots. Formation counts and bonuses are
     * left to the caller.
     */
    void killEnemy( int enemyNr ) {
        this.iEnemyType[ enemyNr ] = 0;

        int alive = 0;

        for ( int a = 0; a < ENEMY_SLOTS; a++ ) {
            if ( this.iEnemyType[ a ] != 0 ) {
                alive++;
            }
        }

        this.iEnemies = alive;
    }

    /**
     * Prepares a level. It loads the map and its enemy placement list, puts the screen at the
     * bottom of the map and the ship below it for fly-in, refills hull and fuel, and clears every
     * slot pool. loadShip must have run first, because this reads the ship sprite height, the hull
     * maximum and the fuel capacity.
     */
    void load( int level ) {

        this.cGscr.drawLoading( 0 );

        this.bWonLastLevel = false;

        this.mu.setFont( 0 );
        this.iShipShadowHeight = this.iShadowDelta;
        this.bGetIn = true;
        this.bGetOut = false;
        this.bDie = false;
        this.iShadows = 0;
        this.iLevel = level;
        this.iEnemyLayerLeft = 0;

        // Levels 0 to 4 have a placement list in the map; level 5 has none.
        if ( level != 5 ) {

            this.sc.loadMap( level );
            System.out.println( "layer1:" + this.sc.iNofLayer1 );
            int layerPos = 0;
            // The layer holds (x tile, y tile, type) triples. Copying them leaves iEnemyLayerLeft
            // one past the last entry, hence the decrement afterwards. An empty layer leaves it at
            // -1, meaning nothing to spawn.
            for ( this.iEnemyLayerLeft = 0; this.iEnemyLayerLeft < this.sc.iNofLayer1; this.iEnemyLayerLeft++ ) {
                this.iEnemyLayerXTile[ this.iEnemyLayerLeft ] = this.sc.sLayer1[ layerPos++ ];

                this.iEnemyLayerYTile[ this.iEnemyLayerLeft ] = this.sc.sLayer1[ layerPos++ ];
                this.iEnemyLayerType[ this.iEnemyLayerLeft ] = this.sc.sLayer1[ layerPos++ ];
            }
            this.iEnemyLayerLeft--;
        } else {

            // Level 5 reuses map 4 and tile set 4, with every map cell overwritten by tile 18.
            this.sc.loadMap( 4 );
        }

        this.cGscr.drawLoading( 40 );
        if ( level == 5 ) {

            this.sc.loadTileSet( 4 );
            for ( int x = 0; x < this.sc.iMapTileWi; x++ ) {
                for ( int y = 0; y < this.sc.iMapTileHe; y++ ) {
                    this.sc.map[ x ][ y ] = 18;
                }
            }
        } else {

            this.sc.loadTileSet( level );
        }

        this.cGscr.drawLoading( 50 );

        this.cGscr.drawLoading( 60 );

        this.cGscr.drawLoading( 70 );

        this.cGscr.drawLoading( 80 );

        // Start with the screen at the bottom of the map, one tile above the last row. Example:
        // 100 rows of 16 pixels and a 320-pixel screen give 1600 - 320 - 16 = 1264.
        this.iMapYPixelPos = this.sc.iMapTileHe * this.sc.iTileSize
                - this.SCREENHEIGHT - this.sc.iTileSize;

        this.sc.setScrollerPos( 0, this.iMapYPixelPos );
        // Ship centred horizontally; SCREENWIDTH << 5 is half the width in fixed point.
        this.iShipXFIX = this.SCREENWIDTH << 5;

        // The ship starts two sprite heights below the visible bottom, so bGetIn flies it in.
        this.iShipYFIX = ( this.sc.iMapYTilePos * this.sc.iTileSize
                + this.sc.iMapDYPos + this.SCREENHEIGHT + ( this.I2Ship.dy << 1 ) ) << FIX;

        // Collapse every shield part onto the ship.
        this.shield.setAllPos( this.iShipXFIX >> FIX, this.iShipYFIX >> FIX );

        this.cGscr.drawLoading( 85 );

        this.iXSpeedFIX = 0;
        this.iYSpeedFIX = 0;
        this.iShipDamage = this.iShipDamageMax;
        this.iShipFuel = this.MAXFUEL;

        this.cGscr.drawLoading( 90 );
        this.iEnemies = 0;
        for ( int i = 0; i < ENEMY_SLOTS; i++ ) {
            this.iEnemyType[ i ] = 0;

            // Reset the draw order to the slot order; newEnemy re-sorts it as enemies appear.
            this.iEnemySortOrder[ i ] = i;
        }
        this.iBullets = 0;
        for ( int i = 0; i < BULLET_SLOTS; i++ ) {
            this.iBulletType[ i ] = 0;
        }
        this.iExplosions = 0;
        for ( int i = 0; i < EXPLOSION_SLOTS; i++ ) {
            this.iExplosionType[ i ] = 0;
        }
        for ( int i = 0; i < FORMATION_SLOTS; i++ ) {
            this.iFormationNof[ i ] = 0;
            // -1 means no bonus until newEnemy with a map placement resets the formation to 0.
            this.iFormationBonus[ i ] = -1;
        }
        for ( int i = 0; i < BONUS_SLOTS; i++ ) {
            this.iBonusType[ i ] = -1;

        }
        this.iBonuses = 0;

        this.bEnemyBoss = false;
        this.bBosseDoneThisLevel = false;

        this.cGscr.drawLoading( 95 );
        this.mu.startMusic( 1 );
        this.bShowFirstSign = true;
    }

    /**
     * Loads the ship sprite and sets its stats; faster ships carry less fuel and hull. Ship 0 has
     * fuel 1500, top speed 384 (6 pixels per frame), acceleration 90 and hull 10, and ship 2 also
     * starts with weapon 1. Any other number keeps the previous ship's stats. This must run before
     * load.
     */
    void loadShip( int shipPlayerImageNr ) {
        this.I2Ship = new Image2( "/gfx/player_" + shipPlayerImageNr
                + ".png", 5, 1, true );

        this.iShipStar = START_STARS;
        this.iShipImage = shipPlayerImageNr;
        this.iBulletTime = 10;
        this.iShipBullet = 0;
        switch ( shipPlayerImageNr ) {
            case 0 :

                this.MAXFUEL = 1500;
                this.iMaxSpeedMax = 384;
                this.iAccFIX = 90;
                this.iShipDamageMax = 10;
                break;
            case 1 :

                this.MAXFUEL = 2000;
                this.iMaxSpeedMax = 320;
                this.iAccFIX = 80;
                this.iShipDamageMax = 15;
                break;
            case 2 :

                this.MAXFUEL = 2500;
                this.iMaxSpeedMax = 256;
                this.iAccFIX = 70;
                this.iShipDamageMax = 20;
                this.iShipBullet = 1;
                break;
        }
    }

    /**
     * Adds value to the score and drops a bonus at the given map pixel position. Values under 5
     * always drop a star (type 11). Larger values pick a type from the level's chance row, and any
     * non-star also scores value * 4 more. Example: value 8 on level 0 with a roll of 25 gives
     * type 2 and 8 + 32 = 40 points.
     */
    void newBonus( int bonusX, int bonusY, int value ) {
        this.iScore += value;
        int colPos = 11;
        int bonus = colPos;
        if ( value >= 5 ) {
            // pick the bonus type from the level's cumulative chance table
            colPos = 0;
            int rand = rand( 0, 99 );
            int border = this.iBonusesRandom[ this.iLevel ][ 0 ];
            // Walk the running sum until it passes the roll; the final 99 in each row stops the
            // walk by column 10 at the latest.
            while ( rand >= border ) {
                border = border
                        + this.iBonusesRandom[ this.iLevel ][ ++colPos ];

            }
            bonus = colPos;
        }
        if ( bonus != 11 ) {
            this.iScore += value << 2;
        }

        for ( int i = 0; i < BONUS_SLOTS; i++ ) {
            if ( this.iBonusType[ i ] < 0 ) {
                this.iBonuses++;
                this.iBonusType[ i ] = bonus;
                this.iBonusX[ i ] = bonusX;
                this.iBonusY[ i ] = bonusY;
                this.iBonusColorValue[ i ] = 0;
                this.iBonusColorDir[ i ] = 1;
                this.iBonusLifeTime[ i ] = this.bonusLifeTime;
                // Stars last half as long as other bonuses.
                if ( bonus == 11 ) {
                    this.iBonusLifeTime[ i ] = this.iBonusLifeTime[ i ] >> 1;
                }

                return;
            }
        }
    }

    /**
     * Fills the first free bullet slot and returns its index. It returns -1 when every slot is
     * used or while special weapon 4 is running, during which no bullet from either side is
     * created. What var1 and var2 mean depends on the type, as described on those arrays.
     */
    int newBullet( int type, int image, int xFix, int yFix,
            boolean isEnemy, int power, int var1, int var2 ) {
        if ( this.bSuperBullet && this.iSuperBulletRunning == 4 ) {
            return -1;
        }

        for ( int i = 0; i < BULLET_SLOTS; i++ ) {
            if ( this.iBulletType[ i ] == 0 ) {
                this.iBulletType[ i ] = type;

                this.iBulletImage[ i ] = image;

                this.iBulletXFIX[ i ] = xFix;

                this.iBulletYFIX[ i ] = yFix;

                this.bBulletEnemy[ i ] = isEnemy;

                this.iBulletPower[ i ] = power;
                this.iBulletVar1[ i ] = var1;
                this.iBulletVar2[ i ] = var2;
                this.iBullets++;
                return i;
            }
        }
        return -1;
    }

    /**
     * Fills the first free enemy slot with the given position, shape, state and radius, counts it
     * in the formation and re-sorts the draw order; returns the slot, or -1 when full. Shapes
     * below 100 get power from iEnemyLife plus the level (not on level 5) and add their base power
     * to the formation bonus. Boss parts get 1, which newEnemyBoss overwrites.
     */
    int newEnemy( int xFix, int yFix, int shape, int var1, int var2,
            int var3, int var4, int var5, int r2, int formation,
            int sortOrderValue ) {
        for ( int i = 0; i < ENEMY_SLOTS; i++ ) {
            if ( this.iEnemyType[ i ] == 0 ) {
                this.iFormationNof[ formation ]++;
                this.iEnemyFormation[ i ] = formation;

                this.bEnemyTouchable[ i ] = true;
                this.iEnemyXFIX[ i ] = xFix;

                this.iEnemyYFIX[ i ] = yFix;

                this.iEnemyType[ i ] = shape;

                this.iEnemyVar1[ i ] = var1;
                this.iEnemyVar2[ i ] = var2;
                this.iEnemyVar3[ i ] = var3;
                this.iEnemyVar4[ i ] = var4;
                this.iEnemyVar5[ i ] = var5;
                if ( shape < 100 ) {
                    if ( this.iLevel == 5 ) {
                        this.iEnemyPower[ i ] = this.iEnemyLife[ shape ];
                    } else {
                        this.iEnemyPower[ i ] = this.iEnemyLife[ shape ]
                                + this.iLevel;
                    }

                    this.iFormationBonus[ formation ] += this.iEnemyLife[ shape ];
                } else {
                    this.iEnemyPower[ i ] = 1;
                }
                this.iEnemyR2[ i ] = r2;

                this.iEnemySortOrderValue[ i ] = sortOrderValue;
                // Re-sorting on every spawn keeps iEnemySortOrder valid for drawEnemies.
                sortEnemies();

                this.iEnemies++;
                return i;
            }
        }
        return -1;
    }

    /**
     * Spawns the group a map placement stands for, at the centre of tile (column, row), with one
     * new formation for the whole group. The shape picks the kind: 1-6 turrets, 7-18 green waves,
     * 19-24 yellow, 25-30 rotators, 31-36 turning, 37-42 miners, 43-44 mines, 49-54 tanks.
     */
    void newEnemy( int column, int row, int shape ) {
        int formation = getFreeFormation();
        // Reset the formation so members added below count from zero; its bonus becomes the sum of
        // their base power.
        this.iFormationNof[ formation ] = 0;
        this.iFormationBonus[ formation ] = 0;

        int tileCenterXPixel = column * this.sc.iTileSize
                + ( this.sc.iTileSize >> 1 );
        int tileY = row * this.sc.iTileSize;

        int yFix;
        int r2 = 0;
        int shapeVar1 = 0;

        // Turrets: var1 60 delays the first shot, var2 is the reload time (14 for shape 6, 20
        // otherwise), and var3 = shape - 1 picks the fire pattern in runEnemies.
        if ( shape >= 1 && shape <= 6 ) {

            // turret
            r2 = this.I2EnemyTurret.dx * this.I2EnemyTurret.dx << 4;
            shapeVar1 = 20;
            if ( shape == 6 ) {
                shapeVar1 = 14;
            }

            newEnemy( tileCenterXPixel << FIX, tileY << FIX, shape, 60,
                    shapeVar1, shape - 1, 0, 0, r2, formation, 0 );
        }

        // Shapes 13 to 18 are the second green kind and behave like 7 to 12; kindOffset records
        // which sprite sets the radius.
        if ( shape >= 7 && shape <= 18 ) {

            // green
            int greenShape = shape;
            int greenR2 = 0;
            int kindOffset = 0;
            if ( greenShape > 12 ) {
                greenShape -= 6;

                kindOffset = 6;
            }

            if ( kindOffset == 0 ) {
                greenR2 = this.I2EnemyGreen.dx * this.I2EnemyGreen.dx << 4;
            } else {
                greenR2 = this.I2EnemyGreen2.dx * this.I2EnemyGreen2.dx << 4;

            }

            // Greens ignore the placement column and start ENEMYDYSTART from the left edge.
            int greenDx = this.ENEMYDYSTART << FIX;
            int greenX = greenDx;
            int greenY = tileY << FIX;
            // Shapes 7 to 10 form a diagonal of five, each one spacing right and one spacing
            // higher on the map, so they scroll in one after another. Example: a spacing of 40
            // places them at x 40, 80, 120, 160 and 200.
            if ( greenShape < 11 ) {
                for ( int i = 0; i < 5; i++ ) {

                    newEnemy( greenX, greenY, shape, 0, 0, 0, 0, 0, greenR2,
                            formation, 50 );
                    greenX += greenDx;
                    greenY -= greenDx;
                }
            }

            // Shape 11 is a pair: one half a spacing left of the start with var3 128, the other
            // 4.5 spacings right with var3 -128. runEnemies uses var3 to aim their shots toward
            // opposite sides.
            if ( greenShape == 11 ) {

                newEnemy( greenX - greenDx / 2, greenY, shape, 0, 0, 128, 0, 0,
                        greenR2, formation, 50 );
                newEnemy( greenX + ( greenDx * 9 ) / 2, greenY, shape, 0, 0,
                        -128, 0, 0, greenR2, formation, 50 );
            }

            // green chain
            if ( greenShape == 12 ) {
                // Shape 12 is a linked pair 4 spacings apart; the first stores its partner's slot
                // in var3 for the lightning. If the partner cannot be created, the first becomes a
                // plain shape 7 or 13.
                int armNr = newEnemy( greenX, greenY, shape, 0, 0, 0, 0, 0,
                        greenR2, formation, 50 );

                if ( armNr >= 0 ) {
                    int arm2Nr = newEnemy( greenX + greenDx * 4, greenY,
                            shape, 0, 0, -1, 0, 0, greenR2, formation, 50 );
                    if ( arm2Nr < 0 ) {
                        this.iEnemyType[ armNr ] = 7 + kindOffset;

                    } else {
                        this.iEnemyVar3[ armNr ] = arm2Nr;
                    }
                }
            }
        }

        // yellow
        if ( shape >= 19 && shape <= 24 ) {
            // Yellow: var1 is the phase, var2 the frames to the next phase, var3 the number of
            // spread shots, var4 the speed 150, var5 the seeker shots. Shape 20 fires 4 seekers;
            // 21, 23 and 24 wait longer and fire 5; 22 starts already rising, 1.5 screens lower.
            r2 = this.I2EnemyYellow.dx * this.I2EnemyYellow.dx << 4;
            int phaseTime = this.SCREENHEIGHT / 20;
            int spreadShots = 1;
            int seekerShots = 1;
            int startPhase = 0;
            yFix = tileY << FIX;
            if ( shape == 20 ) {
                spreadShots = 0;
                seekerShots = 4;
            }
            if ( shape == 21 || shape >= 23 ) {
                phaseTime = this.SCREENHEIGHT / 6;
                spreadShots = 0;
                seekerShots = 5;
            }
            if ( shape == 22 ) {
                seekerShots = 0;
                spreadShots = 0;
                startPhase = 5;
                yFix += ( this.SCREENHEIGHT * 3 >> 1 ) << FIX;

            }
            newEnemy( tileCenterXPixel << FIX, yFix, shape, startPhase, phaseTime,
                    spreadShots, 150, seekerShots, r2, formation, 200 );
        }

        // miner + mine
        if ( shape == 37 || shape == 39 || shape == 41 ) {
            // Miners start 1.5 screens below the placement row and rise into view carrying their
            // mine.
            yFix = ( tileY << FIX )
                    + ( ( this.SCREENHEIGHT * 3 >> 1 ) << FIX );

            // The mine is created first, so the miner can store its slot in var1; mines cannot be
            // shot.
            int mineNr = newEnemy( tileCenterXPixel << FIX, yFix, 43, 0, 0, 0,
                    0, 0, this.I2EnemyMine.dx * this.I2EnemyMine.dx << 3,
                    formation, 202 );

            if ( mineNr >= 0 ) {
                this.bEnemyTouchable[ mineNr ] = false;
            }

            newEnemy( tileCenterXPixel << FIX, yFix, shape, mineNr, -1, -1, 0,
                    0, this.I2EnemyMiner.dx * this.I2EnemyMiner.dx << 4,
                    formation, 200 );
        }

        // miner + 3 mines
        if ( shape == 38 || shape == 40 || shape == 42 ) {
            yFix = ( tileY << FIX )
                    + ( ( this.SCREENHEIGHT * 3 >> 1 ) << FIX );
            r2 = this.I2EnemyMine.dx * this.I2EnemyMine.dx << 3;
            // Side mines keep their offset from the miner in their own var2 and var3: one mine
            // width left or right and half a mine height down, in fixed point.
            int mineOffsetX = this.I2EnemyMine.dx << FIX;
            int mineOffsetY = this.I2EnemyMine.dy << 5;

            int mine1Nr = newEnemy( tileCenterXPixel << FIX, yFix, 43, 0, 0, 0,
                    0, 0, r2, formation, 202 );
            if ( mine1Nr >= 0 ) {
                this.bEnemyTouchable[ mine1Nr ] = false;
            }

            int mine2Nr = newEnemy( tileCenterXPixel << FIX, yFix, 43, 0,
                    -mineOffsetX, mineOffsetY, 0, 0, r2, formation, 201 );
            if ( mine2Nr >= 0 ) {
                this.bEnemyTouchable[ mine2Nr ] = false;
            }

            int mine3Nr = newEnemy( tileCenterXPixel << FIX, yFix, 43, 0,
                    +mineOffsetX, mineOffsetY, 0, 0, r2, formation, 201 );
            if ( mine3Nr >= 0 ) {
                this.bEnemyTouchable[ mine3Nr ] = false;
            }
            newEnemy( tileCenterXPixel << FIX, yFix, shape, mine1Nr, mine2Nr,
                    mine3Nr, 0, 0,
                    this.I2EnemyMiner.dx * this.I2EnemyMiner.dx << 4,
                    formation, 200 );
        }

        // A lone mine starts unarmed (var1 0); only a miner holding its slot sets var1 to arm it.
        if ( shape == 43 ) {
            int mine3Nr = newEnemy( tileCenterXPixel << FIX, tileY << FIX,
                    shape, 0, 0, 0, 0, 0, 1, formation, 201 );

            if ( mine3Nr >= 0 ) {
                this.bEnemyTouchable[ mine3Nr ] = false;
            }
        }
        // Shape 44 is a lone mine created already armed (var1 1).
        if ( shape == 44 ) {
            // mine that starts armed
            int mineNr = newEnemy( tileCenterXPixel << FIX, tileY << FIX,
                    shape, 1, 0, 0, 0, 0, this.I2EnemyMine.dx
                    * this.I2EnemyMine.dx << 3, formation, 201 );

            if ( mineNr >= 0 ) {
                this.bEnemyTouchable[ mineNr ] = false;
            }
        }

        // turning enemy
        if ( shape >= 31 && shape <= 36 ) {
            // Turning enemies start with var1 to var5 at 0, so they begin in the fast-descent
            // state.
            newEnemy( tileCenterXPixel << FIX, tileY << FIX, shape, 0, 0, 0, 0,
                    0, this.I2EnemyTurn.dx * this.I2EnemyTurn.dx << 4,
                    formation, 240 );
        }

        // rotator
        if ( shape >= 25 && shape <= 30 ) {

            // var1 3 starts the rotator moving down-right. var2 to var5 are the turn timer, its
            // reload, the fire timer and its reload, each an eighth of the screen width in frames.
            r2 = this.I2EnemyRotate.dx * this.I2EnemyRotate.dx << 4;
            shapeVar1 = this.SCREENWIDTH >> 3;
            newEnemy( tileCenterXPixel << FIX, tileY << FIX, shape, 3,
                    shapeVar1, shapeVar1, shapeVar1, shapeVar1, r2, formation,
                    230 );

        }

        // tank
        if ( shape >= 49 && shape <= 54 ) {
            // Tanks: var1 is the state (0 driving), var2 the wait before firing and then between
            // shots (8), var3 the reload (8), var4 the shots left (3). Shape 54 starts 1.5 screens
            // lower and drives up.
            r2 = this.I2EnemyTank.dx * this.I2EnemyTank.dx << 4;
            int delay = 8;
            int yStart = tileY;
            if ( shape == 54 ) {
                yStart += this.SCREENHEIGHT * 3 >> 1;
            }
            newEnemy( tileCenterXPixel << FIX, yStart << FIX, shape, 0, delay, delay,
                    3, 0, r2, formation, 230 );

        }

    }

    /**
     * Builds the boss of the current level after clearing every enemy slot, so its parts land in
     * known slots from 0 upward. Levels 4 and 1 get five parts in slots 0 to 4 and the body in
     * slot 5; levels 2 and 3 get one part in slot 0 and the body in slot 1. Levels 0 and 5 build
     * three segment chains and the body last. Bodies start one sprite height above the screen,
     * cannot be shot and leave once their parts are beaten.
     */
    void newEnemyBoss() {
        this.BOSSMOVEAROUNDX = this.SCREENWIDTH >> 2;
        this.BOSSMOVEAROUNDY = this.SCREENHEIGHT >> 2;

        this.iBossVar1 = 10;
        if ( this.iLevel == 4 ) {

            for ( int i = 0; i < ENEMY_SLOTS; i++ ) {
                this.iEnemyType[ i ] = 0;

            }
            this.I2EnemyBoss[ 0 ] = new Image2( "/gfx/boss_0.png", 1, 1, true );

            this.I2EnemyBoss[ 1 ] = new Image2( "/gfx/boss_0_0.png", 5, 1,
                    true );

            this.iBossEnemyNr = 5;
            // Rotor radius term of about a third of the rotor width (width squared << 3).
            int r2 = this.I2EnemyBoss[ 1 ].dx * this.I2EnemyBoss[ 1 ].dx << 3;

            for ( int a = 0; a < 5; a++ ) {

                // Power is set after creation because newEnemy gives boss parts 1; slot a matches
                // because the pool was just cleared.
                newEnemy( 0, 0, 101, 0, 0, 0, 0, 0, r2, 0, 101 );

                this.iEnemyPower[ a ] = 45;
            }
            // The body enters at the screen centre, its bottom at the top of the visible area; +
            // binds before <<, so the whole map pixel y is converted.
            newEnemy( this.SCREENWIDTH << 5, -this.I2EnemyBoss[ 0 ].dy
                    + this.iMapYPixelPos << FIX, 100, 0, 0, 0, 0, 0, 0, 0,
                    100 );

            this.bEnemyTouchable[ 5 ] = false;
        }

        if ( this.iLevel == 1 ) {
            for ( int i = 0; i < ENEMY_SLOTS; i++ ) {
                this.iEnemyType[ i ] = 0;

            }
            this.I2EnemyBoss[ 0 ] = new Image2( "/gfx/boss_1.png", 1, 1, true );
            this.I2EnemyBoss[ 1 ] = new Image2( "/gfx/boss_1_1.png", 2, 1,
                    true );
            this.iBossEnemyNr = 5;
            int r2 = this.I2EnemyTurretPart.dx * this.I2EnemyTurretPart.dx << 6;

            for ( int a = 0; a < 5; a++ ) {
                // Turrets 0 and 3 are weak quick shooters (reload 80, power 13); the others reload
                // in 200 to 208 frames with power 45. var3 40 is the delay before the first shot.
                int reloadTime = 200 + a * 2;
                int power = 45;
                if ( a == 0 || a == 3 ) {
                    reloadTime = 80;
                    power = 13;
                }
                newEnemy( 0, 0, 111, 0, 0, 40, reloadTime, 0, r2, 0, 60 );

                this.iEnemyPower[ a ] = power;
            }
            newEnemy( this.SCREENWIDTH << 5, -this.I2EnemyBoss[ 0 ].dy
                    + this.iMapYPixelPos << FIX, 110, 0, 0, 0, 0, 0, 0, 0,
                    50 );

            this.bEnemyTouchable[ 5 ] = false;
        }

        if ( this.iLevel == 2 ) {
            for ( int i = 0; i < ENEMY_SLOTS; i++ ) {
                this.iEnemyType[ i ] = 0;

            }
            this.I2EnemyBoss[ 0 ] = new Image2( "/gfx/boss_2.png", 2, 1, true );
            this.iBossEnemyNr = 1;
            this.I2EnemyBoss[ 1 ] = new Image2( "/gfx/boss_1_1.png", 2, 1,
                    true );

            // var3 25 and var4 67 are the turret's countdown and its reload. var5 -1 keeps it
            // hidden, and it stays untouchable until the body brings it out.
            newEnemy( 0, 0, 121, 0, 0, 25, 67, -1, this.I2EnemyBoss[ 1 ].dx
                    * this.I2EnemyBoss[ 1 ].dx << 3, 0, 30 );

            this.bEnemyTouchable[ 0 ] = false;
            this.iEnemyPower[ 0 ] = 30;

            newEnemy( this.SCREENWIDTH << 5, -this.I2EnemyBoss[ 0 ].dy
                    + this.iMapYPixelPos << FIX, 120, 0, 0, 0, 0, 0, 0, 0,
                    20 );
            this.bEnemyTouchable[ 1 ] = false;
        }
        if ( this.iLevel == 3 ) {
            for ( int i = 0; i < ENEMY_SLOTS; i++ ) {
                this.iEnemyType[ i ] = 0;

            }
            this.I2EnemyBoss[ 0 ] = new Image2( "/gfx/boss_3.png", 1, 1, true );
            this.iBossEnemyNr = 1;
            this.I2EnemyBoss[ 1 ] = new Image2( "/gfx/boss_3_1.png", 2, 1,
                    true );
            int r2 = this.I2EnemyBoss[ 1 ].dx * this.I2EnemyBoss[ 1 ].dx << 5;
            int bossProtection = 100;

            // The arm holds the boss's protection: power 100, also stored in var1 so drawEnemies
            // can tell when it is hit.
            newEnemy( 0, 0, 131, bossProtection, 0, 0, 0, -1, r2, 0, 220 );

            this.iEnemyPower[ 0 ] = bossProtection;

            // var4 100 is the length of the attack cycle that alternates gunfire and the death
            // ray.
            newEnemy( this.SCREENWIDTH << 5, -this.I2EnemyBoss[ 0 ].dy
                    + this.iMapYPixelPos << FIX, 130, 0, 0, 0, 100, 0, 0, 0,
                    200 );

            this.bEnemyTouchable[ 1 ] = false;
        }
        if ( this.iLevel == 0 || this.iLevel == 5 ) {
            for ( int i = 0; i < ENEMY_SLOTS; i++ ) {
                this.iEnemyType[ i ] = 0;

            }
            // Resetting the count lets this.iEnemies - 1 name the slot each newEnemy call just
            // filled, since slots fill in order from 0 after the clear.
            this.iEnemies = 0;

            this.I2EnemyBoss[ 0 ] = new Image2( "/gfx/boss_4_1.png", 1, 1,
                    true );
            this.I2EnemyBoss[ 1 ] = new Image2( "/gfx/boss_4_2.png", 1, 1,
                    true );
            this.I2EnemyBoss[ 2 ] = new Image2( "/gfx/boss_4_5.png", 1, 1,
                    true );
            this.I2EnemyBoss[ 3 ] = new Image2( "/gfx/boss_4_0.png", 1, 1,
                    true );
            this.I2EnemyBoss[ 4 ] = new Image2( "/gfx/boss_4_3.png", 2, 1,
                    true );
            this.I2EnemyBoss[ 5 ] = new Image2( "/gfx/boss_4_4.png", 1, 1,
                    true );
            int r2 = this.I2EnemyBoss[ 1 ].dx * this.I2EnemyBoss[ 1 ].dx << 5;

            int chainLength = 6;
            int startX = ( this.SCREENWIDTH << 5 ) + this.iGoose[ 0 ];
            int startY = ( -this.I2EnemyBoss[ 0 ].dy + this.iMapYPixelPos << FIX )
                    + this.iGoose[ 1 ];

            // Segment spacing of half a segment sprite, in fixed point.
            int dx = this.I2EnemyBoss[ 1 ].dx << 5;

            int dy = this.I2EnemyBoss[ 1 ].dy << 5;

            // left arm: chain of segments, each linked to the next one
            this.iGooseLeftArmNr = 0;

            // Each segment's var5 is the next slot (iEnemies + 1 at call time), so runEnemies can
            // pull the following segment; the last gets -1. Inner segments are untouchable with
            // power 3, and the tip has power 12 (24 for the neck). Each arm has 6 segments and the
            // neck 9, so the body lands in slot 21.
            int a = 1;
            for (; a < chainLength; a++ ) {
                newEnemy( startX, startY, 141, -dx, dy, 0, 0,
                        this.iEnemies + 1, r2, 0, 100 + a );

                this.bEnemyTouchable[ this.iEnemies - 1 ] = false;

                this.iEnemyPower[ this.iEnemies - 1 ] = 3;

                startX -= dx;
                startY += dy;
            }
            newEnemy( startX, startY, 141, -dx, dy, 0, 0, -1, r2, 0, 100 + a );

            this.iEnemyPower[ this.iEnemies - 1 ] = 12;
            // Next free slot, which the right arm's first segment will take.
            this.iGooseRightArmNr = this.iEnemies;

            // right arm
            startX = ( this.SCREENWIDTH << 5 ) + this.iGoose[ 4 ];
            startY = ( -this.I2EnemyBoss[ 0 ].dy + this.iMapYPixelPos << FIX )
                    + this.iGoose[ 5 ];

            dx = this.I2EnemyBoss[ 1 ].dx << 5;
            dy = this.I2EnemyBoss[ 1 ].dy << 5;
            for ( a = 1; a < chainLength; a++ ) {

                newEnemy( startX, startY, 141, dx, dy, 0, 0,
                        this.iEnemies + 1, r2, 0, 100 + a );

                this.bEnemyTouchable[ this.iEnemies - 1 ] = false;

                this.iEnemyPower[ this.iEnemies - 1 ] = 3;

                startX += dx;
                startY += dy;
            }
            newEnemy( startX, startY, 141, dx, dy, 0, 0, -1, r2, 0, 100 + a );

            this.iEnemyPower[ this.iEnemies - 1 ] = 12;
            this.iGooseHeadNr = this.iEnemies;

            // neck and head
            startX = ( this.SCREENWIDTH << 5 ) + this.iGoose[ 2 ];
            startY = ( -this.I2EnemyBoss[ 0 ].dy + this.iMapYPixelPos << FIX )
                    + this.iGoose[ 3 ];

            dy = this.I2EnemyBoss[ 1 ].dy << 5;

            // chainLength * 3 / 2 gives nine neck segments. var1 0 makes them hang straight down,
            // and var3 1 makes the neck tip use the neck sprite.
            for ( a = 1; a < chainLength * 3 / 2; a++ ) {
                newEnemy( startX, startY, 141, 0, dy, 1, 0,
                        this.iEnemies + 1, r2, 0, 100 + a );

                this.bEnemyTouchable[ this.iEnemies - 1 ] = false;

                this.iEnemyPower[ this.iEnemies - 1 ] = 3;
                startX += dx;
                startY += dy;

            }
            newEnemy( startX, startY, 141, 0, dy, 1, 0, -1, r2, 0, 100 + a );

            this.iEnemyPower[ this.iEnemies - 1 ] = 24;
            // Body radius term of about 0.7 of its width; only touching it is checked, since it is
            // untouchable.
            int r2Boss = this.I2EnemyBoss[ 0 ].dx * this.I2EnemyBoss[ 0 ].dx
                    << 5;

            newEnemy( this.SCREENWIDTH << 5, -this.I2EnemyBoss[ 0 ].dy
                    + this.iMapYPixelPos << FIX, 140, 0, 0, 0, 0, 0, r2Boss,
                    0, 99 );

            this.bEnemyTouchable[ this.iEnemies - 1 ] = false;
            // Remember the body slot; every part reads its position from here.
            this.iBossEnemyNr = this.iEnemies - 1;
        }
    }

    /**
     * Starts an explosion in the first free slot at the pixel position of the fixed-point point
     * given; the request is dropped when all 80 are busy. Gas puffs get eight paints per frame and
     * others two, counted down by drawExplosions.
     */
    void newExplosion( int xFix, int yFix, int type ) {
        for ( int i = 0; i < EXPLOSION_SLOTS; i++ ) {
            if ( this.iExplosionType[ i ] == 0 ) {
                this.iExplosionType[ i ] = type;

                this.iExplosionXPix[ i ] = xFix >> FIX;
                this.iExplosionYPix[ i ] = yFix >> FIX;
                if ( type == 3 ) {
                    this.iExplosionValue[ i ] = this.I2HeatSeekerGas.px << 3;
                } else {
                    this.iExplosionValue[ i ] = this.I2Explosion.px * 2 - 1;
                }
                this.iExplosions++;

                return;
            }
        }
    }

    /**
     * Fires a bullet along the line between the ship and the given point. The direction is
     * normalised to length 200 in fixed point, then scaled by speed / 256. Enemy shots start four
     * direction steps (12.5 pixels) from the point toward the ship; player shots start at the ship
     * and fly toward the point. Example: speed 256 keeps length 200, about 3 pixels per frame, and
     * 800 gives 625, about 10.
     */
    int newSeekerBullet( int type, int image, int xFix, int yFix,
            boolean isEnemy, int power, int speed ) {

        int dx = this.iShipXFIX - xFix;
        int dy = this.iShipYFIX - yFix;
        int distance = sqrt( dx * dx + dy * dy );

        int dirX = ( dx * 200 ) / distance;
        int dirY = ( dy * 200 ) / distance;
        int startX = xFix + ( dirX * 4 );
        int startY = yFix + ( dirY * 4 );
        dirX = ( dirX * speed ) >> 8;
        dirY = ( dirY * speed ) >> 8;
        if ( isEnemy ) {

            return newBullet( type, image, startX, startY, isEnemy, power,
                    dirX, dirY );
        }

        // For player seekers, dx and dy point from the target to the ship, so they are negated to
        // fly away from the ship toward the target.
        return newBullet( type, image, this.iShipXFIX, this.iShipYFIX,
                isEnemy, power, -dirX, -dirY );
    }

    /**
     * Draws one frame in layers: map, wrecks, shadows, ship shadow, enemies, ship, shield,
     * bonuses, explosions, bullets, the special weapon flash, then the status bar on top. While
     * paused it draws only the text box with a portrait, or the pause prompt.
     */
    public void paint( Graphics graphics ) {
        if ( this.hidden ) {
            return;
        }
        // nothing to draw until run() has finished a frame
        if ( !this.frameReady ) {
            return;
        }
        this.bDrawing = true;
        if ( this.bPause ) {
            // A text box is shown for story texts and tutorial pop-ups; otherwise the plain pause
            // prompt is drawn.
            if ( this.iPauseShowText != 0 || this.bTutorialStar
                    || this.bTutorialGas ) {
                this.mu.setFont( 0 );

                int borderSize = 5;
                int textDx = 0;
                int textStartX = borderSize;
                int textEndX = this.SCREENWIDTH - borderSize;
                int textEndY = this.SCREENHEIGHT - borderSize;
                int textBoxHe = this.mu.iCharSizeY[ this.mu.iActualFont ] * 8;
                int textBoxHe2 = this.mu.iCharSizeY[ this.mu.iActualFont ] * 7;

                // Story texts 1 (start), 2 (boss) and 3 (end) map to portraits 0, 1 and 2.
                // Tutorial pop-ups always use the left portrait.
                int textNumber = ( this.iPauseShowText - 1 ) % 3;
                if ( this.bTutorialStar || this.bTutorialGas ) {
                    textNumber = 0;
                }
                if ( textNumber == 0 ) {
                    this.I2Chef.drawFrame( graphics, 0, 0, 1, Graphics.BOTTOM );

                    textStartX += this.I2Chef.dx;

                    textDx = this.I2Chef.dx >> 1;
                }
                if ( textNumber == 1 ) {
                    // The boss portrait's frame is the level number.
                    this.I2Evil.drawFrame( graphics, -1, -1, this.iLevel, Graphics.BOTTOM | Graphics.RIGHT );

                    textEndX -= this.I2Evil.dx;

                    textDx = -this.I2Chef.dx >> 1;
                }
                if ( textNumber == 2 ) {
                    this.I2Chef.drawFrame( graphics, 0, 0, 0, Graphics.BOTTOM | Graphics.RIGHT );

                    textEndX -= this.I2Chef.dx;

                    textDx = -this.I2Chef.dx >> 1;
                }

                graphics.setClip( 0, 0, this.SCREENWIDTH, this.SCREENHEIGHT );
                graphics.setColor( 224, 217, 215 );

                graphics.fillRect( textStartX, textEndY - textBoxHe, textEndX
                        - textStartX, textBoxHe2 );
                graphics.setColor( 0, 0, 0 );

                graphics.drawRect( textStartX, textEndY - textBoxHe, textEndX
                        - textStartX, textBoxHe2 );
                this.mu.print( graphics, -1, -1, 58, Graphics.BOTTOM | Graphics.RIGHT );

                int locY = textEndY - textBoxHe
                        + ( this.mu.iCharSizeY[ this.mu.iActualFont ] >> 1 );
                // First text line: 60 plus six lines for every page of every earlier text.
                // Example: level 1's start text adds the 4 + 2 + 1 pages of the level 0 texts,
                // giving 60 + 42 = 102.
                int firstLine = 60;
                if ( !this.bTutorialStar && !this.bTutorialGas ) {

                    for ( int count = 0; count < this.iLevel * 3 + textNumber; count++ ) {
                        firstLine = firstLine + this.iText6Blocks[ count ]
                                * 6;
                    }
                }
                // Tutorial texts have fixed first lines and ignore the story tables.
                if ( this.bTutorialStar ) {
                    firstLine = 306;
                }
                if ( this.bTutorialGas ) {
                    firstLine = 330;
                }

                // Six lines of the current page; page n starts 6n lines further on.
                for ( int lineCount = 0; lineCount < 6; lineCount++ ) {
                    this.mu.print( graphics, textDx, locY, firstLine
                            + lineCount + this.iPauseShowTextPart
                            * 6, 2 );

                    locY = locY + this.mu.iCharSizeY[ this.mu.iActualFont ];
                }
            } else {
                this.mu.setFont( 0 );
                this.mu.print( graphics, 1, -1, 6, Graphics.BOTTOM );

                this.mu.print( graphics, -1, -1, 2, Graphics.BOTTOM | Graphics.RIGHT );

                this.mu.setFont( 1 );

                this.mu.print( graphics, 0, 0, 57, Graphics.VCENTER | Graphics.HCENTER );

            }
            this.bDrawing = false;
            return;
        }
        // Recompute the screen top from the scroller, so every layer below uses the same value.
        this.iMapYPixelPos = this.sc.iMapYTilePos * this.sc.iTileSize
                + this.sc.iMapDYPos;

        int shipDrawFrame = 2;
        this.sc.paint( graphics, 0, 0 );

        // Wrecks go first, so they appear under shadows, enemies and the ship.
        drawExplosions( graphics, false );

        // Shadows go before enemies so they sit beneath them; this is also what empties the queue
        // drawEnemies refills below.
        drawShadows( graphics );

        boolean drawFlash = false;
        if ( this.I2Ship != null ) {

            // Adding 32 rounds the speed to whole pixels. Frames 0 and 4 are hard banks past 4
            // pixels per frame, 1 and 3 slight banks, 2 level flight.
            int velocityX = ( this.iXSpeedFIX + 32 ) >> FIX;

            if ( velocityX < 0 ) {
                shipDrawFrame = 1;
            }
            if ( velocityX < -4 ) {
                shipDrawFrame = 0;
            }
            if ( velocityX >= 1 ) {
                shipDrawFrame = 3;
            }
            if ( velocityX > 4 ) {
                shipDrawFrame = 4;
            }

            // Ship shadow, offset by iShipShadowHeight, which shrinks while the ship sinks.
            this.I2Shadow[ 7 ].drawCentered( graphics,
                    ( this.iShipXFIX >> FIX ) - this.iShipShadowHeight,
                    ( this.iShipYFIX >> FIX ) - this.iMapYPixelPos
                            + this.iShipShadowHeight, shipDrawFrame );

            // Enemies go between the ship's shadow and the ship, so the ship is drawn over them.
            drawEnemies( graphics );

            this.I2Ship.drawCentered( graphics, this.iShipXFIX >> FIX,
                    ( this.iShipYFIX >> FIX ) - this.iMapYPixelPos,
                    shipDrawFrame );

            // draw shield
            int shieldNo = this.shield.iPosPointer;

            // Walk the shield ring from iPosPointer in SHIELDDISTANCE steps; part 0 is skipped
            // when sprites are drawn.
            for ( int i = 0; i < this.shield.iShields; i++ ) {
                // Special weapon 2 draws its beams as double lines from each part up to the top of
                // the screen.
                if ( this.iSuperBulletRunning == 2 && this.bSuperBullet ) {
                    graphics.setClip( 0, 0, this.SCREENWIDTH, this.SCREENHEIGHT );
                    graphics.setColor( 255, 255, 255 );
                    setColor( graphics, 2, this.frameCounter % 8 );

                    graphics.drawLine( this.shield.iXPixPos[ shieldNo ],
                            this.shield.iYPixPos[ shieldNo ],
                            this.shield.iXPixPos[ shieldNo ], 0 );

                    graphics.drawLine(
                            this.shield.iXPixPos[ shieldNo ] - 1,
                            this.shield.iYPixPos[ shieldNo ],
                            this.shield.iXPixPos[ shieldNo ] - 1, 0 );

                }

                if ( i > 0 ) {
                    this.I2Shield.drawCentered( graphics,
                            this.shield.iXPixPos[ shieldNo ],
                            this.shield.iYPixPos[ shieldNo ] );

                }

                shieldNo = ( shieldNo + Shield.SHIELDDISTANCE ) % Shield.ARRAYLENGTH;
            }

            // Special weapon 4: during the first half, lines spread out from the centre and
            // brighten with time; during the second half, a full-screen white flash is drawn after
            // the bullets.
            if ( this.bSuperBullet && this.iSuperBulletRunning == 4 ) {
                // widening lines, then a white flash for the second half
                int timeSinceStart = this.iSuperBulletInitTime[ 4 ]
                        - this.iSuperBulletTime;
                int xOff = 0;

                graphics.setClip( 0, 0, this.SCREENWIDTH, this.SCREENHEIGHT );
                if ( this.iSuperBulletTime > this.iSuperBulletInitTime[ 4 ] >> 1 ) {
                    setColor( graphics, 3, 8 * timeSinceStart * 2
                            / this.iSuperBulletInitTime[ 4 ] );

                    int xStart = this.SCREENWIDTH >> 1;
                    int repeat = this.iSuperBulletInitTime[ 4 ] >> 1;
                    for ( int i = 0; i < repeat; i++ ) {
                        graphics.drawLine( xStart + ( xOff >> FIX ), 0, xStart
                                + ( xOff >> FIX ), this.SCREENHEIGHT );

                        graphics.drawLine( xStart - ( xOff >> FIX ), 0, xStart
                                - ( xOff >> FIX ), this.SCREENHEIGHT );
                        // The gap grows with the square of the line index and with elapsed time,
                        // so outer lines spread faster.
                        xOff += i * i * timeSinceStart / 20;
                    }
                } else {
                    drawFlash = true;
                }
            }
        }

        drawBonus( graphics );
        drawExplosions( graphics, true );

        drawBullets( graphics );
        // The flash covers the game scene but is drawn before the status bar, which stays visible.
        if ( drawFlash ) {
            graphics.setClip( 0, 0, this.SCREENWIDTH, this.SCREENHEIGHT );
            graphics.setColor( 255, 255, 255 );
            graphics.fillRect( 0, 0, this.SCREENWIDTH, this.SCREENHEIGHT );

        }

        // draw interface
        this.I2Interface.draw( graphics, 0, 0 );
        // Lives, stars and score, right-aligned at fixed x positions.
        drawNumber( graphics, 35, 5, this.iShipLife );
        drawNumber( graphics, 78, 5, this.iShipStar );
        drawNumber( graphics, 130, 5, this.iScore );
        this.mu.setFont( 0 );
        this.mu.print( graphics, -1, -1, 57, Graphics.BOTTOM | Graphics.RIGHT );

        // With 5 or more stars, the name of the special weapon they would buy blinks, using the
        // same choice as run: stars / 5 - 1, at most 4.
        if ( this.iShipStar >= 5 ) {
            this.mu.setFont( 0 );
            if ( ( this.frameCounter >> 1 & 1 ) == 0 ) {
                int weapon = this.iShipStar / 5 - 1;
                if ( weapon >= 5 ) {
                    weapon = 4;
                }
                this.mu.print( graphics, 0, 20, 15 + weapon, 2 );

            }
        }
        this.I2InterfaceLife.draw( graphics, 0, this.I2Interface.dy );
        this.I2InterfaceFuel.draw( graphics, 0, this.I2Interface.dy, Graphics.RIGHT );

        // use clip to place fuel bar
        int barHe = this.iShipFuel * this.I2Fuel.dy / this.MAXFUEL;

        // Fuel bar: barHe, computed above, is the fuel share of the gauge height; clip to the
        // bottom barHe rows so the image shows a level. Example: fuel 750 of 1500 on a 40-pixel
        // gauge shows the lower 20 rows.
        int bx = 158;

        int by = 16;
        if ( this.I2Fuel.loaded ) {
            graphics.setClip( bx, by + this.I2Fuel.dy - barHe, this.SCREENWIDTH,
                    barHe );
            graphics.drawImage( this.I2Fuel.im, bx, by, 0 );

        }

        // damage bar colour, blinking when nearly destroyed
        int damageLevel = this.iShipDamage * 8 * 2 / this.iShipDamageMax;

        // damageLevel, computed above, runs 0 to 16 (hull * 16 / max). At 8 and above it fades
        // along colour pair 5, below 8 along pair 4, and at 3 or less it blinks black every two
        // paints.
        if ( damageLevel < 0 ) {
            damageLevel = 0;
        }

        if ( damageLevel <= 3
                && ( this.frameCounter >> 1 & 1 ) != 0 ) {
            graphics.setColor( 0, 0, 0 );
        } else if ( damageLevel >= 8 ) {
            setColor( graphics, 5, damageLevel - 8 );
        } else {
            setColor( graphics, 4, damageLevel );
        }

        graphics.setClip( 0, 0, this.SCREENWIDTH, this.SCREENHEIGHT );

        graphics.fillRect( 3, 19, 3, 26 );
        if ( this.cheat ) {

            this.mu.printString( graphics, 50, 30, "Cheatmode on" );
        }

        // invincibility indicator
        if ( this.iInvincible > 0 ) {
            // The notice counts down here, once per paint.
            this.iInvincible--;

            if ( ( this.frameCounter & 1 ) == 0 ) {
                this.mu.printString( graphics, 50, 30, "CheatCode" );
            }
        }
        this.bDrawing = false;
        // Advance the paint counter only after a full frame; paused frames return earlier and
        // leave it unchanged.
        this.frameCounter++;
    }

    /**
     * Returns a value from randLow to randHigh inclusive; the remainder of a negative draw is made
     * positive. Example: rand(7, 12) adds 0 to 5 to 7.
     */
    int rand( int randLow, int randHigh ) {
        return randLow
                + Math.abs( this.random.nextInt()
                        % ( randHigh - randLow + 1 ) );
    }

    /**
     * Starts a new game: no invincibility, score 0, three lives.
     */
    void resetScoreEtc() {
        this.bInvincible = false;
        this.iScore = 0;
        this.iShipLife = 3;
    }

    /**
     * Advances the game by one step. It returns false when the game ends (lives used up, leaving
     * level 4, or quitting from the pause menu) and true otherwise, including while paused. Order:
     * soft keys and pause, spawning, input, death, fly-in and fly-out, ship motion, boss and level
     * end, scrolling, firing, special weapons, then enemies, bullets and bonuses.
     */
    public boolean run() {
        if ( this.dontrun ) {
            return true;
        }
        // The right soft key toggles pause when no text is up; otherwise it turns the page of the
        // tutorial or story text and closes it after the last page.
        if ( this.mu.menu_right ) {
            this.mu.menu_right = false;
            if ( this.iPauseShowText == 0 && !this.bTutorialStar
                    && !this.bTutorialGas ) {
                // pause the game
                this.bPause = !this.bPause;
                if ( this.bPause ) {
                    this.mu.stopMusic();
                } else {
                    this.mu.startMusic();
                }
            } else if ( this.bTutorialStar || this.bTutorialGas ) {
                if ( this.bTutorialStar ) {
                    this.iPauseShowTextPart++;
                    // The star tutorial has four pages and the gas tutorial two.
                    if ( this.iPauseShowTextPart == 4 ) {
                        this.iPauseShowTextPart = 0;

                        this.iPauseShowText = 0;

                        this.bPause = false;

                        this.bTutorialStar = false;

                    }
                }
                if ( this.bTutorialGas ) {
                    this.iPauseShowTextPart++;
                    if ( this.iPauseShowTextPart == 2 ) {
                        this.iPauseShowTextPart = 0;

                        this.iPauseShowText = 0;

                        this.bPause = false;

                        this.bTutorialGas = false;

                    }
                }
            } else {

                // next text part
                this.iPauseShowTextPart++;
                // A story text closes after as many pages as iText6Blocks lists for it.
                if ( this.iPauseShowTextPart == this.iText6Blocks[ this.iLevel
                        * 3 + this.iPauseShowText - 1 ] ) {
                    this.iPauseShowTextPart = 0;

                    this.iPauseShowText = 0;
                    this.bPause = false;
                }
            }
        }

        if ( this.bPause ) {
            // The left soft key quits, but only from a plain pause, not while text is shown.
            if ( this.mu.menu_left && this.iPauseShowText == 0
                    && !this.bTutorialStar
                    && !this.bTutorialGas ) {
                this.mu.menu_left = false;

                return false;
            }
            return true;
        }
        // Mark the step as unfinished so paint skips drawing until the end of run.
        this.frameReady = false;
        // Spawns every placement whose tile row has reached the top visible row, taking entries
        // from the end of the list.
        if ( this.iEnemyLayerLeft >= 0 && this.iLevel != 5 ) {
            while ( this.iEnemyLayerLeft >= 0
                    && this.iEnemyLayerYTile[ this.iEnemyLayerLeft ] >= this.sc.iMapYTilePos ) {
                newEnemy( this.iEnemyLayerXTile[ this.iEnemyLayerLeft ],
                        this.iEnemyLayerYTile[ this.iEnemyLayerLeft ],
                        this.iEnemyLayerType[ this.iEnemyLayerLeft ] + 1 );

                this.iEnemyLayerLeft--;
            }
        }
        // random waves in level 5
        if ( ( this.iLevel == 5
                && this.sc.iMapYTilePos > 15 ) ) {
            // While more than 15 tile rows remain above the screen, a wave comes every 80 frames.
            // Usually it is a green wave of shape 7 to 12, rerolled up to twice when it is 9, 10
            // or 11. One time in four it is instead miners in about a third of the columns,
            // followed by a 120-frame gap.
            if ( --this.iSpecialCounter <= 0 ) {
                int newWaves = rand( 7, 12 );
                if ( newWaves >= 9 && newWaves <= 11 ) {
                    newWaves = rand( 7, 12 );
                }
                if ( newWaves >= 9 && newWaves <= 11 ) {
                    newWaves = rand( 7, 12 );
                }
                this.iSpecialCounter = 80;

                if ( rand( 0, 3 ) == 0 ) {
                    this.iSpecialCounter = 120;

                    for ( int x = 0; x < this.sc.iMapTileWi; x++ ) {
                        if ( rand( 0, 2 ) == 0 ) {
                            newEnemy( x, this.sc.iMapYTilePos, rand( 37, 42 ) );

                        }
                    }
                } else {

                    newEnemy( 2, this.sc.iMapYTilePos, newWaves );
                }
            }
        }
        // A cheat code sets invincibility and 50 frames of on-screen notice.
        if ( this.mu.bCheatCode2 ) {
            this.bInvincible = true;
            this.iInvincible = 50;
        }
        // invincible effect - set fuel and life back to maximum
        if ( this.bInvincible ) {
            this.iShipDamage = this.iShipDamageMax;
            this.iShipFuel = this.MAXFUEL;
            this.bDie = false;
        }

        // Number keys add diagonals: 1, 2, 3 mean up, 7, 8, 9 down, 1, 4, 7 left and 3, 6, 9
        // right.
        boolean up = this.mu.up;
        boolean down = this.mu.down;
        boolean left = this.mu.left;
        boolean right = this.mu.right;
        up |= ( this.mu.key_num[ 1 ] | this.mu.key_num[ 2 ] | this.mu.key_num[ 3 ] );

        down |= ( this.mu.key_num[ 7 ] | this.mu.key_num[ 8 ] | this.mu.key_num[ 9 ] );

        left |= ( this.mu.key_num[ 1 ] | this.mu.key_num[ 4 ] | this.mu.key_num[ 7 ] );

        right |= ( this.mu.key_num[ 3 ] | this.mu.key_num[ 6 ] | this.mu.key_num[ 9 ] );
        // While dying, input is off and the ship drifts one pixel left and one down per frame as
        // its shadow shrinks; at zero a life is lost, and with no lives left the game ends.
        if ( this.bDie ) {
            this.bSuperBullet = false;
            up = ( down = ( left = ( right = false ) ) );
            this.iShipXFIX -= 64;
            this.iShipYFIX += 64;
            this.iShipShadowHeight--;
            if ( this.iShipShadowHeight <= 0 ) {
                this.iShipLife--;
                if ( this.iShipLife == 0 ) {
                    return false;
                }

                // restart at the last passed fifth of the map
                int section = ( this.sc.iMapTileHe - this.sc.iMapYTilePos )
                        / ( this.sc.iMapTileHe / 5 );

                // Restart at the last fifth of the map already passed; section, computed above,
                // counts the whole fifths passed from the bottom. Example: 100 rows at row 45
                // gives 55 / 20 = 2, so the screen top returns to row 60, less a screen and a
                // tile, and never below 0.
                int start = ( this.sc.iMapTileHe - section
                        * ( this.sc.iMapTileHe / 5 ) ) * this.sc.iTileSize
                        - this.SCREENHEIGHT - this.sc.iTileSize;
                if ( start < 0 ) {
                    start = 0;
                }
                this.sc.setScrollerPos( 0, start );

                this.iShipDamage = this.iShipDamageMax;

                this.iShipXFIX = this.SCREENWIDTH << 5;

                // Put the ship below the screen again for a fresh fly-in.
                this.iShipYFIX = ( this.sc.iMapYTilePos * this.sc.iTileSize
                        + this.sc.iMapDYPos + this.SCREENHEIGHT + ( this.I2Ship.dy << 1 ) ) << FIX;

                this.bGetIn = true;
                this.iShipShadowHeight = this.iShadowDelta;
                this.bDie = false;
                // Clear all bullets so nothing is left flying at the restarted ship.
                this.iBullets = 0;
                for ( int a = 0; a < BULLET_SLOTS; a++ ) {
                    this.iBulletType[ a ] = 0;
                }

                if ( this.iEnemyLayerLeft < 0 ) {
                    this.iEnemyLayerLeft = 0;
                }
                // Advances the placement index while its entry's row lies above the current top
                // row, stopping at the last entry.
                while ( this.iEnemyLayerLeft < this.sc.iNofLayer1 - 1
                        && this.iEnemyLayerYTile[ this.iEnemyLayerLeft ] < this.sc.iMapYTilePos ) {
                    this.iEnemyLayerLeft++;

                }

                // All enemies, bonuses and explosions are removed for the restart.
                this.iEnemies = 0;

                for ( int a = 0; a < ENEMY_SLOTS; a++ ) {
                    this.iEnemyType[ a ] = 0;
                }
                for ( int a = 0; a < BONUS_SLOTS; a++ ) {
                    this.iBonusType[ a ] = -1;

                }
                this.iBonuses = 0;

                for ( int a = 0; a < EXPLOSION_SLOTS; a++ ) {
                    this.iExplosionType[ a ] = 0;
                }
                this.iExplosions = 0;
                // A lost life costs every star and shield part and drops the weapon by one step;
                // ship 2 keeps weapon 1 at least.
                this.iShipStar = 0;

                this.shield.removeShield();
                this.shield.setAllPos( this.iShipXFIX >> FIX, this.iShipYFIX >> FIX );

                this.bBosseDoneThisLevel = false;

                this.bEnemyBoss = false;
                this.iShipBullet--;
                if ( this.iShipBullet < 0 ) {
                    this.iShipBullet = 0;
                }
                if ( this.iShipImage == 2 && this.iShipBullet < 1 ) {
                    this.iShipBullet = 1;
                }
                this.iShipFuel = this.MAXFUEL;
            }
        }

        // fly in / fly out
        if ( this.bGetIn || this.bGetOut ) {
            // Fly-in and fly-out move the ship up at top speed each frame, with vertical input
            // ignored; horizontal steering still works.
            up = ( down = false );
            this.iShipYFIX -= this.iMaxSpeedMax;
            // Fly-in ends once the ship is 15 pixels inside the bottom edge; the level's first
            // fly-in then opens the start text.
            if ( this.iMapYPixelPos != 10000 ) {
                if ( this.bGetIn ) {
                    if ( ( this.iShipYFIX >> FIX ) - this.iMapYPixelPos < this.SCREENHEIGHT
                            - 15 ) {
                        this.bGetIn = false;
                        if ( this.bShowFirstSign ) {
                            this.bShowFirstSign = false;

                            this.bPause = true;

                            this.iPauseShowText = 1;

                        }
                    }
                }
            }
            if ( this.bGetOut ) {
                // Once the ship passes the top of the map, the level is recorded as done and the
                // next one is loaded. Finishing level 4 ends the game with bWonLastLevel set, and
                // finishing level 5 wraps to level 0.
                if ( this.iShipYFIX >> FIX <= 0 ) {
                    if ( this.iLevel != 6 ) {
                        this.cGscr.checklevelsdone( this.iLevel );
                    }
                    this.iLevel++;
                    if ( this.iLevel == 5 ) {
                        this.bWonLastLevel = true;

                        return false;
                    }
                    if ( this.iLevel == 6 ) {
                        this.iLevel = 0;
                    }
                    load( this.iLevel );
                }
            }
        }

        // Pixel position before moving, so the shield is updated only when the ship actually moves
        // a pixel.
        int oldShipX = this.iShipXFIX >> FIX;

        int oldShipY = this.iShipYFIX >> FIX;
        // ship speed
        if ( up && down ) {
            up = ( down = false );
        }
        if ( left && right ) {
            left = ( right = false );
        }
        // Holding a direction adds iAccFIX, first halving any speed in the other direction, then
        // clamps to iMaxSpeedMax. Example for ship 0 from rest: 90, 180, 270, 360, then 384.
        if ( left || right ) {
            if ( left ) {
                if ( this.iXSpeedFIX > 0 ) {
                    this.iXSpeedFIX >>= 1;
                }
                this.iXSpeedFIX -= this.iAccFIX;
            }
            if ( right ) {
                if ( this.iXSpeedFIX < 0 ) {
                    this.iXSpeedFIX >>= 1;
                }
                this.iXSpeedFIX += this.iAccFIX;
            }
            if ( this.iXSpeedFIX < -this.iMaxSpeedMax ) {
                this.iXSpeedFIX = -this.iMaxSpeedMax;
            }
            if ( this.iXSpeedFIX > this.iMaxSpeedMax ) {
                this.iXSpeedFIX = this.iMaxSpeedMax;
            }
        }
        if ( up || down ) {
            if ( up ) {
                if ( this.iYSpeedFIX > 0 ) {
                    this.iYSpeedFIX >>= 1;
                }
                this.iYSpeedFIX -= this.iAccFIX;
            }
            if ( down ) {
                if ( this.iYSpeedFIX < 0 ) {
                    this.iYSpeedFIX >>= 1;
                }
                this.iYSpeedFIX += this.iAccFIX;
            }
            if ( this.iYSpeedFIX < -this.iMaxSpeedMax ) {
                this.iYSpeedFIX = -this.iMaxSpeedMax;
            }
            if ( this.iYSpeedFIX > this.iMaxSpeedMax ) {
                this.iYSpeedFIX = this.iMaxSpeedMax;
            }
        }
        // With no key on an axis, the speed on it halves every frame, e.g. 384, 192, 96.
        if ( !left && !right ) {
            this.iXSpeedFIX >>= 1;
        }
        if ( !up && !down ) {
            this.iYSpeedFIX >>= 1;
        }

        this.iShipXFIX += this.iXSpeedFIX;

        this.iShipYFIX += this.iYSpeedFIX;
        // follow ship by shield particles

        if ( ( this.iShipXFIX >> FIX != oldShipX )
                || ( ( this.iShipYFIX >> FIX ) != oldShipY ) ) {
            // The shield gets the ship's screen position, so its parts trail behind.
            this.shield.next( this.iShipXFIX >> FIX,
                    ( this.iShipYFIX >> FIX ) - this.iMapYPixelPos );

        }

        // keep ship on screen
        if ( this.iMapYPixelPos != 10000 ) {
            // Clamp to the screen: x to 0..SCREENWIDTH, y to the visible rows, except upward
            // during fly-out and downward during fly-in, so the ship can cross those edges.
            if ( this.iShipXFIX >> FIX < 0 ) {
                this.iShipXFIX = 0;
            }

            if ( this.iShipXFIX >> FIX > this.SCREENWIDTH ) {
                this.iShipXFIX = this.SCREENWIDTH << FIX;
            }
            if ( !this.bGetOut ) {
                if ( ( this.iShipYFIX >> FIX ) - this.iMapYPixelPos < 0 ) {
                    this.iShipYFIX = this.iMapYPixelPos << FIX;
                }
            }
            if ( !this.bGetIn ) {
                if ( ( this.iShipYFIX >> FIX ) - this.iMapYPixelPos > this.SCREENHEIGHT ) {
                    this.iShipYFIX = this.SCREENHEIGHT + this.iMapYPixelPos << FIX;
                }
            }
        }

        // spawn boss
        if ( this.cheat && this.mu.key_num[ 7 ] ) {
            // Debug: spawn the boss at once and add a shield part.
            this.mu.key_num[ 7 ] = false;

            this.bEnemyBoss = true;
            newEnemyBoss();
            this.shield.addShield();

        }

        // next level
        if ( this.cheat && this.mu.key_num[ 0 ] ) {
            // Debug: jump to the next of levels 0 to 4 with 17 stars.
            this.iShipStar = 17;

            this.mu.key_num[ 0 ] = false;
            this.iLevel = ( this.iLevel + 1 ) % 5;
            load( this.iLevel );
        }

        // spawn boss at end of level
        if ( this.sc.iMapYTilePos == 0 && !this.bEnemyBoss
                && !this.bBosseDoneThisLevel ) {
            // The boss appears when the map reaches its top row, once per level; levels 0 to 4
            // also open the boss text.
            this.bEnemyBoss = true;
            this.bBosseDoneThisLevel = true;
            newEnemyBoss();
            if ( this.iLevel < 5 ) {

                this.bPause = true;

                this.iPauseShowText = 2;

            }
        }

        // end of level
        if ( this.sc.iMapYTilePos == 0 && !this.bEnemyBoss && !this.bGetOut ) {
            // The level ends once the map is at the top and no boss is alive. bGetOut stays set
            // until the next load, so this runs once and opens the end text.
            this.bGetOut = true;

            this.bPause = true;

            this.iPauseShowText = 3;
        }

        // scroll screen
        if ( !this.bEnemyBoss ) {
            // While no boss is alive, scroll one pixel; the ship moves up 64 units (one pixel)
            // too, keeping its screen position, and every scrolled frame burns one unit of fuel.
            this.sc.up( 1 );
            this.iShipYFIX -= 64;

            this.iShipFuel--;
            // At the top row the shield is updated every frame.
            if ( this.sc.iMapYTilePos == 0 ) {
                this.shield.next( this.iShipXFIX >> FIX,
                        ( this.iShipYFIX >> FIX ) - this.iMapYPixelPos );

            }
        }

        // ship bullets

        int bulletSpeed = BULLET_SPEED;
        // Normal fire is off while a special weapon runs, and during fly-in and fly-out.
        if ( !this.bSuperBullet ) {
            this.iBulletTime--;

            if ( this.iBulletTime <= 0 && !this.bGetIn && !this.bGetOut ) {
                // Reload time comes from the current weapon.
                this.iBulletTime = this.iShipBulletWaitTimeValue[ this.iShipBullet ];
                int partPos = this.shield.iPosPointer;
                // Every shield part after the first fires its own straight fast shot.
                for ( int pIdx = 0; pIdx < this.shield.iShields; pIdx++ ) {
                    if ( pIdx > 0 ) {
                        newBullet( 1, 0, this.shield.iXPixPos[ partPos ] << FIX,
                                this.shield.iYPixPos[ partPos ]
                                        + this.iMapYPixelPos << FIX, false, 1, 0, -bulletSpeed << 1 );

                    }

                    partPos = ( partPos + Shield.SHIELDDISTANCE ) % Shield.ARRAYLENGTH;
                }

                switch ( this.iShipBullet ) {
                    // single shot
                    case 0 :

                        // Starts 10 pixels above the ship (640 units) and flies at 12.5 pixels per
                        // frame.
                        newBullet( 1, 0, this.iShipXFIX, this.iShipYFIX
                                - 640, false, 1, 0, -bulletSpeed << 1 );
                        break;

                    // Three shots 5 pixels apart, the side ones drifting outward at a quarter of
                    // their upward speed.
                    case 1 :
                        // three-way spread
                        newBullet( 1, 0, this.iShipXFIX - 320,
                                this.iShipYFIX - 320, false, 1,
                                -bulletSpeed >> 2, -bulletSpeed );
                        newBullet( 1, 0, this.iShipXFIX,
                                this.iShipYFIX - 640, false, 1, 0,
                                -bulletSpeed );
                        newBullet( 1, 0, this.iShipXFIX + 320,
                                this.iShipYFIX - 320, false, 1,
                                bulletSpeed >> 2, -bulletSpeed );
                        break;

                    // Weapons 2 and 3 fire one shot at half the single shot's speed but with power
                    // 4 and 7.
                    case 2 :

                        newBullet( 1, 1, this.iShipXFIX, this.iShipYFIX - 640,
                                false, 4, 0, -bulletSpeed );
                        break;

                    case 3 :

                        newBullet( 1, 2, this.iShipXFIX, this.iShipYFIX - 640,
                                false, 7, 0, -bulletSpeed );
                        break;

                    // Fan of five shots 4 pixels apart, with x speed i * 32 for i from -2 to 2.
                    case 4 :

                        // fan of five
                        for ( int i = -2; i < 3; i++ ) {
                            newBullet( 1, 3, this.iShipXFIX + ( i * 4 << FIX ),
                                    this.iShipYFIX - 640, false, 2,
                                    i << 5, -bulletSpeed );

                        }
                        break;

                    // A seeker aimed at the lowest or highest touchable enemy slot, alternating
                    // each volley, plus a fast single shot.
                    case 5 :

                        // seeker at the first or last enemy in turn, plus a single shot
                        if ( this.iEnemies > 0 ) {
                            int target;
                            if ( this.bBulletFlip ) {
                                target = 0;
                                while ( target < ENEMY_SLOTS
                                        && ( this.iEnemyType[ target ] == 0 || !this.bEnemyTouchable[ target ] ) ) {
                                    target++;
                                }
                            } else {
                                target = ENEMY_SLOTS - 1;
                                while ( target >= 0
                                        && ( this.iEnemyType[ target ] == 0 || !this.bEnemyTouchable[ target ] ) ) {
                                    target--;
                                }
                            }
                            this.bBulletFlip = !this.bBulletFlip;

                            // Only fire when the search found a live, touchable enemy.
                            if ( target >= 0
                                    && target < ENEMY_SLOTS
                                    && this.bEnemyTouchable[ target ]
                                            && this.iEnemyType[ target ] != 0 ) {
                                newSeekerBullet( 1, 4, this.iEnemyXFIX[ target ],
                                        this.iEnemyYFIX[ target ], false, 2, bulletSpeed * 3 );

                            }
                        }
                        newBullet( 1, 0, this.iShipXFIX, this.iShipYFIX - 640,
                                false, 1, 0, -bulletSpeed << 1 );
                        break;

                    // Five shots with power 3: two outer ones at half the upward speed and a wider
                    // angle, two at a quarter angle, one straight.
                    case 6 :

                        // five-way shot

                        newBullet( 1, 5, this.iShipXFIX - 320,
                                this.iShipYFIX - 320, false, 3,
                                -bulletSpeed >> 1, -( bulletSpeed >> 2 ) * 3 );

                        newBullet( 1, 6, this.iShipXFIX - 320,
                                this.iShipYFIX - 320, false, 3,
                                -bulletSpeed >> 2, -bulletSpeed );

                        newBullet( 1, 7, this.iShipXFIX, this.iShipYFIX - 640,
                                false, 3, 0, -bulletSpeed );

                        newBullet( 1, 8, this.iShipXFIX + 320,
                                this.iShipYFIX - 320, false, 3,
                                bulletSpeed >> 2, -bulletSpeed );

                        newBullet( 1, 9, this.iShipXFIX + 320,
                                this.iShipYFIX - 320, false, 3,
                                bulletSpeed >> 1, -( bulletSpeed >> 2 ) * 3 );

                        break;
                }
            }
        } else {
            // Every fifth frame, five sideways bullets start below the ship. var1 is how many
            // frames each moves sideways at 400 units; x frames cover a fifth of the screen, so
            // they end 0, 1 or 2 fifths left or right before climbing. Example: width 240 gives x
            // = 3072 / 400 = 7 frames, 2800 units or about 44 pixels.
            if ( this.iSuperBulletRunning == 1
                    && this.iSuperBulletTime % 5 == 0 ) {

                int speedY = 400;
                int x = this.SCREENWIDTH / 5;
                x = ( x << FIX ) / speedY;

                newBullet( 5, 4, this.iShipXFIX, this.iShipYFIX + ( this.I2Ship.dy << 5 ),
                        false, 4, x * 2, -speedY );

                newBullet( 5, 4, this.iShipXFIX, this.iShipYFIX + ( this.I2Ship.dy << 5 ),
                        false, 4, x, -speedY );

                newBullet( 5, 4, this.iShipXFIX, this.iShipYFIX + ( this.I2Ship.dy << 5 ),
                        false, 4, 0, speedY );

                newBullet( 5, 4, this.iShipXFIX, this.iShipYFIX + ( this.I2Ship.dy << 5 ),
                        false, 4, x, speedY );

                newBullet( 5, 4, this.iShipXFIX, this.iShipYFIX + ( this.I2Ship.dy << 5 ),
                        false, 4, x * 2, speedY );

            }
            // Creates a one-frame beam (type 4, var1 1) at every shield part each frame; paint
            // draws it as a line to the top, and runBullets hits anything above it.
            if ( this.iSuperBulletRunning == 2 ) {
                // beams from every shield part
                int i = this.shield.iPosPointer;
                for ( int j = 0; j < this.shield.iShields; j++ ) {
                    newBullet( 4, 0, this.shield.iXPixPos[ i ] << FIX,
                            this.shield.iYPixPos[ i ] + this.iMapYPixelPos << FIX, false, 1,
                            1, 0 );

                    i = ( i + Shield.SHIELDDISTANCE ) % Shield.ARRAYLENGTH;
                }

                i = ( i + Shield.SHIELDDISTANCE ) % Shield.ARRAYLENGTH;
            }

            if ( this.iSuperBulletRunning == 3 ) {
                // seeker at a random enemy
                if ( this.iEnemies > 0 ) {
                    if ( ( this.iSuperBulletTime & 1 ) == 0 ) {
                        int enemy = 0;
                        int e = rand( 0, this.iEnemies ) + 1;
                        boolean endFound = false;
                        while ( !endFound ) {
                            if ( this.iEnemyType[ enemy ] != 0 ) {
                                e--;
                                if ( e <= 0 ) {
                                    endFound = true;
                                }
                            }
                            if ( !endFound ) {
                                enemy = ( enemy + 1 ) % ENEMY_SLOTS;
                            }
                        }
                        if ( this.iEnemyType[ enemy ] != 0 ) {
                            newSeekerBullet( 1, 4, this.iEnemyXFIX[ enemy ],
                                    this.iEnemyYFIX[ enemy ], false, 5, 1200 );

                        }
                    }
                }
            }
            if ( this.iSuperBulletRunning == 4 ) {

                // During the first half, every touchable enemy loses one power per frame, with
                // bonuses paid as for bullet kills. During the second half, every bullet is
                // cleared.
                if ( this.iSuperBulletTime > this.iSuperBulletInitTime[ 4 ] >> 1 ) {
                    for ( int e = 0; e < ENEMY_SLOTS; e++ ) {
                        if ( this.bEnemyTouchable[ e ]
                                && this.iEnemyType[ e ] != 0 ) {
                            this.iEnemyPower[ e ]--;
                            if ( this.iEnemyPower[ e ] >= 0 ) {
                                newExplosion( this.iEnemyXFIX[ e ],
                                        this.iEnemyYFIX[ e ], 1 );
                            }
                            if ( this.iEnemyPower[ e ] <= 0 ) {
                                this.iFormationNof[ this.iEnemyFormation[ e ] ]--;
                                if ( this.iFormationNof[ this.iEnemyFormation[ e ] ] == 0 ) {
                                    if ( this.iFormationBonus[ this.iEnemyFormation[ e ] ] >= 0 ) {
                                        newBonus( this.iEnemyXFIX[ e ] >> FIX,
                                                this.iEnemyYFIX[ e ] >> FIX,
                                                this.iFormationBonus[ this.iEnemyFormation[ e ] ] );
                                    }
                                } else {
                                    newBonus( this.iEnemyXFIX[ e ] >> FIX,
                                            this.iEnemyYFIX[ e ] >> FIX, 1 );
                                }
                                killEnemy( e );
                            }
                        }
                    }
                } else {
                    this.iBullets = 0;
                    for ( int i = 0; i < BULLET_SLOTS; i++ ) {
                        this.iBulletType[ i ] = 0;

                    }
                }
                // Formations are cleared every frame of this weapon, so kills after its first
                // frame only drop stars.
                for ( int f = 0; f < FORMATION_SLOTS; f++ ) {
                    this.iFormationNof[ f ] = 0;
                    this.iFormationBonus[ f ] = -1;
                }
            }
        }
        if ( this.cheat && this.mu.key_num[ 9 ] ) {
            this.mu.key_num[ 9 ] = false;
            // Debug: cycle through weapons 0 to 6.
            this.iShipBullet = ( this.iShipBullet + 1 ) % 7;
        }

        // damaged ship sparks

        if ( this.iShipDamage < 8 ) {
            // Random sparks within half the sprite size around the ship while the hull is below 8.
            if ( this.random.nextInt() % 15 == 1 ) {
                newExplosion( this.iShipXFIX + ( ( this.random.nextInt() % ( this.I2Ship.dx >> 1 ) ) << FIX ),
                        this.iShipYFIX + ( ( this.random.nextInt() % ( this.I2Ship.dy >> 1 ) ) << FIX ),
                        1 );
            }

            // A hull at 0 or below starts the death sequence.
            if ( this.iShipDamage <= 0 ) {
                this.bDie = true;

            }
        }
        // fuel empty
        if ( this.iShipFuel <= 0 ) {
            // An empty tank also starts the death sequence.
            this.bDie = true;

        }
        // activate super bullet
        if ( this.mu.key_num[ 5 ]
                && !this.bSuperBullet
                && ( this.iShipStar >= 5 || this.cheat && !this.bSuperBullet ) ) {
            // Starting a special weapon: stars / 5 - 1, clamped to 0..4, picks the mode, which
            // costs 5 stars per mode level. Example: 12 stars picks mode 1, costs 10, leaves 2 and
            // runs for 24 frames. With cheat and fewer than 5 stars, the mode is 0 and the star
            // count goes negative.
            this.mu.key_num[ 5 ] = false;

            int newSelection = this.iShipStar / 5 - 1;
            if ( newSelection >= 5 ) {
                newSelection = 4;
            }
            if ( newSelection < 0 ) {
                newSelection = 0;
            }
            this.iSuperBulletRunning = newSelection;
            this.iShipStar -= 5 * ( this.iSuperBulletRunning + 1 );

            this.bSuperBullet = true;

            this.iSuperBulletTime = this.iSuperBulletInitTime[ this.iSuperBulletRunning ];
        }
        if ( this.bSuperBullet ) {
            // Ticks the special weapon timer and ends the weapon at 0.
            runSuperBullets();
        }

        // Enemies move before bullets, so collisions use this step's enemy positions; bonuses go
        // last, so one dropped this step can be picked up at once.
        runEnemies();

        runBullets();
        runBonus();

        // The step is complete; paint may draw it.
        this.frameReady = true;
        return true;
    }

    /**
     * Ages every bonus slot, wobbles live bonuses by up to a pixel per axis, pulses their colour,
     * drops those 20 pixels below the screen, and applies a bonus when the ship touches it.
     */
    void runBonus() {
        for ( int i = 0; i < BONUS_SLOTS; i++ ) {
            this.iBonusLifeTime[ i ]--;

            // Lifetime is decremented for free slots too; a slot is marked free once it runs
            // negative.
            if ( this.iBonusLifeTime[ i ] < 0 ) {
                this.iBonusType[ i ] = -1;
            }
            if ( this.iBonusType[ i ] >= 0 ) {
                // nextInt() % 2 is -1, 0 or 1, so each axis wobbles by at most one pixel.
                this.iBonusX[ i ] += this.random.nextInt() % 2;

                this.iBonusY[ i ] += this.random.nextInt() % 2;
                this.iBonusColorValue[ i ] += this.iBonusColorDir[ i ];
                // Reverse the pulse at the fade limits 0 and 8.
                if ( this.iBonusColorValue[ i ] >= 8
                        || this.iBonusColorValue[ i ] <= 0 ) {
                    this.iBonusColorDir[ i ] = -this.iBonusColorDir[ i ];

                }

                // drop bonuses that scrolled off screen
                if ( this.iBonusY[ i ] - this.iMapYPixelPos > this.SCREENHEIGHT
                        + 20 ) {
                    this.iBonusType[ i ] = -1;
                    this.iBonuses--;
                }
                // check if player grabs bonus

                if ( checkShipContact( this.iBonusX[ i ] << FIX, this.iBonusY[ i ] << FIX,
                        this.BONUSR2 ) ) {
                    // Types 0 to 6 switch to that weapon.
                    if ( this.iBonusType[ i ] >= 0 && this.iBonusType[ i ] < 7 ) {
                        this.iShipBullet = this.iBonusType[ i ];
                    } else {
                        if ( this.iBonusType[ i ] == 7 ) {
                            // Gas refuels by 300, up to MAXFUEL.
                            this.iShipFuel += 300;
                            this.iScore += 10;
                            if ( this.iShipFuel > this.MAXFUEL ) {
                                this.iShipFuel = this.MAXFUEL;
                            }

                            // The first gas pickup in tutorial mode pauses for the gas text;
                            // tutorial mode ends once the star text has also been shown.
                            if ( this.bTutorial && !this.bTutorialGasDone ) {

                                this.bPause = true;

                                this.bTutorialGasDone = true;

                                this.bTutorialGas = true;

                                this.iPauseShowTextPart = 0;
                                if ( this.bTutorialStarDone ) {
                                    this.bTutorial = false;
                                }

                            }
                        }

                        if ( this.iBonusType[ i ] == 8 ) {
                            // Extra life worth 1000 points.
                            this.iShipLife++;
                            this.iScore += 1000;
                            if ( this.iShipDamage > this.iShipDamageMax ) {
                                this.iShipDamage = this.iShipDamageMax;
                            }
                        }

                        if ( this.iBonusType[ i ] == 9 ) {
                            // Adds a shield part that trails the ship and fires with it.
                            this.shield.addShield();
                            this.iScore += 700;
                        }
                        if ( this.iBonusType[ i ] == 10 ) {
                            // Repair adds 2 to the hull, up to the maximum.
                            this.iShipDamage += 2;
                            this.iScore += 10;
                            if ( this.iShipDamage > this.iShipDamageMax ) {
                                this.iShipDamage = this.iShipDamageMax;
                            }
                        }

                        if ( this.iBonusType[ i ] == 11 ) {
                            // Stars fund special weapons.
                            this.iShipStar++;
                            this.iScore += 5;

                            // The first star in tutorial mode pauses for the star text; tutorial
                            // mode ends once the gas text has also been shown.
                            if ( this.bTutorial && !this.bTutorialStarDone ) {

                                this.bPause = true;

                                this.bTutorialStarDone = true;

                                this.bTutorialStar = true;

                                this.iPauseShowTextPart = 0;
                                if ( this.bTutorialGasDone ) {
                                    this.bTutorial = false;
                                }

                            }
                        }
                    }
                    this.iBonusType[ i ] = -1;

                    this.iBonuses--;
                }
            }
        }
    }

    /**
     * Moves every live bullet by its type, removes those beyond the screen margins, and resolves
     * hits: player bullets against touchable enemies, enemy bullets against the ship. A kill
     * lowers the formation count; the last member pays the formation bonus, and any other kill
     * drops a star through newBonus with value 1.
     */
    void runBullets() {
        int counter = 0;

        for ( int i = 0; i < BULLET_SLOTS; i++ ) {
            // Vertical margin in pixels: 20 for player bullets, 100 for enemy bullets.
            int bound = 20;
            if ( this.bBulletEnemy[ i ] ) {
                bound = 100;
            }

            // cull bullets off screen
            if ( this.iBulletXFIX[ i ] < -1280 ) {
                this.iBulletType[ i ] = 0;
            }
            if ( this.iBulletXFIX[ i ] > this.SCREENWIDTH + 20 << FIX ) {
                this.iBulletType[ i ] = 0;
            }
            if ( this.iBulletYFIX[ i ] < -bound + this.iMapYPixelPos << FIX ) {
                this.iBulletType[ i ] = 0;
            }
            if ( this.iBulletYFIX[ i ] > this.SCREENHEIGHT + bound
                    + this.iMapYPixelPos << FIX ) {
                this.iBulletType[ i ] = 0;
            }

            if ( this.iBulletType[ i ] != 0 ) {
                int enemySlot;
                counter++;
                switch ( this.iBulletType[ i ] ) {

                    case 1 :

                        this.iBulletXFIX[ i ] += this.iBulletVar1[ i ];

                        this.iBulletYFIX[ i ] += this.iBulletVar2[ i ];
                        break;

                    case 2 :

                        // Type 2 jitters randomly by up to var1 either way in x and moves down by
                        // up to var2 in y.
                        this.iBulletXFIX[ i ] += this.random.nextInt()
                                % ( this.iBulletVar1[ i ] + 1 );
                        this.iBulletYFIX[ i ] += Math
                                .abs( this.random.nextInt()
                                        % ( this.iBulletVar2[ i ] + 1 ) );
                        break;

                    case 3 :

                        // homing bullet, accelerates towards the ship
                        int speedX = this.iBulletVar1[ i ];
                        int speedY = this.iBulletVar2[ i ];
                        // Homing: acceleration is 1/256 of the offset to the ship, so the bullet
                        // overshoots and swings back. The velocity is stored back into var1 and
                        // var2.
                        int towardsX = this.iShipXFIX - this.iBulletXFIX[ i ];
                        int towardsY = this.iShipYFIX - this.iBulletYFIX[ i ];
                        speedX += towardsX >> 8;
                        speedY += towardsY >> 8;
                        this.iBulletXFIX[ i ] += speedX;
                        this.iBulletYFIX[ i ] += speedY;
                        this.iBulletVar1[ i ] = speedX;

                        this.iBulletVar2[ i ] = speedY;

                        break;

                    case 4 :

                        // beam, lives for var1 frames
                        this.iBulletVar1[ i ]--;
                        if ( this.iBulletVar1[ i ] < 0 ) {
                            this.iBulletType[ i ] = 0;
                        }
                        break;

                    case 5 :

                        // moves sideways for var1 frames, then straight up
                        if ( this.iBulletVar1[ i ] > 0 ) {
                            this.iBulletXFIX[ i ] += this.iBulletVar2[ i ];

                            this.iBulletVar1[ i ]--;
                        } else {
                            // Type 5 climbs 800 units (12.5 pixels) per frame after its sideways
                            // frames.
                            this.iBulletYFIX[ i ] -= 800;

                        }
                        break;
                }

                // collision check with enemies

                if ( !this.bBulletEnemy[ i ] ) {

                    enemySlot = 0;
                    for ( int e = 0; e < ENEMY_SLOTS; e++ ) {
                        // Skip dead, drained and untouchable enemies, and bullets already used up
                        // by an earlier enemy in this loop.
                        if ( this.iEnemyType[ e ] != 0
                                && this.iEnemyPower[ e ] > 0
                                && this.iBulletType[ i ] > 0
                                && this.bEnemyTouchable[ e ] ) {
                            // A beam hits every enemy within 8 pixels (512 units) of its x and at
                            // or above it, losing no power of its own.
                            if ( this.iBulletType[ i ] == 4 ) {
                                // beam hits everything above it
                                int beamHalfWidth = 512;

                                if ( Math.abs( this.iEnemyXFIX[ e ]
                                        - this.iBulletXFIX[ i ] ) < beamHalfWidth
                                        && this.iEnemyYFIX[ e ] <= this.iBulletYFIX[ i ] ) {
                                    newExplosion( this.iBulletXFIX[ i ],
                                            this.iEnemyYFIX[ e ], 1 );
                                    this.iEnemyPower[ e ]--;
                                    if ( this.iEnemyPower[ e ] <= 0 ) {
                                        this.iFormationNof[ this.iEnemyFormation[ e ] ]--;
                                        if ( this.iFormationNof[ this.iEnemyFormation[ e ] ] == 0 ) {
                                            if ( this.iFormationBonus[ this.iEnemyFormation[ e ] ] >= 0 ) {
                                                newBonus( this.iEnemyXFIX[ e ]
                                                        >> FIX,
                                                        this.iEnemyYFIX[ e ]
                                                                >> FIX,
                                                                this.iFormationBonus[ this.iEnemyFormation[ e ] ] );
                                            }
                                        } else {
                                            newBonus( this.iEnemyXFIX[ e ]
                                                    >> FIX,
                                                    this.iEnemyYFIX[ e ]
                                                            >> FIX, 1 );
                                        }
                                    }
                                }
                            } else {
                                // Per-axis distance to the enemy minus the bullet radius; (dist >>
                                // FIX) * dist gives its square in the units of iEnemyR2. Example:
                                // an enemy 16 wide (r2 4096) and a straight bullet 7 pixels off on
                                // one axis give 448 - 64 = 384 and 6 * 384 = 2304, plus 64 on the
                                // other axis, under 4096, so it is a hit.
                                int distX = Math.abs( this.iEnemyXFIX[ e ]
                                        - this.iBulletXFIX[ i ] )
                                        - ( this.iBulletRadius[ this.iBulletType[ i ] - 1 ] << FIX );

                                int distY = Math.abs( this.iEnemyYFIX[ e ]
                                        - this.iBulletYFIX[ i ] )
                                        - ( this.iBulletRadius[ this.iBulletType[ i ] - 1 ] << FIX );

                                if ( ( distX >> FIX ) * distX
                                        + ( distY >> FIX ) * distY < this.iEnemyR2[ e ] ) {
                                    // A hit uses up the bullet and explodes at the bullet's
                                    // position.
                                    this.iEnemyPower[ e ] -= this.iBulletPower[ i ];

                                    newExplosion( this.iBulletXFIX[ i ],
                                            this.iBulletYFIX[ i ], 1 );
                                    this.iBulletType[ i ] = 0;

                                    // Last member of its formation pays the formation bonus unless
                                    // that was voided; others drop a star.
                                    if ( this.iEnemyPower[ e ] <= 0 ) {
                                        this.iFormationNof[ this.iEnemyFormation[ e ] ]--;
                                        if ( this.iFormationNof[ this.iEnemyFormation[ e ] ] == 0 ) {
                                            if ( this.iFormationBonus[ this.iEnemyFormation[ e ] ] >= 0 ) {
                                                newBonus( this.iEnemyXFIX[ e ]
                                                        >> FIX,
                                                        this.iEnemyYFIX[ e ]
                                                                >> FIX,
                                                                this.iFormationBonus[ this.iEnemyFormation[ e ] ] );
                                            }
                                        } else {
                                            newBonus( this.iEnemyXFIX[ e ]
                                                    >> FIX,
                                                    this.iEnemyYFIX[ e ]
                                                            >> FIX, 1 );
                                        }
                                    }
                                    counter--;
                                    this.iBullets--;
                                }
                            }
                        }
                        if ( enemySlot == this.iEnemies ) {
                            e = ENEMY_SLOTS;
                        }
                    }
                } else if ( bulletHitsShip( this.iBulletXFIX[ i ],
                        this.iBulletYFIX[ i ] ) ) {
                    // enemy bullet hit the ship
                    this.iShipDamage -= this.iBulletPower[ i ];
                    // An enemy bullet on the ship reduces the hull by its power; bulletHitsShip
                    // has already added an explosion, and this adds one more.
                    newExplosion( this.iBulletXFIX[ i ], this.iBulletYFIX[ i ],
                            1 );
                    this.iBulletType[ i ] = 0;
                    counter--;
                    this.iBullets--;
                }
            }
            // Stop once every live bullet has been handled.
            if ( counter == this.iBullets ) {
                i = BULLET_SLOTS;
            }
        }
    }

    /**
     * Steps every live enemy by its behaviour group. Afterwards it removes the enemy when its
     * power is gone, or, for shapes below 100, when it is more than a screen below or above the
     * visible area; that second removal also voids its formation bonus.
     */
    void runEnemies() {
        for ( int e = 0; e < ENEMY_SLOTS; e++ ) {
            if ( this.iEnemyType[ e ] != 0 ) {
                int shape = this.iEnemyType[ e ];
                // Same grouping as drawEnemies: sixes below 100, exact value for boss parts.
                int action = ( shape - 1 ) / 6;
                if ( shape >= 100 ) {
                    action = shape;
                }
                switch ( action ) {

                    case 0 :

                        // turret
                        this.iEnemyVar1[ e ]--;
                        // Turret fire patterns by var3: 0 fires every var2 frames; 1 alternates
                        // gaps of 4 and var2 for double shots; 2 fires every half var2; 3 every
                        // quarter; 4 and 5 every var2 with faster seekers (512 and 768).
                        if ( this.iEnemyVar1[ e ] <= 0 ) {
                            int speed = 256;
                            if ( this.iEnemyVar3[ e ] == 0 ) {
                                this.iEnemyVar1[ e ] = this.iEnemyVar2[ e ];
                            }
                            if ( this.iEnemyVar3[ e ] == 1 ) {
                                if ( this.iEnemyVar4[ e ] == 0 ) {
                                    this.iEnemyVar1[ e ] = 4;
                                } else {
                                    this.iEnemyVar1[ e ] = this.iEnemyVar2[ e ];
                                }
                                this.iEnemyVar4[ e ] = 1 - this.iEnemyVar4[ e ];

                            }
                            if ( this.iEnemyVar3[ e ] == 2 ) {
                                this.iEnemyVar1[ e ] = this.iEnemyVar2[ e ] / 2;

                            }
                            if ( this.iEnemyVar3[ e ] == 3 ) {
                                this.iEnemyVar1[ e ] = this.iEnemyVar2[ e ] / 4;

                            }
                            if ( this.iEnemyVar3[ e ] == 4 ) {
                                this.iEnemyVar1[ e ] = this.iEnemyVar2[ e ];
                                speed = 512;
                            }
                            if ( this.iEnemyVar3[ e ] == 5 ) {
                                this.iEnemyVar1[ e ] = this.iEnemyVar2[ e ];
                                speed = 768;
                            }

                            newSeekerBullet( 1, 10, this.iEnemyXFIX[ e ],
                                    this.iEnemyYFIX[ e ], true, 2, speed );

                        }
                        // A destroyed turret leaves a wreck explosion that stays on the ground.
                        if ( this.iEnemyPower[ e ] <= 0 ) {
                            newExplosion( this.iEnemyXFIX[ e ],
                                    this.iEnemyYFIX[ e ], 2 );
                            killEnemy( e );
                        }
                        break;

                    case 2 :

                        shape -= 6;
                        // fall through

                    case 1 :

                        // green movement
                        this.iEnemyYFIX[ e ] += 100;
                        // Greens descend 100 units a frame (about 1.6 pixels) plus var1 sideways;
                        // shapes 10 and 11 move twice as far.
                        this.iEnemyXFIX[ e ] += this.iEnemyVar1[ e ];

                        if ( shape == 10 || shape == 11 ) {
                            this.iEnemyYFIX[ e ] += 100;
                            this.iEnemyXFIX[ e ] += this.iEnemyVar1[ e ];
                        }

                        // Touching a touchable green costs both it and the ship one point per
                        // frame.
                        if ( checkShipContact( this.iEnemyXFIX[ e ],
                                this.iEnemyYFIX[ e ], this.iEnemyR2[ e ] ) ) {
                            if ( this.bEnemyTouchable[ e ] ) {
                                this.iEnemyPower[ e ]--;
                                this.iShipDamage--;
                                newExplosion(
                                        this.iEnemyXFIX[ e ]
                                                + this.iShipXFIX >> 1,
                                        this.iEnemyYFIX[ e ]
                                                + this.iShipYFIX >> 1, 1 );
                            }
                        }

                        if ( this.iEnemyPower[ e ] <= 0 ) {
                            newExplosion( this.iEnemyXFIX[ e ],
                                    this.iEnemyYFIX[ e ], 1 );
                        }

                        // past half screen: pick a random sideways drift
                        if ( ( this.iEnemyYFIX[ e ] >> FIX )
                                - this.iMapYPixelPos > this.SCREENHEIGHT
                                >> 1
                                && this.iEnemyVar2[ e ] == 0 ) {
                            // Once past the middle of the screen, a green picks its sideways drift
                            // once (var2 marks that): a random -50, 0 or 50 units.
                            this.iEnemyVar2[ e ] = 1;

                            this.iEnemyVar1[ e ] = 100 * ( this.random.nextInt() % 2 ) >> 1;

                        }

                        // Shape 8 occasionally drops a jittering bullet.
                        if ( shape == 8
                                && this.random.nextInt() % 50
                                == 0 ) {
                            newBullet( 2, 10, this.iEnemyXFIX[ e ],
                                    this.iEnemyYFIX[ e ], true, 1, 0, 100 );

                        }

                        // Shape 9 occasionally fires a slow seeker.
                        if ( shape == 9
                                && this.random.nextInt() % 70
                                == 0 ) {

                            newSeekerBullet( 1, 10, this.iEnemyXFIX[ e ],
                                    this.iEnemyYFIX[ e ], true, 1, 256 );
                        }

                        if ( shape == 11 && this.random.nextInt() % 4 == 1 ) {
                            // var3 of 128 or -128, times a random 0 to 63, over 64 gives a
                            // sideways speed of up to 126 units toward the pair's side.
                            int xDir = this.iEnemyVar3[ e ]
                                    * ( this.random.nextInt() & 63 ) >> 6;
                            newBullet( 1, 10, this.iEnemyXFIX[ e ],
                                    this.iEnemyYFIX[ e ], true, 2, xDir,
                                    64 );

                        }

                        // green chain: the lightning between two enemies hurts
                        if ( shape == 12 && this.iEnemyVar3[ e ] > -1 ) {
                            // Lightning hurts inside a box from half a ship width left of this
                            // enemy to half a ship width right of its partner, one ship height
                            // tall and centred on this enemy's row; the ship inside loses 1 hull
                            // per frame.
                            int linkB = this.iEnemyVar3[ e ];

                            if ( this.iEnemyType[ linkB ] == this.iEnemyType[ e ] && this.iEnemyPower[ linkB ] > 0
                                    && this.iEnemyFormation[ e ]
                                                           == this.iEnemyFormation[ linkB ] ) {
                                int leftX = this.iEnemyXFIX[ e ] - ( this.I2Ship.dx << 5 );
                                int rightX = this.iEnemyXFIX[ linkB ] + ( this.I2Ship.dx << 5 );
                                int topY = this.iEnemyYFIX[ e ] - ( this.I2Ship.dy << 5 );

                                int bottomY = topY + ( this.I2Ship.dy << 6 );

                                if ( this.iShipXFIX > leftX
                                        && this.iShipXFIX < rightX
                                        && this.iShipYFIX > topY
                                        && this.iShipYFIX < bottomY ) {
                                    newExplosion( this.iShipXFIX, this.iShipYFIX, 1 );

                                    this.iShipDamage--;
                                }
                            }
                        }
                        break;

                    case 3 :

                        // yellow
                        if ( checkShipContact( this.iEnemyXFIX[ e ],
                                this.iEnemyYFIX[ e ], this.iEnemyR2[ e ] ) ) {
                            if ( this.bEnemyTouchable[ e ] ) {
                                this.iEnemyPower[ e ]--;
                                this.iShipDamage--;
                                newExplosion(
                                        this.iEnemyXFIX[ e ]
                                                + this.iShipXFIX >> 1,
                                        this.iEnemyYFIX[ e ]
                                                + this.iShipYFIX >> 1, 1 );
                            }
                        }

                        // The phase advances every 5 frames after the first delay; var2 = 10 at
                        // the start means 11 frames in phase 0. It stops advancing at 4, so phase
                        // 5 is reached only by shape 22, which starts there.
                        if ( this.iEnemyVar1[ e ] < 4 ) {
                            if ( this.iEnemyVar2[ e ]-- <= 0 ) {
                                this.iEnemyVar2[ e ] = 4;
                                this.iEnemyVar1[ e ]++;
                            }
                        }
                        int shot;

                        // Phases: 0 descend at var4, 1 descend slowly, 2 fire the spread once, 3
                        // climb slowly, 4 climb, 5 climb with occasional upward shots.
                        switch ( this.iEnemyVar1[ e ] ) {
                            case 0 :

                                this.iEnemyYFIX[ e ] += this.iEnemyVar4[ e ];
                                break;
                            case 1 :

                                this.iEnemyYFIX[ e ] += this.iEnemyVar4[ e ] >> 2;

                                break;
                            case 2 :

                                if ( this.iEnemyVar3[ e ] > 0 ) {
                                    for ( shot = 0; shot < this.iEnemyVar3[ e ]; shot++ ) {
                                        newBullet( 1, 10, this.iEnemyXFIX[ e ],
                                                this.iEnemyYFIX[ e ], true,
                                                1,
                                                rand( -( this.I2EnemyYellow.dx >> 1 ) << 1,
                                                        this.I2EnemyYellow.dx >> 1 ),
                                                        100 );

                                    }
                                    this.iEnemyVar3[ e ] = 0;
                                }
                                break;
                            case 3 :

                                this.iEnemyYFIX[ e ] -= this.iEnemyVar4[ e ] >> 2;

                                break;
                            case 4 :

                                this.iEnemyYFIX[ e ] -= this.iEnemyVar4[ e ];

                                break;
                            case 5 :

                                this.iEnemyYFIX[ e ] -= this.iEnemyVar4[ e ];
                                if ( rand( 0, 15 ) == 0 ) {
                                    newBullet( 1, 10, this.iEnemyXFIX[ e ],
                                            this.iEnemyYFIX[ e ], true, 3, 0,
                                            -400 );
                                }
                                break;
                        }

                        // Shapes 23 and 24 also drift left or right at half speed.
                        if ( shape == 23 ) {
                            this.iEnemyXFIX[ e ] -= this.iEnemyVar4[ e ] >> 1;

                        }

                        if ( shape == 24 ) {
                            this.iEnemyXFIX[ e ] += this.iEnemyVar4[ e ] >> 1;
                        }

                        // From phase 2 on, one frame in five fires a seeker while var5 has shots
                        // left.
                        if ( this.iEnemyVar1[ e ] >= 2
                                && this.iEnemyVar5[ e ] > 0 ) {
                            if ( rand( 0, 4 ) == 0 ) {
                                this.iEnemyVar5[ e ]--;

                                newSeekerBullet( 1, 10, this.iEnemyXFIX[ e ],
                                        this.iEnemyYFIX[ e ], true, 1, 256 );

                            }
                        }
                        break;

                    case 4 :

                        // rotator, moves in one of eight directions
                        if ( checkShipContact( this.iEnemyXFIX[ e ],
                                this.iEnemyYFIX[ e ], this.iEnemyR2[ e ] ) ) {
                            if ( this.bEnemyTouchable[ e ] ) {
                                this.iEnemyPower[ e ]--;
                                this.iShipDamage--;
                                newExplosion(
                                        this.iEnemyXFIX[ e ]
                                                + this.iShipXFIX >> 1,
                                        this.iEnemyYFIX[ e ]
                                                + this.iShipYFIX >> 1, 1 );
                            }
                        }
                        // Every var3 frames the direction turns one step clockwise.
                        this.iEnemyVar2[ e ]--;
                        if ( this.iEnemyVar2[ e ] <= 0 ) {
                            this.iEnemyVar2[ e ] = this.iEnemyVar3[ e ];
                            this.iEnemyVar1[ e ] = ( this.iEnemyVar1[ e ] + 1 ) % ANGLE_STEPS;

                        }

                        int dir = this.iEnemyVar1[ e ];
                        int pace = 100;

                        // Shapes above 27 move twice as fast and turn twice as often.
                        if ( shape > 27 ) {
                            pace <<= 1;
                            this.iEnemyVar2[ e ]--;

                        }

                        int absX = Math.abs( DIR_X[ dir ] );

                        int absY = Math.abs( DIR_Y[ dir ] );
                        // slower on diagonals
                        if ( ( absX + absY ) == 2 ) {
                            // Diagonals move 2/3 as far on each axis: pace 100 gives 66.
                            pace = ( pace * 2 ) / 3;
                        }
                        this.iEnemyXFIX[ e ] += DIR_X[ dir ] * pace;
                        this.iEnemyYFIX[ e ] += DIR_Y[ dir ] * pace;
                        this.iEnemyVar4[ e ]--;
                        if ( this.iEnemyVar4[ e ] <= 0 ) {
                            this.iEnemyVar4[ e ] = this.iEnemyVar5[ e ];
                            // Fire mode by shape: 0 shoots along its heading at twice its pace, 1
                            // shoots straight down, 2 fires a seeker at speed 400.
                            int fireMode = ( shape - 25 ) % 3;
                            if ( fireMode == 0 ) {

                                newBullet( 1, 10, this.iEnemyXFIX[ e ],
                                        this.iEnemyYFIX[ e ], true, 4,
                                        DIR_X[ dir ] * pace << 1,
                                        DIR_Y[ dir ] * pace << 1 );

                            }
                            if ( fireMode == 1 ) {
                                newBullet( 1, 10, this.iEnemyXFIX[ e ],
                                        this.iEnemyYFIX[ e ], true, 4, 0, 64 );

                            }
                            if ( fireMode == 2 ) {
                                newSeekerBullet( 1, 10, this.iEnemyXFIX[ e ],
                                        this.iEnemyYFIX[ e ], true, 3,
                                        400 );

                            }
                        }
                        break;

                    case 5 :

                        // turning enemy
                        if ( shape >= 31 || shape <= 36 ) {
                            // Drifts down 25 units a frame, 225 while var1 is 0.
                            this.iEnemyYFIX[ e ] += 25;

                            if ( this.iEnemyVar1[ e ] == 0 ) {
                                this.iEnemyYFIX[ e ] += 200;

                            }
                        }

                        // Shape 31 slows to shoot once it is an eighth of a screen down and speeds
                        // off again past the middle.
                        if ( shape == 31 ) {

                            if ( ( this.iEnemyYFIX[ e ] >> FIX )
                                    - this.iMapYPixelPos > this.SCREENHEIGHT >> 3 ) {
                                this.iEnemyVar1[ e ] = 1;
                            }
                            if ( ( this.iEnemyYFIX[ e ] >> FIX )
                                    - this.iMapYPixelPos > this.SCREENHEIGHT >> 1 ) {
                                this.iEnemyVar1[ e ] = 0;
                            }
                        }

                        // rotate
                        if ( this.iEnemyVar1[ e ] == 0
                                && this.iEnemyVar2[ e ] != 0 ) {
                            // Slow spin: the frame advances every 3 frames while var2 is not 0.
                            this.iEnemyVar3[ e ]++;
                            if ( this.iEnemyVar3[ e ] == 3 ) {
                                this.iEnemyVar2[ e ] = ( this.iEnemyVar2[ e ] + 1 )
                                        % this.I2EnemyTurn.px;

                                this.iEnemyVar3[ e ] = 0;
                            }
                        }
                        // rotate fast and shoot
                        if ( this.iEnemyVar1[ e ] == 1 ) {
                            // Fast spin: the frame advances every 2 frames, and every one or two
                            // frame steps (var4 reset to 0 or 1) a shot follows the frame.
                            this.iEnemyVar3[ e ]++;
                            if ( this.iEnemyVar3[ e ] == 2 ) {
                                this.iEnemyVar2[ e ] = ( this.iEnemyVar2[ e ] + 1 )
                                        % this.I2EnemyTurn.px;

                                this.iEnemyVar3[ e ] = 0;
                                this.iEnemyVar4[ e ]++;
                                if ( this.iEnemyVar4[ e ] == 2 ) {
                                    this.iEnemyVar4[ e ] = rand( 0, 1 );

                                    // spread is 3, 1, 0, -1 or -3 for frame % 5 from 0 to 4.
                                    // Example: spread 3 fires at x speed 150 and y speed 250,
                                    // mirrored to -150 by the second bullet.
                                    int spread = ( 2 - this.iEnemyVar2[ e ] % 5 )
                                            * 3 / 2;

                                    int offsetX = ( spread * this.I2EnemyTurn.dx << 3 );

                                    newBullet( 1, 10, this.iEnemyXFIX[ e ] + offsetX,
                                            this.iEnemyYFIX[ e ] + ( this.I2EnemyTurn.dy << 5 ),
                                            true, 1,
                                            spread * 50,
                                            400 - spread * 50 );

                                    if ( spread != 0 ) {
                                        newBullet( 1,
                                                10,
                                                this.iEnemyXFIX[ e ] - offsetX,
                                                this.iEnemyYFIX[ e ]
                                                        + ( this.I2EnemyTurn.dy << 5 ),
                                                        true,
                                                        1,
                                                        -spread * 50,
                                                        400 - spread * 50 );

                                    }

                                }
                            }
                        }
                        break;

                    case 6 :

                        // miner, carries its mines up and releases them
                        if ( shape == 39 || shape == 40 ) {
                            // Miners climb 100 units a frame, 150 for shapes 39 and 40, and 200
                            // for 41 and 42.
                            this.iEnemyYFIX[ e ] -= 50;
                        }
                        if ( shape == 41 || shape == 42 ) {
                            this.iEnemyYFIX[ e ] -= 100;

                        }
                        this.iEnemyYFIX[ e ] -= 100;
                        int mineNr = this.iEnemyVar1[ e ];
                        // A held mine follows at its stored offset. The first mine is armed and
                        // let go once it passes the top edge; the others once they are within an
                        // eighth of a screen of it. Letting go sets the miner's reference to -1,
                        // so the mine stays on the map and scrolls down.
                        if ( mineNr >= 0 && this.iEnemyType[ mineNr ] == 43
                                && this.iEnemyPower[ mineNr ] > 0 ) {
                            this.iEnemyXFIX[ mineNr ] = this.iEnemyXFIX[ e ]
                                    + this.iEnemyVar2[ mineNr ];

                            this.iEnemyYFIX[ mineNr ] = this.iEnemyYFIX[ e ]
                                    + this.iEnemyVar3[ mineNr ];
                            if ( ( this.iEnemyYFIX[ mineNr ] >> FIX )
                                    - this.iMapYPixelPos < 0 ) {
                                this.iEnemyVar1[ mineNr ] = 1;

                                this.iEnemyVar1[ e ] = -1;
                            }
                        }
                        mineNr = this.iEnemyVar2[ e ];
                        if ( mineNr >= 0 && this.iEnemyType[ mineNr ] == 43
                                && this.iEnemyPower[ mineNr ] > 0 ) {
                            this.iEnemyXFIX[ mineNr ] = this.iEnemyXFIX[ e ]
                                    + this.iEnemyVar2[ mineNr ];

                            this.iEnemyYFIX[ mineNr ] = this.iEnemyYFIX[ e ]
                                    + this.iEnemyVar3[ mineNr ];
                            if ( ( this.iEnemyYFIX[ mineNr ] >> FIX )
                                    - this.iMapYPixelPos < this.SCREENHEIGHT >> 3 ) {
                                this.iEnemyVar1[ mineNr ] = 1;

                                this.iEnemyVar2[ e ] = -1;
                            }
                        }
                        mineNr = this.iEnemyVar3[ e ];
                        if ( mineNr >= 0 && this.iEnemyType[ mineNr ] == 43
                                && this.iEnemyPower[ mineNr ] > 0 ) {
                            this.iEnemyXFIX[ mineNr ] = this.iEnemyXFIX[ e ]
                                    + this.iEnemyVar2[ mineNr ];

                            this.iEnemyYFIX[ mineNr ] = this.iEnemyYFIX[ e ]
                                    + this.iEnemyVar3[ mineNr ];
                            if ( ( this.iEnemyYFIX[ mineNr ] >> FIX )
                                    - this.iMapYPixelPos < this.SCREENHEIGHT >> 3 ) {
                                this.iEnemyVar1[ mineNr ] = 1;

                                this.iEnemyVar3[ e ] = -1;
                            }
                        }
                        break;

                    case 7 :

                        // armed mine explodes into shrapnel on contact
                        if ( ( shape != 43 && shape != 44 )
                                || this.iEnemyVar1[ e ] == 0
                                || !checkShipContact( this.iEnemyXFIX[ e ],
                                        this.iEnemyYFIX[ e ], this.I2EnemyMine.dx
                                        * this.I2EnemyMine.dx << 6 ) ) {
                            break;
                        }
                        // An armed mine touching the ship (contact radius about one mine width)
                        // bursts into eight shrapnel bullets, 300 units along the axes and 200 per
                        // axis on diagonals, then disappears.
                        for ( int i = 0; i < ANGLE_STEPS; i++ ) {
                            int shrapScale = 1 + ( Math.abs( DIR_X[ i ] ) + Math.abs( DIR_Y[ i ] ) << 1 );
                            if ( shrapScale == 5 ) {
                                shrapScale = 2;
                            }

                            newBullet( 1, 10, this.iEnemyXFIX[ e ],
                                    this.iEnemyYFIX[ e ], true, 3,
                                    400 * shrapScale * DIR_X[ i ] >> 2,
                                    400 * shrapScale * DIR_Y[ i ] >> 2 );

                        }
                        killEnemy( e );
                        break;

                    case 8 :

                        // tank drives to mid screen, waits, then fires
                        if ( this.iEnemyVar1[ e ] == 0 ) {
                            // Driving direction by shape: 49 right, 50 left, 51 down-left, 52
                            // down-right, 53 down, 54 straight up at 100 units.
                            int xStep = 25;

                            int yStep = -25;

                            if ( shape == 49 || shape == 50 ) {
                                yStep = 0;
                            }
                            if ( shape == 50 || shape == 51 ) {
                                xStep = -xStep;
                            }
                            if ( shape == 53 || shape == 54 ) {
                                xStep = 0;
                            }
                            if ( shape == 53 ) {
                                yStep = -yStep;
                            }
                            if ( shape == 54 ) {
                                yStep <<= 2;
                            }
                            if ( shape == 51 || shape == 52 ) {
                                yStep = -yStep;
                            }
                            this.iEnemyXFIX[ e ] += xStep;
                            this.iEnemyYFIX[ e ] += yStep;
                            // Each tank stops once it reaches the screen middle in its driving
                            // direction.
                            if ( ( shape == 49 || shape == 52 )
                                    && this.iEnemyXFIX[ e ] >> FIX > this.SCREENWIDTH >> 1 ) {
                                this.iEnemyVar1[ e ] = 1;
                            }
                            if ( ( shape == 50 || shape == 51 )
                                    && this.iEnemyXFIX[ e ] >> FIX < this.SCREENWIDTH >> 1 ) {
                                this.iEnemyVar1[ e ] = 1;
                            }
                            if ( shape == 53
                                    && ( this.iEnemyYFIX[ e ] >> FIX )
                                    - this.iMapYPixelPos > this.SCREENHEIGHT >> 1 ) {
                                this.iEnemyVar1[ e ] = 1;
                            }
                            if ( shape == 54
                                    && ( this.iEnemyYFIX[ e ] >> FIX )
                                    - this.iMapYPixelPos < this.SCREENHEIGHT >> 1 ) {
                                this.iEnemyVar1[ e ] = 1;
                            }
                        }
                        // State 1 waits var2 frames. On the frame it ends, state 2 sees var2 at -1
                        // and fires at once, then every var3 frames until var4 shots are used;
                        // state 3 then just scrolls.
                        if ( this.iEnemyVar1[ e ] == 1 ) {
                            this.iEnemyVar2[ e ]--;
                            if ( this.iEnemyVar2[ e ] <= 0 ) {
                                this.iEnemyVar1[ e ] = 2;
                            }
                        }
                        if ( this.iEnemyVar1[ e ] == 2 ) {
                            this.iEnemyVar2[ e ]--;
                            if ( this.iEnemyVar2[ e ] <= 0 ) {
                                this.iEnemyVar2[ e ] = this.iEnemyVar3[ e ];

                                newBullet( 3, 10, this.iEnemyXFIX[ e ],
                                        this.iEnemyYFIX[ e ], true, 5,
                                        40, 0 );

                                this.iEnemyVar4[ e ]--;
                                if ( this.iEnemyVar4[ e ] <= 0 ) {
                                    this.iEnemyVar1[ e ] = 3;
                                }
                            }
                        }
                        break;

                    case 100 :

                        // boss of level 4
                        if ( this.iEnemyVar1[ e ] == 0 ) {
                            // Boss state in var1: 0 entering downward to the middle, 1 roaming, 2
                            // leaving downward. var2 is the roaming direction.
                            this.iEnemyYFIX[ e ] += 100;
                            if ( ( this.iEnemyYFIX[ e ] >> FIX )
                                    - this.iMapYPixelPos > this.SCREENHEIGHT >> 1 ) {
                                this.iEnemyVar2[ e ] = 0;
                                this.iEnemyVar1[ e ] = 1;
                            }
                        }
                        if ( this.iEnemyVar1[ e ] == 1 ) {
                            // The box test uses the position after one more step; if that leaves
                            // the box around the centre, a random new direction is chosen instead
                            // of moving.
                            int distX = Math.abs( this.iEnemyXFIX[ e ]
                                    - ( this.SCREENWIDTH >> 1 << FIX ) + ENEMY_STEP
                                    * DIR_X[ this.iEnemyVar2[ e ] ] );
                            int distY = Math.abs( this.iEnemyYFIX[ e ]
                                    - ( ( this.SCREENHEIGHT >> 1 ) + this.iMapYPixelPos << FIX )
                                    + ENEMY_STEP
                                    * DIR_Y[ this.iEnemyVar2[ e ] ] );
                            if ( distX < this.BOSSMOVEAROUNDX << FIX
                                    && distY < this.BOSSMOVEAROUNDY << FIX ) {
                                this.iEnemyXFIX[ e ] += ENEMY_STEP
                                        * DIR_X[ this.iEnemyVar2[ e ] ];

                                this.iEnemyYFIX[ e ] += ENEMY_STEP
                                        * DIR_Y[ this.iEnemyVar2[ e ] ];

                            } else {
                                this.iEnemyVar2[ e ] = rand( 0, 7 );

                            }
                            // Every 200 frames, a green wave enters one row above the screen.
                            this.iBossVar1--;
                            if ( this.iBossVar1 <= 0 ) {
                                this.iBossVar1 = 200;

                                newEnemy( 3, this.iMapYPixelPos / this.sc.iTileSize - 1,
                                        rand( 7, 12 ) );

                            }

                            // Once only the boss itself is alive, it leaves.
                            if ( this.iEnemies == 1 ) {
                                this.iEnemyVar1[ e ] = 2;
                            }
                        }

                        if ( this.iEnemyVar1[ e ] == 2 ) {

                            this.iEnemyYFIX[ e ] += 50;
                            // Once 1.5 screens below the top, the boss is removed and bEnemyBoss
                            // cleared, which lets run start the end of the level.
                            if ( ( this.iEnemyYFIX[ e ] >> FIX )
                                    - this.iMapYPixelPos > this.SCREENHEIGHT * 3 >> 1 ) {
                                this.bEnemyBoss = false;
                                killEnemy( e );
                                this.iFormationNof[ this.iEnemyFormation[ e ] ]--;
                                this.I2EnemyBoss[ 0 ] = null;
                                this.I2EnemyBoss[ 1 ] = null;

                            }
                        }
                        break;

                    case 101 :

                        // rotor of the level 4 boss
                        if ( checkShipContact( this.iEnemyXFIX[ e ],
                                this.iEnemyYFIX[ e ], this.iEnemyR2[ e ] ) ) {
                            // Touching a rotor costs both it and the ship one point per frame.
                            this.iEnemyPower[ e ]--;
                            this.iShipDamage--;
                            newExplosion( this.iEnemyXFIX[ e ],
                                    this.iEnemyYFIX[ e ], 1 );

                        }

                        break;

                    case 110 :

                        // boss of level 1
                        if ( this.iEnemyVar1[ e ] == 0 ) {
                            // Same entry, roaming and reinforcements as the level 4 boss; its
                            // turrets shoot on their own.
                            this.iEnemyYFIX[ e ] += 100;
                            if ( ( this.iEnemyYFIX[ e ] >> FIX )
                                    - this.iMapYPixelPos > this.SCREENHEIGHT >> 1 ) {
                                this.iEnemyVar2[ e ] = 0;
                                this.iEnemyVar1[ e ] = 1;
                            }
                        }
                        if ( this.iEnemyVar1[ e ] == 1 ) {
                            int distX = Math.abs( this.iEnemyXFIX[ e ]
                                    - ( this.SCREENWIDTH >> 1 << FIX ) + ENEMY_STEP
                                    * DIR_X[ this.iEnemyVar2[ e ] ] );
                            int distY = Math.abs( this.iEnemyYFIX[ e ]
                                    - ( ( this.SCREENHEIGHT >> 1 ) + this.iMapYPixelPos << FIX )
                                    + ENEMY_STEP
                                    * DIR_Y[ this.iEnemyVar2[ e ] ] );
                            if ( distX < this.BOSSMOVEAROUNDX << FIX
                                    && distY < this.BOSSMOVEAROUNDY << FIX ) {
                                this.iEnemyXFIX[ e ] += ENEMY_STEP
                                        * DIR_X[ this.iEnemyVar2[ e ] ];

                                this.iEnemyYFIX[ e ] += ENEMY_STEP
                                        * DIR_Y[ this.iEnemyVar2[ e ] ];

                            } else {
                                this.iEnemyVar2[ e ] = rand( 0, 7 );

                            }
                            this.iBossVar1--;
                            if ( this.iBossVar1 <= 0 ) {
                                this.iBossVar1 = 200;

                                newEnemy( 3, this.iMapYPixelPos / this.sc.iTileSize - 1,
                                        rand( 7, 12 ) );

                            }

                            if ( this.iEnemies == 1 ) {
                                this.iEnemyVar1[ e ] = 2;
                            }
                        }

                        if ( this.iEnemyVar1[ e ] == 2 ) {

                            this.iEnemyYFIX[ e ] += 50;
                            if ( ( this.iEnemyYFIX[ e ] >> FIX )
                                    - this.iMapYPixelPos > this.SCREENHEIGHT * 3 >> 1 ) {
                                this.bEnemyBoss = false;
                                killEnemy( e );
                                this.iFormationNof[ this.iEnemyFormation[ e ] ]--;
                                this.I2EnemyBoss[ 0 ] = null;
                                this.I2EnemyBoss[ 1 ] = null;

                            }
                        }
                        break;

                    case 111 :

                        // turret of the level 1 boss
                        this.iEnemyVar3[ e ]--;
                        if ( this.iEnemyVar3[ e ] <= 0 ) {
                            // Fires a speed-800 seeker every var4 frames after the var3 start
                            // delay.
                            this.iEnemyVar3[ e ] = this.iEnemyVar4[ e ];

                            newSeekerBullet( 1, 10, this.iEnemyXFIX[ e ],
                                    this.iEnemyYFIX[ e ], true, 1, 800 );

                        }
                        break;

                    case 120 :

                        // boss of level 2
                        if ( this.iEnemyVar1[ e ] == 0 ) {
                            // Level 2 boss enters at half speed and sets its turret cycle; it
                            // roams at half steps.
                            this.iEnemyYFIX[ e ] += 50;
                            if ( ( this.iEnemyYFIX[ e ] >> FIX )
                                    - this.iMapYPixelPos > this.SCREENHEIGHT >> 1 ) {
                                this.iEnemyVar2[ e ] = 0;
                                this.iEnemyVar1[ e ] = 1;
                                this.iEnemyVar4[ e ] = 48;
                            }
                        }
                        if ( this.iEnemyVar1[ e ] == 1 ) {
                            int distX = Math.abs( this.iEnemyXFIX[ e ]
                                    - ( this.SCREENWIDTH >> 1 << FIX ) + ENEMY_STEP
                                    * DIR_X[ this.iEnemyVar2[ e ] ] );
                            int distY = Math.abs( this.iEnemyYFIX[ e ]
                                    - ( ( this.SCREENHEIGHT >> 1 ) + this.iMapYPixelPos << FIX )
                                    + ENEMY_STEP
                                    * DIR_Y[ this.iEnemyVar2[ e ] ] );
                            if ( distX < this.BOSSMOVEAROUNDX << FIX
                                    && distY < this.BOSSMOVEAROUNDY << FIX ) {
                                this.iEnemyXFIX[ e ] += ENEMY_STEP
                                        * DIR_X[ this.iEnemyVar2[ e ] ] >> 1;

                                this.iEnemyYFIX[ e ] += ENEMY_STEP
                                        * DIR_Y[ this.iEnemyVar2[ e ] ] >> 1;

                                // While roaming, one frame in 101 brings the turret out: it
                                // becomes touchable, var5 1 shows it, and the body switches to
                                // state 3.
                                if ( rand( 0, 100 ) == 0 ) {
                                    this.bEnemyTouchable[ 0 ] = true;
                                    this.iEnemyVar1[ e ] = 3;
                                    this.iEnemyVar5[ 0 ] = 1;

                                }

                            } else {
                                this.iEnemyVar2[ e ] = rand( 0, 7 );

                            }
                            if ( this.iEnemies == 1 ) {
                                this.iEnemyVar1[ e ] = 2;
                            }
                        }
                        // Every 100 frames until it leaves, a random pair or single of yellow
                        // enemies enters above the screen.
                        if ( this.iEnemyVar1[ e ] != 2 ) {
                            this.iBossVar1--;
                            if ( this.iBossVar1 <= 0 ) {
                                this.iBossVar1 = 100;

                                int m = rand( 0, 3 );
                                if ( m == 0 ) {

                                    newEnemy( 0, this.iMapYPixelPos / this.sc.iTileSize - 1,
                                            24 );

                                    newEnemy( 1, this.iMapYPixelPos / this.sc.iTileSize - 1,
                                            24 );

                                }
                                if ( m == 1 ) {

                                    newEnemy( this.sc.iMapTileWi - 1,
                                            this.iMapYPixelPos
                                            / this.sc.iTileSize - 1,
                                            23 );

                                    newEnemy( this.sc.iMapTileWi - 2,
                                            this.iMapYPixelPos
                                            / this.sc.iTileSize - 1,
                                            23 );

                                }
                                if ( m == 2 ) {

                                    newEnemy( rand( 0, this.sc.iMapTileWi
                                            - 1 ), this.iMapYPixelPos
                                            / this.sc.iTileSize - 1,
                                            22 );

                                }
                                if ( m == 3 ) {

                                    newEnemy( rand( 0, this.sc.iMapTileWi
                                            - 1 ), this.iMapYPixelPos
                                            / this.sc.iTileSize - 1,
                                            21 );

                                }
                            }
                        }
                        // The boss leaves once its turret slot no longer holds the turret or its
                        // power is gone.
                        if ( this.iEnemyVar1[ e ] == 3
                                && ( this.iEnemyType[ 0 ] != 121
                                || this.iEnemyPower[ 0 ] <= 0 ) ) {
                            this.iEnemyVar1[ e ] = 2;

                        }
                        if ( this.iEnemyVar1[ e ] == 2 ) {

                            this.iEnemyYFIX[ e ] += 37;
                            if ( ( this.iEnemyYFIX[ e ] >> FIX )
                                    - this.iMapYPixelPos > this.SCREENHEIGHT * 3 >> 1 ) {
                                this.bEnemyBoss = false;
                                killEnemy( e );
                                this.iFormationNof[ this.iEnemyFormation[ e ] ]--;
                                this.I2EnemyBoss[ 0 ] = null;
                                this.I2EnemyBoss[ 1 ] = null;

                            }
                        }
                        break;

                    case 121 :
                        // turret of the level 2 boss
                        if ( this.iEnemyVar5[ e ] >= 0 ) {
                            // The turret fires a seeker whenever its countdown is a multiple of
                            // 10. At 0 it fires a homing bullet, hides, becomes untouchable,
                            // resets to var4, and sends the body back to roaming.
                            this.iEnemyVar3[ e ]--;
                            if ( this.iEnemyVar3[ e ] % 10 == 0 ) {
                                newSeekerBullet( 1, 10, this.iEnemyXFIX[ e ],
                                        this.iEnemyYFIX[ e ], true, 1,
                                        800 );
                            }
                            if ( this.iEnemyVar3[ e ] <= 0 ) {
                                this.iEnemyVar3[ e ] = this.iEnemyVar4[ e ];
                                this.iEnemyVar1[ this.iBossEnemyNr ] = 1;
                                this.iEnemyVar5[ e ] = -1;
                                newBullet( 3, 10, this.iEnemyXFIX[ e ],
                                        this.iEnemyYFIX[ e ], true, 5,
                                        40, 0 );

                                this.bEnemyTouchable[ e ] = false;

                            }
                        }
                        break;

                    case 130 :

                        // boss of level 3
                        if ( this.iEnemyVar1[ e ] == 0 ) {

                            // Level 3 boss enters, then roams at half steps with green
                            // reinforcements every 200 frames.
                            this.iEnemyYFIX[ e ] += 100;
                            if ( ( this.iEnemyYFIX[ e ] >> FIX )
                                    - this.iMapYPixelPos > this.SCREENHEIGHT >> 1 ) {
                                this.iEnemyVar2[ e ] = 0;
                                this.iEnemyVar1[ e ] = 1;
                            }
                        }
                        if ( this.iEnemyVar1[ e ] == 1 ) {
                            int distX = Math.abs( this.iEnemyXFIX[ e ]
                                    - ( this.SCREENWIDTH >> 1 << FIX ) + ENEMY_STEP
                                    * DIR_X[ this.iEnemyVar2[ e ] ] );
                            int distY = Math.abs( this.iEnemyYFIX[ e ]
                                    - ( ( this.SCREENHEIGHT >> 1 ) + this.iMapYPixelPos << FIX )
                                    + ENEMY_STEP
                                    * DIR_Y[ this.iEnemyVar2[ e ] ] );
                            if ( distX < this.BOSSMOVEAROUNDX << FIX
                                    && distY < this.BOSSMOVEAROUNDY << FIX ) {
                                this.iEnemyXFIX[ e ] += ENEMY_STEP
                                        * DIR_X[ this.iEnemyVar2[ e ] ] >> 1;

                                this.iEnemyYFIX[ e ] += ENEMY_STEP
                                        * DIR_Y[ this.iEnemyVar2[ e ] ] >> 1;

                            } else {
                                this.iEnemyVar2[ e ] = rand( 0, 7 );

                            }
                            this.iBossVar1--;
                            if ( this.iBossVar1 <= 0 ) {
                                this.iBossVar1 = 200;

                                newEnemy( 3, this.iMapYPixelPos / this.sc.iTileSize - 1,
                                        rand( 13, 18 ) );

                            }

                            // The boss leaves once only it is alive or the arm in slot 0 has been
                            // destroyed.
                            if ( this.iEnemies == 1 || this.iEnemyType[ 0 ] != 131 ) {
                                this.iEnemyVar1[ e ] = 2;
                            }

                            // attack cycle: first half shooting, then the death ray
                            this.iEnemyVar3[ e ]--;
                            // Attack cycle of var4 frames counted down in var3: guns fire every 4
                            // frames in the first half, and the death ray is active for var3
                            // between var4 / 6 and var4 / 3.
                            if ( this.iEnemyVar3[ e ] <= 0 ) {
                                this.iEnemyVar3[ e ] = this.iEnemyVar4[ e ];
                            }
                            if ( this.iEnemyVar3[ e ] > this.iEnemyVar4[ e ]
                                    >> 1 ) {

                                if ( this.iEnemyVar3[ e ] % 4 == 0 ) {

                                    newBullet( 1,
                                            10,
                                            this.iEnemyXFIX[ e ]
                                                    + ( ( this.iForteress[ 4 ] - ( this.I2EnemyBoss[ 0 ].dx >> 1 ) ) << FIX ),
                                                    this.iEnemyYFIX[ e ]
                                                            + ( ( this.iForteress[ 5 ] - ( this.I2EnemyBoss[ 0 ].dy >> 1 ) ) << FIX ),
                                                            true, 3, 0, 400 );

                                    newBullet( 1,
                                            10,
                                            this.iEnemyXFIX[ e ]
                                                    + ( ( this.iForteress[ 6 ] - ( this.I2EnemyBoss[ 0 ].dx >> 1 ) ) << FIX ),
                                                    this.iEnemyYFIX[ e ]
                                                            + ( ( this.iForteress[ 7 ] - ( this.I2EnemyBoss[ 0 ].dy >> 1 ) ) << FIX ),
                                                            true, 3, 0, 400 );

                                }
                            } else if ( this.iEnemyVar3[ e ] > this.iEnemyVar4[ e ] / 6
                                    && this.iEnemyVar3[ e ] < this.iEnemyVar4[ e ] / 3 ) {
                                // The ray hits within one ray-sprite width either side of its
                                // origin and anywhere below it, costing 4 hull per frame.
                                int rayLeftX = this.iEnemyXFIX[ e ]
                                        + ( this.iForteress[ 2 ]
                                                - ( this.I2EnemyBoss[ 0 ].dx >> 1 )
                                                - this.I2DeathRay.dx << FIX );

                                int rayRightX = this.iEnemyXFIX[ e ]
                                        + ( this.iForteress[ 2 ]
                                                - ( this.I2EnemyBoss[ 0 ].dx >> 1 )
                                                + this.I2DeathRay.dx << FIX );

                                int rayTopY = this.iEnemyYFIX[ e ]
                                        + ( -( this.I2EnemyBoss[ 0 ].dy >> 1 )
                                                + this.iForteress[ 3 ] << FIX );

                                if ( this.iShipXFIX > rayLeftX
                                        && this.iShipXFIX < rayRightX
                                        && this.iShipYFIX > rayTopY ) {
                                    int offset = this.I2Ship.dx << 5;
                                    newExplosion( this.iShipXFIX
                                            + offset, this.iShipYFIX, 1 );

                                    newExplosion( this.iShipXFIX
                                            - offset, this.iShipYFIX, 1 );

                                    newExplosion( this.iShipXFIX, this.iShipYFIX
                                            + offset, 1 );

                                    newExplosion( this.iShipXFIX, this.iShipYFIX
                                            - offset, 1 );

                                    this.iShipDamage -= 4;
                                }
                            }
                        }
                        if ( this.iEnemyVar1[ e ] == 2 ) {

                            this.iEnemyYFIX[ e ] += 50;
                            if ( ( this.iEnemyYFIX[ e ] >> FIX )
                                    - this.iMapYPixelPos > this.SCREENHEIGHT
                                    * 3 >> 1 ) {
                                this.bEnemyBoss = false;
                                killEnemy( e );
                                this.iFormationNof[ this.iEnemyFormation[ e ] ]--;
                                this.I2EnemyBoss[ 0 ] = null;
                                this.I2EnemyBoss[ 1 ] = null;

                            }
                        }
                        break;

                    case 140 :

                        // boss of levels 0 and 5, body with two arms and a neck
                        if ( this.iEnemyVar1[ e ] == 0 ) {
                            // The level 0 and 5 boss enters at 200 units a frame and stops a
                            // sixteenth of a screen above the middle; its roaming box is centred
                            // there too.
                            this.iEnemyYFIX[ e ] += 200;
                            if ( ( this.iEnemyYFIX[ e ] >> FIX )
                                    - this.iMapYPixelPos > ( this.SCREENHEIGHT >> 1 )
                                    - ( this.SCREENHEIGHT << 2 >> 6 ) ) {
                                this.iEnemyVar2[ e ] = 0;
                                this.iEnemyVar1[ e ] = 1;
                            }
                        }
                        if ( this.iEnemyVar1[ e ] == 1 ) {
                            int distX = Math.abs( this.iEnemyXFIX[ e ]
                                    - ( this.SCREENWIDTH >> 1 << FIX ) + ENEMY_STEP
                                    * DIR_X[ this.iEnemyVar2[ e ] ] );
                            int distY = Math.abs( this.iEnemyYFIX[ e ]
                                    - ( ( this.SCREENHEIGHT >> 1 ) + this.iMapYPixelPos << FIX )
                                    + ( this.SCREENHEIGHT << 2 )
                                    + ENEMY_STEP
                                    * DIR_Y[ this.iEnemyVar2[ e ] ] );

                            if ( distX < this.BOSSMOVEAROUNDX << FIX
                                    && distY < this.BOSSMOVEAROUNDY << FIX ) {
                                this.iEnemyXFIX[ e ] += ENEMY_STEP
                                        * DIR_X[ this.iEnemyVar2[ e ] ];

                                this.iEnemyYFIX[ e ] += ENEMY_STEP
                                        * DIR_Y[ this.iEnemyVar2[ e ] ];

                            } else {
                                this.iEnemyVar2[ e ] = rand( 0, 7 );

                            }
                            this.iBossVar1--;
                            if ( this.iBossVar1 <= 0 ) {
                                this.iBossVar1 = 200;

                            }

                            // leave once both arms and the head are destroyed
                            if ( ( this.iEnemyType[ this.iGooseLeftArmNr ] != 141
                                    || this.iEnemyPower[ this.iGooseLeftArmNr ] <= 0 )
                                    && ( this.iEnemyType[ this.iGooseRightArmNr ] != 141
                                    || this.iEnemyPower[ this.iGooseRightArmNr ] <= 0 )
                                    && ( this.iEnemyType[ this.iGooseHeadNr ] != 141
                                    || this.iEnemyPower[ this.iGooseHeadNr ] <= 0 ) ) {
                                // The boss leaves only after the root segment of each chain is
                                // gone or drained.
                                this.iEnemyVar1[ e ] = 2;

                            }
                        }

                        if ( this.iEnemyVar1[ e ] == 2 ) {

                            this.iEnemyYFIX[ e ] += 50;
                            if ( ( this.iEnemyYFIX[ e ] >> FIX )
                                    - this.iMapYPixelPos > this.SCREENHEIGHT
                                    * 3 >> 1 ) {
                                this.bEnemyBoss = false;
                                killEnemy( e );
                                this.iFormationNof[ this.iEnemyFormation[ e ] ]--;
                                for ( int i = 0; i < BOSS_IMAGES; i++ ) {
                                    this.I2EnemyBoss[ i ] = null;

                                }
                            }
                        }
                        {
                            // attach the first segment of each chain to the body
                            if ( this.iEnemyType[ this.iGooseLeftArmNr ] == 141 ) {

                                // Pin each chain's root segment to its mount on the body every
                                // frame; the rest follow through case 141.
                                this.iEnemyXFIX[ this.iGooseLeftArmNr ] = this.iEnemyXFIX[ e ]
                                        + ( this.iGoose[ 0 ] << FIX )
                                        - ( this.I2EnemyBoss[ 0 ].dx << 5 );

                                this.iEnemyYFIX[ this.iGooseLeftArmNr ] = this.iEnemyYFIX[ e ]
                                        + ( this.iGoose[ 1 ] << FIX )
                                        - ( this.I2EnemyBoss[ 0 ].dy << 5 );

                            }
                            if ( this.iEnemyType[ this.iGooseRightArmNr ] == 141 ) {

                                this.iEnemyXFIX[ this.iGooseRightArmNr ] = this.iEnemyXFIX[ e ]
                                        + ( this.iGoose[ 4 ] << FIX )
                                        - ( this.I2EnemyBoss[ 0 ].dx << 5 );

                                this.iEnemyYFIX[ this.iGooseRightArmNr ] = this.iEnemyYFIX[ e ]
                                        + ( this.iGoose[ 5 ] << FIX )
                                        - ( this.I2EnemyBoss[ 0 ].dy << 5 );

                            }
                            if ( this.iEnemyType[ this.iGooseHeadNr ] == 141 ) {

                                this.iEnemyXFIX[ this.iGooseHeadNr ] = this.iEnemyXFIX[ e ]
                                        + ( this.iGoose[ 2 ] << FIX )
                                        - ( this.I2EnemyBoss[ 0 ].dx << 5 );

                                this.iEnemyYFIX[ this.iGooseHeadNr ] = this.iEnemyYFIX[ e ]
                                        + ( this.iGoose[ 3 ] << FIX )
                                        - ( this.I2EnemyBoss[ 0 ].dy << 5 );

                            }
                        }

                        // Touching the body hurts the ship, though the body cannot be hurt.
                        if ( checkShipContact( this.iEnemyXFIX[ e ],
                                this.iEnemyYFIX[ e ], this.iEnemyR2[ e ] ) ) {
                            this.iShipDamage--;
                            newExplosion( this.iShipXFIX, this.iShipYFIX, 1 );

                        }

                        break;

                    case 141 :
                        // chain segment: while linked, pull the next segment after it
                        if ( this.iEnemyVar5[ e ] >= 0 ) {
                            // A linked segment pulls its successor toward a point offset by half
                            // its own var1 and var2, plus a share that follows the boss's heading
                            // (straight down while it enters). Example: the neck's var1 0 leaves
                            // only the vertical offset, so it hangs below its parent.
                            int joint = this.iEnemyVar5[ e ];

                            if ( this.iEnemyType[ joint ] == 141
                                    && this.iEnemyPower[ joint ] > 0 ) {
                                int bossDir = this.iEnemyVar2[ this.iBossEnemyNr ];

                                int dx = DIR_X[ bossDir ];

                                int dy = DIR_Y[ bossDir ];

                                if ( this.iEnemyVar1[ this.iBossEnemyNr ] == 0 ) {
                                    dx = 0;
                                    dy = 2;
                                }

                                dx *= 5;
                                dy *= 5;

                                int pX = this.iEnemyXFIX[ e ]
                                        + ( this.iEnemyVar1[ e ] >> 1 )
                                        + ( Math.abs( this.iEnemyVar1[ e ] ) * dx >> 3 );

                                int pY = this.iEnemyYFIX[ e ]
                                        + ( this.iEnemyVar2[ e ] >> 1 )
                                        + ( Math.abs( this.iEnemyVar2[ e ] ) * dy >> 3 );

                                // The successor moves a quarter of the way to that point each
                                // frame, so the chain trails smoothly.
                                this.iEnemyXFIX[ joint ] += ( pX - this.iEnemyXFIX[ joint ] ) >> 2;

                                this.iEnemyYFIX[ joint ] += ( pY - this.iEnemyYFIX[ joint ] ) >> 2;

                                break;
                            }
                            // next segment is gone: this one becomes the tip
                            this.iEnemyVar5[ e ] = -1;

                            this.bEnemyTouchable[ e ] = true;
                            break;
                        }

                        // The tip fires straight down about once in 41 frames.
                        if ( rand( 0, 40 ) == 0 ) {
                            newBullet( 1, 10, this.iEnemyXFIX[ e ],
                                    this.iEnemyYFIX[ e ], true, 1, 0, 200 );

                        }
                        if ( checkShipContact( this.iEnemyXFIX[ e ],
                                this.iEnemyYFIX[ e ], this.iEnemyR2[ e ] ) ) {
                            this.iShipDamage--;
                            newExplosion( this.iShipXFIX, this.iShipYFIX, 1 );
                        }

                        break;

                    default :
                        break;
                }
                // Drained enemies are removed here, after their behaviour has run for this frame.
                if ( this.iEnemyPower[ e ] <= 0 ) {
                    killEnemy( e );
                } else {
                    if ( shape < 100
                            && ( ( this.iEnemyYFIX[ e ] >> FIX )
                                    - this.iMapYPixelPos > this.SCREENHEIGHT
                                    + this.SCREENHEIGHT || ( this.iEnemyYFIX[ e ] >> FIX )
                                                           - this.iMapYPixelPos < -this.SCREENHEIGHT ) ) {
                        killEnemy( e );
                        // Scrolling away removes the member from its formation and voids the
                        // formation's bonus.
                        this.iFormationNof[ this.iEnemyFormation[ e ] ]--;
                        this.iFormationBonus[ this.iEnemyFormation[ e ] ] = -1;

                    }
                }
            }
        }
    }

    void runExplosions() {
    }

    /**
     * Ticks the special weapon timer and ends the weapon at 0. Mode 0 also fires a single shot
     * here every other frame; the other modes fire from run.
     */
    void runSuperBullets() {
        this.iSuperBulletTime--;
        if ( this.iSuperBulletTime <= 0 ) {
            this.bSuperBullet = false;
            return;
        }
        switch ( this.iSuperBulletRunning ) {
            case 0 :

                if ( ( this.iSuperBulletTime & 1 ) == 0 ) {
                    newBullet( 1, 0, this.iShipXFIX, this.iShipYFIX - 640, false,
                            1, 0, -BULLET_SPEED );

                }
                break;
        }
    }

    /**
     * Sets a colour blended from pair colour: fade 0 gives the pair's second row and each step
     * moves an eighth toward the first; fade is clamped to 0..7. Example: pair 0 at fade 4 gives
     * red (132 * 4 + 250 * 4) / 8 = 191.
     */
    void setColor( Graphics graphics, int colour, int fade ) {
        if ( fade < 0 ) {
            fade = 0;
        }
        if ( fade >= 8 ) {
            fade = 7;
        }
        // blend between the two colours of the pair
        int col = colour << 1;
        int r = ( this.iBonusColor[ col ][ 0 ] * fade + this.iBonusColor[ col + 1 ][ 0 ]
                * ( 8 - fade ) )
                / 8;
        int g = ( this.iBonusColor[ col ][ 1 ] * fade + this.iBonusColor[ col + 1 ][ 1 ]
                * ( 8 - fade ) )
                / 8;

        int b = ( this.iBonusColor[ col ][ 2 ] * fade + this.iBonusColor[ col + 1 ][ 2 ]
                * ( 8 - fade ) )
                / 8;
        graphics.setColor( r, g, b );

    }

    /**
     * Bubble-sorts iEnemySortOrder by each slot's sort value, repeating passes until none swaps.
     * Free slots keep their old values and are sorted along with live ones.
     */
    void sortEnemies() {
        boolean noMoreChange = false;

        while ( !noMoreChange ) {
            noMoreChange = true;
            for ( int i = 0; i < ENEMY_SLOTS - 1; i++ ) {
                if ( this.iEnemySortOrderValue[ this.iEnemySortOrder[ i ] ]
                        > this.iEnemySortOrderValue[ this.iEnemySortOrder[ i + 1 ] ] ) {
                    noMoreChange = false;
                    int a = this.iEnemySortOrder[ i ];
                    this.iEnemySortOrder[ i ] = this.iEnemySortOrder[ i + 1 ];

                    this.iEnemySortOrder[ i + 1 ] = a;

                }
            }
        }
    }

    /**
     * Integer square root, rounded down, built one bit at a time from bit 15 downward: a bit is
     * kept when the square of the result with it stays within v. Negative input gives -1. Example:
     * 50 keeps 4, then 6 (36), then 7 (49), and returns 7.
     */
    public int sqrt( int v ) {
        int r = 0;
        if ( v < 0 ) {
            return -1;
        }
        if ( v == 0 ) {
            return 0;
        }

        // integer square root, one bit at a time from the highest
        int b;
        // Values of 2 or less start at bit 1; everything else starts at bit 15.
        if ( v <= ( 1 << this.sqrtMinBit ) ) {
            b = 1 << this.sqrtMinBit;
        } else {
            b = 1 << ( this.sqrtMaxBit - 2 + this.sqrtMinBit >> 1 );
        }
        while ( b != 0 ) {
            int t = ( r + b ) * ( r + b );
            if ( t <= v ) {
                r += b;

            }
            // An exact square returns as soon as it is matched.
            if ( t == v ) {
                return r;

            }
            b = b >> 1;
        }
        return r;
    }
}
