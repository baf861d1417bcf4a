/*
 * Runs an isometric collect-the-treasure game on libGDX: create() builds three stages, fonts,
 * textures and audio, and the status string decides which screen InitScreen builds (menu, level
 * grid, scores, help, loading or game). Each render() ticks CountTime, draws the background, the
 * world stage through a camera that follows the man, and the HUD stage, and in game calls
 * DrawScreenGame, which polls input and advances the man, items, enemies, bumerangs and particles.
 * A level comes from a TMX map turned into the int grids map and items, which drive tile
 * placement, random spawning, blocking and a breadth-first path search. Preferences keep the
 * highest unlocked level and a ten-entry score table. Nearly every method shares scratch fields
 * such as obj, rect, img, str, n and id, so a call can overwrite values its caller is still using.
 */
package com.pelviza.terraincognita;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Files.FileType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.FPSLogger;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.input.GestureDetector.GestureListener;
import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.TiledMapTileSet;
import com.badlogic.gdx.maps.tiled.TiledMapTileSets;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.SnapshotArray;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import java.util.Comparator;
import java.util.Iterator;

/**
 * Registered through an InputMultiplexer as both the gesture listener and the raw input processor.
 * Almost every callback returns false, so events keep flowing, and the raw touch methods forward
 * them to the stages by hand.
 */
public class TerraIncognita implements ApplicationListener, GestureListener, InputProcessor  {
	GL20 gl;   
	/**
	 * stageBG draws only the background image, stage2 the world (tiles and items) through the
	 * moving camera cam, and stage the fixed HUD, menus and splash; render draws them in that
	 * order, back to front.
	 */
	Stage stage, stage2, stageBG;
	SpriteBatch batch, batchMap;
	BitmapFont font, fontSmall, fontBig;
	LabelStyle style, styleSmall, styleBig;
	/**
	 * grpTiles holds flat things drawn first in stage2 (ground tiles, shadows, bonuses, ice);
	 * grpItems holds upright things sorted by y every frame; grpGame holds HUD or menu widgets and
	 * grpSplash the result overlay above it.
	 */
	Group grp, grpSplash, grpGame, grpItems, grpTiles;
	Image btn, btnMenu, btnPause, btnMusic, btnSound, btnBum, btnJoy;
	Image img;
	/**
	 * actTimeBase and actTimeScale form the bonus countdown bar; actorArrow points toward the
	 * nearest item while the arrow bonus runs.
	 */
	Actor actor, actBGStats, actTimeBase, actTimeScale, actorArrow, actorMan;
	Texture tex;
	Label lbl, lblLevel, lblFPS, lblItems, lblScore, lblLife, lblTime;
	Texture imgArrow, imgAura, imgBGMenu, imgBGOptions, imgBGSky, imgBonus, imgBumerang, imgButtonBG, imgButtonBum, imgButtonMenu, imgButtonMusic, imgButtonPause, imgButtonRestart, imgButtonSound;
	Texture imgCircle, imgFlame, imgFlameGround, imgFlameSmall, imgHeart, imgItems, imgJewels, imgJoystick, imgJoystickBase, imgLevel; 
	Texture imgManLeft, imgManRight, imgManUp, imgManDown, imgSplash, imgTimeBase, imgTimeScale, imgTitle;
	Texture imgEnemyBall, imgEnemyBallLava, imgEnemyBallSharp, imgEnemyBallSteel, imgEnemyBarrel, imgEnemyBat, imgEnemyButterfly, imgEnemyCrow, imgEnemyDeerEat, imgEnemyDeerLook, imgEnemyDeerRun, imgEnemyDeerWalk, imgEnemyDino, imgEnemyDragon, imgEnemyDragon2;
	Texture imgEnemyDragonfly, imgEnemyLion, imgEnemyMouse, imgEnemyPtero, imgEnemyRabbit, imgEnemySkelet, imgEnemySpider, imgEnemyStone, imgEnemySwamp, imgEnemyTroll, imgEnemyWasp, imgEnemyWolf, imgEnemyWorm;
	Texture imgFloor, imgGround, imgGround2, imgGround3, imgHouse, imgIce, imgPlant, imgPlant2, imgStatue, imgStone, imgTree, imgTree2, imgWall;
	TextureRegion rect, rect2;
	TiledMap tiledMap;
	TiledMapTileLayer layer;
	TiledMapTileSet ts, ts2;
	TiledMapTileSets tileSets;
	TiledMapTileLayer.Cell tileCell;
	TextureAtlas tileAtlas;
	AssetManager manager;
	Sound SoundBubbles, SoundBumerang, SoundCollect, SoundFire, SoundMenu, SoundSplash;
	Sound SoundAppear;
	long idSoundCollect;
	Music music, jungle1, jungle2, jungle3, jungle4, rain, swamp1, swamp2, water1, water2, wind1, wind2, wind3;	
	ParticleEffect parEffect, parEffect2;
	ParticleEmitter parEmitter;
	/**
	 * Live particle effects; DrawPar draws each into batch and removes and disposes it once
	 * complete, and InitScreenGame disposes any leftovers.
	 */
	Array<ParticleEffect> masPar = new Array<ParticleEffect>();
	/**
	 * obj, obj2 and objEnemy are shared scratch references that many methods overwrite, lookups
	 * such as GetObj included; a caller must not expect them to survive a call into another
	 * method.
	 */
	GameObject obj, obj2, objEnemy, objTextScore, objManPower, objMan;
	GameObject objBum, objBum2;
	/**
	 * masBonus, masEnemy, masItems and masItemsStatic hold the live pickups, creatures,
	 * collectibles and animated fire objects of the current level, each rebuilt by its Init
	 * method.
	 */
	Array<GameObject> masBonus = new Array<GameObject>();
	Array<GameObject> masEnemy = new Array<GameObject>();	
	Array<GameObject> masItems = new Array<GameObject>();	
	Array<GameObject> masItemsStatic = new Array<GameObject>();
	/**
	 * masMap holds one hidden tile per ground-type map cell in row-major order, so masMap.get(y*fw
	 * + x) is the tile at (x, y) only while every layer-0 cell is a ground-type tile.
	 */
	Array<GameObject> masMap = new Array<GameObject>();
	/**
	 * masMapItems holds the layer-1 scenery images (houses, trees, walls and the like), shown or
	 * hidden by their distance to the man.
	 */
	Array<GameObject> masMapItems = new Array<GameObject>();
	/**
	 * Ten high-score entries, best first, loaded from and saved to preferences.
	 */
	Array<GameObject> masScores = new Array<GameObject>();
	Array<GameObject> masTextScore = new Array<GameObject>();
	Array<GameObject> masTiles = new Array<GameObject>();
	/**
	 * Candidate enemy types for the current area, rebuilt on every InitEnemyData call.
	 */
	Array<Integer> masEnemyType = new Array<Integer>();
	/**
	 * Tile ids of blocking scenery; CheckMove refuses a step onto a cell whose layer-1 id is in
	 * this list.
	 */
	Array<Integer> masStop = new Array<Integer>();
 	/**
 	 * FIFO queue of cell indices for the breadth-first wave; entries are never removed, and count
 	 * walks through it.
 	 */
 	Array<Integer> masWave = new Array<Integer>();
	Array<String> masHelp = new Array<String>();
	Array<String> masMenu = new Array<String>();
	/**
	 * masSound feeds the random ambient picks of PlaySounds; masSounds collects the sounds of fire
	 * objects for StopSound and StartSound.
	 */
	Array<Sound> masSound = new Array<Sound>();
	Array<Sound> masSounds = new Array<Sound>();
	Thread thread;
	Vector2 posPre = new Vector2();
	FPSLogger fps = new FPSLogger();
	OrthographicCamera cam;
	Input input, input2;
	Input.TextInputListener textListener;
	Preferences prefs;
	SnapshotArray<Actor> masMiniMapItems, masMiniMapTiles;
	InputProcessor inputProc, inputProc2;
	Comparator<Actor> comp = new Comparator<Actor>() {
		public int compare(Actor act1, Actor act2) {
			return 0;
		}
	};
	
	/**
	 * W and H are the screen size and WC/HC the 800x480 layout size the ss scale is based on; fw
	 * and fh become the map size in cells and tw/th the tile pixel size once LoadLevel runs; sx
	 * and sy are the screen position of cell (0, 0).
	 */
	int H, W, WC=800, HC=480, fw=64, fh=64, tw, th, sx, sy, xp, yp, xStart, xe, yStart, ye, xRange, yRange;
	int bw, bh, buttonWidth, buttonHeight, menuNum, menuNumPre, menuX, menuY, menuWidth, menuHeight, menuSpace, menuStartX, menuStartY;
	int xPos, yPos, area, levelX, levelY, levelNum, levelNumPre, levelWidth, levelHeight, levelSpaceX, levelSpaceY, levelStartX, levelStartY;
	int countSec, countMin, countHour, countCell, countCells, count, countCollect, countItems, countPerTime, countGoals;
	int num, id, n, c, k, tempMas, rnd, rnd2, temp, countSlide, countPower, countAngle, idMap, idBonus;
	int numItems, numCells, cell, cellNear;
	int timeBonusLeft, timeProc, scoreLevel;
	int[] masWaveCount;
	int[][] map, mapTemp, items, itemsTemp;
	/**
	 * cam.zoom is set to 1/zoom, so zoom 1 shows the world at one screen pixel per unit.
	 */
	float zoom=1, scMap=8;
	float jcx, jcy;
	/**
	 * angleJoy is the joystick direction in degrees as returned by FindAngle, so it ranges from
	 * -180 to 180.
	 */
	float dist, distX, distY, distItem, distPre, distMin, angle, angleJoy=90, mouseX, mouseY, xItem, yItem;
	float x1,y1,x2,y2,speed=2,speedEnemy=1.5f;
	float bumPosX, bumPosY, bumRange, bumShiftX, bumShiftY;
	float frame, frameBonus, frameFollow, frameLoadEnemy, frameLoadGame, frameLoadWorld;
	/**
	 * Degree-to-radian and radian-to-degree factors, pi/180 and 180/pi.
	 */
	float D2R=0.017453292f, R2D=57.29578f;
	/**
	 * ss is screen width over 800, the scale applied to every layout size; cs is the cell width in
	 * pixels, 64*ss truncated, and every world position is built from it.
	 */
	float pan, volume, ss, cs, dt, scrollX, scrollY, maxDistSound;

	/**
	 * timerBonus, timerLoadGame, timerLoadWorld and timerLoadEnemy gate the per-second counters in
	 * CountTime; loadWorld and loadEnemy make each loading step run once.
	 */
	boolean ExitMap, bonus, touch, timerBonus, loadEnemy, loadGame, loadWorld, timerLoadEnemy, timerLoadGame, timerLoadWorld;
	/**
	 * paused freezes all game updates in DrawScreenGame; splash is true while the result overlay
	 * is up and blocks the buttons; touchBum is cleared at the start of every CheckMultiTouch.
	 */
	boolean drawDebug, mouseDown, touchBum, move, select, found, paused, splash, start;
	/**
	 * arrow and bumerang mark the active bonus; joystick is true while a touch steers the man;
	 * bumFly is true while the first bumerang is in flight and blocks another throw.
	 */
	boolean arrow, joystick, bumerang, bumFly;
	boolean android=true, musicPlay=true, soundPlay=true, buttonOver;
	
	/**
	 * gameFolder names the Preferences store that holds the saved level and scores.
	 */
	String str, str2, GameTime, GameTimeSec, GameTimeMin, GameTimeHour, Lang, gameFolder="terraincognita", playerName="PLAYER1", message;
	String StringEnterName, StringNext, StringClose, StringPlayer, StringTime, StringLevel, StringLevels, StringScore, StringScores;
	String StringLives, StringAuthor, StringMenu, StringHelp, StringOptions, StringCredits, StringPlay, StringExit;
	/**
	 * status selects the screen: menu, levels, scores, info, game, or the load, loadWorld and
	 * loadEnemy steps; InitScreen and render branch on it.
	 */
	String status, splashStatus;
	/**
	 * levelSaved is the highest unlocked level and level the one being played; scorePerItem is
	 * recomputed by AddScore.
	 */
	int levelSaved, level, life, score, scoreHigh, scoreLife, scorePerClick, scorePerItem;
	
	//constants
	int idJungle=1, idRain=2, idSwamp=3, idWater=4, idWind=5;
	/**
	 * Enemy movement modes: wander in random legs, head for a point near the man, or walk a path
	 * found by the wave search.
	 */
	int idMoveRandom=1, idMoveCheck=2, idMoveFollow=3;
	/**
	 * Deer actions, numbered 1 to 4 so a random value in that range picks one.
	 */
	int idActionEat=1, idActionLook=2, idActionRun=3, idActionWalk=4;
	/**
	 * Enemy type ids, stored in GameObject.type and matched in InitEnemyData and InitEnemyImage.
	 */
	int idEnemyBall=0, idEnemyBallLava=1, idEnemyBallSharp=2, idEnemyBallSteel=3, idEnemyBarrel=4, idEnemyBat=5, idEnemyButterfly=6, idEnemyCrow=7;
	int idEnemyDeer=8, idEnemyDino=9, idEnemyDragon=10, idEnemyDragon2=11, idEnemyDragonfly=12, idEnemyLion=13, idEnemyMouse=14, idEnemyPtero=15; 
	int idEnemyRabbit=16, idEnemySkelet=17, idEnemySpider=18, idEnemyStone=19, idEnemySwamp=20, idEnemyTroll=21, idEnemyWasp=22, idEnemyWolf=23; 
	int idEnemyWorm=24;
	/**
	 * maxLevel equals colsLevels*rowsLevels, 9*5 = 45, the grid InitLevels draws; numBonus is the
	 * number of bonus kinds, ids 0 to 2 in ActivateBonus.
	 */
	int maxLevel=45, numBonus=3, colsLevels=9, rowsLevels=5, numBalls=7, bgNum=1;
	/**
	 * maxItems and maxJewels are the column counts of the item and jewel sheets; dv is the
	 * visibility radius in cells around the man; nl is the number of levels per area and per map
	 * set.
	 */
	int maxItems=11, maxJewels=16, dv=20, nl=5;
	/**
	 * Bonus duration in seconds, counted down by CountTime.
	 */
	int timeBonus=20;

	/**
	 * The handler is kept only for ShowAds calls, made when android is true.
	 */
	public TerraIncognita(IActivityRequestHandler myRequestHandler) {
		this.myRequestHandler = myRequestHandler;
	}
    private IActivityRequestHandler myRequestHandler;
	
	/**
	 * Measures the screen, derives layout sizes from ss, builds the stages, input chain, fonts and
	 * groups, then loads text, audio, saved progress and textures before building the first
	 * screen. Init, LoadAudio and LoadInfo must run before InitScreen, since the menu needs
	 * masMenu and the level grid needs levelSaved.
	 */
	@Override
	public void create() {	
		// status is menu here and nothing before the branch at the end changes it, so create()
		// loads all textures directly and skips the loading screen.
		status = "menu";
		W = Gdx.graphics.getWidth();
		H = Gdx.graphics.getHeight();		
		// Example: a 1280-pixel-wide screen gives ss 1.6, so bw and bh become 64 and buttonWidth
		// 224.
		ss=(float) W / WC;		
		bw = (int)(40*ss);
		bh = (int)(40*ss);
		buttonWidth = (int)(140*ss);
		buttonHeight = (int)(40*ss);
		level = 1;
		// Truncated before storing: ss 1.6 gives 102.4, stored as 102.
		cs=(int)(ss*64);		
		// Reference distance for PlaySoundPro: an object this close plays at full volume, and
		// volume falls off as maxDistSound/dist beyond it.
		maxDistSound = cs/10f;
		
		gl = Gdx.graphics.getGL20();

		stage = new Stage(new StretchViewport(W, H));
		stage2 = new Stage(new StretchViewport(W, H));
		stageBG = new Stage(new StretchViewport(W, H));
		// Only stage2 uses this camera, so the world scrolls while the other stages keep their own
		// fixed cameras.
		cam = new OrthographicCamera(W, H);
		cam.position.set(W/2, H/2, 0);
        cam.zoom = 1/zoom;
		stage2.getViewport().setCamera(cam);
        
    	// The gesture detector sees events first; every gesture callback here returns false, so
    	// the same events then reach this class's touchDown, touchUp and touchDragged, which hand
    	// them to the stages.
    	InputMultiplexer multi = new InputMultiplexer();
    	GestureDetector gesture=new GestureDetector(this);
		multi.addProcessor(gesture);
		multi.addProcessor(this);
		input = Gdx.app.getInput();
		input.setInputProcessor(multi);	
		// Lets keyDown receive the Android back key instead of the system closing the app.
		input.setCatchBackKey(true);
		
		prefs = Gdx.app.getPreferences(gameFolder);
		
		//fonts
		font = new BitmapFont(Gdx.files.internal("data/fnt/font.fnt"), false);
		fontSmall = new BitmapFont(Gdx.files.internal("data/fnt/font.fnt"), false);
		fontBig = new BitmapFont(Gdx.files.internal("data/fnt/font.fnt"), false);		
		font.getData().setScale(0.4f*ss);
		fontSmall.getData().setScale(0.2f*ss);
		fontBig.getData().setScale(0.5f*ss);
		// Label styles share the font objects, so text drawn with style follows the 0.4*ss scale
		// of font.
		style = new LabelStyle(font, font.getColor());
		styleBig = new LabelStyle(fontBig, fontBig.getColor());
		styleSmall = new LabelStyle(fontSmall, fontSmall.getColor());

		obj = new GameObject();
        
		grpGame = new Group();
		grpItems = new Group();
		grpSplash = new Group();
		grpTiles = new Group();
		
		// Loaded ahead of the others because the loading screen draws it before LoadImageGame
		// runs.
		imgBGOptions = LoadImage("img/bgOptions.jpg");
		
		batch = new SpriteBatch();
		batchMap = new SpriteBatch();
		
		// Must precede InitScreen: InitMenu sizes its column from masMenu.
		Init();
		
		LoadAudio();
		
		// Sets levelSaved and level from preferences and fills masScores before any screen reads
		// them.
		LoadInfo();
		
		// The load branch shows a loading screen and lets CountTime and render load the rest in
		// timed steps; the other branch loads all textures at once.
		if (status.equals("load")) {
			InitScreenLoad();
		} else {	
			LoadImageGame();
			LoadImageWorld();
			LoadImageEnemy();
			InitScreen();
		}

	}
	
	/**
	 * Loads a texture from data/ with linear filtering; the result is also left in the shared tex
	 * field.
	 */
	public Texture LoadImage(String str) {
		tex = new Texture(Gdx.files.internal("data/" +str));
		tex.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		return tex;
	}
	
	/**
	 * Frees fonts, textures, music, sounds, batches and stages. Each field is disposed without a
	 * null check, so all three texture load methods and LoadAudio must have run first.
	 */
	public void dispose() {
		font.dispose();
		fontBig.dispose();
		fontSmall.dispose();
		imgArrow.dispose();
		imgAura.dispose();
		imgBGMenu.dispose();
		imgBGOptions.dispose();
		imgBGSky.dispose();
		imgBonus.dispose();
		imgBumerang.dispose();
		imgButtonBG.dispose();
		imgButtonBum.dispose();
		imgButtonMenu.dispose();
		imgButtonMusic.dispose();
		imgButtonPause.dispose();
		imgButtonRestart.dispose();
		imgButtonSound.dispose();
		imgCircle.dispose();
		imgFlame.dispose();
		imgFlameGround.dispose();
		imgFlameSmall.dispose();
		imgHeart.dispose();
		imgItems.dispose();
		imgJewels.dispose();
		imgJoystick.dispose();
		imgJoystickBase.dispose();
		imgLevel.dispose();
		imgManLeft.dispose();
		imgManRight.dispose();
		imgManUp.dispose();
		imgManDown.dispose();
		imgSplash.dispose();
		imgTimeBase.dispose();
		imgTimeScale.dispose();
		imgTitle.dispose();
		imgEnemyBall.dispose();
		imgEnemyBallLava.dispose();
		imgEnemyBallSharp.dispose();
		imgEnemyBallSteel.dispose();
		imgEnemyBarrel.dispose();
		imgEnemyBat.dispose();
		imgEnemyButterfly.dispose();
		imgEnemyCrow.dispose();
		imgEnemyDeerEat.dispose();
		imgEnemyDeerLook.dispose();
		imgEnemyDeerRun.dispose();
		imgEnemyDeerWalk.dispose();
		imgEnemyDino.dispose();
		imgEnemyDragon.dispose();
		imgEnemyDragon2.dispose();
		imgEnemyDragonfly.dispose();
		imgEnemyLion.dispose();
		imgEnemyMouse.dispose();
		imgEnemyPtero.dispose();
		imgEnemyRabbit.dispose();
		imgEnemySkelet.dispose();
		imgEnemySpider.dispose();
		imgEnemyStone.dispose();
		imgEnemySwamp.dispose();
		imgEnemyTroll.dispose();
		imgEnemyWasp.dispose();
		imgEnemyWolf.dispose();
		imgEnemyWorm.dispose();
		imgFloor.dispose();
		imgGround.dispose();
		imgGround2.dispose();
		imgGround3.dispose();
		imgHouse.dispose();
		imgIce.dispose();
		imgPlant.dispose();
		imgPlant2.dispose();
		imgStatue.dispose();
		imgStone.dispose();
		imgTree.dispose();
		imgTree2.dispose();
		imgWall.dispose();
		jungle1.dispose();
		jungle2.dispose();
		jungle3.dispose();
		jungle4.dispose();
		rain.dispose();
		swamp1.dispose();
		swamp2.dispose();
		water1.dispose();
		water2.dispose();
		wind1.dispose();
		wind2.dispose();
		wind3.dispose();
		SoundBubbles.dispose();
		SoundBumerang.dispose();
		SoundCollect.dispose();
		SoundFire.dispose();
		SoundMenu.dispose();
		SoundSplash.dispose();
		SoundAppear.dispose();
		music.dispose();
		batch.dispose();
		batchMap.dispose();
		stage.dispose();
		stage2.dispose();
		stageBG.dispose();
	}
	
