/*
 * Holds the shared v and u references, grouped by splash, game sprites, jokers, achievements,
 * backgrounds, buttons, card faces, icons, text, popups and atlases. Nothing is assigned in this
 * class, so each field is null until assigned.
 */
package com.sellevia.pokerswap;

import com.stickycoding.Rokon.u;
import com.stickycoding.Rokon.v;

public final class Textures {	
	//Splash Screen
	public static v splashRegion;
	public static v splashTitleRegion;
	public static v splashLogoRegion;
	public static v proVersionRegion;
	
	//Game Sprites
	public static v faceRegion;
	public static v pipRegion;
	public static v frameRegion;
	public static v badgeRegion;
	public static v numericRegion;
	public static v secMinRegion;
	public static v scoreGoalRegion;
	public static v timeRegion;
	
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
	public static v menuButtons1Region;
	public static v menuButtons2Region;
	public static v pauseAudioRegion;
	public static v prevBackNextRegion;
	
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
	 * TextOverlay copies its bitmap into overlayAtlas at this region's i() and j().
	 */
	public static v overlayRegion;
	
	//Popup panel and main menu title
	public static v popupTopRegion;
	public static v popupBodyRegion;
	public static v popupBottomRegion;
	public static v popupPageCountRegion;
	public static v mainMenuTitleRegion;
	
	// Atlas
	public static u gameAtlas;
	public static u cardAtlas;
	public static u popupAtlas;
	public static u mainMenuAtlas;
	public static u menuButtonsAtlas;
	/**
	 * TextOverlay.uploadTexture binds the texture given by d() before copying.
	 */
	public static u overlayAtlas;
}
