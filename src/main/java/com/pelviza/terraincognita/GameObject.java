/*
 * Holds the state of one game entity: position, movement, animation, timing, sound and scene2d
 * widgets. It has no methods or constructor, so every field starts at 0, false or null, except
 * masWay. Other code in the package reads and writes the fields directly.
 */
package com.pelviza.terraincognita;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;

public class GameObject 
{
	int id;
	float xe,ye;
	int sel;
	int action;
	float posX,posY;
	float xStart,yStart;
	float dist;
	float x,y;
	float dx,dy;
	float step,speed;
	float countMove;
	int num;
	int number;
	float countAction;
	float timeAction;
	boolean visible;
	int type,kind;
	boolean pressed;
	int frame,moveType;
	float radius;
	boolean remove;
	float speedSpin,speedX,speedY;
	int typePower,delay,pause;
	/**
	 * Links this object to another GameObject and is null until something assigns it.
	 */
	GameObject objPower;
	int xpPre,ypPre,cellPre,cellNext,cellEnd;
	int tw,th,frames,speedAni;
	int countAni,countSound;
	/**
	 * Long matches the instance id returned by libGDX Sound.play, which identifies one playback of
	 * a sound.
	 */
	long idSound;
	int cell,direction;
	String dir,name;
	boolean start,up,down,left,right;
	boolean runAction,hit,selected, move, drop;
	boolean power,killed;
	boolean danger,active;
	int countActive;
	int yp,xp;
	float angle,height;
	int countCell;
	Button btn;
	Image img;
	Image img2;
	Label lbl;
	/**
	 * This is created per object, so each entity has its own list and it is never null.
	 */
	Array<Integer> masWay = new Array<Integer>();
	int count,count2;
	int rnd,rnd2,score;
	float vx,vy,size;
	boolean found,connected;
	float width;
	String textPlace,textScores, textUser, textTime;
	int numX,numY;
	float jump;
	float angleItem,angleStart, angleStep, angleShift;
	float place;
	boolean checkDelete;//проверка для удаления из массива
	Sound snd;//для звуков у каждого предмета своё
}