	/**
	 * Fills the UI strings and help lines for the language in Lang, then the three main menu
	 * labels; InitMenu names the buttons bMenu0 to bMenu2 in this order and its click handler maps
	 * them to levels, scores and info.
	 */
	public void Init() {
		// Fixed to en, so only the first block below runs.
		Lang = "en";
		
		if (Lang.equals("en")) {
			StringAuthor = "Ivan Petrov";
			StringClose = "CLOSE";
			StringCredits = "CREDITS";
			StringEnterName = "enter your name";
			StringExit = "EXIT";
			StringHelp = "HELP";
			StringLevel = "Level";
			StringLevels = "LEVELS";
			StringLives = "Lives"; 
			StringMenu = "MENU";
			StringNext = "NEXT";
			StringOptions = "OPTIONS";
			StringPlay = "PLAY";
			StringPlayer = "Player";
			StringScore = "Score";
			StringScores = "SCORES";
			StringTime = "Time";
			masHelp.add("Help the treasure hunter to survive.");
			masHelp.add("Avoid danger creatures and objects.");
			masHelp.add("Collect all items to complete a level.");
			// The empty entry becomes a blank row between the two help paragraphs in InitTextHelp.
			masHelp.add("");
			masHelp.add("Use power bonus to get a shield.");
			masHelp.add("Use arrow bonus to locate a treasure.");
		}
		if (Lang.equals("ru")) {
			StringAuthor = "Иван Петров";
			StringClose = "ЗАКРЫТЬ";
			StringCredits = "АВТОРЫ";
			StringEnterName = "введите ваше имя";
			StringExit = "ВЫХОД";
			StringHelp = "ПОМОЩЬ";
			StringLevel = "Уровень";
			StringLevels = "УРОВНИ";
			StringLives = "Жизни";
			StringMenu = "МЕНЮ";
			StringNext = "ДАЛЬШЕ";
			StringOptions = "ОПЦИИ";
			StringPlay = "СТАРТ";
			StringPlayer = "Игрок";
			StringScore = "Очки";
			StringScores = "ОЧКИ";
			StringTime = "Время";
			
			masHelp.add("");
			masHelp.add("");
			masHelp.add("");
			masHelp.add("");
		}	

		// Cleared first so calling Init again does not duplicate menu entries.
		masMenu.clear();
		masMenu.add(StringPlay);
		masMenu.add(StringScores);
		masMenu.add("INFO");
	}	

	/**
	 * Builds the loading screen and starts the staged load. CountTime then moves status to
	 * loadWorld after 3 seconds, where render calls DrawScreenLoadWorld, then to loadEnemy after 3
	 * more, where DrawScreenLoadEnemy runs, and finally to menu after 4 more.
	 */
	public void InitScreenLoad() {
		stage.clear();
		stageBG.clear();
		
		if (status.equals("load")) {
			InitBG(imgBGOptions);
			
			// This label stays in the shared lbl field, which CountTime rewrites at each loading
			// step, so nothing else may reassign lbl while loading.
			lbl = new Label("LOADING GAME ...", styleBig);
			lbl.setX((W - lbl.getWidth()) / 2);
			lbl.setY(H / 2);
			stage.addActor(lbl);

			LoadImageGame();
			
			timerLoadGame = true;
		}	
		
	}
	
	/**
	 * Alternative loading step, acting only when status is loadEnemy: it resets the background,
	 * relabels the loading text and loads the world textures.
	 */
	public void InitLoadEnemy() {
		if (status.equals("loadEnemy")) {
			InitBG(imgBGOptions);
			
			lbl.setText("CREATING WORLD ...");
			lbl.setX((W - lbl.getWidth()) / 2);
			LoadImageWorld();
		}
	}

	/**
	 * Acts and draws the background and HUD stages only, without the world stage or the particle
	 * batch that render adds.
	 */
	public void RenderScreen() {
	    stageBG.act(dt);
	    stageBG.draw();
	    
	    stage.act(dt);
	    stage.draw();
	}
	
	/**
	 * Rebuilds the whole screen for the current status from scratch: clears every stage and group,
	 * builds the background and widgets for that screen, adds the menu button on screens other
	 * than load, menu and levels, and finally puts the four groups back on their stages. Every
	 * screen-changing button ends by calling this, so it often runs inside a stage click event.
	 */
	public void InitScreen() {
		stage.clear();
		stage2.clear();
		stageBG.clear();
		grpGame.clear();
		grpItems.clear();
		grpSplash.clear();
		grpTiles.clear();
		
		if (status.equals("menu")) {
			InitBG(imgBGMenu);
			InitTitle();
			InitMenu();
		} else if (status.equals("levels")) {
			InitBG(imgBGOptions);
			InitLevels();
		} else if (status.equals("game")) {
			InitScreenGame();
		} else {
			InitBG(imgBGOptions);
			if (status.equals("scores")) InitTextScores();
			if (status.equals("info")) InitTextHelp();
		}
		// Load, menu and level-select screens get no menu button; the empty branch keeps that list
		// in one condition.
		if (status.equals("load") || status.equals("menu") || status.equals("levels")) {
			
		} else {
			InitButtonMenu();
		}
		// grpTiles is added before grpItems so flat tiles and shadows draw beneath upright
		// objects; grpSplash goes after grpGame so the overlay covers the HUD.
		stage2.addActor(grpTiles);
		stage2.addActor(grpItems);
		stage.addActor(grpGame);
		stage.addActor(grpSplash);
	}
	
	/**
	 * Builds the HUD: level, score and item counters along the top and a heart with the life count
	 * centred. lblItems and lblScore are refreshed every frame by DrawText; lblLife only changes
	 * in CheckHit.
	 */
	public void InitText() {
		lblLevel = new Label(StringLevel + ": " + level, style);
		lblLevel.setX(180*ss);
		lblLevel.setY(H -32*ss);
		grpGame.addActor(lblLevel);

		lblScore = new Label(StringScore + ": ", style);
		lblScore.setX(W-256*ss);
		lblScore.setY(H -32*ss);
		grpGame.addActor(lblScore);
		
		lblItems = new Label("Items: " + countItems + "/" + numItems, style);
		lblItems.setX(8*ss);
		// Placed below the top button row: bh plus the label height plus a margin down from the
		// top edge.
		lblItems.setY(H - bh -lblItems.getHeight() -8*ss);
		grpGame.addActor(lblItems);
		
		lblFPS = new Label("", style);
		lblFPS.setX(W - 36*ss);
		lblFPS.setY(H - 64*ss);
		
		img = new Image(imgHeart);
		img.setWidth(42*ss);
		img.setHeight(42*ss);
		img.setX((W -img.getWidth())/2);
		img.setY(H -img.getHeight() -4*ss);
		grpGame.addActor(img);
		// The life count is centred on the heart image, nudged up by 2*ss.
		lblLife = new Label(""+life, style);
		lblLife.setX(img.getX()+(img.getWidth()-lblLife.getWidth())/2);
		lblLife.setY(img.getY()+(img.getHeight()-lblLife.getHeight())/2 +2*ss);
		grpGame.addActor(lblLife);
	}

	/**
	 * Lays the masMenu entries out as a vertically centred column of buttons. Example at ss 1 and
	 * H 480 with three entries: menuStartY = (480 - 3*64 + 16)/2 = 152, so menuY is 200, 264 and
	 * 328 and the buttons sit at y 280, 216 and 152, top to bottom.
	 */
	public void InitMenu() {
		n = 0;
		menuWidth = (int)(160*ss);
		menuHeight = (int)(48*ss);
		menuSpace = (int)(16*ss);		
		menuStartX = (W -menuWidth)/2;		
		menuStartY = (H -masMenu.size*(menuHeight+menuSpace) +menuSpace)/2;
		
		for (int i=0; i<masMenu.size; i++) {
			menuX = menuStartX;	
			menuY = menuStartY +n*(menuHeight +menuSpace) +menuHeight;	
			// Button art takes the left half of imgButtonBG.
			rect = new TextureRegion(imgButtonBG, 0, 0, imgButtonBG.getWidth()/2, imgButtonBG.getHeight());
			rect2 = new TextureRegion(imgButtonBG, imgButtonBG.getWidth()/2, 0, imgButtonBG.getWidth()/2, imgButtonBG.getHeight());				
			img = new Image(rect);
			// The name carries the entry index; the click handler below tells the buttons apart
			// only by it.
			img.setName("bMenu" +n);
			img.setWidth(menuWidth);
			img.setHeight(menuHeight);
			img.setX(menuX);
			img.setY(H -menuY);
			// Each click plays the menu sound, switches status by button name and rebuilds the
			// screen.
			img.addListener(new ClickListener() {
				public void clicked(InputEvent e, float x, float y) {
					str = e.getTarget().getName();
					if (soundPlay) SoundMenu.play();
					if (str.equals("bMenu0")) status = "levels";
					if (str.equals("bMenu1")) status = "scores";
					if (str.equals("bMenu2")) status = "info";
					
					if (android) myRequestHandler.ShowAds(false);
		            InitScreen();	
		        }
			});
			
			grpGame.addActor(img);
			
			lbl = new Label(masMenu.get(i), new LabelStyle(font, font.getColor()));
			lbl.setX(img.getX() + (img.getWidth() - lbl.getWidth())/2);
			lbl.setY(img.getY() + (img.getHeight() - lbl.getHeight())/2 +2*ss);
			// The label ignores touches so clicks fall through to the button image underneath.
			lbl.setTouchable(Touchable.disabled);
			grpGame.addActor(lbl);	
	
			n++;
		}
	}
	
	/**
	 * Plays a sound once, only while sound is on.
	 */
	public void PlaySound(Sound snd) {
		if (soundPlay) snd.play();
	}
	
	/**
	 * Plays snd with a volume that falls with distance from the man, and only for objects closer
	 * than half the screen width. Example with maxDistSound 6.4: at 64 pixels the volume is 0.1;
	 * at 400 pixels it is 0.016, below 0.02, so it becomes 0.
	 */
	public void PlaySoundPro(GameObject obj, Sound snd) {
		if (soundPlay) {
			distX = obj.x - objMan.x;
			distY = obj.y - objMan.y;
			dist = (float)Math.sqrt(distX * distX + distY * distY);
			if (dist < W/2) {
				pan = maxDistSound/distX;
				volume = maxDistSound/dist;
				if (pan>1) pan=1;
				if (pan<-1) pan=-1;
				if (volume>1) volume=1;
				if (volume<0.02) volume=0;
				snd.play(volume);
			}
		}
	}
		
	/**
	 * On each call there is a one-in-five chance of playing a random entry of masSound at volume
	 * 0.3; it is called once per unpaused game frame.
	 */
	public void PlaySounds() {
		if (masSound.size > 0)
		if ((int)(Math.random() * 5) == 0) if (soundPlay) {
			rnd = (int)(Math.random() * masSound.size);	
			masSound.get(rnd).play(0.3f);
		}
	} //PlaySounds()
	
	/**
	 * Adjusts an already playing instance id of snd by the same distance rule as PlaySoundPro,
	 * without the half-screen cutoff, and logs the values.
	 */
	public void SetSoundVolume(GameObject obj, Sound snd, Long id) {
		distX = obj.x - objMan.x;
		distY = obj.y - objMan.y;
		dist = (float)Math.sqrt(distX * distX + distY * distY);
		
		pan = distX / (100*ss);
		volume = maxDistSound/ Math.abs(dist);
		if (pan>1) pan=1;
		if (pan<-1) pan=-1;
		if (volume>1) volume=1;
		if (volume<0.02) volume=0;

		snd.setVolume(id, volume);
		log(dist+" "+pan+" "+volume);
	}
	
	/**
	 * Reads the highest unlocked level, defaulting to 1 on a first run, makes it the current level
	 * and loads the score table.
	 */
	public void LoadInfo() {
		if (prefs.contains("level")) {
			levelSaved = prefs.getInteger("level");
		} else {
			levelSaved = 1;
		}	
		level = levelSaved;

		LoadScores();
	}

	/**
	 * Rebuilds the ten score entries from keys scores1..scores10 and time1..time10; a missing
	 * score key reads as 0 through the default of getInteger.
	 */
	public void LoadScores() {
		masScores.clear();
		for (int i=0; i<10; i++) {
			obj = new GameObject();
			obj.score = prefs.getInteger("scores" +(i+1));
			obj.textPlace = Integer.toString(i+1);
			obj.textUser = "Player";
			obj.textScores = Integer.toString(obj.score);			
			obj.textTime = prefs.getString("time" +(i+1));
			if (obj.textTime == "") obj.textTime = "00:00:00";
			masScores.add(obj);
		}
	}
	
	/**
	 * Stores the level only when it beats the saved one, so replaying an earlier level never locks
	 * later ones; flush writes the preferences out.
	 */
	public void SaveInfo() {
		if (level > levelSaved) {
			levelSaved = level;
			prefs.putInteger("level", levelSaved);
		}
		prefs.flush();
	}
	
	/**
	 * Inserts the current score into the descending table at the first slot whose score it equals
	 * or beats, then pops the last entry so the table stays at ten. Example: scores 500, 300, 100
	 * and a score of 300 insert at index 1, ahead of the old 300. A score of 0 is never entered.
	 * All ten entries are then written back.
	 */
	public void SaveScores() {	
		for (int i=0; i<masScores.size; i++) {
			obj = masScores.get(i);
			if (score > 0) {
				if (score >= obj.score) {
					obj2 = new GameObject();
					obj2.score = score;
					obj2.textPlace = Integer.toString(i+1);
					obj2.textUser = "Player";
					obj2.textScores = Integer.toString(score);
					obj2.textTime = GameTime;
					
					// insert shifts the lower entries down one place; pop drops the one pushed to
					// eleventh, and break stops a second insertion further down.
					masScores.insert(i, obj2);
					masScores.pop();
						
					break;
				}
			}
		}	
		
		for (int i=0; i<masScores.size; i++) {
			obj = masScores.get(i);
			prefs.putInteger("scores" +(i+1), obj.score);
			prefs.putString("time" +(i+1), obj.textTime);
		}
		prefs.flush();
	}
	
	/**
	 * Draws the table as four columns (rank, name, score, time) offset 60, 260 and 380 scaled
	 * pixels from the rank column, one font line per row, starting four lines above the centre.
	 */
	public void InitTextScores() {
		for (int i=0; i<masScores.size; i++) {
			obj = masScores.get(i);
			Label lblNum = new Label(Integer.toString(i+1) +".", styleBig);
			lblNum.setX((W-W*0.4f)/2);
			lblNum.setY((H + fontBig.getLineHeight()*8)/2 -fontBig.getLineHeight()*i);
			lblNum.setTouchable(Touchable.disabled);
			grpGame.addActor(lblNum);
			
			Label lblName = new Label(obj.textUser, styleBig);
			lblName.setX(lblNum.getX() + 60*ss);
			lblName.setY((H + fontBig.getLineHeight()*8)/2 -fontBig.getLineHeight()*i);
			lblName.setTouchable(Touchable.disabled);
			grpGame.addActor(lblName);
			
			Label lblScore = new Label(obj.textScores, styleBig);
			lblScore.setX(lblNum.getX() + 260*ss);
			lblScore.setY((H + fontBig.getLineHeight()*8)/2 -fontBig.getLineHeight()*i);
			lblScore.setTouchable(Touchable.disabled);
			grpGame.addActor(lblScore);
			
			Label lblTime = new Label(obj.textTime, styleBig);
			lblTime.setX(lblNum.getX() + 380*ss);
			lblTime.setY((H + fontBig.getLineHeight()*8)/2 -fontBig.getLineHeight()*i);
			lblTime.setTouchable(Touchable.disabled);
			grpGame.addActor(lblTime);
		}
	}

	/**
	 * Draws the 9 by 5 level grid. Cells up to levelSaved show their number and the right half of
	 * imgLevel and are clickable; later cells show X, use the left half and ignore touches.
	 * Example at ss 1 and W 800: levelStartX = (800 - 9*72 + 8)/2 = 80.
	 */
	public void InitLevels() {
		n = 0;		
		levelWidth = (int)(ss*64);
		levelHeight = (int)(ss*64);
		levelSpaceX = (int)(ss*8);
		levelSpaceY = (int)(ss*8);
		levelStartX = (W - colsLevels*(levelWidth+levelSpaceX) + levelSpaceX)/2;		
		levelStartY = (H - (rowsLevels-2)*(levelHeight+levelSpaceY) - levelSpaceY)/2;
		
		for (int y=0; y<rowsLevels; y++) {
			for (int x=0; x<colsLevels; x++) {			
				// One-based level number of this cell, row by row: row 1 column 0 is level 10.
				id = colsLevels*y + x +1;
				levelX = levelStartX + (levelWidth +levelSpaceX)*x;	
				// levelY grows with the row, and the image is placed at H - levelY, so later rows
				// sit lower on screen.
				levelY = levelStartY + (levelHeight +levelSpaceY)*y;	
				rect2 = new TextureRegion(imgLevel, imgLevel.getWidth()/2, 0, imgLevel.getWidth()/2, imgLevel.getHeight());
				if (id > levelSaved) {
					rect = new TextureRegion(imgLevel, 0, 0, imgLevel.getWidth()/2, imgLevel.getHeight());
				} else {	
					rect = rect2;
				}
				img = new Image(rect);
				// The zero-based cell index; the click handler adds 1 to get the level.
				img.setName(String.valueOf(n));
				img.setWidth(levelWidth);
				img.setHeight(levelHeight);
				img.setX(levelX);
				img.setY(H -levelY);
				if (id > levelSaved) img.setTouchable(Touchable.disabled);
				img.addListener(new ClickListener() {
					public void clicked(InputEvent e, float x, float y) {
						str = e.getTarget().getName();
						PlaySound(SoundMenu);
						// Sets the level and switches to the game, which InitScreen then builds
						// through InitScreenGame.
						level = Integer.parseInt(str) + 1;
						status = "game";
						InitScreen();
					}
				});
						
				grpGame.addActor(img);
				
				if (id <= levelSaved) str = Integer.toString(n+1);
				else str = "X";
				
				lbl = new Label(str, new LabelStyle(font, font.getColor()));
				lbl.setX(img.getX() + (img.getWidth() - lbl.getWidth())/2);
				lbl.setY(img.getY() + (img.getHeight() - lbl.getHeight())/2);
				lbl.setTouchable(Touchable.disabled);
				grpGame.addActor(lbl);					
				
				n++;
			} 
		}
	}

	/**
	 * Adds the top-right menu button; a click returns to the main menu unless the result overlay
	 * is showing.
	 */
	public void InitButtonMenu() {
		rect = new TextureRegion(imgButtonMenu, 0,0,64,64);	
		img = new Image(rect);
		img.setWidth(bw);
		img.setHeight(bh);
		img.setX(W - img.getWidth() - 4*ss);
		img.setY(H - img.getHeight() - 4*ss);
		img.addListener(new ClickListener() {
			public void clicked(InputEvent e, float x, float y) {
				str = e.getTarget().getName();
				if (!splash) {	
					PlaySound(SoundMenu);
					paused = false;
					ExitToMenu();
				}
	        }
		});
		
		grpGame.addActor(img);
	}
	
	/**
	 * Pauses music, stops looping sounds, clears pause and splash and rebuilds the main menu; on
	 * Android it then calls ShowAds(true).
	 */
	public void ExitToMenu() {		
		StopAudio();
		paused = false;
		splash = false;
		
		status = "menu";
		InitScreen();	
		
		if (android) myRequestHandler.ShowAds(true);
	}

