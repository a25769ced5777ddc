/*
 * Holds the drawing and progress state of one world marker: centre, radius, touch and unlock
 * flags, three star anchor points, an earned star count, a text-bounds Rect and two colour sets.
 * The constructor fills the normal and touched colours from Data.worlds and the locked pair from
 * Data.worldsLocked. Every other field keeps its Java default (zero or false) until its setter is
 * called. The star count comes either as a percent score through setStars or as a ready count
 * through setStarsAlt.
 */
package com.elvotor.runforyourline.model;

import android.graphics.Rect;

public class World {

	private float posX, posY;
	private float radius;
	private boolean isTouched;
	private int color;
	private boolean isUnlocked;
	private int colorLockedStroke, colorLockedFill;
	/**
	 * Three star anchor points, each 0,0 until its setStarN call. Each is set as a pair but read
	 * back one coordinate at a time.
	 */
	private float star1X, star1Y, star2X, star2Y, star3X, star3Y;
	private int stars;
	/**
	 * The constructor allocates this, so getTextRect returns a usable Rect before any setTextRect
	 * call.
	 */
	private Rect textRect;
	private int colorStroke, colorStrokeTouched;
	private int colorTouched;

	/**
	 * The int radius is widened to float. The colours are copied as ints, so later writes to the
	 * Data arrays do not reach an existing World.
	 */
	public World(int radius) {
		this.radius = radius;
		this.colorStroke = Data.worlds[0];
		this.colorStrokeTouched = Data.worlds[2];
		this.color = Data.worlds[1];
		this.colorTouched = Data.worlds[3];
		this.colorLockedStroke = Data.worldsLocked[0];
		this.colorLockedFill = Data.worldsLocked[1];
		this.textRect = new Rect();
	}

	public void setPos(float posX, float posY) {
		this.posX = posX;
		this.posY = posY;
	}

	public float getPosX() {
		return this.posX;
	}

	public void setPosX(float posX) {
		this.posX = posX;
	}

	public float getPosY() {
		return this.posY;
	}

	public void setPosY(float posY) {
		this.posY = posY;
	}

	public float getRadius() {
		return this.radius;
	}

	public void setRadius(float radius) {
		this.radius = radius;
	}

	public boolean isTouched() {
		return this.isTouched;
	}

	public void setTouched(boolean isTouched) {
		this.isTouched = isTouched;
	}

	public int getColor() {
		return this.color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public boolean isUnlocked() {
		return this.isUnlocked;
	}

	public void setUnlocked(boolean isUnlocked) {
		this.isUnlocked = isUnlocked;
	}

	public int getColorLockedStroke() {
		return this.colorLockedStroke;
	}

	public void setColorLockedStroke(int colorLocked) {
		this.colorLockedStroke = colorLocked;
	}

	public int getColorLockedFill() {
		return this.colorLockedFill;
	}

	public void setColorLockedFill(int colorLocked) {
		this.colorLockedFill = colorLocked;
	}

	public float getStar1X() {
		return this.star1X;
	}

	public void setStar1(float star1X, float star1Y) {
		this.star1X = star1X;
		this.star1Y = star1Y;
	}

	public void setStar2(float star2X, float star2Y) {
		this.star2X = star2X;
		this.star2Y = star2Y;
	}

	public void setStar3(float star3X, float star3Y) {
		this.star3X = star3X;
		this.star3Y = star3Y;
	}

	public float getStar1Y() {
		return this.star1Y;
	}

	public float getStar2X() {
		return this.star2X;
	}

	public float getStar2Y() {
		return this.star2Y;
	}

	public float getStar3X() {
		return this.star3X;
	}

	public float getStar3Y() {
		return this.star3Y;
	}

	public int getStars() {
		return this.stars;
	}

	/**
	 * Maps a percent score to stars: exactly 150 gives 3, 100 to 149 gives 2 and 50 to 99 gives 1.
	 * Anything else gives 0, including values above 150 or below 50. For example, 120 gives 2 and
	 * 49 gives 0.
	 */
	public void setStars(int percent) {
		if (percent == 150) {
			this.stars = 3;
		} else if (percent >= 100 && percent < 150) {
			this.stars = 2;
		} else if (percent >= 50 && percent < 100) {
			this.stars = 1;
		} else {
			this.stars = 0;
		}
	}

	/**
	 * Stores the count as given, with no range check and no percent mapping.
	 */
	public void setStarsAlt(int stars) {
		this.stars = stars;
	}

	public Rect getTextRect() {
		return this.textRect;
	}

	public void setTextRect(Rect textRect) {
		this.textRect = textRect;
	}

	public int getColorStroke() {
		return this.colorStroke;
	}

	public void setColorStroke(int colorNotTouched) {
		this.colorStroke = colorNotTouched;
	}

	public int getColorStrokeTouched() {
		return this.colorStrokeTouched;
	}

	public void setColorStrokeTouched(int colorStrokeTouched) {
		this.colorStrokeTouched = colorStrokeTouched;
	}

	public int getColorTouched() {
		return this.colorTouched;
	}

	public void setColorTouched(int colorTouched) {
		this.colorTouched = colorTouched;
	}

}
