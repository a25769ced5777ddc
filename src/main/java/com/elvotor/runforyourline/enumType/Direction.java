/*
 * Lists no movement, the four straight and four diagonal directions, and exitDir.
 */
package com.elvotor.runforyourline.enumType;

public enum Direction {
	
	NONE,
	UP, 
	DOWN, 
	LEFT, 
	RIGHT,
	UP_LEFT,
	UP_RIGHT,
	DOWN_LEFT,
	DOWN_RIGHT,
	exitDir;
}