	/**
	 * Adds the top-left pause toggle. The right half of its sheet is the running state and the
	 * left half the paused one; pausing stops audio and resuming restarts music and, with sound
	 * on, the fire sounds. Clicks are ignored while the overlay is up.
	 */
	public void InitButtonPause() {
		rect = new TextureRegion(imgButtonPause, 64,0,64,64);	
		btnPause = new Image(rect);
		btnPause.setWidth(bw);
		btnPause.setHeight(bh);
		btnPause.setX(4*ss);
		btnPause.setY(H - btnPause.getHeight() - 4*ss);
		btnPause.addListener(new ClickListener() {
			public void clicked(InputEvent e, float x, float y) {
				str = e.getTarget().getName();
				if (!splash) {				
					img = (Image)e.getTarget();
					PlaySound(SoundMenu);
					// DrawScreenGame skips every update while paused, so this flag alone freezes
					// the game.
					paused = !paused;		
					rect = new TextureRegion(imgButtonPause, 0, 0, 64, 64);
					rect2 = new TextureRegion(imgButtonPause, 64, 0, 64, 64);
					if (paused) {
						img.setDrawable(new TextureRegionDrawable(rect));
						if (musicPlay) StopAudio();
					} else {
						img.setDrawable(new TextureRegionDrawable(rect2));
						if (musicPlay) {
							music.play();
							if (soundPlay) StartSound();
						}
					}
				}
	        }
		});
		
		grpGame.addActor(btnPause);
	}	

	/**
	 * Music toggle, placed one button width plus 4*ss right of the pause button; the left half of
	 * its sheet means on. Ignored while paused or while the overlay is up.
	 */
	public void InitButtonMusic() {
		if (musicPlay) rect = new TextureRegion(imgButtonMusic, 0,0,64,64);
		else rect = new TextureRegion(imgButtonMusic, 64,0,64,64);
		
		btnMusic = new Image(rect);
		btnMusic.setWidth(bw);
		btnMusic.setHeight(bh);
		btnMusic.setX(btnPause.getX() + (btnPause.getWidth()+4*ss));
		btnMusic.setY(btnPause.getY());
		grpGame.addActor(btnMusic);
		
		btnMusic.addListener(new ClickListener() {
			public void clicked(InputEvent e, float x, float y) {
				str = e.getTarget().getName();
				if (!paused) {
					if (!splash) {
						img = (Image)e.getTarget();
						PlaySound(SoundMenu);
						musicPlay = !musicPlay;
						if (musicPlay) music.play(); else music.pause();
						rect = new TextureRegion(imgButtonMusic, 0, 0, 64, 64);
						rect2 = new TextureRegion(imgButtonMusic, 64, 0, 64, 64);
						if (musicPlay) {
							img.setDrawable(new TextureRegionDrawable(rect));
						} else {	
							img.setDrawable(new TextureRegionDrawable(rect2));
						}	
					}
				}	
	        }
		});
	}

	/**
	 * Sound toggle, two button slots right of pause; turning sound on or off calls InitSound or
	 * StopSound.
	 */
	public void InitButtonSound() {
		if (soundPlay) rect = new TextureRegion(imgButtonSound, 0,0,64,64);
		else rect = new TextureRegion(imgButtonSound, 64,0,64,64);
		
		btnSound = new Image(rect);
		btnSound.setWidth(bw);
		btnSound.setHeight(bh);
		btnSound.setX(btnPause.getX() + 2*(btnPause.getWidth()+4*ss));
		btnSound.setY(btnPause.getY());
		grpGame.addActor(btnSound);
		
		btnSound.addListener(new ClickListener() {
			public void clicked(InputEvent e, float x, float y) {
				str = e.getTarget().getName();
				if (!paused) {
					if (!splash) {
						img = (Image)e.getTarget();
						PlaySound(SoundMenu);
						soundPlay = !soundPlay;
						
						if (soundPlay) InitSound(); else StopSound();
						
						rect = new TextureRegion(imgButtonSound, 0, 0, 64, 64);
						rect2 = new TextureRegion(imgButtonSound, 64, 0, 64, 64);
						if (soundPlay) {
							img.setDrawable(new TextureRegionDrawable(rect));
						} else {	
							img.setDrawable(new TextureRegionDrawable(rect2));
						}						
					}
				}
	        }
		});
	}

	/**
	 * Adds the bumerang button at the bottom right at twice the button size. Throws are not
	 * triggered by this click listener; CheckMultiTouch tests pointers against the button bounds
	 * every frame through TouchButtonBum.
	 */
	public void InitButtonBum() {
		rect = new TextureRegion(imgButtonBum, 0,0,128,128);
		btnBum = new Image(rect);
		btnBum.setWidth(bw*2);
		btnBum.setHeight(bh*2);
		btnBum.setX(W - btnBum.getWidth() - 16*ss);
		btnBum.setY(16*ss);		
		btnBum.addListener(new ClickListener() {
			public void clicked(InputEvent e, float x, float y) {
				str = e.getTarget().getName();
	        }
		});
		
		grpGame.addActor(btnBum);
	}
	
	/**
	 * Throws the bumerang when a pointer, already in stage coordinates with y up, lies inside the
	 * button, with no overlay, no pause, no earlier throw this frame and none in flight. With the
	 * bumerang bonus a second one flies the opposite way.
	 */
	public void TouchButtonBum(float x, float y) {
		if (x > btnBum.getX() && x < btnBum.getX() + btnBum.getWidth())
		if (y > btnBum.getY() && y < btnBum.getY() + btnBum.getHeight())
		if (!splash) if (!paused) if (!touchBum) if (!bumFly) {
			PlaySound(SoundBumerang);
			bumFly = true;
			// touchBum stops a second pointer from throwing again in the same frame;
			// CheckMultiTouch clears it each frame.
			touchBum = true;
			SetDataBum(objBum);
			objBum.img.setVisible(true);
			if (bumerang) {
				SetDataBum2(objBum2);
				objBum2.img.setVisible(true);
			}
		}	
	}	
	
	/**
	 * Joystick base centred at (80, 80)*ss and 120*ss wide; the knob is two thirds of that, 80*ss,
	 * and ControlJoy moves it.
	 */
	public void InitJoystick() {
		jcx = 80*ss;
		jcy = 80*ss;
		actor = new Image(imgJoystickBase);
		actor.setWidth(120*ss);
		actor.setHeight(120*ss);
		actor.setX(jcx - actor.getWidth()/2);
		actor.setY(jcy - actor.getHeight()/2);	
		grpGame.addActor(actor);
		
    	rect = new TextureRegion(imgJoystick, 0, 0, 128, 128);	
    	rect2 = new TextureRegion(imgJoystick, 0, 0, 128, 128);
		btnJoy = new Image(rect);
		btnJoy.setWidth(actor.getWidth()/1.5f);
		btnJoy.setHeight(actor.getHeight()/1.5f);
		btnJoy.setX(jcx - btnJoy.getWidth()/2);
		btnJoy.setY(jcy - btnJoy.getHeight()/2);	
		grpGame.addActor(btnJoy);
	}
	
	/**
	 * Loads particle file par<id> with its images from data/par, starts it at (x, y) in world
	 * coordinates and queues it for DrawPar, which disposes it once it completes.
	 */
	public void InitPar(int id, float x, float y) {
		parEffect = new ParticleEffect();
		parEffect.load(Gdx.files.internal("data/par/par" + id), Gdx.files.internal("data/par"));
		parEffect.setDuration(100);
		parEffect.setPosition(x, y);
		parEffect.start();
		masPar.add(parEffect);
	}
	
	/**
	 * Loads all ambient tracks at volume 0.3 (rain at 1) and the one-shot sounds. No track loops,
	 * so DrawScreenGame calls RandomMusic whenever the current one stops. music starts as its own
	 * instance of jungle1 until RandomMusic replaces it.
	 */
	public void LoadAudio() {	
		volume = 0.3f;
		music = NewMusic("data/snd/jungle1.wav", volume, false);
		jungle1 = NewMusic("data/snd/jungle1.wav", volume, false);
		jungle2 = NewMusic("data/snd/jungle2.wav", volume, false);
		jungle3 = NewMusic("data/snd/jungle3.wav", volume, false);
		jungle4 = NewMusic("data/snd/jungle4.wav", volume, false);
		rain = NewMusic("data/snd/rain.wav", 1f, false);
		swamp1 = NewMusic("data/snd/swamp1.wav", volume, false);
		swamp2 = NewMusic("data/snd/swamp2.wav", volume, false);
		water1 = NewMusic("data/snd/water1.wav", volume, false);
		water2 = NewMusic("data/snd/water2.wav", volume, false);
		wind1 = NewMusic("data/snd/wind1.wav", volume, false);
		wind2 = NewMusic("data/snd/wind2.wav", volume, false);
		wind3 = NewMusic("data/snd/wind3.wav", volume, false);
		SoundAppear = NewSound("data/snd/appear.mp3");
		SoundBubbles = NewSound("data/snd/bubbles.mp3");
		SoundBumerang = NewSound("data/snd/bumerang.mp3");
		SoundCollect = NewSound("data/snd/collect.wav");
		SoundFire = NewSound("data/snd/fire.wav");
		SoundMenu = NewSound("data/snd/menu.wav");
		SoundSplash = NewSound("data/snd/splash.wav");		
		
		masSound.clear();
	}
	
	public void InitAudio() {
		InitSound();
		RandomMusic();
	}
	
	public void InitSound() {
		if (soundPlay) {
			masSounds.clear();
		}
	}
	
	/**
	 * Picks a track group from the area: 1 to 3 jungle, 4 to 6 wind, 7 to 9 swamp, then plays it
	 * if music is on. Rain and water are reachable only through a direct SelectMusic call.
	 */
	public void RandomMusic() {
		if (area == 1) SelectMusic(idJungle);
		if (area == 2) SelectMusic(idJungle);
		if (area == 3) SelectMusic(idJungle);
		if (area == 4) SelectMusic(idWind);
		if (area == 5) SelectMusic(idWind);
		if (area == 6) SelectMusic(idWind);
		if (area == 7) SelectMusic(idSwamp);
		if (area == 8) SelectMusic(idSwamp);
		if (area == 9) SelectMusic(idSwamp);
		
		if (musicPlay) music.play();
	}

	/**
	 * Chooses a random track of the group; for jungle, rnd is 1 to 4 with equal chance. An unknown
	 * id leaves music unchanged.
	 */
	public void SelectMusic(int id) {
		if (id == idJungle) {
			rnd = (int) (Math.random() * 4) + 1;
			if (rnd == 1) music = jungle1;
			if (rnd == 2) music = jungle2;
			if (rnd == 3) music = jungle3;
			if (rnd == 4) music = jungle4;
		}	
		if (id == idRain) {
			music = rain;
		}
		if (id == idSwamp) {
			rnd = (int) (Math.random() * 2) + 1;
			if (rnd == 1) music = swamp1;
			if (rnd == 2) music = swamp2;
		}
		if (id == idWater) {
			rnd = (int) (Math.random() * 2) + 1;
			if (rnd == 1) music = water1;
			if (rnd == 2) music = water2;
		}
		if (id == idWind) {
			rnd = (int) (Math.random() * 3) + 1;
			if (rnd == 1) music = wind1;
			if (rnd == 2) music = wind2;
			if (rnd == 3) music = wind3;
		}		
	}
	
	/**
	 * Music is paused rather than stopped, so resuming continues the track.
	 */
	public void StopAudio() {
		music.pause();
		StopSound();
	}
	
	/**
	 * Sound.stop stops every playing instance of that sound, so a sound shared by many fire
	 * objects is silenced by one call.
	 */
	public void StopSound() {
		for (int i=0; i<masSounds.size; i++) masSounds.get(i).stop();
		for (int i=0; i<masItemsStatic.size; i++) {
			obj = masItemsStatic.get(i);
			obj.snd.stop(); 
		}
	}
	
	/**
	 * Restarts the listed sounds, and replays each fire object's sound with the distance rule of
	 * PlaySoundPro.
	 */
	public void StartSound() {
		for (int i=0; i<masSounds.size; i++) masSounds.get(i).play();
		for (int i=0; i<masItemsStatic.size; i++) {
			obj = masItemsStatic.get(i);
			PlaySoundPro(obj, obj.snd); 
		}
	}
	
	/**
	 * Creates a music stream from an internal file with the given volume and looping; the caller
	 * owns it and must dispose it.
	 */
	public Music NewMusic(String file, float volume, boolean loop) {
		Music music = Gdx.audio.newMusic(Gdx.files.getFileHandle(file, FileType.Internal));
		music.setVolume(volume);
		music.setLooping(loop);
		return music;
	}
	
	public Sound NewSound(String file) {
		return Gdx.audio.newSound(Gdx.files.getFileHandle(file, FileType.Internal));
	}	
	
	/**
	 * Builds a level. The order matters: LoadLevel sets fw, fh, sx, sy and the grids every later
	 * step reads; InitMan must precede the bumerangs, arrow and enemies, which use the man's
	 * position, angle and cell; InitBGTime creates the bar ActivateBonus shows; InitButtonPause
	 * precedes the music and sound buttons, which are placed relative to it.
	 */
	public void InitScreenGame() {
		// Effects left from the previous level are disposed before the list is emptied.
		for (int i=0; i<masPar.size; i++) masPar.get(i).dispose();
		masPar.clear();
		masTextScore.clear();
		
		InitBG(imgBGSky);
		LoadLevel();
		InitMap();
		InitMapItems();
		InitItemsStatic();
		InitItems();
		InitBonus();
		InitMan();
		InitBumerang();
		InitBumerang2();
		InitArrow();
		InitEnemy();
		StartUp();		
		InitAudio();
		InitText();
		InitBGTime();
		InitButtonPause();
		InitButtonMusic();
		InitButtonSound();		
		InitButtonBum();
		InitJoystick();
	}
	
	/**
	 * Every level start resets the clock, score and lives to 3, so score and lives do not carry
	 * over between levels.
	 */
	public void StartUp() {
		countSec = 0;
		countMin = 0;
		countHour = 0;
		score = 0;
		life = 3;
		bumFly = false;
		touchBum = false;
		GameTime = "00:00:00";
	}
	
	/**
	 * Crops the texture to its middle 768 rows and stretches that to the screen. Example: a
	 * 1024-pixel-tall image gives shift 128, so rows 128 to 895 are used. stageBG is cleared first
	 * so only one background exists.
	 */
	public void InitBG(Texture img) {	
		int shift = (img.getHeight()-768)/2;
		rect = new TextureRegion(img, 0, shift, img.getWidth(), img.getHeight() - shift*2);
		actor = new Image(rect);
		actor.setWidth(W);
		actor.setHeight(H);
		stageBG.clear();
		stageBG.addActor(actor);    	
	}
	
	/**
	 * Builds the bonus countdown bar at the right edge, a third of the screen tall and hidden
	 * until a bonus starts; the inner scale is inset 2*ss on each side, and DrawTime shrinks it
	 * vertically as the time runs out.
	 */
	public void InitBGTime() {
		actTimeBase = new Image(imgTimeBase);
		actTimeBase.setWidth(12f*ss);
		actTimeBase.setHeight(H/3);
		actTimeBase.setX(W - actTimeBase.getWidth()*2);
		actTimeBase.setY((H - actTimeBase.getHeight())/2);
		actTimeBase.setVisible(false);
		stage.addActor(actTimeBase);	
		
		actTimeScale = new Image(imgTimeScale);
		actTimeScale.setWidth(actTimeBase.getWidth() - 4f*ss);
		actTimeScale.setHeight(actTimeBase.getHeight() - 4f*ss);
		actTimeScale.setX(actTimeBase.getX() + 2f*ss);
		actTimeScale.setY(actTimeBase.getY() + 2f*ss);
		actTimeScale.setVisible(false);
		stage.addActor(actTimeScale);
	}
	
	/**
	 * The title sheet holds one 1024x128 strip per language: row 0 for en, row 1 for ru.
	 */
	public void InitTitle() {
		int row=0;
		
		if (Lang=="en") row = 0;
		if (Lang=="ru") row = 1;
		
		rect = new TextureRegion(imgTitle, 0, row*128, 1024, 128);	
		actor = new Image(rect);
		actor.setWidth(W);
		actor.setHeight(128f*ss);
		actor.setX((W - actor.getWidth())/2);
		actor.setY(H -actor.getHeight());
		grpGame.addActor(actor);
	}
	
	/**
	 * Loads UI, player and effect textures from data/img.
	 */
	public void LoadImageGame() {
		imgArrow = LoadImage("img/arrow.png");
		imgAura = LoadImage("img/aura.png");
		imgBonus = LoadImage("img/bonus.png");
		imgBumerang = LoadImage("img/bumerang.png");
		imgBGMenu = LoadImage("img/bgMenu.jpg");
		imgBGSky = LoadImage("img/bgSky.jpg");
		imgButtonBG = LoadImage("img/buttonBG.png");		
		imgButtonBum = LoadImage("img/ButtonBum.png");
		imgButtonMenu = LoadImage("img/ButtonMenu.png");	
		imgButtonMusic = LoadImage("img/ButtonMusic.png");
		imgButtonPause = LoadImage("img/ButtonPause.png");	
		imgButtonRestart = LoadImage("img/ButtonRestart.png");	
		imgButtonSound = LoadImage("img/ButtonSound.png");
		imgCircle = LoadImage("img/circle.png");
		imgFlame = LoadImage("img/flame.png");
		imgFlameGround = LoadImage("img/flame_ground.png");
		imgFlameSmall = LoadImage("img/flame_small.png");
		imgHeart = LoadImage("img/heart.png");
		imgItems = LoadImage("img/items.png");
		imgJewels = LoadImage("img/jewels.png");
		imgJoystick = LoadImage("img/joystick.png");
		imgJoystickBase = LoadImage("img/joystickBase.png");
		imgLevel = LoadImage("img/level.png");
		imgManLeft = LoadImage("img/manLeft.png");
		imgManRight = LoadImage("img/manRight.png");
		imgManUp = LoadImage("img/manUp.png");
		imgManDown = LoadImage("img/manDown.png");
		imgSplash = LoadImage("img/splash.png");
		imgTimeBase = LoadImage("img/timeBase.png");
		imgTimeScale = LoadImage("img/timeScale.png");
		imgTitle = LoadImage("img/title.png");
	}
	
	/**
	 * Terrain and scenery sheets, one strip per tileset name that InitMap and InitMapItems look
	 * up.
	 */
	public void LoadImageWorld() {
		imgFloor = LoadImage("map/floor.png");
		imgGround = LoadImage("map/ground.png");
		imgGround2 = LoadImage("map/ground2.png");
		imgGround3 = LoadImage("map/ground3.png");
		imgHouse = LoadImage("map/house.png");
		imgIce = LoadImage("map/ice.png");
		imgPlant = LoadImage("map/plant.png");
		imgPlant2 = LoadImage("map/plant2.png");
		imgStatue = LoadImage("map/statue.png");
		imgStone = LoadImage("map/stone.png");
		imgTree = LoadImage("map/tree.png");
		imgTree2 = LoadImage("map/tree2.png");
		imgWall = LoadImage("map/wall.png");
	}
	
	/**
	 * Enemy sheets: each row is one of eight facings and each column a frame, as InitEnemyImage
	 * reads them.
	 */
	public void LoadImageEnemy() {
		imgEnemyBall = LoadImage("img/enemy/ball.png");
		imgEnemyBallLava = LoadImage("img/enemy/ball_lava.png");
		imgEnemyBallSharp = LoadImage("img/enemy/ball_sharp.png");		
		imgEnemyBallSteel = LoadImage("img/enemy/ball_steel.png");
		imgEnemyBarrel = LoadImage("img/enemy/barrel.png");
		imgEnemyBat = LoadImage("img/enemy/bat.png");
		imgEnemyButterfly = LoadImage("img/enemy/butterfly.png");
		imgEnemyCrow = LoadImage("img/enemy/crow.png");
		imgEnemyDeerEat = LoadImage("img/enemy/deer_eat.png");
		imgEnemyDeerLook = LoadImage("img/enemy/deer_look.png");
		imgEnemyDeerRun = LoadImage("img/enemy/deer_run.png");
		imgEnemyDeerWalk = LoadImage("img/enemy/deer_walk.png");
		imgEnemyDino = LoadImage("img/enemy/dino.png");
		imgEnemyDragon = LoadImage("img/enemy/dragon.png");
		imgEnemyDragon2 = LoadImage("img/enemy/dragon2.png");
		imgEnemyDragonfly = LoadImage("img/enemy/dragonfly.png");
		imgEnemyLion = LoadImage("img/enemy/lion.png");
		imgEnemyMouse = LoadImage("img/enemy/mouse.png");
		imgEnemyPtero = LoadImage("img/enemy/ptero.png");
		imgEnemyRabbit = LoadImage("img/enemy/rabbit.png");
		imgEnemySkelet = LoadImage("img/enemy/skelet.png");
		imgEnemySpider = LoadImage("img/enemy/spider.png");
		imgEnemyStone = LoadImage("img/enemy/stone.png");
		imgEnemySwamp = LoadImage("img/enemy/swamp.png");
		imgEnemyTroll = LoadImage("img/enemy/troll.png");
		imgEnemyWasp = LoadImage("img/enemy/wasp.png");
		imgEnemyWolf = LoadImage("img/enemy/wolf.png");
		imgEnemyWorm = LoadImage("img/enemy/worm.png");
	}
	
