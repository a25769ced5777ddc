/*
 * Draws the game's front menu on a Canvas and answers touch queries for it, in three exclusive
 * modes: a main list with option icons, a map of five world nodes, and a grid of fifty levels for
 * the chosen world. The constructor reads settings, loads fonts, strings and bitmaps, and builds
 * the layout rects once. After that, drawFrame is called each frame; it paints the current mode
 * and advances the fade, pulse and message animations. Touch points go to the is...Touched,
 * update...Touch and handle...Tap methods, and the hit tests for the rotated content first turn
 * the point back by the same 8 degrees the canvas uses. Progress, unlock flags, stars and the
 * chosen locale live in the "settings" SharedPreferences. They are read on construction, on open,
 * and on entering the worlds or levels, and written when a level is picked or the locale changes.
 */
package com.elvotor.runforyourline.menu;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.elvotor.runforyourline.R;
import com.elvotor.runforyourline.core.ColorPalette;
import com.elvotor.runforyourline.core.Node;
import com.elvotor.runforyourline.core.Screen;
import com.elvotor.runforyourline.main.MainActivity;

import java.util.ArrayList;

public class MenuScreen extends Screen {

	// GENERAL OBJECTS
	private SharedPreferences prefs;
	/**
	 * One Paint is shared by every draw method, and each call leaves its colour, alpha, style,
	 * size and typeface behind, so every step sets what it needs first. For example, the menu
	 * labels inherit the title typeface that drawTitle leaves on it.
	 */
	private Paint p;

	// TICKS, ANIMATION AND STATE
	public boolean needsLayout = true;
	/**
	 * Pixels added to each side of a pulsing rect; pulseRect moves it by bounceSpeed and flips the
	 * sign of the speed at plus or minus 3.
	 */
	public float bounceOffset;
	public float bounceSpeed;
	/**
	 * Fade level from 0 to 225 in steps of 25. contentAlpha moves in step with it, and
	 * pressed-state alphas only take effect once it has reached 225.
	 */
	private int backgroundAlpha;
	private int contentAlpha;
	public boolean fading;
	public boolean menuActive;
	public boolean worldsActive;
	public boolean levelsActive;
	public boolean allUnlocked;
	/**
	 * Set in initAnimation: the step is an eighth of the width, so eight zigzag points span the
	 * screen; the amplitude is a quarter and the thickness a fourteenth of the height.
	 */
	private float waveStep;
	private float waveAmplitude;
	private float waveThickness;
	/**
	 * Counts the first calls to drawFrame, which draw nothing; only drawFrame changes it, and open
	 * does not reset it.
	 */
	private int introTicks;

	// SIZE AND LAYOUT
	private Rect continueRect;
	private Rect continueIconRect;
	private Rect selectTrackRect;
	private Rect selectTrackIconRect;
	private Rect rateRect;
	private Rect rateIconRect;
	private Rect fbRect;
	private Rect fbIconRect;
	private Rect gamesRect;
	private Rect gamesIconRect;
	private Rect leaderboardRect;
	private Rect achievementsRect;
	private Rect exitRect;
	private Rect exitIconRect;
	private Path waveFrontPath;
	private Path waveMidPath;
	private Path waveBackPath;
	private Rect worldsRect;
	private Rect panelRect;
	private Rect listRect;
	/**
	 * Fifty level cells in five rows of ten, where the index is row * 10 + column. The number
	 * shown on a cell adds worldIndex * 50.
	 */
	private RectF[] levelRects;
	/**
	 * Scratch text bounds, one per cell; the worlds map reuses entries 0 to 4 for the node
	 * numbers.
	 */
	private Rect[] levelTextBounds;
	private int columnWidth;
	private int rowHeight;
	private int lineHeight;
	
	//	BUTTON SIZE, STATE AND POSITION
	private Rect musicRect;
	private Rect soundRect;
	private Rect langRect;
	private Rect webRect;
	private Rect twitterRect;
	private Rect adsIconRect;
	private Rect adsRect;
	private Rect worldLabelBounds;
	public boolean musicPressed;
	public boolean soundPressed;
	public boolean langPressed;
	public boolean webPressed;
	public boolean twitterPressed;
	public boolean adsPressed;
	
	// TEXT BOUNDS AND BITMAP SOURCE RECTS
	private Rect worldsBounds;
	private Rect levelsBounds;
	private Rect titleBounds;
	private Rect continueBounds;
	private Rect selectTrackBounds;
	private Rect rateBounds;
	private Rect fbBounds;
	private Rect gamesTextBounds;
	private Rect exitBounds;
	private Rect sourceRect;
	private Rect iconRect;

	// ASSETS (BMPS)
	private Bitmap playBitmap;
	private Bitmap selectTrackBitmap;
	private Bitmap rateBitmap;
	private Bitmap fbBitmap;
	private Bitmap leaderboardBitmap;
	private Bitmap achievementsBitmap;
	private Bitmap gamesBitmap;
	private Bitmap exitBitmap;
	private Bitmap lockedBitmap;
	private Bitmap starBitmap;
	private Bitmap musicOnBitmap;
	private Bitmap musicOffBitmap;
	private Bitmap soundOnBitmap;
	private Bitmap soundOffBitmap;
	private Bitmap adsBitmap;
	private Bitmap twitterBitmap;
	private Bitmap webBitmap;
	private Bitmap lockedSmallBitmap;
	private Bitmap starSmallBitmap;
	private Bitmap[] langBitmaps;

	// GAME PROGRESS AND PREFS
	private int worldIndex;
	/**
	 * Star count of each cell of the current world, filled by loadStars.
	 */
	private int[] levelStars;
	private boolean[] levelUnlocked;
	/**
	 * Set by updateLevelTouch. handleLevelTap accepts a cell only if it is marked here and still
	 * under the finger, then clears every entry.
	 */
	private boolean[] levelTouched;
	/**
	 * Highest global level index, worldIndex * 50 + cell, that is drawn and accepted as open;
	 * anything above it is locked.
	 */
	private int lastLevel;
	/**
	 * Five Node objects in a raw list, hence the casts. initLayout places them, and unlockWorlds
	 * sets their unlock flag and tier.
	 */
	private ArrayList worldNodes;
	private Path linkPath;
	private boolean rateFirstTime;
	private boolean fbFirstTime;

	// TYPEFACE, SQUARE FOR TEXT AND BUTTONS AND FEISAR FOR TITLES
	private Typeface squareFont;
	private Typeface titleFont;
	
	// DIALOG
	private String worldLockedMessage;
	private String levelLockedMessage;
	private String appName;
	private String worldsLabel;
	private String levelsLabel;
	private String continueLabel;
	private String rateLabel;
	private String fbLabel;
	private String exitLabel;
	private String fbFirstLabel;
	private String rateFirstLabel;
	private String selectTrackLabel;
	private String backToMenuLabel;
	private String backToWorldsLabel;
	private String gamesConnectLabel;
	private String gamesDisconnectLabel;
	private boolean worldLockedShowing;
	private boolean levelLockedShowing;
	/**
	 * Fade state shared by the world-locked and level-locked messages. Each tap that starts a
	 * message resets all three fields.
	 */
	private int messageAlpha;
	private int messageTicks;
	private boolean messageShown;
	private RectF messageRect;
	
	// BACK TO MENU LABEL SIZE
	private Rect backMenuBounds;
	private Rect backWorldsBounds;

	// LOCALES
	private String[] langIds;
	/**
	 * Position in langIds and langBitmaps, stored under localePosInt.
	 */
	private int langIndex;
	public boolean backMenuPressed;
	public boolean backWorldsPressed;
	
	// CONTROL
	public boolean continueSelected;
	public boolean selectTrackSelected;
	public boolean rateSelected;
	public boolean fbSelected;
	public boolean exitSelected;
	public boolean gamesSelected;
	public boolean leaderboardSelected;
	public boolean achievementsSelected;
	/**
	 * Set from outside this class. It picks the connect or disconnect label, and only while it is
	 * true are the leaderboard and achievements icons drawn and hit-tested.
	 */
	public boolean gamesConnected;



	/**
	 * Settings load first because loadBitmaps sizes langBitmaps from the langIds array read there.
	 */
	public MenuScreen(final Context context) {
		super(context);
		loadSettings();
		initAssets();
	}
		



	private void loadSettings() {
		// Private "settings" file. With no stored values, sound and music are on and the worlds
		// start locked.
		prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		soundState = prefs.getBoolean("soundEffectBool", true);
		musicState = prefs.getBoolean("gameMusicBool", true);
		allUnlocked = prefs.getBoolean("unlockedBool", false);
		
		// The language ids come from a string-array resource; the stored position defaults to the
		// first entry.
		langIds = context.getResources().getStringArray(R.array.lang_id);
		langIndex = prefs.getInt("localePosInt", 0);
		
	}


