package com.sellevia.pokerswap;

import com.stickycoding.Rokon.u;
import com.stickycoding.Rokon.v;

/**
 * Atlas regions and atlases shared by every sprite. They stay null until the loading code assigns
 * them, so sprite constructors such as TextOverlay's and Card's must run after that.
 */
public final class Textures {	
	//Splash Screen
	public static v splashRegion;
	
	//Game Sprites
	public static v faceRegion;
	public static v pipRegion;
	public static v frameRegion;
	public static v badgeRegion;
	
	//Joker Graphic Sprite
	public static v jokerRegion1;
	public static v jokerRegion2;
	public static v jokerRegion3;
	public static v jokerRegion4;
	
	//AchivementIcons
	public static v achievementIconRegion1;
	public static v achievementIconRegion2;
	public static v achievementIconRegion3;
	
	//Backgrounds
	public static v backgroundRegion;
	
	//Buttons Sprites
	public static v buttonsRegion;
	
	//Card faces
	public static v cardFaceRegion1;
	public static v cardFaceRegion2;
	public static v cardFaceRegion3;
	
	//Icons
	public static v iconRegion1;
	public static v iconRegion2;
	
	//Text Overlay
	public static v textRegion1;
	public static v textRegion2;
	/**
	 * TextOverlay uploads its bitmap at this region's offset inside overlayAtlas.
	 */
	public static v overlayRegion;
	
	// Atlas
	public static u atlas1;
	public static u atlas2;
	public static u atlas3;
	public static u atlas4;
	public static u atlas5;
	public static u overlayAtlas;
}