	/**
	 * Loads the TMX map for the current level and converts it into the grids and tile table the
	 * Init methods use. Layer 0 gives terrain ids in map, layer 1 scenery ids in items (0 where
	 * empty), and masTiles maps every global tile id to its tileset name and column.
	 */
	public void LoadLevel() {	
		masTiles.clear();
		
		// Area 1..9 groups nl levels each, like the map sets below. For whole levels,
		// (int)(level/nl + 0.95) is the ceiling of level/nl: level 5 gives 1.95 -> 1, level 6
		// gives 2.15 -> 2, level 45 gives 9.95 -> 9. RandomMusic and InitEnemyData key off this.
		area = (int)((float)level/nl + 0.95);
		// idMap is the level's position within its area: level 7 gives 7 - 5 = 2; level 10 gives
		// 0, which the next line turns into 5.
		idMap = level - level/nl*nl;
		if (level/nl == (float)level/nl) idMap = nl;
		// Each area has its own map set; level 7 loads data/map/grass2-2.tmx.
		if (level > nl*0 && level <= nl*1) str = "grass1";
		if (level > nl*1 && level <= nl*2) str = "grass2";
		if (level > nl*2 && level <= nl*3) str = "grass3";
		if (level > nl*3 && level <= nl*4) str = "desert1";
		if (level > nl*4 && level <= nl*5) str = "desert2";
		if (level > nl*5 && level <= nl*6) str = "desert3";
		if (level > nl*6 && level <= nl*7) str = "dirt1";
		if (level > nl*7 && level <= nl*8) str = "dirt2";
		if (level > nl*8 && level <= nl*9) str = "dirt3";
		
		str2 = "data/map/" + str +"-" +idMap +".tmx";

		// The previous level's map is disposed before the next one loads.
		if (tiledMap != null) tiledMap.dispose();
		tiledMap = new TmxMapLoader().load(str2);
		MapProperties prop = tiledMap.getProperties();
		int mapWidth = prop.get("width", Integer.class);
		int mapHeight = prop.get("height", Integer.class);
		int tileWidth = prop.get("tilewidth", Integer.class);
		int tileHeight = prop.get("tileheight", Integer.class);
		
		fw = mapWidth;
		fh = mapHeight;
		tw = tileWidth;
		th = tileHeight;
		
		// Horizontal origin so the map's middle column falls at the screen centre, with fw/2 in
		// integer division; sy is half a cell below the screen's vertical centre.
		sx = (int) (W/2 - (fw/2)*cs);
		sy = (int) (H/2 - cs/2);
		
		layer = (TiledMapTileLayer) tiledMap.getLayers().get(0);
		// map[x][y] holds global tile ids; mapTemp holds the same grid mirrored left to right.
		map = new int[fw][fh];
		mapTemp = new int[fw][fh];
		for (int y=0; y<fh; y++) {
			for (int x=0; x<fw; x++) {
				// Every layer-0 cell must exist, as its tile is read without a null check.
				tileCell = layer.getCell(x, y);
				map[x][y] = tileCell.getTile().getId();
				mapTemp[fw-x-1][y] = tileCell.getTile().getId();
			}
		}
		
		layer = (TiledMapTileLayer) tiledMap.getLayers().get(1);
		items = new int[fw][fh];
		itemsTemp = new int[fw][fh];
		
		for (int y=0; y<fh; y++) {
			for (int x=0; x<fw; x++) {
				tileCell = layer.getCell(x, y);
				// Empty layer-1 cells become 0, the value that item, bonus and enemy placement and
				// the wave search treat as free ground.
				if (tileCell != null) {
					items[x][y] = tileCell.getTile().getId();
					itemsTemp[fw-x-1][y] = tileCell.getTile().getId();
				} else {
					items[x][y] = 0;
					itemsTemp[fw-x-1][y] = 0;
				}	
			}
		}
		
		int firstgid = 0;
		int start=0, end=0, tileSetIndex=0, numTiles=0, len=0, n=0;
		MapProperties prop1=null, prop2=null;
		tileSets = tiledMap.getTileSets();		
		
		// The first pass only counts the tilesets, so the second pass knows which one is last.
		for (Iterator<TiledMapTileSet> iter = tileSets.iterator(); iter.hasNext(); ) {
			ts = iter.next();
			len++;
		}
		
		for (Iterator<TiledMapTileSet> iter = tileSets.iterator(); iter.hasNext(); ) {
			ts = iter.next();
			prop1 = ts.getProperties();	

			// For every set but the last, the next set's firstgid gives this set's tile count.
			if (tileSetIndex < len-1) {
				ts2 = tileSets.getTileSet(tileSetIndex + 1);
				prop2 = ts2.getProperties();
			}
			
			firstgid = prop1.get("firstgid", Integer.class);
			int firstgid2 = prop2.get("firstgid", Integer.class);
			
			if (tileSetIndex == 0) {
				start = firstgid;
				n = start;
			}	
			
			if (tileSetIndex < len-1) {
				// Tile count of this set: next firstgid minus this one. Example: firstgids 1 and
				// 17 give 16 entries with ids 1 to 16 and columns 0 to 15. The last set gets start
				// + 32 entries, where start is the first set's firstgid.
				end = firstgid2 - firstgid; 
			} else {	
				end = start + 32; 
			}
			// Tilesets are treated as single-row strips, so numY is always 0 and numX is the
			// column.
			int cols = end;
			int rows = 1;
			
			for (int y=0; y<rows; y++) {	
				for (int x=0; x<cols; x++) {
					obj = new GameObject();
					obj.name = ts.getName();
					obj.id = n;
			    	obj.numX = x;
			    	obj.numY = y;
			    	obj.tw = prop1.get("tilewidth", Integer.class);
			    	obj.th = prop1.get("tileheight", Integer.class);
				    masTiles.add(obj);
					// n runs on across sets, so after the first set it continues at the next
					// firstgid, matching the global ids in the map layers.
					n++;	
					if (obj.name.equals("ground")) numTiles++;
				}
			}
			
			tileSetIndex++;
		}

	} //LoadLevel	
	
	/**
	 * Creates one hidden ground tile per cell whose terrain tile belongs to the floor or ground
	 * sets, at its isometric screen position. Example with cs 64, cell (2, 1): x = sx + 96 and y =
	 * sy + 16. DrawMap shows the tiles near the man.
	 */
	public void InitMap() {
		masMap.clear();

		for (int y=0; y<fh; y++) {
			for (int x=0; x<fw; x++) {
				id = y*fw + x;
				obj = GetObj(map[x][y]);

				if (obj != null) if (obj.name.equals("floor") || obj.name.equals("ground") || obj.name.equals("ground2") || obj.name.equals("ground3")) {
					if (obj.name.equals("floor")) tex = imgFloor;
					if (obj.name.equals("ground")) tex = imgGround;
					if (obj.name.equals("ground2")) tex = imgGround2;
					if (obj.name.equals("ground3")) tex = imgGround3;
					
					rect = new TextureRegion(tex, obj.numX * obj.tw, obj.numY * obj.th, obj.tw, obj.th);			
					obj2 = new GameObject();
					obj2.id = id;
					obj2.name = "tile" + obj2.id;
					// Tiles are 2:1 diamonds, cs wide and cs/2 tall.
					obj2.width = cs;
					obj2.height = cs/2f;
					// Isometric projection: one cell in x adds (cs/2, cs/4) on screen and one cell
					// in y adds (cs/2, -cs/4); GetTileXP and GetTileYP invert it.
					obj2.x = sx + (x *cs/2f + y *cs/2f);
					obj2.y = sy + (x *cs/4f - y *cs/4f);
					obj2.xp = x;
					obj2.yp = y;
					obj2.cell = obj2.yp*fw + obj2.xp;
					obj2.type = map[x][y];
					AddRegion(grpTiles, obj2, rect);
					obj2.img.setVisible(false);
					obj2.img.addListener(new ClickListener() {
						public void clicked(InputEvent e, float x, float y) {
							str = e.getTarget().getName();		
							// The image name is tile plus its id, so GetFieldID strips the
							// four-letter prefix to index masMap.
							obj = masMap.get(GetFieldID(str));
				        }
					});
					masMap.add(obj2);					
				}	
			}
		}
	}
	
	/**
	 * Creates a hidden image for each layer-1 scenery tile, sized by its tile pixel size relative
	 * to 64, and records blocking kinds in masStop. Each row is scanned with x descending.
	 */
	public void InitMapItems() {		
		n = 0;
		masMapItems.clear();
		masStop.clear();
		
		for (int y = 0; y < fh; y++) {
			for (int x = fw - 1; x >= 0; x--) {
				id = y * fw + x;
				obj = GetObj(items[x][y]);

				if (obj != null) if (!obj.name.equals("floor") && !obj.name.equals("ground") && !obj.name.equals("ground2") && !obj.name.equals("ground3")) {
					obj2 = new GameObject();
					obj2.id = n;
					obj2.name = "mapItem" + obj2.id;
					obj2.width = cs*obj.tw/64;
					obj2.height = cs*obj.th/64;
					obj2.x = sx + (x *cs/2f + y *cs/2f);
					obj2.y = sy + (x *cs/4f - y *cs/4f);
					obj2.xp = x;
					obj2.yp = y;
					obj2.cell = obj2.yp*fw + obj2.xp;
					obj2.type = items[x][y];

					if (obj.name.equals("house")) tex = imgHouse;
					if (obj.name.equals("ice")) tex = imgIce;
					if (obj.name.equals("plant")) tex = imgPlant;
					if (obj.name.equals("plant2")) tex = imgPlant2;
					if (obj.name.equals("statue")) tex = imgStatue;
					if (obj.name.equals("stone")) tex = imgStone;
					if (obj.name.equals("tree")) tex = imgTree;
					if (obj.name.equals("tree2")) tex = imgTree2;
					if (obj.name.equals("wall")) tex = imgWall;

					rect = new TextureRegion(tex, obj.numX * obj.tw, obj.numY * obj.th, obj.tw, obj.th);					
					obj2.img = new Image(rect);
					obj2.img.setName("item" + y * fw + x);
					obj2.img.setWidth(cs*obj.tw/64);
					obj2.img.setHeight(cs*obj.th/64);
					obj2.img.setX(sx + (x *cs/2f + y *cs/2f));
					obj2.img.setY(sy + (x *cs/4f - y *cs/4f));
					obj2.img.setVisible(false);
					
					// House, stone, statue and wall tiles block movement; CheckExist keeps each id
					// in masStop once.
					if (obj.name.equals("house") || obj.name.equals("stone") || obj.name.equals("statue") || obj.name.equals("wall"))
					if (!CheckExist(obj.id)) masStop.add(obj.id);
					
					// Ice lies flat, so it joins the tile group below everything; other scenery
					// goes to grpItems, which SortTiles orders by depth.
					if (obj.name.equals("ice")) grpTiles.addActor(obj2.img); else grpItems.addActor(obj2.img);
					masMapItems.add(obj2);
					n++;
				}
			}
		}
	}
	
	/**
	 * Linear search of masStop; the same test as CheckStop.
	 */
	public boolean CheckExist(int id) {
		for (int i=0; i<masStop.size; i++) {
			if (masStop.get(i) == id) return true; 
		}
		return false;
	}
	
	/**
	 * Looks up a global tile id in masTiles, returning null for 0 or any id with no entry. It also
	 * writes the shared obj field.
	 */
	public GameObject GetObj(int id) {
		for (int n = 0; n < masTiles.size; n++) {
			obj = masTiles.get(n);
			if (obj.id == id) return obj;
		}
		return null;
	}	
	
	/**
	 * Creates the man at the screen centre, and FindPos derives his cell. With fw 40 and the
	 * origin from LoadLevel, (x - sx + 2(y - sy))/cs is about 20.25 and (x - sx - 2(y - sy))/cs
	 * about 19.25, so he starts at cell (20, 19). He starts invisible and DrawMan fades him in.
	 */
	public void InitMan() {
		objMan = new GameObject();
		objMan.name = "man";
		objMan.width = cs/2f;
		objMan.height = cs;
		objMan.x = (W - objMan.width)/2;
		objMan.y = H/2 -objMan.height/4;
		objMan.sel = 0;
		objMan.frame = 0;
		objMan.frames = 10;
		objMan.speedAni = 5;
		objMan.selected = true;
		objMan.power = false;
		objMan.dir = "left";
		
		FindPos(objMan);
		SetAngleMan(objMan);

		rect = new TextureRegion(imgManLeft, 0,0,32,58);		
		AddRegion(grpItems, objMan, rect);
		// Alpha 0 at start; DrawMan adds 0.02 per frame up to 0.8, about 40 frames, then sets it
		// to 1.
		objMan.img.getColor().a = 0;
		
		// The power aura is four times his width and twice his height, centred on him, and shown
		// only while the power bonus runs.
		objMan.objPower = new GameObject();
		objMan.objPower.width = objMan.width*4;
		objMan.objPower.height = objMan.height*2;
		objMan.objPower.x = objMan.x + (objMan.width - objMan.objPower.width)/2;
		objMan.objPower.y = objMan.y + (objMan.height - objMan.objPower.height)/2;
		objMan.objPower.frames = 16;
		objMan.objPower.speedAni = 3;
		rect = new TextureRegion(imgAura, 0,0,128,128);
		objMan.objPower.img = new Image(rect);
		objMan.objPower.img.setWidth(objMan.objPower.width);
		objMan.objPower.img.setHeight(objMan.objPower.height);
		objMan.objPower.img.setX(objMan.objPower.x);
		objMan.objPower.img.setY(objMan.objPower.y);
		objMan.objPower.img.setVisible(false);
		grpItems.addActor(objMan.objPower.img);
		
		// Semi-transparent shadow ellipse in the tile group, drawn under everything upright.
		img = new Image(imgCircle);
		img.setWidth(6*objMan.width);
		img.setHeight(3*objMan.width);
		img.setX(objMan.x + (objMan.width - img.getWidth())/2);
		img.setY(objMan.y + (objMan.height - img.getHeight())/2 - 20*ss);
		img.getColor().a = 0.5f;
		grpTiles.addActor(img);
		
		PlaySound(SoundAppear);
		
		// Camera centred on the man's lower body; DrawMan keeps it there as he moves.
		cam.position.x = objMan.x + objMan.width/2;
		cam.position.y = objMan.y + objMan.height/4;
	}
	
	/**
	 * The arrow is centred on its origin so setRotation turns it in place; it starts visible only
	 * if the arrow bonus is active.
	 */
	public void InitArrow() {		
		actorArrow = new Image(imgArrow);
		actorArrow.setWidth(16*ss);
		actorArrow.setHeight(32*ss);
		actorArrow.setOriginX(actorArrow.getWidth()/2);
		actorArrow.setOriginY(actorArrow.getHeight()/2);
		actorArrow.setVisible(arrow);
		SetPosArrow();
		grpItems.addActor(actorArrow);
	}
	
	/**
	 * Puts the arrow one cell size from the man's centre along angleItem, the angle to the nearest
	 * item computed in DrawItems. Rotation angleItem - 90 makes rotation 0 correspond to an angle
	 * of 90, straight up.
	 */
	public void SetPosArrow() {
		actorArrow.setX((float)(objMan.x + (objMan.width - actorArrow.getWidth())/2 + cs*Math.cos(objMan.angleItem*D2R)));
		actorArrow.setY((float)(objMan.y + (objMan.height - actorArrow.getHeight())/2 + cs*Math.sin(objMan.angleItem*D2R)));
		actorArrow.setRotation(objMan.angleItem-90);
	}
	
	/**
	 * First bumerang, id 1, which DrawBumerang spins counter-clockwise; bumRange 1.5*cs is its
	 * orbit radius. Hidden until thrown.
	 */
	public void InitBumerang() {
		bumRange = 1.5f*cs;
		objBum = new GameObject();
		objBum.id = 1;
		objBum.width = cs;
		objBum.height = cs;
		objBum.speed = 5;
		objBum.frames = 12;
		objBum.speedAni = 1;
		
		SetDataBum(objBum);
		SetPosBum(objBum);

		rect = new TextureRegion(imgBumerang, 0,0,64,64);		
		objBum.img = new Image(rect);
		objBum.img.setWidth(objBum.width);
		objBum.img.setHeight(objBum.height);
		objBum.img.setX(objBum.x);
		objBum.img.setY(objBum.y);
		objBum.img.setVisible(false);
		grpItems.addActor(objBum.img);
	}
	
	/**
	 * Second bumerang, id 2, spun clockwise by DrawBumerang and thrown only with the bumerang
	 * bonus.
	 */
	public void InitBumerang2() {
		objBum2 = new GameObject();
		objBum2.id = 2;
		objBum2.width = cs;
		objBum2.height = cs;
		objBum2.speed = 5;
		objBum2.frames = 12;
		objBum2.speedAni = 1;
		objBum2.xStart = objMan.x + (objMan.width - objBum2.width)/2;
		objBum2.yStart = objMan.y + (objMan.height - objBum2.height)/2;
		
		SetDataBum2(objBum2);
		SetPosBum(objBum2);

		rect = new TextureRegion(imgBumerang, 0,0,64,64);		
		objBum2.img = new Image(rect);
		objBum2.img.setWidth(objBum2.width);
		objBum2.img.setHeight(objBum2.height);
		objBum2.img.setX(objBum2.x);
		objBum2.img.setY(objBum2.y);
		objBum2.img.setVisible(false);
		grpItems.addActor(objBum2.img);
	}	
	
	/**
	 * Sets up an orbit around a centre bumRange ahead of the man along his facing angle, starting
	 * at facing - 160. The flight ends after 340 degrees at facing + 180, which puts it exactly
	 * back at xStart, yStart, the man's position at the throw.
	 */
	public void SetDataBum(GameObject objBum) {
		objBum.angle = objMan.angle - 180 + 20 ;
		objBum.angleStart = objBum.angle;
		objBum.angleShift = objMan.angle;
		objBum.xStart = objMan.x + (objMan.width - objBum.width)/2;
		objBum.yStart = objMan.y + (objMan.height - objBum.height)/2;
	}
	
	public void SetDataBum2(GameObject objBum) {
		// Mirror of SetDataBum: it starts at facing - 200, the same as facing + 160, and
		// DrawBumerang lowers the angle by 340 degrees to facing + 180, again ending at the throw
		// point.
		objBum.angle = objMan.angle - 180 - 20 ;
		objBum.angleStart = objBum.angle;
		objBum.angleShift = objMan.angle;
		objBum.xStart = objMan.x + (objMan.width - objBum.width)/2;
		objBum.yStart = objMan.y + (objMan.height - objBum.height)/2;
	}
	
	/**
	 * Position = throw point + shift to the orbit centre + radius vector at the current angle;
	 * both vectors have length bumRange.
	 */
	public void SetPosBum(GameObject objBum) {
		bumShiftX = (float)(bumRange * Math.cos(objBum.angleShift*D2R));
		bumShiftY = (float)(bumRange * Math.sin(objBum.angleShift*D2R));
		bumPosX = (float) (bumRange * Math.cos(objBum.angle*D2R));
		bumPosY = (float) (bumRange * Math.sin(objBum.angle*D2R));
		objBum.x = objBum.xStart + bumShiftX + bumPosX;
		objBum.y = objBum.yStart + bumShiftY + bumPosY;
	}
		