	/**
	 * The order matters. loadBitmaps must run before initLayout, which reads playBitmap for
	 * sourceRect and starSmallBitmap in placeNode. initLayout must run before layoutButtons, which
	 * only sets rects that initLayout creates.
	 */
	private void initAssets() {
		this.p = new Paint();
		
		// TYPEFACE
		titleFont = Typeface.createFromAsset(context.getResources().getAssets(), context.getResources().getString(R.string.font_feisar));
		squareFont = Typeface.createFromAsset(context.getResources().getAssets(), context.getResources().getString(R.string.font_square));

		// LOAD STRINGS, BITMAPS AND ANIMATION PROPERTIES
		loadStrings();
		loadBitmaps();
		initAnimation();
		
		// INIT RECTS AND POSITIONS
		initLayout();
		layoutButtons();
	}

	
	/**
	 * Paints one frame and advances every animation. It draws the waves, then the active mode's
	 * content rotated about the screen centre, then the unrotated corner buttons and messages, and
	 * last runs the end-of-fade and pending-layout checks.
	 */
	public void drawFrame(Canvas c) {
		
		// Drawing happens only while isRunning is true. open() sets it, and the end of a fade-out
		// clears it.
		if (!isRunning) return;
		p.setAntiAlias(true);
		p.setFilterBitmap(true);
		p.setDither(true);
		
		// WAIT 20 CALLS/TICKS BEFORE DRAWING
		if (introTicks < 20) {
			introTicks++;
			return;
		}

		// BACKGROUND PAINT
		p.setColor(Color.BLACK);
		p.setAlpha(backgroundAlpha);
		p.setStyle(Style.FILL);

		// ANIMATION, FADING TICKS
		if (fading && backgroundAlpha > 0) {
			// Fading steps both alphas down by 25 per frame, so from the full 225 it takes nine
			// frames to reach 0. The check at the end of that frame then clears isRunning, and
			// nothing more is drawn.
			backgroundAlpha -= 25;
			contentAlpha -= 25;
				if (backgroundAlpha < 0)
					backgroundAlpha = 0;
				if (contentAlpha < 0)
					contentAlpha = 0;
		} else {
			// Fade-in: from 0, adding 25 a frame reaches 225 after nine frames and then stops,
			// since 225 is not below 225.
			if (backgroundAlpha < 225) {
				backgroundAlpha += 25;
				contentAlpha += 25;
			}
		}

		// BACKGROUND WAVES
		drawWaves(c);

		// Everything up to restore is rotated 8 degrees about the screen centre. The hit tests for
		// this content rotate the touch by minus 8 degrees to match.
		c.save();
		c.rotate(8, screenWidth / 2, screenHeight / 2);
		
		// MENU MODE
		if (menuActive) {
			
			// TEXTS, BUTTONS
			p.setColor(0x44000000);
			p.setStyle(Style.FILL);
			c.drawRect(panelRect, p);			
			c.drawRect(listRect, p);
			p.setAlpha(contentAlpha);
			drawTitle(c, appName, titleBounds);
			// Labels are measured every frame at a fortieth of the width, in the title typeface
			// that drawTitle left on the paint. layoutButtons sizes the row hit rects from these
			// bounds, and the rate, fb and games rows measure whichever label variant is showing.
			p.setTextSize(screenWidth / 40);
			p.getTextBounds(continueLabel, 0, continueLabel.length(), continueBounds);
			p.getTextBounds(selectTrackLabel, 0, selectTrackLabel.length(), selectTrackBounds);
			p.getTextBounds(exitLabel, 0, exitLabel.length(), exitBounds);
			if (rateFirstTime) {
				p.getTextBounds(rateFirstLabel, 0, rateFirstLabel.length(), rateBounds);
			} else {
				p.getTextBounds(rateLabel, 0, rateLabel.length(), rateBounds);
			}
			if (fbFirstTime) {
				p.getTextBounds(fbFirstLabel, 0, fbFirstLabel.length(), fbBounds);
			} else {
				p.getTextBounds(fbLabel, 0, fbLabel.length(), fbBounds);
			}
			if (!gamesConnected) {
				p.getTextBounds(gamesConnectLabel, 0, gamesConnectLabel.length(), gamesTextBounds);
			} else {
				p.getTextBounds(gamesDisconnectLabel, 0, gamesDisconnectLabel.length(), gamesTextBounds);
			}
			
			// A selected row gets a darker backing, and its icon pulses. pulseRect changes the
			// icon rect itself, so the changed size stays until layoutButtons runs again.
			p.setColor(0x88000000);
			p.setAlpha(contentAlpha);
			p.setStyle(Style.FILL);
			if (continueSelected) {
				c.drawRect(continueRect, p);				
				pulseRect(continueIconRect);
			}
			if (selectTrackSelected) {
				c.drawRect(selectTrackRect, p);
				pulseRect(selectTrackIconRect);
			}
			if (rateSelected) {
				c.drawRect(rateRect, p);
				pulseRect(rateIconRect);
			}
			if (fbSelected) {
				c.drawRect(fbRect, p);
				pulseRect(fbIconRect);
			}
			if(exitSelected) {
				c.drawRect(exitRect, p);
				pulseRect(exitIconRect);
			}
			if (gamesSelected) {
				c.drawRect(gamesRect, p);
				pulseRect(gamesIconRect);
			}
			if (leaderboardSelected) {
				pulseRect(leaderboardRect);
			}
			if (achievementsSelected) {
				pulseRect(achievementsRect);
			}
			
			p.setColor(Color.WHITE);
			p.setAlpha(contentAlpha);
			
			// For row k from 1 to 6, the baseline reduces to listRect.top + lineHeight * k + label
			// height / 2. With lineHeight 61 and a label 20 high, the continue baseline is top +
			// 71, inside its hit rect from top + 30 to top + 91.
			c.drawText(continueLabel, listRect.left + lineHeight / 2,
					listRect.top + lineHeight / 2 + lineHeight * 1 + continueBounds.height() / 2 - lineHeight / 2, p);
			c.drawText(selectTrackLabel, listRect.left + lineHeight / 2,
					listRect.top + lineHeight / 2 + lineHeight * 2 + selectTrackBounds.height() / 2 - lineHeight / 2, p);
			c.drawText(rateFirstTime ? rateFirstLabel : rateLabel, listRect.left + lineHeight / 2,
					listRect.top + lineHeight / 2 + lineHeight * 3 + rateBounds.height() / 2 - lineHeight / 2, p);
			c.drawText(fbFirstTime ? fbFirstLabel : fbLabel, listRect.left + lineHeight / 2,
					listRect.top + lineHeight / 2 + lineHeight * 4 + fbBounds.height() / 2 - lineHeight / 2, p);
			c.drawText(gamesConnected ? gamesDisconnectLabel : gamesConnectLabel, listRect.left + lineHeight / 2,
					listRect.top + lineHeight / 2 + lineHeight * 5 + gamesTextBounds.height() / 2 - lineHeight / 2, p);
			c.drawText(exitLabel, listRect.left + lineHeight / 2,
					listRect.top + lineHeight / 2 + lineHeight * 6 + exitBounds.height() / 2 - lineHeight / 2, p);
			// BUTTON ICONS
			c.drawBitmap(playBitmap, sourceRect, continueIconRect, p);
			c.drawBitmap(selectTrackBitmap, sourceRect, selectTrackIconRect, p);
			c.drawBitmap(rateBitmap, sourceRect, rateIconRect, p);
			c.drawBitmap(fbBitmap, sourceRect, fbIconRect, p);
			c.drawBitmap(gamesBitmap, sourceRect, gamesIconRect, p);
			// These two icons appear only while gamesConnected, matching the extra condition in
			// their hit tests.
			if (gamesConnected) {
				c.drawBitmap(leaderboardBitmap, sourceRect, leaderboardRect,
						p);
				c.drawBitmap(achievementsBitmap, sourceRect,
						achievementsRect, p);
			}
			
			c.drawBitmap(exitBitmap, sourceRect, exitIconRect, p);
		
		// WORLDS MODE
		} else if (worldsActive) {

			// The worlds and levels modes share worldsRect, which spans from half a screen left of
			// the screen to three screen widths right.
			p.setColor(0xAA000000);
			p.setStyle(Style.FILL);
			
			c.drawRect(worldsRect, p);
			
			p.setAlpha(contentAlpha);
			drawTitle(c, worldsLabel, worldsBounds);
			
			// LINKS AND NODES
			drawWorldLinks(c);
			p.setStyle(Style.FILL);
			p.setStrokeWidth(7);
			p.setColor(Color.WHITE);
			p.setAlpha(contentAlpha);
			p.setTextSize(screenWidth / 37);
			p.setTypeface(squareFont);
			
			// isSelected marks an unlocked world. The tier is the world's star sum from
			// unlockWorlds; it lights the three small stars at tier >= 1, >= 2 and == 3, each
			// otherwise drawn at alpha 50. The stars sit at the positions placeNode stored in the
			// node's target, offset and velocity fields.
			for (int i = 0; i < worldNodes.size(); i++) {
				if (((Node) worldNodes.get(i)).isSelected()) {
					drawNodeUnlocked(c, (Node) worldNodes.get(i));
					p.setAlpha((((Node) worldNodes.get(i)).getTier() >= 1 ? 255 : 50));
					c.drawBitmap(starSmallBitmap,((Node)worldNodes.get(i)).getTargetX(), ((Node)worldNodes.get(i)).getTargetY(), p);
					p.setAlpha((((Node) worldNodes.get(i)).getTier() >= 2 ? 255 : 50));
					c.drawBitmap(starSmallBitmap, ((Node)worldNodes.get(i)).getOffsetX(), ((Node)worldNodes.get(i)).getOffsetY(), p);
					p.setAlpha((((Node) worldNodes.get(i)).getTier() == 3 ? 255 : 50));
					c.drawBitmap(starSmallBitmap, ((Node)worldNodes.get(i)).getVelocityX(), ((Node)worldNodes.get(i)).getVelocityY(), p);
					p.setStyle(Style.FILL);
					p.setColor(0xAAF01511);
					p.setAlpha(255);
					p.setTextSize((starSmallBitmap.getHeight() / 2) * 3);
					p.setTypeface(squareFont);
					// The number is drawn twice. A red copy sits 4 px right and down as a shadow,
					// then a white copy sits at the node centre less half its width, with the
					// baseline a fifth of its height below the centre.
					p.getTextBounds("" + (i + 1), 0, ("" + (i + 1)).length(), ((Node)worldNodes.get(i)).getBounds());
					c.drawText("" + (i + 1), (((Node)worldNodes.get(i)).getPosX() - (((Node)worldNodes.get(i)).getBounds().width() / 2)) + 4, ((((Node)worldNodes.get(i)).getPosY()) + (((Node)worldNodes.get(i)).getBounds().height() / 5)) + 4, p);
					p.setColor(Color.WHITE);
					p.getTextBounds(""+(i+1), 0, (""+(i+1)).length(), levelTextBounds[i]);
					c.drawText("" + (i + 1),(((Node)worldNodes.get(i)).getPosX() - (((Node)worldNodes.get(i)).getBounds().width() / 2)), (((Node)worldNodes.get(i)).getPosY()) + (((Node)worldNodes.get(i)).getBounds().height() / 5), p);
				} else {
					drawNodeLocked(c, (Node) worldNodes.get(i));
					p.setAlpha(50);
					c.drawBitmap(starSmallBitmap,((Node)worldNodes.get(i)).getTargetX(), ((Node)worldNodes.get(i)).getTargetY(), p);
					p.setAlpha(50);
					c.drawBitmap(starSmallBitmap, ((Node)worldNodes.get(i)).getOffsetX(), ((Node)worldNodes.get(i)).getOffsetY(), p);
					p.setAlpha(50);
					c.drawBitmap(starSmallBitmap, ((Node)worldNodes.get(i)).getVelocityX(), ((Node)worldNodes.get(i)).getVelocityY(), p);
					p.setStyle(Style.FILL);
					p.setColor(0xAAF01511);
					p.setAlpha(50);
					p.setTextSize((starSmallBitmap.getHeight() / 2) * 3);
					p.setTypeface(squareFont);
					p.getTextBounds("" + (i + 1), 0, ("" + (i + 1)).length(), ((Node)worldNodes.get(i)).getBounds());
					c.drawText("" + (i + 1), (((Node)worldNodes.get(i)).getPosX() - (((Node)worldNodes.get(i)).getBounds().width() / 2)) + 4, ((((Node)worldNodes.get(i)).getPosY()) + (((Node)worldNodes.get(i)).getBounds().height() / 5)) + 4, p);
					p.setColor(Color.WHITE);
					p.setAlpha(50);
					p.getTextBounds("" + (i + 1), 0, ("" + (i + 1)).length(), levelTextBounds[i]);
					c.drawText("" + (i + 1),(((Node)worldNodes.get(i)).getPosX() - (((Node)worldNodes.get(i)).getBounds().width() / 2)), (((Node)worldNodes.get(i)).getPosY()) + (((Node)worldNodes.get(i)).getBounds().height() / 5), p);
					p.setAlpha(255);

					// The padlock is centred on the node horizontally. Its top is posY - height +
					// height / 3, so its lower third hangs below the node centre.
					c.drawBitmap(lockedSmallBitmap, ((Node) worldNodes.get(i)).getPosX() - (lockedSmallBitmap.getWidth() / 2), (((Node) worldNodes.get(i)).getPosY() - lockedSmallBitmap.getHeight() + (int)(lockedSmallBitmap.getHeight() / 3f)), p);
				}  
			}
		// LEVELS MODE
		} else if(levelsActive) {

			p.setColor(0xAA000000);
			p.setStyle(Style.FILL);
			c.drawRect(worldsRect, p);
			p.setAlpha(contentAlpha);
			drawTitle(c, levelsLabel, levelsBounds);

			// LEVEL RECTS
			p.setStrokeWidth(7);
			p.setColor(Color.WHITE);
			p.setAlpha(contentAlpha);
			p.setTextSize(screenWidth / 37);
			p.setTypeface(squareFont);
			// Each cell gets an outline and a fill in the world's shade colour. Once the fade is
			// complete, a touched cell is dimmer, with the stroke at 100 and the fill at 50
			// instead of 255 and 100. The number is worldIndex * 50 + i + 1, so world 2, cell 4
			// shows 105.
			for (int i = 0; i < levelRects.length; i++) {
				p.setStyle(Style.STROKE);
				p.setColor(ColorPalette.shadeColors[worldIndex]);
				p.setAlpha((contentAlpha < 225 ? contentAlpha : (levelTouched[i] ? 100 : 255)));
				c.drawRoundRect(levelRects[i], 10f, 10f, p);
				p.setStyle(Style.FILL);
				p.setAlpha((contentAlpha < 225 ? contentAlpha : (levelTouched[i] ? 50 : 100)));
				c.drawRoundRect(levelRects[i], 10f, 10f, p);
				p.setStyle(Style.FILL);
				p.setColor(0xAAF01511);
				p.setAlpha((contentAlpha < 225 ? contentAlpha : 255));
				p.getTextBounds(""+((worldIndex*50)+i+1), 0, (""+((worldIndex*50)+i+1)).length(), levelTextBounds[i]);
				c.drawText("" + ((worldIndex*50)+i+1), (levelRects[i].left+levelRects[i].width() / 2) - levelTextBounds[i].width() / 2 + 2, 
						(((levelRects[i].top+levelRects[i].height()/2) + levelTextBounds[i].height()/2)+2), p);				
							
				p.setColor(0xffffffff);
				p.setAlpha(contentAlpha);
				p.getTextBounds(""+((worldIndex*50)+i+1), 0, (""+((worldIndex*50)+i+1)).length(), levelTextBounds[i]);
				c.drawText(""+((worldIndex*50)+i+1), (levelRects[i].left+levelRects[i].width() / 2) - levelTextBounds[i].width() / 2, 
						levelRects[i].top+levelRects[i].height()/2 + levelTextBounds[i].height()/2, p);
				// Cells above lastLevel show the padlock at their top-right corner. Other cells
				// show three stars on the bottom edge with left edges at the centre minus 1.5,
				// minus 0.5 and plus 0.5 star widths, lit at 1, 2 and 3 stars.
				if (((worldIndex*50)+i) > lastLevel) {
					c.drawBitmap(lockedBitmap, levelRects[i].right - lockedBitmap.getWidth(), levelRects[i].top, p);				
				} else {				

					// STARS
					p.setAlpha((contentAlpha < 225 ? contentAlpha : (levelStars[i] >= 1 ? 255 : 50)));
					c.drawBitmap(starBitmap, (levelRects[i].left + (levelRects[i].width() / 2)) - starBitmap.getWidth() - (starBitmap.getWidth() / 2), 
							levelRects[i].bottom - starBitmap.getHeight(), p);
					p.setAlpha((contentAlpha < 225 ? contentAlpha : (levelStars[i] >= 2 ? 255 : 50)));
					c.drawBitmap(starBitmap, (levelRects[i].left + (levelRects[i].width() / 2)) - (starBitmap.getWidth() / 2), 
							levelRects[i].bottom - starBitmap.getHeight(), p);
					p.setAlpha((contentAlpha < 225 ? contentAlpha : (levelStars[i] == 3 ? 255 : 50)));
					c.drawBitmap(starBitmap, (levelRects[i].left + (levelRects[i].width() / 2)) + (starBitmap.getWidth() / 2), 
							levelRects[i].bottom - starBitmap.getHeight(), p);
				}
			}
		}
		
		c.restore();
		
		// OPTIONS BUTTONS
		if (menuActive) {
			// The corner buttons are drawn without rotation, so their hit tests compare raw touch
			// coordinates. A pressed button drops to alpha 100 once the fade is complete, and it
			// pulses.
			p.setAlpha((contentAlpha < 225 ? contentAlpha : (musicPressed ? 100 : 255)));
			if (musicPressed) pulseRect(musicRect);
			c.drawBitmap((musicState ? musicOnBitmap : musicOffBitmap), iconRect, musicRect, p);
			p.setAlpha((contentAlpha < 225 ? contentAlpha : (soundPressed ? 100 : 255)));
			if (soundPressed) pulseRect(soundRect);
			c.drawBitmap((soundState ? soundOnBitmap : soundOffBitmap), iconRect, soundRect, p);
			p.setAlpha((contentAlpha < 225 ? contentAlpha : (langPressed ? 100 : 255)));
			if (langPressed) pulseRect(langRect);
			c.drawBitmap(langBitmaps[langIndex],iconRect,langRect,p);
			p.setAlpha((contentAlpha < 225 ? contentAlpha : (webPressed ? 100 : 255)));
			if (webPressed) pulseRect(webRect);
			c.drawBitmap(webBitmap,iconRect, webRect, p);
			p.setAlpha((contentAlpha < 225 ? contentAlpha : (twitterPressed ? 100 : 255)));
			if (twitterPressed) pulseRect(twitterRect);
			c.drawBitmap(twitterBitmap,iconRect, twitterRect, p);
			// The ads button is drawn only while the game is not fully unlocked, the same
			// condition isAdsTouched checks. Its source rect is adsIconRect, sized largeSize like
			// the bitmap.
			if (!allUnlocked) {
				p.setAlpha((contentAlpha < 225 ? contentAlpha : (adsPressed ? 100 : 255)));
				if (adsPressed) pulseRect(adsRect);
				c.drawBitmap(adsBitmap, adsIconRect, adsRect, p);
			}
		} else if (worldsActive) {
			
			p.setStyle(Style.FILL);
			p.setColor(0xAAF01511);
			p.setTextSize(screenWidth / 32);
			p.setTypeface(titleFont);
			// The back label sits at the bottom-left with a 10 px margin and a red shadow 4 px
			// right and down. The bounds measured here set the hit area of isBackMenuTouched,
			// which is only a 10 by 20 px strip until a worlds frame has been drawn.
			p.getTextBounds(backToMenuLabel, 0, backToMenuLabel.length(), backMenuBounds);
			p.setAlpha((contentAlpha < 225 ? contentAlpha : (backMenuPressed ? 100 : 255)));
			c.drawText(backToMenuLabel, 10+4, screenHeight-10+4, p);
			p.setColor(Color.WHITE);
			p.getTextBounds(backToMenuLabel, 0, backToMenuLabel.length(), backMenuBounds);
			p.setAlpha((contentAlpha < 225 ? contentAlpha : (backMenuPressed ? 100 : 255)));
			c.drawText(backToMenuLabel, 10, screenHeight-10, p);
			drawWorldLockedMessage(c);
			
		} else if (levelsActive) {
			
			p.setColor(0xAAF01511);
			p.setTextSize(screenWidth / 32);
			p.setTypeface(titleFont);
			p.getTextBounds(backToWorldsLabel, 0, backToWorldsLabel.length(), backWorldsBounds);
			p.setAlpha((contentAlpha < 225 ? contentAlpha : (backWorldsPressed ? 100 : 255)));
			c.drawText(backToWorldsLabel, 10+4, screenHeight-10+4, p);		
			p.setColor(Color.WHITE);
			p.getTextBounds(backToWorldsLabel, 0, backToWorldsLabel.length(), backWorldsBounds);
			p.setAlpha((contentAlpha < 225 ? contentAlpha : (backWorldsPressed ? 100 : 255)));
			c.drawText(backToWorldsLabel, 10, screenHeight-10, p);
			drawLevelLockedMessage(c);
		}
		
		// END FADING AND FLIP BOOLEAN
		if (backgroundAlpha == 0 && contentAlpha == 0) {
			isRunning = false;
			}
		// LAYOUT WHEN REQUESTED
		if (needsLayout) {
			needsLayout = false;
			layoutButtons();
		}
	}
			