	/**
	 * Scatters collectibles on free cells at least three from the edge. Each cell gets one with
	 * chance about 1/(fw*fh/(level/3 + 15)) in integer division: a 40x40 map at level 1 gives
	 * 1600/15 = 106, roughly 11 items over the 34x34 inner cells; at level 45 it is 1600/30 = 53.
	 * If fw*fh is below the divisor the range is 0 and every free cell gets an item.
	 */
	public void InitItems() {	
		n = 0;
		masItems.clear();
		
		for (int y=3; y<fh-3; y++) {
			for (int x=3; x<fw-3; x++) {	
				id = x + y*fw;
				
				if (items[x][y] == 0) {
					rnd = (int)(Math.random() * fw*fh/(level/3+15));
					if (rnd == 0) {
						obj = new GameObject();
						obj.id = n;
						obj.name = "item" + obj.id;
						obj.width = cs/2;
						obj.height = cs/2;
						obj.x = sx + (x *cs/2f + y *cs/2f);
						obj.y = sy + (x *cs/4f - y *cs/4f);
						obj.xp = x;
						obj.yp = y;
						obj.cell = obj.yp*fw + obj.xp;
						// Half plain items from the item sheet, half animated jewels with 16
						// frames; DrawItems animates objects with frames above 0, and of these two
						// kinds only jewels set frames.
						obj.kind = (int) (Math.random()*2);
						if (obj.kind==0) {
							obj.type = (int) (Math.random() * maxItems);
							rect = new TextureRegion(imgItems, obj.type*64, 0, 64, 64);
						}	
						if (obj.kind==1) {
							obj.width = cs/2f;
							obj.height = cs/2f;
							obj.type = (int) (Math.random() * maxJewels);
							obj.frames = 16;
							obj.speedAni = 2;
							rect = new TextureRegion(imgJewels, obj.type*64, 0, 64, 64);
						}
						
						AddRegion(grpItems, obj, rect);
						
						// Scaled after AddRegion set the origin at the centre, so the image grows
						// around its centre.
						if (obj.kind==0) {
							obj.img.setScaleX(1.3f);
							obj.img.setScaleY(1.3f); 
						}	
						if (obj.kind==1) {
							obj.img.setScaleX(2f);
							obj.img.setScaleY(2f);
						}

						obj.img2 = new Image(imgCircle);
						obj.img2.setWidth(6*obj.width);
						obj.img2.setHeight(3*obj.height);
						obj.img2.setX(obj.x + (obj.width - obj.img2.getWidth())/2);
						obj.img2.setY(obj.y + (obj.height - obj.img2.getHeight())/2 - 8*ss);
						obj.img2.getColor().a = 0.5f;
						grpTiles.addActor(obj.img2);
						
						masItems.add(obj);
						
						n++;
					}
				}
			}
		}
		// numItems fixes the level's total for the Items label; countItems counts pickups.
		numItems = masItems.size;
		countItems = 0;
	}
	
	/**
	 * Scatters animated fire objects on free cells at least two from the edge, each cell with
	 * chance 20/(fw*fh), about 1 in 80 on a 40x40 map. Type 0 uses the ground-flame sheet and the
	 * bubbles sound, types 1 and 2 the fire sound.
	 */
	public void InitItemsStatic() {	
		n = 0;
		masItemsStatic.clear();
		masSounds.clear();
		
		for (int y=2; y<fh-2; y++) {
			for (int x=2; x<fw-2; x++) {	
				id = x + y*fw;
				
				if (items[x][y] == 0) {
					rnd = (int)(Math.random() * fw*fh/20.0);
					if (rnd == 0) {
						obj = new GameObject();
						obj.id = n;
						obj.name = "item" + obj.id;
						obj.x = sx + (x *cs/2f + y *cs/2f);
						obj.y = sy + (x *cs/4f - y *cs/4f);
						obj.xp = x;
						obj.yp = y;
						obj.cell = obj.yp*fw + obj.xp;
						obj.type = (int) (Math.random() * 3);
						
						if (obj.type==0) {
							obj.width = 0.5f*cs;
							obj.height = 1f*cs;						
							obj.frames = 20;
							obj.speedAni = 1;
							rect = new TextureRegion(imgFlameGround, obj.type*100, 0, 100, 128);
							obj.snd = SoundBubbles;
						}						
						if (obj.type==1) {
							obj.width = cs*0.4f;
							obj.height = 0.8f*cs;
							obj.frames = 20;
							obj.speedAni = 2;
							rect = new TextureRegion(imgFlameGround, obj.type*48, 0, 48, 64);
							obj.snd = SoundFire;
						}
						if (obj.type==2) {
							obj.width = cs*0.4f;
							obj.height = 0.6f*cs;
							obj.frames = 32;
							obj.speedAni = 2;
							rect = new TextureRegion(imgFlameSmall, obj.type*64, 0, 64, 64);
							obj.snd = SoundFire;
						}	
						
						AddRegion(grpItems, obj, rect);

						obj.img2 = new Image(imgCircle);
						obj.img2.setWidth(128*ss);
						obj.img2.setHeight(64*ss);
						obj.img2.setX(obj.x + (obj.width - obj.img2.getWidth())/2);
						obj.img2.setY(obj.y - obj.img2.getHeight()/2 +8*ss);
						obj.img2.getColor().a = 0.5f;
						grpTiles.addActor(obj.img2);
						
						// Each object adds its sound to masSounds, so one Sound can appear many
						// times.
						masSounds.add(obj.snd);
						masItemsStatic.add(obj);						
						n++;
					}
				}
			}
		}
	}	
	
	/**
	 * Scatters bonuses on free cells at least three from the edge with chance 1/(fw*fh/(level/2 +
	 * 1)): on a 40x40 map that is 1/1600 per cell at level 1, about 0.7 expected, and 1/266 at
	 * level 10, about 4. Bonuses lie in the tile group, flat under upright objects.
	 */
	public void InitBonus() {	
		n = 0;
		masBonus.clear();
		
		for (int y=3; y<fh-3; y++) {
			for (int x=3; x<fw-3; x++) {	
				id = x + y*fw;
				
				if (items[x][y] == 0) {
					rnd = (int)(Math.random() * fw*fh/(level/2+1));
					if (rnd == 0) {
						obj = new GameObject();
						obj.id = n;
						obj.name = "bonus" + obj.id;
						obj.width = 0.6f*cs;
						obj.height = 0.3f*cs;
						obj.x = sx + (x *cs/2f + y *cs/2f);
						obj.y = sy + (x *cs/4f - y *cs/4f);
						obj.xp = x;
						obj.yp = y;
						obj.cell = obj.yp*fw + obj.xp;
						// 0 is the power shield, 1 the arrow and 2 the second bumerang, as
						// ActivateBonus reads them.
						obj.type = (int) (Math.random() * numBonus);
						rect = new TextureRegion(imgBonus, obj.type*64, 0, 64, 64);
						AddRegion(grpTiles, obj, rect);
						obj.img.setScaleX(1.5f);
						obj.img.setScaleY(1.5f);
						obj.img2 = new Image(imgCircle);
						obj.img2.setWidth(obj.width*6);
						obj.img2.setHeight(obj.height*6);
						obj.img2.setX(obj.x + (obj.width - obj.img2.getWidth())/2);
						obj.img2.setY(obj.y + (obj.height - obj.img2.getHeight())/2 -2*ss);
						obj.img2.getColor().a = 0.5f;
						grpTiles.addActor(obj.img2);						
						
						masBonus.add(obj);						
						n++;
					}
				}
			}
		}
	}
	
	/**
	 * Places enemies on free cells at least two from the edge and more than three cells from the
	 * man on both axes. Each such cell gets one with chance 1/(200 - 4*level): 1/196 at level 1,
	 * 1/20 at level 45. InitEnemyData then picks the type, and InitEnemyImage sets rect, which
	 * AddRegion uses.
	 */
	public void InitEnemy() {	
		n = 0;
		masEnemy.clear();
		
		for (int y=2; y<fh-2; y++) {
			for (int x=2; x<fw-2; x++) {
				id = x + y*fw;
				
				if (items[x][y] == 0 && Math.abs(objMan.xp - x) > 3 && Math.abs(objMan.yp - y) > 3) {
					rnd = (int)(Math.random() * (200 - level*4));
					if (rnd == 0) {
						obj = new GameObject();
						obj.id = n;
						obj.name = "enemy" + obj.id;
						obj.width = cs*2;
						obj.height = cs*2;
						obj.x = sx + (x *cs/2f + y *cs/2f);
						obj.y = sy + (x *cs/4f - y *cs/4f);
						obj.xp = x;
						obj.yp = y;
						obj.cell = obj.yp*fw + obj.xp;
						// Defaults for every enemy: harmful, facing left, 8 frames, random
						// wandering at speedEnemy*ss; InitEnemyData overrides them per type.
						obj.danger = true;
						obj.dir = "left";
						obj.frame = 0;
						obj.frames = 8;
						obj.speedAni = 5;
						obj.moveType = idMoveRandom;
						obj.speedX = speedEnemy*ss;
						obj.speedY = speedEnemy*ss;

						InitEnemyData(obj);
						InitEnemyImage(obj);						
						AddRegion(grpItems, obj, rect);
						
						masEnemy.add(obj);						
						n++;
					}
				}
			}
		}
	}
	
	/**
	 * Picks a random type from the area's list and applies its frames, animation speed, size and
	 * harm. Types not listed below keep 2*cs size and the defaults from InitEnemy. area must be 1
	 * to 9, which levels 1 to 45 give, or the list is empty and get fails.
	 */
	public void InitEnemyData(GameObject obj) {
		masEnemyType.clear();

		if (area==1) {
			masEnemyType.add(idEnemyButterfly);
			masEnemyType.add(idEnemyDeer);
			masEnemyType.add(idEnemyRabbit);
			masEnemyType.add(idEnemyBat);
			masEnemyType.add(idEnemyWasp);
			masEnemyType.add(idEnemyWolf);
			masEnemyType.add(idEnemySkelet);
			masEnemyType.add(idEnemyBallSharp);
			masEnemyType.add(idEnemyBarrel);
		}	
		if (area==2) {
			masEnemyType.add(idEnemyButterfly);
			masEnemyType.add(idEnemyDeer);
			masEnemyType.add(idEnemyRabbit);
			masEnemyType.add(idEnemyBat);
			masEnemyType.add(idEnemyWasp);
			masEnemyType.add(idEnemyWolf);
			masEnemyType.add(idEnemySkelet);
			masEnemyType.add(idEnemyBallSharp);
			masEnemyType.add(idEnemyBarrel);			
		}	
		if (area==3) {
			masEnemyType.add(idEnemyButterfly);
			masEnemyType.add(idEnemyDeer);
			masEnemyType.add(idEnemyRabbit);
			masEnemyType.add(idEnemyBat);
			masEnemyType.add(idEnemyWasp);
			masEnemyType.add(idEnemyWolf);
			masEnemyType.add(idEnemySkelet);
			masEnemyType.add(idEnemyBallSharp);
			masEnemyType.add(idEnemyBarrel);
			masEnemyType.add(idEnemyBallSteel);
			masEnemyType.add(idEnemyStone);
		}	
		if (area==4) {
			masEnemyType.add(idEnemyDragonfly);
			masEnemyType.add(idEnemyMouse);
			masEnemyType.add(idEnemyDragon);
			masEnemyType.add(idEnemyDragon2);
			masEnemyType.add(idEnemyLion);
			masEnemyType.add(idEnemySpider);			
			masEnemyType.add(idEnemyTroll);
			masEnemyType.add(idEnemyBallSteel);
			masEnemyType.add(idEnemyStone);			
		}	
		if (area==5) {
			masEnemyType.add(idEnemyDragonfly);
			masEnemyType.add(idEnemyMouse);
			masEnemyType.add(idEnemyDragon);
			masEnemyType.add(idEnemyDragon2);
			masEnemyType.add(idEnemyLion);
			masEnemyType.add(idEnemySpider);			
			masEnemyType.add(idEnemyTroll);
			masEnemyType.add(idEnemyBallSteel);
			masEnemyType.add(idEnemyStone);			
		}
		if (area==6) {
			masEnemyType.add(idEnemyDragonfly);
			masEnemyType.add(idEnemyMouse);
			masEnemyType.add(idEnemyDragon);
			masEnemyType.add(idEnemyDragon2);
			masEnemyType.add(idEnemyLion);
			masEnemyType.add(idEnemySpider);			
			masEnemyType.add(idEnemyTroll);			
		}
		if (area==7) {
			masEnemyType.add(idEnemyCrow);
			masEnemyType.add(idEnemyWorm);
			masEnemyType.add(idEnemyPtero);
			masEnemyType.add(idEnemyDino);
			masEnemyType.add(idEnemySwamp);
			masEnemyType.add(idEnemyBall);
			masEnemyType.add(idEnemyBallLava);
		}	
		if (area==8) {
			masEnemyType.add(idEnemyCrow);
			masEnemyType.add(idEnemyWorm);
			masEnemyType.add(idEnemyPtero);
			masEnemyType.add(idEnemyDino);
			masEnemyType.add(idEnemySwamp);
			masEnemyType.add(idEnemyBall);
			masEnemyType.add(idEnemyBallLava);			
		}	
		if (area==9) {
			masEnemyType.add(idEnemyCrow);
			masEnemyType.add(idEnemyWorm);
			masEnemyType.add(idEnemyPtero);
			masEnemyType.add(idEnemyDino);
			masEnemyType.add(idEnemySwamp);
			masEnemyType.add(idEnemyBall);
			masEnemyType.add(idEnemyBallLava);			
		}			
		
		rnd = (int) (Math.random() * masEnemyType.size);
		
		obj.type = masEnemyType.get(rnd);
		
		// These kinds never hurt the man; CheckHit and CheckHitBum run only for danger enemies, so
		// bumerangs pass through them too.
		if (obj.type == idEnemyButterfly 
		|| obj.type == idEnemyCrow 
		|| obj.type == idEnemyDeer 
		|| obj.type == idEnemyDragonfly 
		|| obj.type == idEnemyMouse 
		|| obj.type == idEnemyRabbit 
		|| obj.type == idEnemyWorm) {
			obj.danger = false;
		}
		if (obj.type == idEnemyBall) {
			obj.frames = 16;
			obj.speedAni = 1;
			obj.width = cs;
			obj.height = cs;			
		} else if (obj.type == idEnemyBallLava) {
			obj.frames = 16;
			obj.speedAni = 3;
			obj.width = cs;
			obj.height = cs;			
		} else if (obj.type == idEnemyBallSharp) {
			obj.frames = 8;
			obj.speedAni = 3;
			obj.width = cs;
			obj.height = cs;			
		} else if (obj.type == idEnemyBallSteel) {
			obj.frames = 8;
			obj.speedAni = 3;
			obj.width = cs;
			obj.height = cs;			
		} else if (obj.type == idEnemyBarrel) {
			obj.frames = 32;
			obj.width = cs*1.5f;
			obj.height = cs*1.5f;					
		} else if (obj.type == idEnemyBat) {
			obj.frames = 12;
			obj.speedAni = 3;
		} else if (obj.type == idEnemyButterfly) {
			obj.frames = 7;
			obj.speedAni = 3;
			obj.width = cs*0.5f;
			obj.height = cs*0.5f;
			obj.danger = false;
		} else if (obj.type == idEnemyCrow) {
			obj.frames = 16;
			obj.speedAni = 3;
			obj.width = cs;
			obj.height = cs;
			obj.danger = false;
		} else if (obj.type == idEnemyDeer) {
			obj.frames = 8;
			obj.speedAni = 3;
			obj.danger = false;
		} else if (obj.type == idEnemyDino) {
			obj.frames = 8;
			obj.speedAni = 3;
		} else if (obj.type == idEnemyDragonfly) {
			obj.frames = 2;
			obj.speedAni = 3;
			obj.width = cs*0.5f;
			obj.height = cs*0.5f;
			obj.danger = false;			
		} else if (obj.type == idEnemyLion) {
			obj.frames = 8;
			obj.speedAni = 3;
		} else if (obj.type == idEnemyMouse) {
			obj.frames = 8;
			obj.speedAni = 3;
			obj.width = cs;
			obj.height = cs;
			obj.danger = false;
		} else if (obj.type == idEnemyPtero) {
			obj.frames = 12;
			obj.speedAni = 3;
		} else if (obj.type == idEnemyRabbit) {
			obj.frames = 8;
			obj.speedAni = 3;
			obj.width = cs;
			obj.height = cs;
			obj.danger = false;
		} else if (obj.type == idEnemySpider) {
			obj.width = 1.3f*cs;
			obj.height = 1.3f*cs;			
		} else if (obj.type == idEnemyWasp) {
			obj.width = cs*1.5f;
			obj.height = cs*1.5f;
		} else if (obj.type == idEnemyWolf) {
			obj.frames = 8;
			obj.speedAni = 3;
			obj.width = 2*cs;
			obj.height = 2*cs;
		} else if (obj.type == idEnemyWorm) {
			obj.frames = 8;
			obj.speedAni = 3;
			obj.width = cs*0.5f;
			obj.height = cs*0.5f;
			obj.danger = false;
		} else if (obj.type == idEnemyStone) {
			obj.frames = 16;
			obj.speedAni = 3;			
			obj.width = cs;
			obj.height = cs;				
		}
	}
	
	/**
	 * Selects the sprite row from the facing (eight directions, rows 0 to 7) and the column from
	 * the current frame, with a cell size of 32, 64 or 128 depending on the sheet; deer pick their
	 * sheet by action. The result goes into the shared rect field, which the caller reads right
	 * after. An unknown dir keeps the previous num.
	 */
	public void InitEnemyImage(GameObject objEnemy) {
		if (objEnemy.dir.equals("right-down")) num = 0;
		if (objEnemy.dir.equals("right-up")) num = 1;
		if (objEnemy.dir.equals("right")) num = 2;
		if (objEnemy.dir.equals("up")) num = 3;
		if (objEnemy.dir.equals("left-down")) num = 4;
		if (objEnemy.dir.equals("down")) num = 5;
		if (objEnemy.dir.equals("left")) num = 6;
		if (objEnemy.dir.equals("left-up")) num = 7;
		
		if (objEnemy.type == idEnemyBall) {
			rect = new TextureRegion(imgEnemyBall, objEnemy.frame*64, num*64, 64, 64);
		}	
		if (objEnemy.type == idEnemyBallLava) {
			rect = new TextureRegion(imgEnemyBallLava, objEnemy.frame*64, num*64, 64, 64);
		}
		if (objEnemy.type == idEnemyBallSharp) {	
			rect = new TextureRegion(imgEnemyBallSharp, objEnemy.frame*64, num*64, 64, 64);
		}	
		if (objEnemy.type == idEnemyBallSteel) {
			rect = new TextureRegion(imgEnemyBallSteel, objEnemy.frame*64, num*64, 64, 64);
		}		
		if (objEnemy.type == idEnemyBarrel) {	
			rect = new TextureRegion(imgEnemyBarrel, objEnemy.frame*64, num*64, 64, 64);
		}	
		if (objEnemy.type == idEnemyBat) {	
			rect = new TextureRegion(imgEnemyBat, objEnemy.frame*64, num*64, 64, 64);
		}	
		if (objEnemy.type == idEnemyButterfly) {	
			rect = new TextureRegion(imgEnemyButterfly, objEnemy.frame*32, num*32, 32, 32);
		}
		if (objEnemy.type == idEnemyCrow) {	
			rect = new TextureRegion(imgEnemyCrow, objEnemy.frame*64, num*64, 64, 64);
		}	
		if (objEnemy.type == idEnemyDeer) {
			if (objEnemy.action == idActionEat) {	
				rect = new TextureRegion(imgEnemyDeerEat, objEnemy.frame*64, num*64, 64, 64);
			} 	
			if (objEnemy.action == idActionLook) {	
				rect = new TextureRegion(imgEnemyDeerLook, objEnemy.frame*64, num*64, 64, 64);
			} 
			if (objEnemy.action == idActionRun) {	
				rect = new TextureRegion(imgEnemyDeerRun, objEnemy.frame*64, num*64, 64, 64);
			} 
			if (objEnemy.action == idActionWalk) {	
				rect = new TextureRegion(imgEnemyDeerWalk, objEnemy.frame*64, num*64, 64, 64);
			}
		}
		if (objEnemy.type == idEnemyDino) {	
			rect = new TextureRegion(imgEnemyDino, objEnemy.frame*128, num*128, 128, 128);
		}
		if (objEnemy.type == idEnemyDragon) {	
			rect = new TextureRegion(imgEnemyDragon, objEnemy.frame*128, num*128, 128, 128);
		}
		if (objEnemy.type == idEnemyDragon2) {	
			rect = new TextureRegion(imgEnemyDragon2, objEnemy.frame*128, num*128, 128, 128);
		}
		if (objEnemy.type == idEnemyDragonfly) {	
			rect = new TextureRegion(imgEnemyDragonfly, objEnemy.frame*32, num*32, 32, 32);
		}
		if (objEnemy.type == idEnemyLion) {	
			rect = new TextureRegion(imgEnemyLion, objEnemy.frame*128, num*128, 128, 128);
		}
		if (objEnemy.type == idEnemyMouse) {	
			rect = new TextureRegion(imgEnemyMouse, objEnemy.frame*64, num*64, 64, 64);
		}		
		if (objEnemy.type == idEnemyPtero) {	
			rect = new TextureRegion(imgEnemyPtero, objEnemy.frame*128, num*128, 128, 128);
		}
		if (objEnemy.type == idEnemyRabbit) {	
			rect = new TextureRegion(imgEnemyRabbit, objEnemy.frame*64, num*64, 64, 64);
		}
		if (objEnemy.type == idEnemySkelet) {	
			rect = new TextureRegion(imgEnemySkelet, objEnemy.frame*128, num*128, 128, 128);
		}
		if (objEnemy.type == idEnemySpider) {	
			rect = new TextureRegion(imgEnemySpider, objEnemy.frame*64, num*64, 64, 64);
		}
		if (objEnemy.type == idEnemyStone) {	
			rect = new TextureRegion(imgEnemyStone, objEnemy.frame*64, num*64, 64, 64);
		}		
		if (objEnemy.type == idEnemySwamp) {	
			rect = new TextureRegion(imgEnemySwamp, objEnemy.frame*128, num*128, 128, 128);
		}
		if (objEnemy.type == idEnemyTroll) {	
			rect = new TextureRegion(imgEnemyTroll, objEnemy.frame*128, num*128, 128, 128);
		}
		if (objEnemy.type == idEnemyWasp) {	
			rect = new TextureRegion(imgEnemyWasp, objEnemy.frame*64, num*64, 64, 64);
		}
		if (objEnemy.type == idEnemyWolf) {	
			rect = new TextureRegion(imgEnemyWolf, objEnemy.frame*64, num*64, 64, 64);
		}
		if (objEnemy.type == idEnemyWorm) {	
			rect = new TextureRegion(imgEnemyWorm, objEnemy.frame*64, num*64, 64, 64);
		}
	}
	
	/**
	 * Breadth-first distance field for path finding. masWaveCount holds fw*fh for unreached cells
	 * and the wave count for reached ones, starting at 1 on the target cell.
	 */
	public void StartWave(GameObject objEnemy, int x, int y) {
		// Allocates a fresh distance array for each search, sized fw*fh.
		masWaveCount = new int[fw*fh];
		for (int i=0; i<fw*fh; i++) masWaveCount[i] = fw*fh;
		
		masWave.clear();
		
		count = 0;
		countCell = 1;
		masWaveCount[y*fw + x] = countCell;
		masWave.add(y*fw + x);
		
		Wave();
		FindWay(objEnemy);	
	}
	
	/**
	 * Processes masWave[count]: each of its four neighbours inside the map, free in layer 1 and
	 * not yet queued gets the current count plus one and joins the queue. Example: target (5, 5)
	 * has 1, so (4, 5), (6, 5), (5, 4) and (5, 6) get 2. It recurses once per processed cell until
	 * the queue is exhausted, so recursion depth grows with the reached area, and CheckRepeat
	 * scans the whole queue each time.
	 */
	public void Wave() {
		cell = masWave.get(count);
		yp = cell/fw;
		xp = cell - yp*fw;
		countCell = masWaveCount[yp*fw + xp];
		countCell = countCell + 1;	
		
		if (xp-1 >= 0) {
			cellNear = yp*fw + (xp-1);
			if (!CheckRepeat(cellNear)) if (items[xp-1][yp]==0) {
				masWave.add(cellNear);
				masWaveCount[yp*fw + xp-1] = countCell;
			}
		}	
		if (xp+1 < fw) {
			cellNear = yp*fw + (xp+1);
			if (!CheckRepeat(cellNear)) if (items[xp+1][yp]==0) {
				masWave.add(cellNear);
				masWaveCount[yp*fw + xp+1] = countCell;	
			}	
		}		
		if (yp-1 >= 0) {
			cellNear = (yp-1)*fw + xp;
			if (!CheckRepeat(cellNear)) if (items[xp][yp-1]==0) {
				masWave.add(cellNear);
				masWaveCount[(yp-1)*fw + xp] = countCell;
			}
		}	
		if (yp+1 < fh) {
			cellNear = (yp+1)*fw + xp;
			if (!CheckRepeat(cellNear)) if (items[xp][yp+1]==0) {	
				masWave.add(cellNear);
				masWaveCount[(yp+1)*fw + xp] = countCell;
			}
		}	
		
		if (count < masWave.size-1) {
			count++;
			Wave();
		}
	}
		
	/**
	 * Builds masWay from the enemy's cell to cellEnd by stepping downhill in masWaveCount. move
	 * becomes true only when CheckWay finds a reached neighbour.
	 */
	public void FindWay(GameObject objEnemy) {
		// num starts at the unreached value fw*fh and is shared across the FindWayCell calls.
		objEnemy.masWay.clear();
		
		num = fw*fh;
		FindWayCell(objEnemy, objEnemy.cell);

		if (CheckWay(objEnemy.cell)) {
			objEnemy.countCell = 0;
			objEnemy.countMove = 0;			
			objEnemy.move = true;
		}
	}

	/**
	 * Recursively appends the neighbour with the lowest wave count until the cell reached is
	 * cellEnd. Because num keeps the last chosen count, each step must find a strictly lower
	 * value. Example: an enemy on a cell with count 4 steps to 3, to 2 and then to the target at
	 * 1, giving a masWay of three cells that excludes the start.
	 */
	public void FindWayCell(GameObject objEnemy, int cell) {	
		if (cell != objEnemy.cellEnd) {
			yp = cell/fw;
			xp = cell - yp*fw;
			
			if (xp-1 >= 0) {
				c = cell - 1;
				if (masWaveCount[c] < num) {
					num = masWaveCount[c];
					cellNear = c;	
				}	
			}
			if (xp+1 < fw) {
				c = cell + 1;
				if (masWaveCount[c] < num) {
					num = masWaveCount[c];
					cellNear = c;
				}
			}
			if (yp-1 >= 0) {
				c = cell - fw;
				if (masWaveCount[c] < num) {
					num = masWaveCount[c];
					cellNear = c;
				}	
			}
			if (yp+1 < fh) {
				c = cell + fw;	
				if (masWaveCount[c] < num) {
					num = masWaveCount[c];
					cellNear = c;
				}	
			}
			objEnemy.masWay.add(cellNear);
			FindWayCell(objEnemy, cellNear);
		}	
	}
	
	/**
	 * Counts blocked sides: off the map, or a neighbour whose count is 0 or the unreached value
	 * fw*fh. Only when all four are blocked is the cell treated as having no way out.
	 */
	public boolean CheckWay(int cell) {
		int count=0;
		boolean found = true;
		yp = cell/fw;
		xp = cell - yp*fw;
		
		if (xp-1 >= 0) {
			if (masWaveCount[cell-1] == 0 || masWaveCount[cell-1] == fw*fh) count++;
		} else { count++; }
		if (xp+1 < fw) {
			if (masWaveCount[cell+1] == 0 || masWaveCount[cell+1] == fw*fh) count++;
		} else { count++; }
		if (yp-1 >= 0) {
			if (masWaveCount[cell-fw] == 0 || masWaveCount[cell-fw] == fw*fh) count++;
		} else { count++; }
		if (yp+1 < fh) {
			if (masWaveCount[fw+cell] == 0 || masWaveCount[fw+cell] == fw*fh) count++;
		} else { count++; }
		
		if (count == 4) found = false;
		
		return found;
	}
	
	/**
	 * Linear membership test on masWave, so each check costs the queue length.
	 */
	public boolean CheckRepeat(int cell) {
		for (int i=0; i<masWave.size; i++) {
			if (cell == masWave.get(i)) return true;
		}
		return false;
	}
	
	/**
	 * Parses the number after a four-character prefix: tile37 gives 37.
	 */
	public int GetFieldID(String Name) {
		return Integer.valueOf(Name.substring(4, Name.length()));
	}
	
	/**
	 * Same for a three-character prefix: man2 gives 2.
	 */
	public int GetManID(String Name) {
		return Integer.valueOf(Name.substring(3, Name.length()));
	}
	
	/**
	 * Adds a floating score label at the object's middle height; DrawTextScore moves and fades it,
	 * then removes it after cs frames.
	 */
	public void AddTextScore(Group grp, GameObject obj) {
		objTextScore = new GameObject();
		objTextScore.x = obj.x;
		objTextScore.y = obj.y + obj.height/2; 
		objTextScore.count = 0;
		objTextScore.lbl = new Label(Integer.toString(scorePerItem), style);
		objTextScore.lbl.setX(objTextScore.x);
		objTextScore.lbl.setY(objTextScore.y);
		objTextScore.count = 0;
		objTextScore.lbl.setTouchable(Touchable.disabled);
		grp.addActor(objTextScore.lbl);
		masTextScore.add(objTextScore);
	}
	
	/**
	 * Logs the layer-1 grid one row per line, padding values below 10 with a space.
	 */
	public void ShowMap(int[][] mas) {
		str = "";
		for (int y=0; y<fh; y++) {
			for (int x=0; x<fw; x++) {
				id = y*fw + x;
				if (items[x][y] < 10) str += " ";
				str += items[x][y] + ",";	
			}
			log(str);
			str = "";
		}
		log("");
	}
	
	/**
	 * Logs with an empty tag through the application logger.
	 */
	public void log(String input) {
		Gdx.app.log("", input);	
	}
	
	public void log(int input) {
		Gdx.app.log("", Integer.toString(input));
	}
	
	public void log(float input) {
		Gdx.app.log("", Float.toString(input));
	}
	
	/**
	 * A positive size forces a square image.
	 */
	public void AddImage(Group grp, GameObject obj, Texture img) {
		if (obj.size > 0) {
			obj.width = obj.size;
			obj.height = obj.size;
		}	
		obj.img = new Image(img);
		obj.img.setWidth(obj.width);
		obj.img.setHeight(obj.height);
		obj.img.setX(obj.x);
		obj.img.setY(obj.y);
		grp.addActor(obj.img);
	}
	
	/**
	 * Wraps the region in an image named after the object and with its origin at the centre, so
	 * scaling and rotation act around the centre, then adds it to grp.
	 */
	public void AddRegion(Group grp, GameObject obj, TextureRegion rect) {
		obj.img = new Image(rect);
		obj.img.setName(obj.name);
		obj.img.setWidth(obj.width);
		obj.img.setHeight(obj.height);
		obj.img.setOriginX(obj.width/2);
		obj.img.setOriginY(obj.height/2);
		obj.img.setX(obj.x);
		obj.img.setY(obj.y);
		grp.addActor(obj.img);
	}
	
	/**
	 * Cuts a region from img at (x, y, w, h) and adds the image to grpGame; the rect field is
	 * overwritten.
	 */
	public void AddRegion(Stage stage, GameObject obj, Texture img, int x, int y, int w, int h) {
		rect = new TextureRegion(img, x,y,w,h);
		obj.img = new Image(rect);
		obj.img.setName(obj.name);
		obj.img.setWidth(obj.width);
		obj.img.setHeight(obj.height);
		obj.img.setOriginX(obj.width/2);
		obj.img.setOriginY(obj.height/2);
		obj.img.setX(obj.x);
		obj.img.setY(obj.y);
		grpGame.addActor(obj.img);
	}
	
	/**
	 * Advances the frame once every speedAni + 1 calls and wraps after frames - 1. Example:
	 * speedAni 5 and 10 frames change the frame every 6 calls, a full cycle every 60. With frames
	 * 0 or 1 it stays at 0.
	 */
	public void Animate(GameObject obj) {
		if (obj.countAni < obj.speedAni) {
			obj.countAni++;
		} else {
			obj.countAni = 0;
			if (obj.frame < obj.frames-1) {
				obj.frame++;
			} else {	
				obj.frame = 0;
			}								
		}
	}
	
	/**
	 * Per frame: CountTime first, since it can change status or rebuild the screen; then the
	 * background, the world stage only in game, and the HUD stage on top. The batch then uses the
	 * world camera, so particles from DrawScreenGame land in world coordinates and draw above the
	 * HUD. SortTiles runs last, ordering for the next frame.
	 */
	public void render() {
		// dt drives every timer in CountTime and the stage actions.
		dt = Gdx.graphics.getDeltaTime();
		CountTime();
		
		mouseX = input.getX() - scrollX;
	    mouseY = H - input.getY() - scrollY;
				
		gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
	    cam.update();
	    
	    stageBG.act(dt);
	    stageBG.draw();
	    
		if (status.equals("game")) {
			stage2.act(dt);
		    stage2.draw();
		}
		
	    stage.act(dt);
	    stage.draw();

	    // Set every frame because the camera moves with the man.
	    batch.getProjectionMatrix().set(cam.combined);
		batch.begin();
			if (status=="loadWorld") DrawScreenLoadWorld();
			if (status=="loadEnemy") DrawScreenLoadEnemy();
			if (status=="game") DrawScreenGame();
		batch.end();

		SortTiles();
	}	
	
	/**
	 * Bubble sort of grpItems by descending y, so objects lower on screen come later and draw over
	 * those behind them, giving isometric depth. Passes repeat until one makes no swap, so an
	 * already ordered list costs a single pass.
	 */
	public void SortTiles() {	
		boolean sorting=true;
		while (sorting) {
			sorting = false; 
			for (int x=0; x<grpItems.getChildren().size-1; x++) {
				if (grpItems.getChildren().get(x).getY() < grpItems.getChildren().get(x+1).getY()) {
					grpItems.getChildren().swap(x, x+1);
					sorting = true;
				}
			}
		}
	}
	
	public void DrawMiniMap() {
		batchMap.begin();				
			batchMap.setColor(Color.WHITE);		

			masMiniMapTiles = grpTiles.getChildren();
			float x = 80*ss, y = 35*ss;
			
			for (int i=0; i<masMiniMapTiles.size; i++) {
				img = (Image)masMiniMapTiles.get(i);
			}	
			
			masMiniMapItems = grpItems.getChildren();
			
			for (int i=0; i<masMiniMapItems.size; i++) {
				img = (Image)masMiniMapItems.get(i);
			}

		batchMap.end();
	}

	/**
	 * Controls are polled even while paused; the rest updates only when not paused, and the
	 * overlay sets paused. Items come before the man, so pickups are tested against his position
	 * from the previous frame; enemies run after he moves.
	 */
	public void DrawScreenGame() {	
		CheckControls();
		CheckMultiTouch();
		
		if (!paused) {
			// Tracks do not loop, so a finished one is replaced by a new random pick.
			if (!music.isPlaying()) RandomMusic();

			DrawMap();
			DrawMapItems();
			DrawItems();
			DrawItemsStatic();
			DrawMan();
			DrawEnemy();
			
			DrawPower();
			DrawBumerang(objBum);
			DrawBumerang(objBum2);
			DrawPar();
			
			DrawText();
			DrawTextScore();
			DrawTime();
	
			PlaySounds();
		}
	}
	
	/**
	 * Runs inside the batch block of render while status is loadWorld; loadWorld makes the load
	 * happen once, and timerLoadWorld starts the 3-second step to loadEnemy in CountTime.
	 */
	public void DrawScreenLoadWorld() {
		if (!loadWorld) {
			LoadImageWorld();

			loadWorld = true;
			timerLoadWorld = true;
		}	
	}

	/**
	 * Same for loadEnemy; timerLoadEnemy then returns to the menu after 4 seconds.
	 */
	public void DrawScreenLoadEnemy() {
		if (!loadEnemy) {
			LoadImageEnemy();

			loadEnemy = true;
			timerLoadEnemy = true;
		}	
	}	
		
	/**
	 * Shows only ground tiles near the man: columns and rows from xp - dv to xp + dv - 1, clipped
	 * to the map. Example: man at (5, 30), dv 20, fh 40 gives columns 0 to 24 and rows 10 to 39.
	 * It indexes masMap by cell, relying on one tile per cell.
	 */
	public void DrawMap() {
		xStart=objMan.xp-dv;
		xe=objMan.xp+dv;
		yStart=objMan.yp-dv;
		ye=objMan.yp+dv;

		if (xStart<0) xStart=0;
		if (xe>fw) xe=fw;
		if (yStart<0) yStart=0;
		if (ye>fh) ye=fh;
		
		// Hides every tile first so tiles left behind as the man moves disappear.
		for (int i=0; i<masMap.size; i++) masMap.get(i).img.setVisible(false);
		
		for (int y=yStart; y<ye; y++) {
			for (int x=xStart; x<xe; x++) {
				masMap.get(y*fw + x).img.setVisible(true);
			}
		}
	}
	
	/**
	 * Scenery is visible within 19 cells of the man on both axes, since the test is strict.
	 */
	public void DrawMapItems() {
		for (int i=0; i<masMapItems.size; i++) {
			obj = masMapItems.get(i);	
			if (Math.abs(objMan.xp - obj.xp) < dv 
			&& Math.abs(objMan.yp - obj.yp) < dv) {	
				obj.img.setVisible(true);
			} else {	
				obj.img.setVisible(false);
			}	
		}
	}
	
	/**
	 * Updates item visibility, finds the nearest item in cell distance for the arrow, collects
	 * visible items close to the man's position, animates jewels, and shows the win overlay when
	 * none are left.
	 */
	public void DrawItems() {
		// Starts far beyond any cell distance so the first item always becomes the nearest.
		distMin = 1000*1000;
		
		for (int i=0; i<masItems.size; i++) {
			obj = masItems.get(i);
			
			if (Math.abs(objMan.xp - obj.xp) < dv 
			&& Math.abs(objMan.yp - obj.yp) < dv) {	
				obj.img.setVisible(true);
			} else {	
				obj.img.setVisible(false);
			}	

			distX = Math.abs(objMan.xp - obj.xp);
			distY = Math.abs(objMan.yp - obj.yp);
			distItem = (float)Math.sqrt(distX * distX + distY * distY);
			if (distItem < distMin) {
				distMin = distItem;	
				xItem = obj.x;
				yItem = obj.y;
			}	
			
			if (obj.img.isVisible()) {		
				// Pickup test in pixels between the man's and the item's corners: with cs 64 an
				// item is 32 by 32, so the man must be within 32 pixels on each axis.
				if (Math.abs(obj.x - objMan.x) < obj.width
				&& Math.abs(obj.y - objMan.y) < obj.height) {
					
					PlaySound(SoundCollect);
					
					countItems++;
					AddScore(obj);
					
					InitPar(1, obj.x + obj.width/2, obj.y + obj.height/2);
					
					grpItems.removeActor(obj.img);
					grpTiles.removeActor(obj.img2);	
					// The item leaves both groups and the list; countItems and the score were
					// raised just before.
					masItems.removeIndex(i);	
				}

				if (obj.frames > 0) {
					Animate(obj);
					// Jewel sheet: columns are frames, rows are jewel types.
					rect = new TextureRegion(imgJewels, obj.frame*64, obj.type*64, 64, 64);	
					obj.img.setDrawable(new TextureRegionDrawable(rect));
				}
				
			}
		}
		
		// angleItem points from the man to the nearest item found above; with no items left it
		// keeps the previous target.
		objMan.angleItem = FindAngle(objMan.x, objMan.y, xItem, yItem);
		
		// The X debug key empties masItems, which also reaches this win check.
		if (masItems.size == 0) {
			ShowSplash("win");
		}	
	}
	
	/**
	 * Each pickup or bumerang kill is worth level*10: 70 points at level 7.
	 */
	public void AddScore(GameObject obj) {
		scorePerItem = level*10;
		score += scorePerItem;
		AddTextScore(grpItems, obj);
	}
	
	/**
	 * Shows, animates and sounds fire objects near the man; each visible one replays its sound
	 * every 100 frames at a volume set by distance.
	 */
	public void DrawItemsStatic() {
		for (int i=0; i<masItemsStatic.size; i++) {
			obj = masItemsStatic.get(i);
			if (Math.abs(objMan.xp - obj.xp) < dv 
			&& Math.abs(objMan.yp - obj.yp) < dv) {	
				obj.img.setVisible(true);
			} else {	
				obj.img.setVisible(false);
			}
			
			if (obj.img.isVisible()) {				
				Animate(obj);
				// Type 0 frames are 100x128, type 1 48x64 and type 2 64x64, laid out along one
				// row.
				if (obj.type==0) rect = new TextureRegion(imgFlameGround, obj.frame*100, 0, 100, 128);			
				if (obj.type==1) rect = new TextureRegion(imgFlame, obj.frame*48, 0, 48, 64);	
				if (obj.type==2) rect = new TextureRegion(imgFlameSmall, obj.frame*64, 0, 64, 64);				
				obj.img.setDrawable(new TextureRegionDrawable(rect));
			
				obj.countSound++;
				if (obj.countSound >= 100) {
					obj.countSound = 0;
					PlaySoundPro(obj, obj.snd);
				}	
			}	
		}
	}	
	