	// POLYLINE CONECTING THE WORLDS
	private void drawWorldLinks(Canvas c) {
		
		p.setStyle(Style.STROKE);
		p.setStrokeWidth(((Node) worldNodes.get(0)).getSize() / 4.0F);
		p.setColor(ColorPalette.accentColors[0]);
		p.setAlpha(255);
		for (int i = 0; i < 4; i++) {
			linkPath.reset();
			linkPath.moveTo(((Node) worldNodes.get(i)).getPosX(), ((Node) worldNodes.get(i)).getPosY());
			linkPath.lineTo(((Node) worldNodes.get(i + 1)).getPosX(), ((Node) worldNodes.get(i + 1)).getPosY());
			linkPath.close();
			p.setColor(((Node) worldNodes.get(i + 1)).isSelected() ? ColorPalette.accentColors[0] : ColorPalette.accentColors[1]);
			c.drawPath(linkPath, p);
		}
	}

	/**
	 * A pressed (active) node uses the touched colours whether locked or not. Otherwise a locked
	 * node uses the locked pair, and drawNodeUnlocked uses the plain stroke and fill.
	 */
	private void drawNodeLocked(Canvas c, Node n) {
		p.setStrokeWidth(15);
		p.setStyle(Style.STROKE);
		p.setColor(n.isActive() ? n.getColorStrokeTouched() : n.getColorLockedStroke());
		c.drawCircle(n.getPosX(), n.getPosY(), n.getSize(), p);
		p.setStyle(Style.FILL);
		p.setColor(n.isActive() ? n.getColorTouched() : n.getColorLockedFill());
		c.drawCircle(n.getPosX(), n.getPosY(), n.getSize(), p);
	}
	
	
	/**
	 * Same circle as drawNodeLocked, but it uses the node's normal stroke and fill colours when
	 * the node is not pressed.
	 */
	private void drawNodeUnlocked(Canvas c, Node n) {
		p.setStrokeWidth(15);
		p.setStyle(Style.STROKE);
		p.setColor(n.isActive() ? n.getColorStrokeTouched() : n.getColorStroke());
		c.drawCircle(n.getPosX(), n.getPosY(), n.getSize(), p);
		p.setStyle(Style.FILL);
		p.setColor(n.isActive() ? n.getColorTouched() : n.getColor());
		c.drawCircle(n.getPosX(), n.getPosY(), n.getSize(), p);
	}

	
	/**
	 * Draws the message centred at two thirds of the height, as a white rounded box with a red
	 * border and red text. Then it runs the message life cycle: alpha rises 50 a frame to 250 in
	 * five frames, holds for 20 frames, then falls 50 a frame to 0, and the call after that clears
	 * worldLockedShowing.
	 */
	private void drawWorldLockedMessage(Canvas c) {
		if (worldLockedShowing) {
			p.setStrokeWidth(7);
			p.setColor(Color.RED);
			p.setTextSize(screenHeight / 22);
			p.setTypeface(squareFont);
			p.getTextBounds(worldLockedMessage, 0, worldLockedMessage.length(), worldLabelBounds);
			p.setStyle(Style.STROKE);
			p.setAlpha(messageAlpha);
			// The box pads the text bounds by 15 px on each side. With a height of 720,
			// screenHeight / 6 * 4 is 480, so the box top is 465.
			messageRect.left = screenWidth / 2 - (worldLabelBounds.width() / 2) - 15;
			messageRect.top = screenHeight / 6 * 4 - 15;
			messageRect.right = screenWidth / 2 + (worldLabelBounds.width() / 2) + 15;
			messageRect.bottom = screenHeight / 6 * 4 + worldLabelBounds.height() + 15;
			c.drawRoundRect(messageRect, 10f, 10f, p);
			p.setStyle(Style.FILL);
			p.setColor(Color.WHITE);
			p.setAlpha(messageAlpha);
			c.drawRoundRect(messageRect, 10f, 10f, p);
			p.setColor(0x44000000);
			p.setAlpha(messageAlpha);
			// A translucent dark copy 1 px right and down acts as a shadow under the red text.
			c.drawText(worldLockedMessage, (screenWidth / 2 - (worldLabelBounds.width() / 2)) + 1, (screenHeight / 6 * 4) + worldLabelBounds.height() + 1, p);
			p.setColor(Color.RED);
			p.setAlpha(messageAlpha);
			c.drawText(worldLockedMessage, screenWidth / 2 - (worldLabelBounds.width() / 2), (screenHeight / 6 * 4) + worldLabelBounds.height(), p);
			// messageShown keeps the hold-and-fall branch active once alpha has peaked, even after
			// alpha drops below 250.
			if (messageAlpha >= 250 || messageShown) {
				messageShown = true;
				if (messageTicks < 20) {
					messageTicks++;
				} else {
					if (messageAlpha > 0) {
						messageAlpha -= 50;
					} else {
						worldLockedShowing = false;
					}
					if (messageAlpha < 0) {
						messageAlpha = 0;
						worldLockedShowing = false;
					}
				}
			} else {
				messageAlpha += 50;
			}
		}
	}
	
	
	/**
	 * Same layout and life cycle as the world message, for a locked level. While the screen fade
	 * is incomplete, only the border follows contentAlpha.
	 */
	private void drawLevelLockedMessage(Canvas c) {
		if (levelLockedShowing) {
			p.setStrokeWidth(7);
			p.setColor(Color.RED);
			p.setTextSize(screenHeight / 22);
			p.setTypeface(squareFont);
			p.getTextBounds(levelLockedMessage, 0, levelLockedMessage.length(), worldLabelBounds);
			p.setStyle(Style.STROKE);
			p.setAlpha((contentAlpha < 225 ? contentAlpha : messageAlpha));
			messageRect.left = screenWidth / 2 - (worldLabelBounds.width() / 2) - 15;
			messageRect.top = screenHeight / 6 * 4 - 15;
			messageRect.right = screenWidth / 2 + (worldLabelBounds.width() / 2) + 15;
			messageRect.bottom = (screenHeight / 6 * 4 + worldLabelBounds.height() + 15);
			c.drawRoundRect(messageRect, 10, 10, p);
			p.setStyle(Style.FILL);
			p.setColor(Color.WHITE);
			p.setAlpha(messageAlpha);
			c.drawRoundRect(messageRect, 10, 10, p);
			p.setColor(0x44000000);
			p.setAlpha(messageAlpha);
			c.drawText(levelLockedMessage, screenWidth / 2 - (worldLabelBounds.width() / 2) + 1, (screenHeight / 6 * 4) + worldLabelBounds.height() + 1, p);
			p.setColor(Color.RED);
			p.setAlpha(messageAlpha);
			c.drawText(levelLockedMessage, screenWidth / 2 - (worldLabelBounds.width() / 2), (screenHeight / 6 * 4) + worldLabelBounds.height(), p);
			if (messageAlpha >= 250 || messageShown) {
				messageShown = true;
				if (messageTicks < 20) {
					messageTicks++;
				} else {
					if (messageAlpha > 0) {
						messageAlpha -= 50;
					} else {
						levelLockedShowing = false;
					}
					if (messageAlpha < 0) {
						messageAlpha = 0;
						levelLockedShowing = false;
					}
				}
			} else {
				messageAlpha += 50;
			}
		}
	}

	
	/**
	 * Fills bounds with the measured title and draws it centred horizontally at a width / 18 text
	 * size, with a red shadow 4 px right and down. The baseline is a quarter of the height plus
	 * 0.3 of the text height.
	 */
	private void drawTitle(Canvas c, String name, Rect bounds) {

		p.setTextSize(screenWidth / 18);
		p.setTypeface(titleFont);
		p.getTextBounds(name, 0, name.length(), bounds);
		p.setColor(0xAAF01511);
		p.setAlpha(contentAlpha);
		c.drawText(name, (screenWidth / 2 - (bounds.width() / 2)) + 4, (screenHeight / 4 + (bounds.height() / 2) + 4)
				- (bounds.height() / 5), p);
		p.setColor(Color.WHITE);
		p.setAlpha(contentAlpha);
		c.drawText(name, screenWidth / 2 - (bounds.width() / 2),
				(screenHeight / 4 + (bounds.height() / 2)) - (bounds.height() / 5), p);

	}

	
	/**
	 * With speed 1, the offset runs 1, 2, 3, 2, 1, 0, -1, -2, -3, -2, -1, 0, so successive calls
	 * grow a rect by those pixels on each side and then shrink it. Over one full cycle the changes
	 * cancel out. The offset is shared, so each pulsing rect in a frame advances it once.
	 */
	private void pulseRect(Rect r) {
		bounceOffset += bounceSpeed;
		r.set((int) (r.left - bounceOffset), (int) (r.top - bounceOffset), (int) (r.right + bounceOffset), (int) (r.bottom + bounceOffset));
		if (bounceOffset >= 3f || bounceOffset <= -3f) {
			bounceSpeed = -1 * bounceSpeed;
		}
	}

	
	/**
	 * The corner icons keep 10 px margins and 10 px gaps: music at the top-right with sound to its
	 * left, ads at the bottom-right, and language, web and twitter in a row at the bottom-left.
	 * List row k, from 1 to 6, starts lineHeight / 2 + lineHeight * (k - 1) below listRect.top and
	 * is lineHeight plus its measured label wide. Its icon is a lineHeight square ending half a
	 * line left of listRect.
	 */
	public void layoutButtons() {
		musicRect.set((screenWidth - 10) - musicOnBitmap.getWidth(), 10, (screenWidth - 10), musicOnBitmap.getHeight() + 10);
		adsRect.set((screenWidth - 10) - adsBitmap.getWidth(), (screenHeight - adsBitmap.getHeight() - 10),
				(screenWidth - 10), (screenHeight - 10));
		langRect.set(10, screenHeight - langBitmaps[0].getHeight() - 10, langBitmaps[0].getWidth() + 10, (screenHeight - 10));
		webRect.set(langBitmaps[0].getWidth() + 20, screenHeight - webBitmap.getHeight() - 10, langBitmaps[0].getWidth() + 20 + webBitmap.getWidth(), (screenHeight-10));
		twitterRect.set(langBitmaps[0].getWidth() + 30 + webBitmap.getWidth(), screenHeight - twitterBitmap.getHeight() - 10, langBitmaps[0].getWidth() + 30 + twitterBitmap.getWidth() + webBitmap.getWidth(), (screenHeight-10));
		soundRect.set((screenWidth - 20) - musicOnBitmap.getWidth() - soundOnBitmap.getWidth(), 10, (screenWidth - 20) - musicOnBitmap.getWidth(), musicOnBitmap.getHeight() + 10);
		continueRect.set(listRect.left, listRect.top + (lineHeight / 2), listRect.left + lineHeight + continueBounds.width(), listRect.top + (lineHeight / 2) + (lineHeight));
		selectTrackRect.set(listRect.left, listRect.top + (lineHeight / 2) + (lineHeight), listRect.left + lineHeight + selectTrackBounds.width(), listRect.top + (lineHeight / 2) + (lineHeight * 2));
		rateRect.set(listRect.left, listRect.top + (lineHeight / 2) + (lineHeight * 2), listRect.left + lineHeight + rateBounds.width(), listRect.top + (lineHeight / 2) + (lineHeight * 3));
		fbRect.set(listRect.left, listRect.top + (lineHeight / 2) + (lineHeight * 3), listRect.left + lineHeight + fbBounds.width(), listRect.top + (lineHeight / 2) + (lineHeight * 4));
		gamesRect.set(listRect.left, listRect.top + (lineHeight / 2) + (lineHeight * 4), listRect.left + lineHeight + gamesTextBounds.width(), listRect.top + (lineHeight / 2) + (lineHeight * 5));
		exitRect.set(listRect.left, listRect.top + (lineHeight / 2) + (lineHeight * 5), listRect.left + lineHeight + exitBounds.width(), listRect.top + (lineHeight / 2) + (lineHeight * 6));
		continueIconRect.set(listRect.left - (lineHeight / 2) - lineHeight, listRect.top + (lineHeight / 2), listRect.left - (lineHeight / 2), listRect.top + (lineHeight / 2) + lineHeight);
		selectTrackIconRect.set(listRect.left - (lineHeight / 2) - lineHeight, listRect.top + (lineHeight / 2) + (lineHeight), listRect.left - (lineHeight / 2), listRect.top + (lineHeight / 2) + (lineHeight * 2));
		rateIconRect.set(listRect.left - (lineHeight / 2) - lineHeight, listRect.top + (lineHeight / 2) + (lineHeight * 2), listRect.left - (lineHeight / 2), listRect.top + (lineHeight / 2) + (lineHeight * 3));
		fbIconRect.set(listRect.left - (lineHeight / 2) - lineHeight, listRect.top + (lineHeight / 2) + (lineHeight * 3), listRect.left - (lineHeight / 2), listRect.top + (lineHeight / 2) + (lineHeight * 4));
		gamesIconRect.set(listRect.left - (lineHeight / 2) - lineHeight, listRect.top + (lineHeight / 2) + (lineHeight * 4), listRect.left - (lineHeight / 2), listRect.top + (lineHeight / 2) + (lineHeight * 5));
		// Leaderboard and achievements sit further left on the games row. With lineHeight 61,
		// leaderboard spans listRect.left - 183 to - 122 and achievements spans - 273 to - 212,
		// while the games icon spans - 91 to - 30.
		leaderboardRect.set(listRect.left - lineHeight - (lineHeight * 2), gamesIconRect.top, listRect.left - (lineHeight * 2), gamesIconRect.bottom);
		achievementsRect.set(listRect.left - ((lineHeight / 2) * 3) - (lineHeight * 3), gamesIconRect.top,
				((listRect.left - (((lineHeight / 2) * 3)) - (lineHeight * 2))), gamesIconRect.bottom);
		exitIconRect.set(listRect.left - (lineHeight / 2) - lineHeight, listRect.top + (lineHeight / 2) + (lineHeight * 5), listRect.left - (lineHeight / 2), listRect.top + (lineHeight / 2) + (lineHeight * 6));
	}

	
	/**
	 * Fills the screen with the base colour, then fills three zigzag shapes. Each shape runs from
	 * the top-left corner down through eight points that alternate between half the height and
	 * half the height plus the amplitude, then up to the top-right corner, so it covers the area
	 * above the zigzag. The lighter layers are raised by 2 and 4 wave thicknesses and drawn over
	 * the earlier ones. With a height of 720, the front zigzag alternates between 360 and 540.
	 */
	private void drawWaves(Canvas c) {
		
		p.setColor(0xFFBE0000);
		p.setAlpha(contentAlpha);
		p.setStyle(Style.FILL);
		c.drawRect(0, 0, screenWidth, (screenHeight), p);
		p.setColor(0xFFD1260A);
		p.setAlpha(contentAlpha);
		p.setStrokeWidth(waveThickness);
		p.setStrokeCap(Cap.ROUND);
		p.setStrokeJoin(Join.ROUND);
		waveFrontPath.reset();
		waveFrontPath.moveTo(0 - (waveThickness / 2), 0);
		waveFrontPath.lineTo(0, (screenHeight / 2 + waveAmplitude));
		for (int i = 1; i <= 8; i++) {
			if ((i % 2) == 1) {
				waveFrontPath.lineTo(i * waveStep, (screenHeight / 2));
			} else {
				waveFrontPath.lineTo(i * waveStep, ((screenHeight / 2) + waveAmplitude));
			}
		}
		waveFrontPath.lineTo(screenWidth + (waveThickness / 2), 0);
		c.drawPath(waveFrontPath, p);
		
		
		p.setColor(0xFFE64F16);
		p.setAlpha(contentAlpha);
		waveMidPath.reset();
		waveMidPath.moveTo(0 - (waveThickness / 2), 0);
		waveMidPath.lineTo(0, (screenHeight / 2) + waveAmplitude - (waveThickness * 2));
		for (int i = 1; i <= 8; i++) {
			if ((i % 2) == 1) {
				waveMidPath.lineTo(i * waveStep, ((screenHeight / 2) - (waveThickness * 2)));
			} else {
				waveMidPath.lineTo(i * waveStep, ((screenHeight / 2) + waveAmplitude - (waveThickness * 2)));
			}
		}
		waveMidPath.lineTo(screenWidth + (waveThickness / 2), 0);
		c.drawPath(waveMidPath, p);
		
		p.setColor(0xFFFF7D27);
		p.setAlpha(contentAlpha);
		waveBackPath.reset();
		waveBackPath.moveTo(0 - (waveThickness / 2), 0);
		waveBackPath.lineTo(0, (screenHeight / 2) + waveAmplitude - (waveThickness * 4));
		for (int i = 1; i <= 8; i++) {
			if ((i % 2) == 1) {
				waveBackPath.lineTo(i * waveStep, ((screenHeight / 2) - (waveThickness * 4)));
			} else {
				waveBackPath.lineTo(i * waveStep, ((screenHeight / 2) + waveAmplitude - (waveThickness * 4)));
			}
		}
		waveBackPath.lineTo(screenWidth + (waveThickness / 2), 0);
		c.drawPath(waveBackPath, p);
		
	}

	
	/**
	 * Starts the menu again. It rereads the first-time flags for rate and fb, restarts the fade-in
	 * from 0, clears fading and enters the main list.
	 */
	public void open() {
		rateFirstTime = prefs.getBoolean("rateBool", true);
		fbFirstTime = prefs.getBoolean("fbBool", true);
		backgroundAlpha = 0;
		contentAlpha = 0;
		isRunning = true;
		fading = false;
		resetLevelUnlock();
		setMode(true, false);
	}

	
	private void resetLevelUnlock() {
		levelUnlocked[0] = true;
		for (int i = 1; i < 50; i++) {
			levelUnlocked[i] = true;
		}
	}
	
	
	/**
	 * From the next frame, both alphas step down until drawing stops; open clears the flag.
	 */
	public void fadeOut() {
		fading = true;
	}

	
	/**
	 * settingsMode takes precedence over worldsMode, and both false selects the level grid.
	 * Entering the worlds reloads unlocks and tiers, and any call hides a showing locked message.
	 */
	public void setMode(boolean settingsMode, boolean worldsMode) {
		worldLockedShowing = false;
		levelLockedShowing = false;
		if (settingsMode) {
			worldsActive = false;
			levelsActive = false;
			menuActive = true;
		} else if (worldsMode) {
			unlockWorlds();
			levelsActive = false;
			menuActive = false;
			worldsActive = true;
		} else {
			worldsActive = false;
			menuActive = false;
			levelsActive = true;
		}
	}
	
	
	/**
	 * Steps back one screen and returns true: from levels to worlds (without reloading unlocks),
	 * or from worlds to the main list. On the main list it changes nothing and returns false. With
	 * no mode active it still returns true.
	 */
	public boolean switchMode() {
		boolean handled = false;
		if (!menuActive) {
			if (worldsActive) {
				levelsActive = false;
				worldsActive = false;
				menuActive = true;
				handled = true;
			} else if (levelsActive) {
				menuActive = false;
				levelsActive = false;
				worldsActive = true;
				handled = true;
			} else {
				handled = true;
			}
		}
		return handled;
	}

	
	/**
	 * Rotates the touch about the screen centre by minus 8 degrees into the unrotated layout, then
	 * tests continueRect. On a 1280 by 720 screen, a touch at (1140, 360) maps to (1135, 290).
	 * Returns false when not running or not on the main list.
	 */
	public boolean isContinueTouched(float x, float y) {
		boolean continuePressed = false;
		if (isRunning && menuActive) {
			// -0.13962634 RAD = -8 DEGREES, UNDOES THE CANVAS ROTATION
			int px = (int) ((x - screenWidth / 2.0F) * Math.cos(-0.13962634F) - (y - screenHeight / 2.0F) * Math.sin(-0.13962634F) + screenWidth / 2.0F);
			int py = (int) ((x - screenWidth / 2.0F) * Math.sin(-0.13962634F) + (y - screenHeight / 2.0F) * Math.cos(-0.13962634F) + screenHeight / 2.0F);
			continuePressed = continueRect.contains(px, py);
		}
		return continuePressed;
	}
	
	
	/**
	 * Uses the same rotation as isContinueTouched, tested against the select-track row.
	 */
	public boolean isSelectTrackTouched(float x, float y) {
		boolean selectTrackPressed = false;
		if (isRunning && menuActive) {
			int px = (int) ((x - screenWidth / 2.0F) * Math.cos(-0.13962634F) - (y - screenHeight / 2.0F) * Math.sin(-0.13962634F) + screenWidth / 2.0F);
			int py = (int) ((x - screenWidth / 2.0F) * Math.sin(-0.13962634F) + (y - screenHeight / 2.0F) * Math.cos(-0.13962634F) + screenHeight / 2.0F);
			selectTrackPressed = selectTrackRect.contains(px, py);
		}
		return selectTrackPressed;
	}
	
	
	/**
	 * Uses the same rotation, tested against the fb row, whichever label variant it shows.
	 */
	public boolean isFbTouched(float x, float y) {
		boolean fbPressed = false;
		if (isRunning && menuActive) {
			int px = (int) ((x - screenWidth / 2.0F) * Math.cos(-0.13962634F) - (y - screenHeight / 2.0F) * Math.sin(-0.13962634F) + screenWidth / 2.0F);
			int py = (int) ((x - screenWidth / 2.0F) * Math.sin(-0.13962634F) + (y - screenHeight / 2.0F) * Math.cos(-0.13962634F) + screenHeight / 2.0F);
			fbPressed = fbRect.contains(px, py);
		}
		return fbPressed;
	}
	
	
	/**
	 * Uses the same rotation, tested against the games row.
	 */
	public boolean isGamesTouched(float x, float y) {
		boolean gamesPressed = false;
		if (isRunning && menuActive) {
			int px = (int) ((x - screenWidth / 2.0F) * Math.cos(-0.13962634F) - (y - screenHeight / 2.0F) * Math.sin(-0.13962634F) + screenWidth / 2.0F);
			int py = (int) ((x - screenWidth / 2.0F) * Math.sin(-0.13962634F) + (y - screenHeight / 2.0F) * Math.cos(-0.13962634F) + screenHeight / 2.0F);
			gamesPressed = gamesRect.contains(px, py);
		}
		return gamesPressed;
	}
	
	
	/**
	 * Also requires gamesConnected, since the icon is drawn only then.
	 */
	public boolean isLeaderboardTouched(float x, float y) {
		boolean leaderboardPressed = false;
		if (isRunning && menuActive && gamesConnected) {
			int px = (int) ((x - screenWidth / 2.0F) * Math.cos(-0.13962634F) - (y - screenHeight / 2.0F) * Math.sin(-0.13962634F) + screenWidth / 2.0F);
			int py = (int) ((x - screenWidth / 2.0F) * Math.sin(-0.13962634F) + (y - screenHeight / 2.0F) * Math.cos(-0.13962634F) + screenHeight / 2.0F);
			leaderboardPressed = leaderboardRect.contains(px, py);
		}
		return leaderboardPressed;
	}
	
	
	/**
	 * Also requires gamesConnected, like the leaderboard test.
	 */
	public boolean isAchievementsTouched(float x, float y) {
		boolean achievementsPressed = false;
		if (isRunning && menuActive && gamesConnected) {
			int px = (int) ((x - screenWidth / 2.0F) * Math.cos(-0.13962634F) - (y - screenHeight / 2.0F) * Math.sin(-0.13962634F) + screenWidth / 2.0F);
			int py = (int) ((x - screenWidth / 2.0F) * Math.sin(-0.13962634F) + (y - screenHeight / 2.0F) * Math.cos(-0.13962634F) + screenHeight / 2.0F);
			achievementsPressed = achievementsRect.contains(px, py);
		}
		return achievementsPressed;
	}
	
	
	/**
	 * The corner buttons are drawn unrotated, so the raw touch point is truncated to int and
	 * tested directly.
	 */
	public boolean isSoundTouched(float x, float y) {
		boolean soundPressed = false;
		if (isRunning && menuActive) {
			soundPressed = soundRect.contains((int) x, (int) y);
		}
		return soundPressed;
	}
	
	
	public boolean isMusicTouched(float x, float y) {
		boolean musicPressed = false;
		if (isRunning && menuActive) {
			musicPressed = musicRect.contains((int) x, (int) y);
		}
		return musicPressed;
	}

	
	public boolean isLangTouched(float x, float y) {
		boolean langPressed = false;
		if (isRunning && menuActive) {
			langPressed = langRect.contains((int) x, (int) y);
		}
		return langPressed;
	}

	
	public boolean isTwitterTouched(float x, float y) {
		boolean twitterPressed = false;
		if (isRunning && menuActive) {
			twitterPressed = twitterRect.contains((int) x, (int) y);
		}
		return twitterPressed;
	}
	
	
	public boolean isWebTouched(float x, float y) {
		boolean webPressed = false;
		if (isRunning && menuActive) {
			webPressed = webRect.contains((int) x, (int) y);
		}
		return webPressed;
	}
	
	
	/**
	 * Also false while allUnlocked, when the ads button is not drawn.
	 */
	public boolean isAdsTouched(float x, float y) {
		boolean adsPressed = false;
		if (isRunning && menuActive && !allUnlocked) {
			adsPressed = adsRect.contains((int) x, (int) y);
		}
		return adsPressed;
	}

	
	/**
	 * Uses the rotated point, tested against the rate row, whichever label variant it shows.
	 */
	public boolean isRateTouched(float x, float y) {
		boolean ratePressed = false;
		if (isRunning && menuActive) {
			int px = (int) ((x - screenWidth / 2.0F) * Math.cos(-0.13962634F) - (y - screenHeight / 2.0F) * Math.sin(-0.13962634F) + screenWidth / 2.0F);
			int py = (int) ((x - screenWidth / 2.0F) * Math.sin(-0.13962634F) + (y - screenHeight / 2.0F) * Math.cos(-0.13962634F) + screenHeight / 2.0F);
			ratePressed = rateRect.contains(px, py);
		}
		return ratePressed;
	}
	
	
	/**
	 * Uses the rotated point, tested against the exit row.
	 */
	public boolean isExitTouched(float x, float y) {
		boolean exitPressed = false;
		if (isRunning && menuActive) {
			int px = (int) ((x - screenWidth / 2.0F) * Math.cos(-0.13962634F) - (y - screenHeight / 2.0F) * Math.sin(-0.13962634F) + screenWidth / 2.0F);
			int py = (int) ((x - screenWidth / 2.0F) * Math.sin(-0.13962634F) + (y - screenHeight / 2.0F) * Math.cos(-0.13962634F) + screenHeight / 2.0F);
			exitPressed = exitRect.contains(px, py);
		}
		return exitPressed;
	}
	
	
	/**
	 * Marks each cell that contains the rotated point and unmarks the rest. Unlike the
	 * is...Touched tests, it does not check isRunning or the mode.
	 */
	public void updateLevelTouch(float x, float y) {
		
		int px = (int) ((x - screenWidth / 2.0F) * Math.cos(-0.13962634F) - (y - screenHeight / 2.0F) * Math.sin(-0.13962634F) + screenWidth / 2.0F);
		int py = (int) ((x - screenWidth / 2.0F) * Math.sin(-0.13962634F) + (y - screenHeight / 2.0F) * Math.cos(-0.13962634F) + screenHeight / 2.0F);
		for (int i = 0; i < levelRects.length; i++) {
			levelTouched[i] = levelRects[i].contains(px, py);
		}
	}

	
	/**
	 * Tests the square of side 2 * size centred on the node, with strict bounds, rather than the
	 * circle. It is false unless the menu is running on the worlds map.
	 */
	private boolean isNodeHit(int px, int py, Node n) {
		return isRunning && worldsActive && px > n.getPosX() - n.getSize() && px < n.getPosX() + n.getSize() 
				&& py > n.getPosY() - n.getSize() && py < n.getPosY() + n.getSize();
	}
	
	
	/**
	 * A node counts only if updateNodeTouch marked it active and the released point is still on
	 * it. An unlocked node loads its stars and switches to the level grid; a locked node restarts
	 * the world-locked message from alpha 0. Every node's active flag is cleared afterwards.
	 */
	public boolean handleWorldTap(float x, float y) {
		int px = (int) ((x - screenWidth / 2) * Math.cos(-0.13962634F) - (y - screenHeight / 2) * Math.sin(-0.13962634F) + screenWidth / 2);
		int py = (int) ((x - screenWidth / 2) * Math.sin(-0.13962634F) + (y - screenHeight / 2) * Math.cos(-0.13962634F) + screenHeight / 2);
		boolean touched = false;
		for (int i = 0; i < worldNodes.size(); i++) {
			if (((Node)worldNodes.get(i)).isActive() && isNodeHit(px, py, ((Node)worldNodes.get(i)))) {
				if (((Node) worldNodes.get(i)).isSelected()) {
					worldIndex = i;
					loadStars();					
					setMode(false, false);
					touched = true;
				} else {
					messageAlpha = 0;
					messageTicks = 0;
					messageShown = false;
					worldLockedShowing = true;
					touched = true;
				}
			}
			((Node) worldNodes.get(i)).setActive(false);
		}
		return touched;
	}

	
	/**
	 * Marks as active every node under the rotated point, which draws it in its touched colours
	 * until the tap completes.
	 */
	public void updateNodeTouch(float x, float y) {
		int px = (int) ((x - screenWidth / 2.0F) * Math.cos(-0.13962634F) - (y - screenHeight / 2.0F) * Math.sin(-0.13962634F) + screenWidth / 2.0F);
		int py = (int) ((x - screenWidth / 2.0F) * Math.sin(-0.13962634F) + (y - screenHeight / 2.0F) * Math.cos(-0.13962634F) + screenHeight / 2.0F);
		for (int i = 0; i < worldNodes.size(); i++) {
			((Node) worldNodes.get(i)).setActive(isNodeHit(px, py,((Node) worldNodes.get(i))));
		}
	}
	