	/**
	 * Refreshes the man's cell, fades him in, moves the arrow, and moves him one step if the next
	 * cell in his facing is passable. Without the joystick he walks toward xe, ye until within
	 * cs/8; with it he moves by the joystick's speed vector. The sprite sheet follows the facing;
	 * each sheet has its own frame width and sel picks the row.
	 */
	public void DrawMan() {	
		FindPos(objMan);
		
		if (!objMan.start) {
			if (objMan.img.getColor().a < 0.8f) {	
				objMan.img.getColor().a += 0.02f;
			} else {	
				objMan.img.getColor().a = 1f;
				objMan.start = true;
			}
		}
		
		if (arrow) {
			SetPosArrow();
		}
		
		if (Math.abs(objMan.xp - objMan.xpPre) > fw/3) {
		}	
		if (Math.abs(objMan.yp - objMan.ypPre) > fw/3) {
		}

		if (objMan.move) {	
			if (objMan.cell >= 0 && objMan.cell < fw*fh) obj = masMap.get(objMan.cell);
			// CheckMove looks at the neighbour in the facing from the man's current tile; a
			// blocked neighbour stops all movement this frame but leaves move set.
			if (CheckMove(objMan, obj)) {			
				CheckCollectBonus(objMan);
				
				if (!joystick) {
					// Each axis moves by speedX or speedY toward the target until both are within
					// cs/8, 8 pixels at cs 64.
					if ((Math.abs(objMan.x - objMan.xe) > cs/8) 
					|| (Math.abs(objMan.y - objMan.ye) > cs/8)) {
						
						if (objMan.x < objMan.xe) objMan.x = objMan.x + objMan.speedX;
						if (objMan.x > objMan.xe) objMan.x = objMan.x - objMan.speedX;
						if (objMan.y < objMan.ye) objMan.y = objMan.y + objMan.speedY;
						if (objMan.y > objMan.ye) objMan.y = objMan.y - objMan.speedY;
					} else {	
						objMan.move = false;
					}
				} else {
					objMan.x += objMan.speedX;
					objMan.y += objMan.speedY;
				}
				
				objMan.img.setX(objMan.x);
				objMan.img.setY(objMan.y);

				// The camera follows after every step, keeping the man centred.
				cam.position.x = objMan.x + objMan.width/2;
				cam.position.y = objMan.y + objMan.height/4;

				Animate(objMan);
				// left-down shares the left sheet, left-up the up sheet, right-down the down sheet
				// and right-up the right sheet.
				if (objMan.dir.equals("left") || objMan.dir.equals("left-down")) rect = new TextureRegion(imgManLeft, objMan.frame*32, objMan.sel*58, 32, 58);	
				if (objMan.dir.equals("up") || objMan.dir.equals("left-up")) rect = new TextureRegion(imgManUp, objMan.frame*37, objMan.sel*58, 37, 58);	
				if (objMan.dir.equals("down") || objMan.dir.equals("right-down")) rect = new TextureRegion(imgManDown, objMan.frame*31, objMan.sel*58, 31, 58);	
				if (objMan.dir.equals("right") || objMan.dir.equals("right-up")) rect = new TextureRegion(imgManRight, objMan.frame*38, objMan.sel*58, 38, 58);							
				objMan.img.setDrawable(new TextureRegionDrawable(rect));
			} 
		}
	}
	
	/**
	 * Keeps the aura centred on the man and cycles its 16 frames while the power bonus runs.
	 */
	public void DrawPower() {
		if (objMan.power) {
			objMan.objPower.x = objMan.x + (objMan.width - objMan.objPower.width)/2;
			objMan.objPower.y = objMan.y + (objMan.height - objMan.objPower.height)/2;
			objMan.objPower.img.setX(objMan.objPower.x);
			objMan.objPower.img.setY(objMan.objPower.y);
			
			Animate(objMan.objPower);
	    	rect = new TextureRegion(imgAura, objMan.objPower.frame*128, 0, 128, 128);	
	    	objMan.objPower.img.setDrawable(new TextureRegionDrawable(rect));
		}
	}
	
	/**
	 * Advances a visible bumerang around its orbit by speed degrees per frame, the first
	 * counter-clockwise and the second clockwise. After 340 degrees, 68 frames at speed 5, it
	 * hides; of the two, only the first clears bumFly, which allows the next throw.
	 */
	public void DrawBumerang(GameObject objBum) {
		if (objBum.img.isVisible()) {
			if (objBum.id==1) {
				objBum.angle += objBum.speed;
				if (objBum.angle >= objBum.angleStart + 340) {
					objBum.img.setVisible(false);
					bumFly = false;
				}
			}	
		
			if (objBum.id==2) {
				objBum.angle -= objBum.speed;
				if (objBum.angle <= objBum.angleStart - 340) {
					objBum.img.setVisible(false);
				}
			}
			
			SetPosBum(objBum);
			
			objBum.img.setX(objBum.x);
			objBum.img.setY(objBum.y);
			
			Animate(objBum);
	    	rect = new TextureRegion(imgBumerang, objBum.frame*64, 0, 64, 64);	
	    	objBum.img.setDrawable(new TextureRegionDrawable(rect));
		}	
	}	
	
	/**
	 * Stops the current movement of every enemy.
	 */
	public void StartFollow() {
		for (int k=0; k<masEnemy.size; k++) {
			objEnemy = masEnemy.get(k);
			objEnemy.move = false;
		}	
	}
	
	/**
	 * Converts the object's screen position to its cell and row-major cell index.
	 */
	public void FindPos(GameObject obj) {
		obj.xp = GetTileXP(obj.x, obj.y); 
		obj.yp = GetTileYP(obj.x, obj.y); 
		obj.cell = obj.yp*fw+obj.xp;
	}
	
	/**
	 * Inverse of the isometric projection: x - sx equals (xp + yp)*cs/2 and 2*(y - sy) equals (xp
	 * - yp)*cs/2, so their sum divided by cs is xp. Example with cs 64: offset (96, 16) gives (96
	 * + 32)/64 = 2. The cast truncates toward zero.
	 */
	public int GetTileXP(float x, float y) {
		return (int)((x-sx +2f*(y-sy))/cs);
	}
	
	/**
	 * The difference gives yp: (96 - 32)/64 = 1 for the same offset.
	 */
	public int GetTileYP(float x, float y) {
		return (int)((x-sx -2f*(y-sy))/cs);
	}
	
	/**
	 * Direction names are grid steps: left is x - 1, up is y - 1, left-up both, and so on. A step
	 * is allowed when the target cell stays strictly inside the outer ring and its layer-1 id is
	 * not blocking. Example: at x = 1 facing left, x - 1 = 0 fails the > 0 test, so the border
	 * ring is never entered.
	 */
	public boolean CheckMove(GameObject objMan, GameObject objTile) {
		boolean res = false;
		
		if (objMan.dir.equals("left")) if (objTile.xp-1>0 && !CheckStop(items[objTile.xp-1][objTile.yp])) res = true;
		if (objMan.dir.equals("left-up")) if (objTile.xp-1>0 && objTile.yp-1>0 && !CheckStop(items[objTile.xp-1][objTile.yp-1])) res = true;
		if (objMan.dir.equals("up")) if (objTile.yp-1>0 && !CheckStop(items[objTile.xp][objTile.yp-1])) res = true;
		if (objMan.dir.equals("right-up")) if (objTile.xp+1<fw-1 && objTile.yp-1>0 && !CheckStop(items[objTile.xp+1][objTile.yp-1])) res = true;
		if (objMan.dir.equals("right")) if (objTile.xp+1<fw-1 && !CheckStop(items[objTile.xp+1][objTile.yp])) res = true;
		if (objMan.dir.equals("right-down")) if (objTile.xp+1<fw-1 && objTile.yp+1<fh-1 && !CheckStop(items[objTile.xp+1][objTile.yp+1])) res = true;
		if (objMan.dir.equals("down")) if (objTile.yp+1<fh-1 && !CheckStop(items[objTile.xp][objTile.yp+1])) res = true;
		if (objMan.dir.equals("left-down")) if (objTile.xp-1>0 && objTile.yp+1<fh-1 && !CheckStop(items[objTile.xp-1][objTile.yp+1])) res = true;
		
		return res;
	}
	
	public boolean CheckStop(int id) {
		for (int i=0; i<masStop.size; i++) {
			if (masStop.get(i) == id) return true; 
		}
		return false;
	} 
	
	/**
	 * Backwards loop, so removeIndex does not skip the next bonus. Pickup uses the same corner
	 * distance test as items, with the bonus's 0.6*cs by 0.3*cs size.
	 */
	public void CheckCollectBonus(GameObject objMan) {
		for (int i=masBonus.size-1; i>=0; i--) {
			obj = masBonus.get(i);
			if (Math.abs(obj.x - objMan.x) < obj.width
			&& Math.abs(obj.y - objMan.y) < obj.height) {
				PlaySound(SoundCollect);
				ActivateBonus(obj.type);
				InitPar(1, obj.x + obj.width/2, obj.y + obj.height/2);
				grpTiles.removeActor(obj.img);
				grpTiles.removeActor(obj.img2);
				masBonus.removeIndex(i);
			}
		}	
	}

	/**
	 * Starts a 20-second bonus: shows the timer bar, clears any running bonus effect, then enables
	 * the one picked, so only one bonus is active at a time.
	 */
	public void ActivateBonus(int id) {
		idBonus = id;
		timeBonusLeft = timeBonus;
		frameBonus = 0;
		timerBonus = true;
		actTimeBase.setVisible(true);
		actTimeScale.setVisible(true);
		
		objMan.power = false;
		objMan.objPower.img.setVisible(objMan.power);
		arrow = false;
		actorArrow.setVisible(arrow);
		bumerang = false;

		if (idBonus == 0) {
			objMan.power = true;
			objMan.objPower.img.setVisible(objMan.power);
		}
		if (idBonus == 1) {
			arrow = true;
			actorArrow.setVisible(arrow);
		}	
		if (idBonus == 2) {
			bumerang = true;			
		}	
	}
	
	/**
	 * Ends the bonus: hides the bar and clears the effect of the current bonus only.
	 */
	public void DeactivateBonus() {
		timerBonus = false;
		bonus = false;
		actTimeBase.setVisible(false);
		actTimeScale.setVisible(false);
		
		if (idBonus == 0) {
			objMan.power = false;
			objMan.objPower.img.setVisible(objMan.power);
		}
		if (idBonus == 1) {
			arrow = false;
			actorArrow.setVisible(arrow);
		}
		if (idBonus == 2) {
			bumerang = false;		
			bumFly = false;			
			objBum2.remove = true;
		}
	}
	
	/**
	 * A hit needs the centres closer than the man's width horizontally and his height vertically.
	 * It costs a life, never going below 0, removes the enemy and shows the lose overlay.
	 */
	public void CheckHit(GameObject objEnemy, int id) {
		if (Math.abs(objMan.x + objMan.width/2 - (objEnemy.x + objEnemy.width/2)) < objMan.width 
		&& Math.abs(objMan.y + objMan.height/2 - (objEnemy.y + objEnemy.height/2)) < objMan.height) {
			if (life > 0) life = life - 1;
			lblLife.setText("" + life);
			grpItems.removeActor(objEnemy.img);
			masEnemy.removeIndex(id);		
			ShowSplash("lose");	
		}	
	}
	
	/**
	 * A visible bumerang whose centre is within a third of the enemy's size of the enemy's centre
	 * scores the kill and marks the enemy for removal, which DrawEnemy performs with a particle
	 * effect.
	 */
	public void CheckHitBum(GameObject objEnemy) {
		if (objBum.img.isVisible())
		if (Math.abs(objBum.x + objBum.width/2 - (objEnemy.x + objEnemy.width/2)) < objEnemy.width/3 
		&& Math.abs(objBum.y + objBum.height/2 - (objEnemy.y + objEnemy.height/2)) < objEnemy.height/3) {
			AddScore(objEnemy);
			objBum.remove = true;
			objEnemy.remove = true;
		}	

		if (objBum2.img.isVisible())
		if (Math.abs(objBum2.x + objBum2.width/2 - (objEnemy.x + objEnemy.width/2)) < objEnemy.width/3 
		&& Math.abs(objBum2.y + objBum2.height/2 - (objEnemy.y + objEnemy.height/2)) < objEnemy.height/3) {
			AddScore(objEnemy);
			objBum2.remove = true;
			objEnemy.remove = true;
		}	
	}
	
	/**
	 * Per enemy: refreshes its cell, shows it only within dv cells of the man, checks hits, lets a
	 * harmful wanderer within 5 cells switch to chasing unless the man has power, then moves it by
	 * its mode, updates its sprite, and removes it if a bumerang hit it. Enemies outside the
	 * window are not updated at all.
	 */
	public void DrawEnemy() {
		for (int i=0; i<masEnemy.size; i++) {
			objEnemy = masEnemy.get(i);		
			FindPos(objEnemy);
			
			if (Math.abs(objMan.xp - objEnemy.xp) < dv 
			&& Math.abs(objMan.yp - objEnemy.yp) < dv) {	
				objEnemy.img.setVisible(true);
			} else {	
				objEnemy.img.setVisible(false);
			}	
			
			if (objEnemy.img.isVisible()) {
				// Power protects the man from hits, but bumerang hits are checked either way.
				if (objEnemy.danger) if (!objMan.power) CheckHit(objEnemy, i); 
				if (objEnemy.danger) CheckHitBum(objEnemy);
				if (!objMan.power)
				if (objEnemy.danger)
				if (objEnemy.moveType == idMoveRandom)
				if (Math.abs(objMan.xp - objEnemy.xp) < 5 
				&& Math.abs(objMan.yp - objEnemy.yp) < 5) {					
					objEnemy.moveType = idMoveCheck;
					objEnemy.move = false;
				}	
				
				// obj becomes the tile under the enemy, the origin CheckMove tests from.
				if (objEnemy.cell >= 0 && objEnemy.cell < fw*fh) obj = masMap.get(objEnemy.cell);
				
				if (objEnemy.moveType == idMoveRandom) {
					// Deer cycle through random actions: eating or looking stands still, running
					// or walking moves. An action lasts 3 to 8 seconds, looking only 1, then a new
					// one is picked.
					if (objEnemy.type == idEnemyDeer) {
						if (!objEnemy.runAction) {
							objEnemy.frame = 0;	
							objEnemy.speedAni = 5;
							objEnemy.countAction = 0;
							objEnemy.timeAction = (float)(Math.random() * 5 + 3);
							objEnemy.runAction = true;
							objEnemy.move = false;
							rnd = (int) (Math.random() * 4) + 1;
							objEnemy.action = rnd;
							if (objEnemy.action == idActionEat) {
								objEnemy.frames = 13;
								// Eating and looking frames are drawn at 0.8 scale, moving ones at
								// full size.
								objEnemy.img.setScaleX(0.8f);
								objEnemy.img.setScaleY(objEnemy.img.getScaleX());	
							}
							if (objEnemy.action == idActionLook) {	
								objEnemy.frames = 13;
								objEnemy.timeAction = 1;
								objEnemy.img.setScaleX(0.8f);
								objEnemy.img.setScaleY(objEnemy.img.getScaleX());	
							}	
							if (objEnemy.action == idActionRun) {	
								objEnemy.frames = 8;
								objEnemy.img.setScaleX(1f);
								objEnemy.img.setScaleY(objEnemy.img.getScaleX());
								objEnemy.move = true;
							}	
							if (objEnemy.action == idActionWalk) {	
								objEnemy.frames = 8;
								objEnemy.img.setScaleX(1f);
								objEnemy.img.setScaleY(objEnemy.img.getScaleX());
								objEnemy.move = true;
							}
						}
						if (objEnemy.runAction) {	
							objEnemy.countAction += dt;
							if (objEnemy.countAction >= objEnemy.timeAction) {
								objEnemy.runAction = false;
							}	
						}
					}	
					
					// && binds tighter than ||, so this reads: any non-deer, or a deer that is
					// running or walking.
					if (objEnemy.type != idEnemyDeer 
					|| objEnemy.type == idEnemyDeer 
					&& (objEnemy.action == idActionRun || objEnemy.action == idActionWalk)) {
						
						if (!objEnemy.move) {
							objEnemy.countMove = 0;
							objEnemy.move = true;
							// New random leg: one of eight directions and a distance rnd2 =
							// (int)(random*cs)*5, a multiple of 5 from 0 up to 5*(cs - 1), 315
							// pixels at cs 64.
							rnd = (int)(Math.random() * 8);	
							rnd2 = (int)(Math.random() * cs)*5;
							if (rnd==0) { objEnemy.vx = 0; objEnemy.vy = -1; }	
							if (rnd==1) { objEnemy.vx = -1; objEnemy.vy = -1; }
							if (rnd==2) { objEnemy.vx = -1; objEnemy.vy = 0; }
							if (rnd==3) { objEnemy.vx = -1; objEnemy.vy = 1; }
							if (rnd==4) { objEnemy.vx = 0; objEnemy.vy = 1; }
							if (rnd==5) { objEnemy.vx = 1; objEnemy.vy = 1; }
							if (rnd==6) { objEnemy.vx = 1; objEnemy.vy = 0; }
							if (rnd==7) { objEnemy.vx = 1; objEnemy.vy = -1; }
							
							objEnemy.dx = rnd2;
							objEnemy.dy = rnd2;
							objEnemy.xe = objEnemy.x + objEnemy.vx*objEnemy.dx;
							objEnemy.ye = objEnemy.y + objEnemy.vy*objEnemy.dy;
							SetDir(objEnemy);
						} else {
							// A blocked next cell ends the leg, so the next frame picks a new
							// direction.
							if (CheckMove(objEnemy, obj)) {
								MoveEnemy(objEnemy);
							} else {
								objEnemy.move = false;
							}	
						}
					}	
				} else if (objEnemy.moveType == idMoveCheck) {				
					// Chasing aims at a point below and left of the man, offset by two thirds of
					// his size.
					objEnemy.xe = objMan.x - objMan.width/1.5f;
					objEnemy.ye = objMan.y - objMan.height/1.5f;					
					if (CheckMove(objEnemy, obj)) MoveEnemy(objEnemy);
				} else if (objEnemy.moveType == idMoveFollow) {
					// Follow mode runs the wave search when idle; StartWave sets move true only
					// when a way out exists.
					if (!objEnemy.move) {
						objEnemy.countCell = 0;
						objEnemy.countMove = 0;
						objEnemy.cellEnd = objMan.cell;
						StartWave(objEnemy, objMan.xp, objMan.yp);
					}	
					
					if (objEnemy.move) {
						if (objEnemy.countCell < objEnemy.masWay.size) {
							// At the start of each path cell the enemy snaps to that cell's screen
							// position and aims at the next cell's tile.
							if (objEnemy.countMove == 0) {
								objEnemy.cell = objEnemy.masWay.get(objEnemy.countCell);
								objEnemy.yp = objEnemy.cell/fw;
								objEnemy.xp = objEnemy.cell - objEnemy.yp*fw;
								objEnemy.x = sx + (objEnemy.xp *cs/2f + objEnemy.yp *cs/2f);
								objEnemy.y = sy + (objEnemy.xp *cs/4f - objEnemy.yp *cs/4f);
								
								if (objEnemy.countCell < objEnemy.masWay.size-1) {
									objEnemy.cellNext = objEnemy.masWay.get(objEnemy.countCell+1);
								}	
								obj = masMap.get(objEnemy.cell);
								obj2 = masMap.get(objEnemy.cellNext);
								
								objEnemy.xe = obj2.x;
								objEnemy.ye = obj2.y;
								
								distX = Math.abs(objEnemy.xe - objEnemy.x);
								distY = Math.abs(objEnemy.ye - objEnemy.y);
								objEnemy.dx = distX;
								objEnemy.dy = distY;
								objEnemy.dist = (float)Math.sqrt(distX * distX + distY * distY);
								objEnemy.speedX = speedEnemy*ss*distX/objEnemy.dist;
								objEnemy.speedY = speedEnemy*ss*distY/objEnemy.dist;
								SetDir(objEnemy);
							}
							
							// Moves speedEnemy*ss per frame; the angle runs from the target back
							// to the enemy, so subtracting the speed heads toward the target.
							// countMove adds up the distance until it covers dist, then the next
							// cell starts.
							if (objEnemy.countMove < objEnemy.dist) {
								objEnemy.angle = FindAngle(objEnemy.xe, objEnemy.ye, objEnemy.x, objEnemy.y);
								objEnemy.speedX = (float)(speedEnemy*ss*Math.cos(objEnemy.angle*D2R));
					        	objEnemy.speedY = (float)(speedEnemy*ss*Math.sin(objEnemy.angle*D2R));    	
					        	objEnemy.step = (float)Math.sqrt(objEnemy.speedX * objEnemy.speedX + objEnemy.speedY * objEnemy.speedY);
							    objEnemy.x -= objEnemy.speedX;
							    objEnemy.y -= objEnemy.speedY;
					        	objEnemy.countMove += objEnemy.step;					        	
							} else {
								objEnemy.countCell++;
								objEnemy.countMove = 0;
							}							
						} else {
							// Path finished; the next frame searches again from the man's current
							// cell.
							objEnemy.move = false;	
						}	
					}
				}	
											
				objEnemy.img.setX(objEnemy.x);
				objEnemy.img.setY(objEnemy.y);				
				Animate(objEnemy);
				
				// InitEnemyImage leaves the frame region in rect, used on the next line.
				InitEnemyImage(objEnemy);				
		    	objEnemy.img.setDrawable(new TextureRegionDrawable(rect));
				
				if (objEnemy.remove) {
					InitPar(2, objEnemy.x + objEnemy.width/2, objEnemy.y + objEnemy.height/2);
					grpItems.removeActor(objEnemy.img);
					masEnemy.removeIndex(i);
				}	
			}
		}
	}
	
	/**
	 * Moves an enemy one step toward xe, ye at a total speed of speedEnemy*ss, split between the
	 * axes by the remaining offset. Example with ss 1: offset (30, 40), distance 50, gives steps
	 * 0.9 and 1.2. Within cs/8 on both axes the leg ends and a chaser goes back to wandering.
	 */
	public void MoveEnemy(GameObject objEnemy) {
		if ((Math.abs(objEnemy.x - objEnemy.xe) > cs/8) 
		|| (Math.abs(objEnemy.y - objEnemy.ye) > cs/8)) {	
			objEnemy.dx = Math.abs(objEnemy.xe - objEnemy.x);
			objEnemy.dy = Math.abs(objEnemy.ye - objEnemy.y);
			distX = objEnemy.dx;
			distY = objEnemy.dy;
			// dist is positive here because the test above requires an offset beyond cs/8 on at
			// least one axis.
			dist = (float)Math.sqrt(distX * distX + distY * distY);
			objEnemy.speedX = speedEnemy*ss*distX/dist;
			objEnemy.speedY = speedEnemy*ss*distY/dist;
			if (objEnemy.x < objEnemy.xe) objEnemy.x = objEnemy.x + objEnemy.speedX;
			if (objEnemy.x > objEnemy.xe) objEnemy.x = objEnemy.x - objEnemy.speedX;
			if (objEnemy.y < objEnemy.ye) objEnemy.y = objEnemy.y + objEnemy.speedY;
			if (objEnemy.y > objEnemy.ye) objEnemy.y = objEnemy.y - objEnemy.speedY;
			SetDir(objEnemy);
		} else {	
			objEnemy.move = false;
			if (objEnemy.moveType == idMoveCheck) objEnemy.moveType = idMoveRandom;
		}	
	}
	
	/**
	 * Turns the screen offset to the target into a grid direction name matching the isometric
	 * layout: a move down-left on screen is grid left, straight left is left-up, straight down is
	 * left-down. Offsets under the thresholds leave dir unchanged.
	 */
	public void SetDir(GameObject objEnemy) {
		if (objEnemy.dx > cs/4 && objEnemy.dy > cs/8) {
			if (objEnemy.xe < objEnemy.x && objEnemy.ye < objEnemy.y) objEnemy.dir="left";
			if (objEnemy.xe > objEnemy.x && objEnemy.ye > objEnemy.y) objEnemy.dir="right";
			if (objEnemy.xe < objEnemy.x && objEnemy.ye > objEnemy.y) objEnemy.dir="up";
			if (objEnemy.xe > objEnemy.x && objEnemy.ye < objEnemy.y) objEnemy.dir="down";
		}
		if (objEnemy.dx > cs/4 && objEnemy.dy < cs/8) {
			if (objEnemy.xe < objEnemy.x) objEnemy.dir="left-up";
			if (objEnemy.xe > objEnemy.x) objEnemy.dir="right-down";
		}
		if (objEnemy.dx < cs/4 && objEnemy.dy > cs/8) {
			if (objEnemy.ye < objEnemy.y) objEnemy.dir="left-down";
			if (objEnemy.ye > objEnemy.y) objEnemy.dir="right-up";
		}
	}
	
	/**
	 * Refreshes the item counter and the score label each frame.
	 */
	public void DrawText() {
		lblItems.setText("Items: " + countItems + "/" + numItems);
		lblScore.setText(StringScore + ": " + Integer.toString(score));
	}
	
	/**
	 * Each floating score rises 0.5*ss per frame and loses 1/cs alpha; with cs 64 it is removed
	 * after 64 frames, 32 pixels higher.
	 */
	public void DrawTextScore() {
		for (int i=0; i<masTextScore.size; i++) {
			obj = masTextScore.get(i);
			obj.y += 0.5f*ss;
			obj.count++;
			obj.lbl.setY(obj.y);
			obj.lbl.getColor().a = obj.lbl.getColor().a - 1/cs;
			if (obj.count >= cs) {
				grpItems.removeActor(obj.lbl);
				masTextScore.removeIndex(i);
			}	
		}
	}
	
	/**
	 * Scale as a percentage in integer arithmetic: 15 seconds left of 20 gives 75, drawn at 0.75
	 * height.
	 */
	public void DrawTime() {
		if (timeBonusLeft >= 0) timeProc = timeBonusLeft*100/timeBonus;
		actTimeScale.setScaleY(timeProc/100f);	
	}

	/**
	 * Centres each help line horizontally and spaces the lines two label heights apart, starting
	 * above the screen middle; the credits follow below.
	 */
	public void InitTextHelp() {
		for (int i=0; i<masHelp.size; i++) {
			str = masHelp.get(i);
			yStart = (int)((masHelp.size * fontBig.getLineHeight()))/2;
			lbl = new Label(str, new LabelStyle(fontBig, fontBig.getColor()));
			lbl.setX((W -lbl.getWidth())/2);
			lbl.setY(yStart +(H -lbl.getHeight() -i*lbl.getHeight()*2)/2);
			lbl.setTouchable(Touchable.disabled);
			grpGame.addActor(lbl);
		}
		
		InitTextCredits();
	}

	/**
	 * Two centred lines near the bottom of the screen, spaced by label height in the same way as
	 * the help text.
	 */
	public void InitTextCredits() {
		Array<String> masCredits = new Array<String>();
		masCredits.add(StringAuthor +" (c) 2017");
		masCredits.add("www.gamestudio.example");
		
		for (int i=0; i<masCredits.size; i++) {
			str = masCredits.get(i);
			yStart = (int)((masCredits.size * font.getLineHeight()))/2;
			lbl = new Label(str, style);
			lbl.setX((W -lbl.getWidth())/2);
			lbl.setY(yStart +(lbl.getHeight() -i*lbl.getHeight()*2)/2);
			lbl.setTouchable(Touchable.disabled);
			grpGame.addActor(lbl);	
		}
	}
	
	/**
	 * Called first in every render. Each whole second adds to the play clock and rebuilds GameTime
	 * as HH:MM:SS, so 3725 seconds gives 01:02:05; it also counts down the bonus and drives the
	 * three loading steps.
	 */
	public void CountTime() {
		frame += dt;
		frameFollow += dt;

		if (frame >= 1) {
			frame = 0;
			countSec++;
			if (countSec == 60) {
				countSec = 0;
				countMin++;
			}
			if (countMin == 60) {
				countMin = 0;
				countHour++;
			}	
			
			if (countSec < 10) GameTimeSec = "0" + countSec;
			else GameTimeSec = Integer.toString(countSec);
			if (countMin < 10) GameTimeMin = "0" + countMin;
			else GameTimeMin = Integer.toString(countMin);
			if (countHour < 10) GameTimeHour = "0" + countHour;
			else GameTimeHour = Integer.toString(countHour);
			
			GameTime = GameTimeHour + ":" + GameTimeMin + ":" + GameTimeSec;
		}
		
		// The bonus ends on the tick that brings timeBonusLeft to 0, through DeactivateBonus.
		if (timerBonus) {
			frameBonus += dt;
			
			if (frameBonus >= 1) {
				frameBonus = 0;
				
				timeBonusLeft--;
			}	
			
			if (timeBonusLeft == 0) DeactivateBonus();
		}	

		// Loading steps: after 3 seconds switch to loadWorld, after 3 more to loadEnemy, after 4
		// more back to the menu. The label changes use the shared lbl set by InitScreenLoad.
		if (timerLoadGame) {
			frameLoadGame += dt;

			if (frameLoadGame >= 3) {
				timerLoadGame = false;
				lbl.setText("GENERATING WORLD ...");
				lbl.setX((W - lbl.getWidth()) / 2);	
				status = "loadWorld";
			}
		}

		if (timerLoadWorld) {
			frameLoadWorld += dt;

			if (frameLoadWorld >= 3) {
				timerLoadWorld = false;
				lbl.setText("ADDING CREATURES ...");
				lbl.setX((W - lbl.getWidth()) / 2);
				status = "loadEnemy";
			}
		}

		if (timerLoadEnemy) {
			frameLoadEnemy += dt;

			if (frameLoadEnemy >= 4) {
				timerLoadEnemy = false;
				status = "menu";
				InitScreen();
			}
		}
		
	}
	
	/**
	 * Draws live effects into batch, which render has begun with the world camera; a completed
	 * effect is removed and disposed.
	 */
	public void DrawPar() {
		for (int i=0; i<masPar.size; i++) {
			parEffect = masPar.get(i);
			if (!parEffect.isComplete()) {
				parEffect.draw(batch, dt);
			} else {
				masPar.removeIndex(i).dispose();
			}
		}
	}
	
	/**
	 * Takes a touch in stage coordinates. The joystick engages only when a touch lands within
	 * 32*ss of its centre; once engaged, any touch on the left half steers. The knob offset is
	 * capped at 32*ss, the angle picks one of eight grid directions, and the man moves speed*ss
	 * pixels per frame along it.
	 */
	public void ControlJoy(float x, float y) {
		dist = (int)Math.sqrt((x-jcx)*(x-jcx)+(y-jcy)*(y-jcy));

		if (dist < 32*ss) joystick = true;
		
	    if (joystick) {
	    	if (dist > 32*ss) dist = 32*ss;		   		    	
			btnJoy.setX(jcx - btnJoy.getWidth()/2 + (float)(dist*Math.cos((angleJoy)*D2R)));
	    	btnJoy.setY(jcy - btnJoy.getHeight()/2 + (float)(dist*Math.sin((angleJoy)*D2R)));
	    	angleJoy = FindAngle(jcx, jcy, x,y);

	    	objMan.move = true;
			// 45-degree sectors: straight right on screen (0 degrees) is grid right-down, straight
			// up (90) right-up, straight left (180) left-up and straight down (-90) left-down.
			if (angleJoy > -22 && angleJoy <= 22) objMan.dir="right-down";
	    	if (angleJoy > -67 && angleJoy <= -22) objMan.dir="down";
	    	if (angleJoy > -112 && angleJoy <= -67) objMan.dir="left-down";
	    	if (angleJoy > -157 && angleJoy <= -112) objMan.dir="left";
	    	if (angleJoy > -180 && angleJoy <= -157) objMan.dir="left-up";
	    	if (angleJoy > 157 && angleJoy <= 180) objMan.dir="left-up";
	    	if (angleJoy > 112 && angleJoy <= 157) objMan.dir="up";
	    	if (angleJoy > 67 && angleJoy <= 112) objMan.dir="right-up";
	    	if (angleJoy > 22 && angleJoy <= 67) objMan.dir="right";

	    	// Screen-space speed along the stick angle: 2*ss pixels per frame.
	    	objMan.speedX = (float)(speed*ss*Math.cos(angleJoy*D2R));
	    	objMan.speedY = (float)(speed*ss*Math.sin(angleJoy*D2R));

	    	SetAngleMan(objMan);
	    }	
	}

	/**
	 * Facing as a screen angle in 45-degree steps, the centre of each joystick sector: right-down
	 * 0, right-up 90, left-up 180, left-down 270. SetDataBum throws along it.
	 */
	public void SetAngleMan(GameObject objMan) {
		if (objMan.dir.equals("right-down")) { objMan.angle = 0; }
    	if (objMan.dir.equals("right")) { objMan.angle = 45; }
    	if (objMan.dir.equals("right-up")) { objMan.angle = 90; }
    	if (objMan.dir.equals("up")) { objMan.angle = 135; }
    	if (objMan.dir.equals("left-up")) { objMan.angle = 180; }
    	if (objMan.dir.equals("left")) { objMan.angle = 225; }
    	if (objMan.dir.equals("left-down")) { objMan.angle = 270; }
    	if (objMan.dir.equals("down")) { objMan.angle = 315; }	    	
	}
		
	/**
	 * Recentres the knob and stops the man when the last touch lifts.
	 */
	public void StopJoy() {
		if (joystick) {
			btnJoy.setX(jcx - btnJoy.getWidth()/2);
	    	btnJoy.setY(jcy - btnJoy.getHeight()/2);
	    	joystick = false;
	    	
	    	objMan.move = false;
	    }	
	}
	
	/**
	 * Keyboard shortcuts, ignored while the overlay shows: Z rebuilds the screen, X empties the
	 * items (an instant win), C hides upright objects, V toggles the arrow, plus and minus change
	 * the level. isKeyPressed repeats every frame the key is held.
	 */
	public void CheckControls() {
		if (!splash) {
			if (input.isKeyPressed(Input.Keys.Z)) InitScreen();
			if (input.isKeyPressed(Input.Keys.X)) masItems.clear();
			if (input.isKeyPressed(Input.Keys.C)) grpItems.setVisible(!grpItems.isVisible());
			if (input.isKeyPressed(Input.Keys.V)) { arrow = !arrow; actorArrow.setVisible(arrow); }
			if (input.isKeyPressed(Input.Keys.PLUS)) if (level < maxLevel) { level++; InitScreen(); }
			if (input.isKeyPressed(Input.Keys.MINUS)) if (level > 1) { level--; InitScreen(); }
		}	
		
	    // touch follows whether any pointer is down.
	    if (input.justTouched()) {
	       	touch = true;
		}
	    if (!input.isTouched() && touch) {
		   	touch = false;
		}
	}	
	
	/**
	 * Polls up to five pointers, but only the first two touched ones steer; with three or more
	 * touches nothing here runs. Input y points down, so H - y turns it into stage coordinates.
	 * touchBum is cleared every frame.
	 */
	public void CheckMultiTouch() {
		// p2 defaults to 1 and is replaced by the index of the second touched pointer found.
		int countTouch = 0, p1 = 0, p2 = 1;
		touchBum = false;
		
		for (int i=0; i<5; i++) { if (input.isTouched(i)) { if (countTouch == 0) p1 = i; else p2 = i; countTouch++; } }
		
		if (countTouch==0) {
			StopJoy();
		}	
		
		if (countTouch==1) {	
			x1 = input.getX(p1); y1 = input.getY(p1);
			if (x1 < W/2) ControlJoy(x1, H - y1);
			TouchButtonBum(x1, H - y1);
		}	
		if (countTouch==2) {
			x1 = input.getX(p1); y1 = input.getY(p1);
			x2 = input.getX(p2); y2 = input.getY(p2);			
			if (x1 < W/2) ControlJoy(x1, H - y1);
			if (x2 < W/2) ControlJoy(x2, H - y2);
			TouchButtonBum(x1, H - y1);
			TouchButtonBum(x2, H - y2);
		}
	}
	
	/**
	 * Direction from (x1, y1) to (x2, y2) in degrees, -180 to 180; (0, 0) to (0, 1) gives 90.
	 */
	public float FindAngle(float x1, float y1, float x2, float y2) {
		return (float)(Math.atan2(y2 - y1, x2 - x1) * 180.0d / Math.PI);	
	}
	
	/**
	 * Tile under a screen position, through the same cell conversion as FindPos; it also
	 * overwrites xp, yp and obj.
	 */
	public GameObject GetCell(float x, float y) {
		xp = GetTileXP(x, y); 
		yp = GetTileYP(x, y); 
		obj = masMap.get(yp*fw + xp);
		return obj;
	}	
	
	/**
	 * Tile at a cell, relying on masMap holding one tile per cell in row-major order.
	 */
	public GameObject GetCell(int x, int y) {
		obj = masMap.get(y*fw + x);
		return obj;
	}
	
	/**
	 * Ends play with a result overlay: stops audio, cancels the bonus, pauses, and builds a panel
	 * with a close button, a message, and the score on a win or when no lives remain.
	 */
	public void ShowSplash(String result) {
		StopAudio();
		DeactivateBonus();
		
    	splashStatus = result;
		
		if (soundPlay) SoundSplash.play();
		
		paused = true;
		splash = true;
		
		img = new Image(imgSplash);
		img.setWidth(300*ss);
		img.setHeight(200*ss);
		img.setX((W - img.getWidth())/2);
		img.setY((H - img.getHeight())/2);	
		grpSplash.addActor(img);		
		
		rect = new TextureRegion(imgButtonBG, 0,0,256,64);	
		btn = new Image(rect);
		btn.setWidth(buttonWidth);
		btn.setHeight(buttonHeight);
		btn.setX(img.getX() + (img.getWidth() - btn.getWidth())/2);
		btn.setY(img.getY() + btn.getHeight()/2);
		btn.addListener(new ClickListener() {
			public void clicked(InputEvent e, float x, float y) {
				str = e.getTarget().getName();
				if (soundPlay) SoundMenu.play();
				CloseSplash();
	        }
		});		
		grpSplash.addActor(btn);
		
		lbl = new Label(StringClose, new LabelStyle(font, font.getColor()));
		lbl.setX(btn.getX() + (btn.getWidth() - lbl.getWidth())/2);
		lbl.setY(btn.getY() + (btn.getHeight() - lbl.getHeight())/2 +2*ss);
		lbl.setTouchable(Touchable.disabled);
		grpSplash.addActor(lbl);
		
		// Message: LEVEL DONE on a win, LIFE WAS LOST while lives remain, GAME OVER at zero.
		if (result == "win") str = "LEVEL DONE!";
		if (result == "lose" && life > 0) str = "LIFE WAS LOST!";
    	if (result == "lose" && life == 0) str = "GAME OVER!";
		
		lbl = new Label(str, styleBig);
		lbl.setX(img.getX() + (img.getWidth() - lbl.getWidth())/2);
		lbl.setY(img.getY() + img.getHeight() -1.5f*lbl.getHeight());
		lbl.setTouchable(Touchable.disabled);
		grpSplash.addActor(lbl);
		
		if (result == "win" || result == "lose" && life == 0) {	
			lbl = new Label(StringScore + ": " + score, styleBig);
			lbl.setX(img.getX() + (img.getWidth() - lbl.getWidth())/2);
			lbl.setY(img.getY() + img.getHeight()/2 - lbl.getHeight()/4);
			lbl.setTouchable(Touchable.disabled);
			grpSplash.addActor(lbl);		
		}	
		
		if (android) myRequestHandler.ShowAds(true);
	}
	
	/**
	 * Acts on the stored result. A win advances the level, or goes to scores after the last, saves
	 * progress and scores and rebuilds the screen. A lost life only clears the overlay, so play
	 * resumes where it stopped. Game over saves scores and rebuilds the same level, which StartUp
	 * restarts with 3 lives.
	 */
	public void CloseSplash() {
		paused = false;
		splash = false;
		PlaySound(SoundMenu);
		
		if (splashStatus.equals("win")) {
			// At level 45 status becomes scores, so InitScreen shows the table instead of another
			// level.
			if (level < maxLevel) level++; 
			else status = "scores";
			
			SaveInfo();
			SaveScores();
		}	
		
    	if (splashStatus.equals("lose") && life > 0) {
    		grpSplash.clear(); 
        }
    	
        if (android) myRequestHandler.ShowAds(false);
		
    	if (splashStatus.equals("win")) InitScreen();
		if (splashStatus.equals("lose") && life == 0) {
			SaveScores();
			InitScreen();
		}
	}
	
    /**
     * Passes raw screen coordinates to both stages, which convert them through their viewports;
     * returning false leaves the event unconsumed.
     */
    public boolean touchDown (int x, int y, int pointer, int button) {
  		stage.touchDown(x, y, pointer, button);
  		stage2.touchDown(x, y, pointer, button);
    	return false;
    }
    
    public boolean touchUp (int x, int y, int pointer, int button) {
  		stage.touchUp(x, y, pointer, button);
  		stage2.touchUp(x, y, pointer, button);
    	
    	return false;
    }
    
    public boolean touchDragged (int x, int y, int pointer) {
  		stage.touchDragged(x, y, pointer);
  		stage2.touchDragged(x, y, pointer);
    	return false;
    }
    
	/**
	 * Resets the batch to a pixel projection and resizes the world camera; render then replaces
	 * the batch projection with the camera's.
	 */
	@Override
    public void resize(int width, int height) {
        batch.getProjectionMatrix().setToOrtho2D(0, 0, width, height);
        cam.viewportWidth = width;
        cam.viewportHeight = height;
        cam.update();
	}

	@Override public void pause() {}
	@Override public void resume() {}

	/**
	 * The back key quits the process from the main menu and returns to the menu from any other
	 * screen.
	 */
	@Override
	public boolean keyDown(int key) { //Back button
		if (key == Input.Keys.BACK) {
			if (status.equals("menu")) System.exit(0);
			else ExitToMenu();
		}
		return false;
	}
	

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}
	
	@Override
	public boolean zoom(float initialDistance, float distance) {
		return false;
	}

	@Override
	public boolean pan(float x, float y, float deltaX, float deltaY) {
		if (status.equals("game")) {
			
		}	
		return false;
	}

	/**
	 * Gesture callbacks consume nothing, so events continue to the raw handlers of this class.
	 */
	@Override
	public boolean touchDown(float x, float y, int pointer, int button) { return false; }

	@Override
	public boolean tap(float x, float y, int count, int button) {
		return false;
	}

	@Override
	public boolean longPress(float x, float y) {
		return false;
	}

	@Override
	public boolean fling(float velocityX, float velocityY, int button) {
		return false;
	}

	@Override
	public boolean panStop(float x, float y, int pointer, int button) {
		return false;
	}

	@Override
	public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
		return false;
	}

	@Override public void pinchStop() {}
	
	@Override public boolean mouseMoved(int screenX, int screenY) { return false; }
}