	/**
	 * Returns -1 when no marked cell lies under the point. It returns 1 when an open level was
	 * picked and stored as levelPositionInt, so world 1, cell 9 stores 59. It returns 0 when the
	 * cell is locked, which restarts the level-locked message. Every levelTouched entry is cleared
	 * on the way.
	 */
	public int handleLevelTap(float x, float y) {
		int px = (int) ((x - screenWidth / 2) * Math.cos(-0.13962634F) - (y - screenHeight / 2) * Math.sin(-0.13962634F) + screenWidth / 2);
		int py = (int) ((x - screenWidth / 2) * Math.sin(-0.13962634F) + (y - screenHeight / 2) * Math.cos(-0.13962634F) + screenHeight / 2);
		int level = -1;
		for (int i = 0; i < levelRects.length; i++) {
			if (levelTouched[i] && levelRects[i].contains(px, py)) {
				if (((worldIndex*50)+i) <= lastLevel) {
					SharedPreferences.Editor ed = prefs.edit();
					ed.putInt("levelPositionInt", ((worldIndex*50)+i));
					ed.commit();
					setMode(false, false);
					level = 1;
				} else {
					messageAlpha = 0;
					messageTicks = 0;
					messageShown = false;
					levelLockedShowing = true;
					level = 0;
				}
			}
			levelTouched[i] = false;
		}
		return level;
	}	
	
	
	/**
	 * The hit area is the bottom-left strip, up to the label width plus 10 px wide and the label
	 * height plus 20 px tall, as measured by drawFrame. It uses raw coordinates because the label
	 * is drawn unrotated.
	 */
	public boolean isBackMenuTouched(float x, float y) {
		boolean menuPressed = false;
		if (isRunning && worldsActive) { 
			if (x > 0 && x < (backMenuBounds.width()+10) && y > (screenHeight-backMenuBounds.height()-20) && y < screenHeight) {
				menuPressed = true;
			}
		}
		return menuPressed;
	}
	
	
	/**
	 * Same strip test as isBackMenuTouched, using the bounds measured on level-grid frames.
	 */
	public boolean isBackWorldsTouched(float x, float y) {
		boolean worldsPressed = false;
		if (isRunning && levelsActive) { 
			if (x > 0 && x < (backWorldsBounds.width()+10) && y > (screenHeight-backWorldsBounds.height()-20) && y < screenHeight) {
				worldsPressed = true;
			}
		}
		return worldsPressed;
	}

	
	/**
	 * drawFrame shows the first-time rate label while this is true; open reloads it from rateBool.
	 */
	public boolean isRateFirstTime() {
		return rateFirstTime;
	}

	
	public boolean isFbFirstTime() {
		return fbFirstTime;
	}

	
	/**
	 * lastLevel is a global index. Stars for cells 0 to 49 come from levelStarCounterInt followed
	 * by the global index, so world 3, cell 0 reads levelStarCounterInt150, and a missing key
	 * counts as 0.
	 */
	private void loadStars() {
		lastLevel = prefs.getInt("levelLastPosInt", 0);
		for (int i = 0; i < levelStars.length; i++) {
			levelStars[i] = prefs.getInt("levelStarCounterInt"+((worldIndex*50)+i), 0);
		}
	}

	
	/**
	 * The panel, list and worlds rects share a vertical span from 3/10 to 9/10 of the height.
	 * lineHeight is a seventh of the list height, rowHeight a fifth of the panel height, and
	 * columnWidth a twelfth of the width. On a 1280 by 720 screen that gives a span of 216 to 648,
	 * lineHeight 61, rowHeight 86 and columnWidth 106.
	 */
	private void initLayout() {
		int index = 0;
		waveFrontPath = new Path();
		waveMidPath = new Path();
		waveBackPath = new Path();
		sourceRect = new Rect(0, 0, playBitmap.getWidth(), playBitmap.getHeight());
		adsIconRect = new Rect(0, 0, largeSize(), largeSize());
		iconRect = new Rect(0, 0, smallSize(), smallSize());
		panelRect = new Rect((int) -(screenWidth / 2f), (int) ((screenHeight / 5f) + (screenHeight / 10f)), 
				(int) (3f * screenWidth / 2f), (int) ((screenHeight / 5f * 4f) + (screenHeight / 10f)));
		worldsRect = new Rect((int) -(screenWidth / 2f), (int) ((screenHeight / 5f) + (screenHeight / 10f)), 
				(int) (3f * screenWidth), (int) ((screenHeight / 5f * 4f) + (screenHeight / 10f)));
		listRect = new Rect((int) ((screenWidth / 2f) - (screenWidth / 10f)), (int) ((screenHeight / 5f) + (screenHeight / 10f)), 
				(int) (3f * screenWidth), (int) ((screenHeight / 10f) + (screenHeight / 5f * 4f)));
		lineHeight = listRect.height() / 7;
		columnWidth = screenWidth / 12;
		rowHeight = panelRect.height() / 5;

		worldNodes = new ArrayList(5);
		// The node size is rowHeight / 10 * 14 - 10 in integer math, so 86 gives 8 * 14 - 10 =
		// 102. It serves as the circle radius and as the half-width of the hit square.
		worldNodes.add(new Node(rowHeight / 10 * 14 + 5 - 15));
		worldNodes.add(new Node(rowHeight / 10 * 14 + 5 - 15));
		worldNodes.add(new Node(rowHeight / 10 * 14 + 5 - 15));
		worldNodes.add(new Node(rowHeight / 10 * 14 + 5 - 15));
		worldNodes.add(new Node(rowHeight / 10 * 14 + 5 - 15));
	
		((Node) worldNodes.get(0)).setPosition(columnWidth * 2 + 5, panelRect.top - rowHeight/2 + rowHeight * 4 - 5);
		((Node) worldNodes.get(1)).setPosition(columnWidth * 4 + 5, panelRect.top + rowHeight/2 + rowHeight * 1 + 5);
		((Node) worldNodes.get(2)).setPosition(columnWidth * 6 + 5, panelRect.top - rowHeight/2 + rowHeight * 4 - 5);
		((Node) worldNodes.get(3)).setPosition(columnWidth * 8 + 5, panelRect.top + rowHeight/2 + rowHeight * 1 + 5);
		((Node) worldNodes.get(4)).setPosition(columnWidth * 10 + 5, panelRect.top - rowHeight/2 + rowHeight * 4 - 5);
		
		// The nodes alternate between a low row at panel top + 3.5 rows - 5 and a high row at top
		// + 1.5 rows + 5, in columns 2, 4, 6, 8 and 10; with top 216 and rowHeight 86 that is y
		// 512 and 350. placeNode derives the star spots from these positions, so it must follow
		// setPosition.
		placeNode(((Node) worldNodes.get(0)));
		placeNode(((Node) worldNodes.get(1)));
		placeNode(((Node) worldNodes.get(2)));
		placeNode(((Node) worldNodes.get(3)));
		placeNode(((Node) worldNodes.get(4)));
 
		linkPath = new Path();
		levelRects = new RectF[50];
		levelTextBounds = new Rect[50];
		// Five rows by columns 1 to 10 leave columns 0 and 11 as margins, and each cell is inset 5
		// px. With columnWidth 106, the first cell spans x 111 to 207.
		for (int j = 0; j < 5; j++) {
			for (int i = 1; i < 11; i++) {
				levelRects[index] = new RectF(columnWidth * i + 5, 
						panelRect.top + (rowHeight * j) + 5,
						(columnWidth * i) + columnWidth - 5,
						(panelRect.top + rowHeight + (rowHeight * j)) - 5);
				levelTextBounds[index] = new Rect();
				index++;
			}
		}
		// The remaining rects start empty; layoutButtons and the draw methods fill them.
		titleBounds = new Rect();
		continueBounds = new Rect();
		continueRect = new Rect();
		continueIconRect = new Rect();
		selectTrackBounds = new Rect();
		selectTrackRect = new Rect();
		selectTrackIconRect = new Rect();
		exitBounds = new Rect();
		gamesRect = new Rect();
		exitRect = new Rect();
		gamesIconRect = new Rect();
		achievementsRect = new Rect();
		leaderboardRect = new Rect();
		exitIconRect = new Rect();
		worldsBounds = new Rect();
		levelsBounds = new Rect();
		worldLabelBounds = new Rect();
		messageRect = new RectF();
		rateBounds = new Rect();
		rateRect = new Rect();
		fbBounds = new Rect();
		gamesTextBounds = new Rect();
		fbRect = new Rect();
		rateIconRect = new Rect();
		fbIconRect = new Rect();
		soundRect = new Rect();
		musicRect = new Rect();
		twitterRect = new Rect();
		webRect = new Rect();
		adsRect = new Rect();
		langRect = new Rect();
		backMenuBounds = new Rect();	
		backWorldsBounds = new Rect();	
	}
	
	
	/**
	 * Stores three small-star top-left corners in the node. The middle star, in target, is centred
	 * on posX with its bottom on the circle's lower edge. The stars in offset and velocity sit
	 * half a star higher and are moved left or right by half plus a third of a star width plus 10
	 * px.
	 */
	private void placeNode(Node n) {
		n.setTarget(n.getPosX() - starSmallBitmap.getWidth()/2, n.getPosY() + n.getSize() - starSmallBitmap.getHeight());
		n.setOffset(n.getTargetX() - starSmallBitmap.getWidth()/2 - starSmallBitmap.getWidth()/3 - 10.0F, n.getTargetY() - starSmallBitmap.getHeight()/2);
		n.setVelocity(n.getTargetX() + starSmallBitmap.getWidth()/2 + starSmallBitmap.getWidth()/3 + 10.0F, n.getTargetY() - starSmallBitmap.getHeight()/2);
	}

	
	/**
	 * World 0 is always unlocked; the others read worldNUnlockedBool unless everything is
	 * unlocked. Each tier is the star sum of that world's 50 levels: keys 0 to 49 for world 0, 50
	 * to 99 for world 1, and so on up to 249.
	 */
	public void unlockWorlds() {
		((Node) worldNodes.get(0)).setSelected(true);
		((Node) worldNodes.get(1)).setSelected((allUnlocked ? allUnlocked : prefs.getBoolean("world1UnlockedBool", false)));
		((Node) worldNodes.get(2)).setSelected((allUnlocked ? allUnlocked : prefs.getBoolean("world2UnlockedBool", false)));
		((Node) worldNodes.get(3)).setSelected((allUnlocked ? allUnlocked : prefs.getBoolean("world3UnlockedBool", false)));
		((Node) worldNodes.get(4)).setSelected((allUnlocked ? allUnlocked : prefs.getBoolean("world4UnlockedBool", false)));
		int starSum = 0;
		for (int j=0; j<250; j++) {
			starSum += prefs.getInt("levelStarCounterInt"+j, 0);
			if (j==49) { ((Node)worldNodes.get(0)).setTier(starSum); starSum = 0;} 
			else if (j==99) { ((Node)worldNodes.get(1)).setTier(starSum); starSum = 0;} 
			else if (j==149) { ((Node)worldNodes.get(2)).setTier(starSum); starSum = 0;} 
			else if (j==199) { ((Node)worldNodes.get(3)).setTier(starSum); starSum = 0;} 
			else if (j==249) { ((Node)worldNodes.get(4)).setTier(starSum); starSum = 0;} 
		} 
	}

	
	/**
	 * Starts in main-list mode. The level arrays hold 50 entries to match the grid.
	 */
	private void initAnimation() {
		bounceOffset = 0f;
		bounceSpeed = 1f;
		menuActive = true;
		worldsActive = false;
		levelsActive = false;
		waveStep = screenWidth / 8f;
		waveAmplitude = screenHeight / 4f;
		waveThickness = screenHeight / 14f;
		levelStars = new int[50];
		levelUnlocked = new boolean[50];
		levelTouched = new boolean[50];
		
	}
	
	
	/**
	 * Option icons use smallSize and the ads icon largeSize, matching iconRect and adsIconRect, which
	 * drawFrame uses as their source rects.
	 */
	private void loadBitmaps() {
		musicOnBitmap = loadSquareResource(R.drawable.music_on, smallSize());
		musicOffBitmap = loadSquareResource(R.drawable.music_off, smallSize());
		soundOnBitmap = loadSquareResource(R.drawable.sound_on, smallSize());
		soundOffBitmap = loadSquareResource(R.drawable.sound_off, smallSize());
		twitterBitmap = loadSquareResource(R.drawable.twitter, smallSize());
		webBitmap = loadSquareResource(R.drawable.web, smallSize());
		adsBitmap = loadSquareResource(R.drawable.ads, largeSize());
		lockedBitmap = loadSquareResource(R.drawable.locked, screenHeight / 12 - 20);
		// Repeats initLayout's rowHeight formula, since panelRect does not exist yet here. With a
		// height of 720 it gives 86, so the small padlock is 129 px and the small star 77 px.
		int rowSize = ((int) (screenHeight / 5f * 4f + screenHeight / 10f) - (int) (screenHeight / 5f + screenHeight / 10f)) / 5;
		lockedSmallBitmap = loadSquareResource(R.drawable.locked, rowSize / 2 * 3);
		starBitmap = loadSquareResource(R.drawable.star, screenHeight / 12 - 15 - 15);
		starSmallBitmap = loadSquareResource(R.drawable.star, rowSize / 5 * 2 + rowSize / 2);
		langBitmaps = new Bitmap[langIds.length];
		langBitmaps[0] = loadSquareResource(R.drawable.lang_en, smallSize());
		langBitmaps[1] = loadSquareResource(R.drawable.lang_de, smallSize());
		langBitmaps[2] = loadSquareResource(R.drawable.lang_sk, smallSize());
		langBitmaps[3] = loadSquareResource(R.drawable.lang_cz, smallSize());
		langBitmaps[4] = loadSquareResource(R.drawable.lang_rs, smallSize());
		langBitmaps[5] = loadSquareResource(R.drawable.lang_po, smallSize());
		langBitmaps[6] = loadSquareResource(R.drawable.lang_sp, smallSize());
		langBitmaps[7] = loadSquareResource(R.drawable.lang_fr, smallSize());
		// List icons keep their resource scale; sourceRect later copies the size of playBitmap
		// alone.
		playBitmap = loadScaledResource(R.drawable.play, 1.0f);
		selectTrackBitmap = loadScaledResource(R.drawable.select_track, 1.0f);
		rateBitmap = loadScaledResource(R.drawable.rate, 1.0f);
		fbBitmap = loadScaledResource(R.drawable.fb, 1.0f);
		gamesBitmap = loadScaledResource(R.drawable.games, 1.0f);
		leaderboardBitmap = loadScaledResource(R.drawable.leaderboard, 1.0f);
		achievementsBitmap = loadScaledResource(R.drawable.achievements, 1.0f);
		exitBitmap = loadScaledResource(R.drawable.exit, 1.0f);
	}

	
	/**
	 * The app name comes straight from a resource, and the other labels go through getString by
	 * key. switchLocale calls this again so that the labels follow the new locale.
	 */
	private void loadStrings() {
		appName = context.getResources().getString(R.string.app_name);
		worldsLabel = getString("worlds");
		worldLockedMessage = getString("world_locked");
		backToMenuLabel = getString("back_to_menu");
		backToWorldsLabel = getString("back_to_worlds");
		levelsLabel = getString("levels");
		levelLockedMessage = getString("level_locked");
		continueLabel = getString("continue_game");
		selectTrackLabel = getString("select_track");
		rateLabel = getString("rate");
		rateFirstLabel = getString("rate_first_time");
		fbLabel = getString("fb");
		fbFirstLabel = getString("fb_first_time");
		gamesConnectLabel = getString("games_connect");
		gamesDisconnectLabel = getString("games_disconnect");
		exitLabel = getString("exit");
	}


	public void setRateFirstTime(boolean firstTime) {
		rateFirstTime = firstTime;
	}

	
	/**
	 * drawFrame shows the first-time fb label while this is true; open reloads it from fbBool.
	 */
	public void setFbFirstTime(boolean firstTime) {
		fbFirstTime = firstTime;
	}


	/**
	 * Cycles through the languages, wrapping to the first, so with eight ids index 7 goes to 0. It
	 * saves both the id and the position, asks MainActivity.instance to apply the locale, then
	 * reloads the labels. layoutButtons here still uses the label bounds measured on the last
	 * drawn frame.
	 */
	public void switchLocale() {
		langIndex++;
		if (langIndex >= langIds.length) {
			langIndex = 0;
		}
		SharedPreferences.Editor ed = prefs.edit();
		ed.putString("localeString", langIds[langIndex]);
		ed.putInt("localePosInt", langIndex);
		ed.commit();
		MainActivity.instance.applyLocale();
		loadStrings();
		layoutButtons();
	}
}
