/*
 * Runs the game activity on the Rokon framework. Its overrides a() and b() set up the activity:
 * a() shows the loading image, starts either a license check or music and the ad view, measures
 * the screen and works out adHeight, while b() builds the texture atlases, loads sounds and
 * creates the GameController; c() starts a game and d() advances it. Pointer overrides forward to
 * the controller only while gameRunning is set and a controller exists. Back and Menu presses are
 * turned into the static flags menuRequested and menuPressed, which other code reads through
 * isMenuRequested and isMenuPressed and clears with resetMenuFlags. When licensingEnabled is set,
 * LicenseCallback stores the result in the static licensed flag and on refusal shows a dialog to
 * buy or quit.
 */
package com.sellevia.pokerswap;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.ServerManagedPolicy;
import com.miteRix.ads.MiteRixAdView;
import com.stickycoding.Rokon.RokonActivity;
import com.stickycoding.Rokon.u;
import com.stickycoding.Rokon.v;

import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

public class AndroidPokerSwap extends RokonActivity {
	/**
	 * licensingEnabled picks between the license check and the music and ad setup in a(), and
	 * onDestroy depends on it too; adsEnabled gates the social setup at the end of a().
	 */
	public static boolean licensingEnabled = false;
	public static boolean adsEnabled = true;
	
	// Placeholder salt, replace with your own random bytes
	private static final byte[] obfuscationSalt = new byte[] {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};
    private static final String publicKey = "YOUR_BASE64_PUBLIC_KEY";
    /**
     * Static and false until LicenseCallback.allow runs; only LicenseCallback writes it.
     */
    private static boolean licensed = false;
    private LicenseChecker licenseChecker;
    private LicenseCheckerCallback licenseCallback;
    private Handler uiHandler;
    private String versionName;
    
    /**
     * Only screen mode 1 lifts the banner; every other value drops it.
     */
    public static void applyScreenMode(int screenMode) {
		if (screenMode == 1) {
			MusicPlayer.liftAdBanner();
		}
		else {
			MusicPlayer.dropAdBanner();
		}
	}
    
    private static boolean backBlocked;

	/**
	 * Changing the setting also clears menuRequested, so a Back press recorded under the old
	 * setting is discarded.
	 */
	public static void setBackBlocked(boolean blocked) {
		backBlocked = blocked;
		menuRequested = false;
	}
	
	private static boolean menuKeyEnabled;
	
	/**
	 * Likewise clears menuPressed, so an earlier Menu press does not carry over.
	 */
	public static void setMenuKeyEnabled(boolean enabled) {
		menuKeyEnabled = enabled;
		menuPressed = false;
	}
	
	public static boolean isSmallScreen() {
		return com.stickycoding.Rokon.f.b < 320;
	}
	
	private static boolean pendingStart = false;
	
	/**
	 * Only arms the one-time sound in d(); it has no effect once firstRun has been cleared.
	 */
	public static void markStarted() {
		pendingStart = true;
	}

	public static boolean isMenuRequested() {
		return menuRequested;
	}
	
	public static boolean isMenuPressed() {
		return menuPressed;
	}
	
	private static boolean menuRequested = false, menuPressed = false;

	public static void resetMenuFlags() {
		menuRequested = false;
		menuPressed = false;
	}
	
	public static boolean isLicensed() {
		return licensed;
	}
	
	/**
	 * Static and never set back to true, so the sound in d() plays at most once per process.
	 */
	private static boolean firstRun = true;
	
    public static boolean gameRunning = false;
    /**
     * Created once when the class loads and handed to MusicPlayer.init in a().
     */
    private static Handler handler = new UiHandler();
    private GameController controller;
    public static AndroidPokerSwap instance;

    @Override
    public final void a() {
		instance = this;
		a("graphics/backgrounds/loading.png");

		// The two branches are exclusive: with licensing on, MusicPlayer is not set up here and
		// adView is not looked up, so it stays null.
		if (licensingEnabled) {
			// Construct the LicenseCheckerCallback. The library calls this when done.
	        uiHandler = new Handler();
	        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	        licenseCallback = new LicenseCallback();
	        licenseChecker = new LicenseChecker(this, new ServerManagedPolicy(this, 
	        		new AESObfuscator(obfuscationSalt, getPackageName(), deviceId)), publicKey);
	        
	        // Start the check
	        licenseChecker.checkAccess(licenseCallback);
		}
		else {
	    	MusicPlayer.init(this, this, handler);
			MusicPlayer.prepare();
			
	        adView = (MiteRixAdView) findViewById(R.id.ad1);
	        adView.setVisibility(View.VISIBLE);

	        MusicPlayer.play();
	        // The ad view is made visible before music starts and then given a request interval of
	        // 120.
	        adView.setRequestInterval(120);
		}
        
    	// Each chained assignment stores the full size and its half; integer division rounds down,
    	// so 481 gives 240.
    	halfScreenWidth = (screenWidth = com.stickycoding.Rokon.f.i().m()) / 2;
    	halfScreenHeight = (screenHeight = com.stickycoding.Rokon.f.i().n()) / 2;
    	
    	// The surface width comes from the same m() call as screenWidth, while the surface height
    	// comes from o() rather than n().
    	halfSurfaceWidth = (surfaceWidth = com.stickycoding.Rokon.f.i().m()) / 2;
    	halfSurfaceHeight = (surfaceHeight = com.stickycoding.Rokon.f.i().o()) / 2;
    	
		// Worked examples: with f.b = 480 and f.c = 640 the ratio 0.75 beats 320/480, so adHeight
		// = 220 * 640 / 480 = 293. With f.b = 480 and f.c = 854 the ratio 0.56 does not, so
		// scaledHeight = 720, scaledAdHeight = 330 and adHeight = (854 - 720) / 2 + 330 = 397. An
		// exact 320 by 480 gives 220 in the second branch.
		if ((float) com.stickycoding.Rokon.f.b / com.stickycoding.Rokon.f.c > 320f / 480f) {
			adHeight = (220 * com.stickycoding.Rokon.f.c) / 480;
		}
		else {
			// 320x480 layout scaled to the screen width and centred vertically
			int scaledHeight = (480 * com.stickycoding.Rokon.f.b) / 320;
			int scaledAdHeight = (220 * scaledHeight) / 480;
			adHeight = ((com.stickycoding.Rokon.f.c - scaledHeight) / 2) + scaledAdHeight;
		}

		// Both calls also clear the menu flags, so each start begins with no pending Back or Menu
		// request.
		setBackBlocked(false);
		setMenuKeyEnabled(false);
		
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName = info.versionName;
		}
		catch (PackageManager.NameNotFoundException pnnfe) {
			// getVersionName returns this fallback if the package lookup fails.
			versionName = "XXX";
		}
		
		GameController.resetAchievements();
		
		if (adsEnabled) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("SettingCloudStorageCompressionStrategy", "CloudStorageCompressionStrategyDefault");
			com.app.social.SocialPayload payload = new com.app.social.SocialPayload("Poker Swap", "YOUR_PRODUCT_KEY", "YOUR_PRODUCT_SECRET", "YOUR_APP_ID", map);
			com.a.a.i.a.a(this, payload, new com.app.social.ResultHandler() {
				@Override
				public final void onResult() {
					// When the result handler fires, achievements are synced with the argument
					// true.
					GameController.syncAchievements(true);
				}
			});
	        final com.a.a.i.a proxy = com.a.a.i.a.a();
			// The instance returned by a() is null-checked before o() is called on it.
			if (proxy != null) {
	    		proxy.o();
	    	}
		}
    }
    
    @Override
    public final void c() {
    	// The controller only exists once b() has run, hence the null check.
    	if (controller != null) {
    		controller.initGame();
    	}
    }
    
    @Override
    public final void d() {
    	if (gameRunning && (controller != null)) {
            // The sound needs markStarted to have been called and firstRun still set; clearing
            // firstRun makes it play a single time.
            if (firstRun && pendingStart) {
            	Sounds.selectCard.play();
            	firstRun = false;
            }
            controller.update();
    	}
    }
    
    @Override
    public final void b() {
    	Textures.overlayAtlas = new u(256, 256);
  	    // The overlay region wraps a blank 256 by 256 bitmap, the same size as its atlas.
  	    Bitmap overlayBitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        Textures.overlayRegion = new v(overlayBitmap);
        Textures.overlayAtlas.a(Textures.overlayRegion, 0, 0);
    	com.stickycoding.Rokon.a.a(Textures.overlayAtlas);

        Textures.gameAtlas = new u(512, 512);
	    Textures.backgroundRegion = new v("graphics/backgrounds/background.png");
        // Each atlas gets all of its regions placed at fixed offsets before it is passed to
        // com.stickycoding.Rokon.a.a; changing an image's size means checking that the offsets of
        // its neighbours in the same atlas still leave room.
        Textures.gameAtlas.a(Textures.backgroundRegion, 0, 0);
        Textures.numericRegion = new v("graphics/sprites/numeric.png");
        Textures.gameAtlas.a(Textures.numericRegion, 0, 480);
    	Textures.numericRegion.a(12, 1);
	    Textures.secMinRegion = new v("graphics/sprites/sec_min.png");
        Textures.gameAtlas.a(Textures.secMinRegion, 0, 497);
    	Textures.secMinRegion.a(2, 1);
		Textures.pauseAudioRegion = new v("graphics/sprites/pause_audio.png");	
        Textures.gameAtlas.a(Textures.pauseAudioRegion, 320, 0);
    	Textures.pauseAudioRegion.a(2, 3);
		Textures.timeRegion = new v("graphics/sprites/time.png");
        Textures.gameAtlas.a(Textures.timeRegion, 320, 138);
    	com.stickycoding.Rokon.a.a(Textures.gameAtlas);
    	
        Textures.cardAtlas = new u(512, 512);
	    Textures.pipRegion = new v("graphics/sprites/card_rank.png");
        Textures.cardAtlas.a(Textures.pipRegion, 0, 0);
        Textures.pipRegion.a(8, 7);
		Textures.scoreGoalRegion = new v("graphics/sprites/score_goal.png");
        Textures.cardAtlas.a(Textures.scoreGoalRegion, 0, 462);
        Textures.scoreGoalRegion.a(2, 1);
		Textures.frameRegion = new v("graphics/sprites/card_glow.png");
        Textures.cardAtlas.a(Textures.frameRegion, 400, 0);
		Textures.faceRegion = new v("graphics/sprites/empty_card.png");
        Textures.cardAtlas.a(Textures.faceRegion, 400, 119);
		Textures.faceRegion.a(1, 5);
		Textures.badgeRegion = new v("graphics/sprites/special_cards.png");
		Textures.cardAtlas.a(Textures.badgeRegion, 460, 119);
        Textures.badgeRegion.a(1, 4);
    	com.stickycoding.Rokon.a.a(Textures.cardAtlas);

        Textures.popupAtlas = new u(512, 512);
	    Textures.splashTitleRegion = new v("graphics/sprites/splash_title.png");
        Textures.popupAtlas.a(Textures.splashTitleRegion, 0, 0);
        Textures.prevBackNextRegion = new v("graphics/sprites/prev_back_next.png");
        Textures.popupAtlas.a(Textures.prevBackNextRegion, 0, 245);
        Textures.prevBackNextRegion.a(3, 2);
		Textures.popupTopRegion = new v("graphics/sprites/popup_top.png");	
        Textures.popupAtlas.a(Textures.popupTopRegion, 0, 405);
		Textures.popupBodyRegion = new v("graphics/sprites/popup_body.png");	
        Textures.popupAtlas.a(Textures.popupBodyRegion, 0, 435);
		Textures.popupBottomRegion = new v("graphics/sprites/popup_bottom.png");	
        Textures.popupAtlas.a(Textures.popupBottomRegion, 0, 455);
		Textures.popupPageCountRegion = new v("graphics/sprites/popup_page_count.png");
        Textures.popupAtlas.a(Textures.popupPageCountRegion, 0, 485);
        Textures.popupPageCountRegion.a(2, 1);
		Textures.splashLogoRegion = new v("graphics/sprites/splash_logo.png");
        Textures.popupAtlas.a(Textures.splashLogoRegion, 299, 0);
        Textures.proVersionRegion = new v("graphics/sprites/pro_version.png");
        Textures.popupAtlas.a(Textures.proVersionRegion, 299, 49);
    	com.stickycoding.Rokon.a.a(Textures.popupAtlas);

        Textures.mainMenuAtlas = new u(512, 512);
	    Textures.menuButtons2Region = new v("graphics/sprites/menu_buttons2.png");
        Textures.mainMenuAtlas.a(Textures.menuButtons2Region, 0, 0);
        Textures.menuButtons2Region.a(2, 9);
		Textures.mainMenuTitleRegion = new v("graphics/sprites/main_menu_title.png");
        Textures.mainMenuAtlas.a(Textures.mainMenuTitleRegion, 0, 378);
    	com.stickycoding.Rokon.a.a(Textures.mainMenuAtlas);

        Textures.menuButtonsAtlas = new u(512, 512);
	    Textures.menuButtons1Region = new v("graphics/sprites/menu_buttons1.png");
        Textures.menuButtonsAtlas.a(Textures.menuButtons1Region, 0, 0);
        Textures.menuButtons1Region.a(2, 12);
    	com.stickycoding.Rokon.a.a(Textures.menuButtonsAtlas);

    	Sounds.load();
    	
    	// Created last, after Sounds.load; until then every controller call in this class is
    	// skipped by its null check.
    	controller = new GameController(getPreferences(Context.MODE_PRIVATE));
    }

    @Override
    public final void a(GL10 gl10) {
    	// The text panel is uploaded only when TextOverlay reports it dirty; this path reaches
    	// through controller without a null check.
    	if (TextOverlay.isDirty()) {
    		controller.menu.textPanel.uploadTexture(gl10);
    	}
    }
    
    @Override
    public final void a(com.stickycoding.Rokon.l hotspot) {
    	if (gameRunning && (controller != null)) {
    		controller.onPointerStart(hotspot);
    	}
    }
    
    @Override
    public final void c(com.stickycoding.Rokon.l hotspot) {
    	if (gameRunning && (controller != null)) {
    		controller.onPointerEnd(hotspot);
    	}
    }
    
    private static long lastEventTime;
    
    @Override
    public final void b(com.stickycoding.Rokon.l hotspot) {
    	if (gameRunning && (controller != null)) {
    		long eventTime = com.stickycoding.Rokon.f.u();
    		// lastEventTime is static and starts at 0, so the first event passes; after one
    		// accepted at 1000, one at 1150 is dropped and one at 1201 passes. Dropped events do
    		// not move lastEventTime.
    		if (eventTime > (lastEventTime + 200)) {
    			controller.onPointerDown(hotspot);
    			lastEventTime = eventTime;
    		}
    	}
    }
    
    @Override
    public final void a(int x, int y, boolean onHotspot) {
    	if (gameRunning && (controller != null)) {
    		controller.onDragCard(x, y, onHotspot);
    	}
    }
    
    @Override
    public final void b(int x, int y, boolean onHotspot) {
    	if (gameRunning && (controller != null)) {
    		controller.onCardDragged(x, y, onHotspot);
    	}
    }
    
    @Override
    public final void a(int x, int y) {
    	if (gameRunning && (controller != null)) {
    		controller.onCardSwap(x, y);
    	}
    }

    public static int halfScreenWidth;
    public static int halfScreenHeight;

    private static int surfaceWidth;
    private static int surfaceHeight;

    public static int screenWidth;
    public static int screenHeight;

    public static int halfSurfaceWidth;
    public static int halfSurfaceHeight;

	static MiteRixAdView adView;
    static int adHeight;
    
    @Override
    public void onRestart() {
    	super.onRestart();
    	AppLifecycle.onRestart();
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    }
    
    public final void exitApp() {
    	finish();
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// licenseChecker is only created when licensingEnabled is set, so it is only released
    	// then.
    	if (licensingEnabled) {
    		licenseChecker.onDestroy();
    	}
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean handled;
        // Back is always consumed: it finishes the activity, or when backBlocked is set only
        // records menuRequested.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	if (!backBlocked) {
        		finish();
        	}
        	else {
        		menuRequested = true;
        	}
	        handled = true;
        }
        else if (keyCode == KeyEvent.KEYCODE_MENU) {
        	// Menu is consumed only while menuKeyEnabled is set; otherwise false is returned.
        	if (menuKeyEnabled) {
		        menuPressed = true;
		        handled = true;
        	}
        	else {
        		handled = false;
        	}
        }
        else {
	        // Other keys return false without calling super.onKeyDown.
	        handled = false;
        }
         
        return handled;
    }
    
    /**
     * Holds the outer activity and records the outcome of the license check in the static licensed
     * flag.
     */
    private final class LicenseCallback implements LicenseCheckerCallback {
    	private AndroidPokerSwap activity;
		
    	private LicenseCallback() {
    		activity = AndroidPokerSwap.this;
    	}
    	
		@Override
		public void allow() {
	       	// The flag is stored before the isFinishing check, so the result is kept even while
	       	// the activity is closing.
	       	licensed = true;
        	if (!activity.isFinishing()) {
				// Should allow user access.
	        	activity.getString(R.string.allow);
	        }
		}

		@Override
		public void dontAllow() {
	       	licensed = false;
        	if (!activity.isFinishing()) {
				// Should not allow access: show the dialog that takes the user to Market.
	        	activity.getString(R.string.dont_allow);
				// onCreateDialog ignores the id, so id 0 shows the same unlicensed dialog as
				// UNLICENSED_DIALOG.
				activity.showDialog(0);
			}
		}

		@Override
		public void applicationError(LicenseCheckerCallback.ApplicationErrorCode errorCode) {
        	// Application errors are treated as a refusal unless the activity is finishing.
        	if (!activity.isFinishing()) {
				// The license checker library was set up or called incorrectly.
	        	String.format("Application error: %1$s", errorCode);
	        	dontAllow();
        	}
		}
    }
    
    public final String getVersionName() {
    	return versionName;
    }
    
    public final String getMarketUrl() {
    	// Builds the store details address from this package name; the buy button in the dialog
    	// opens it.
    	return ("http://market.android.com/details?id=" + getPackageName());
    }
    
    public final boolean openUrl(String url) {
    	boolean result;
    	try {
	    	// Any exception, for example when no activity can handle the URI, makes this return
	    	// false instead of propagating.
	    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	startActivity(intent);
	    	result = true;
    	}
    	catch (Exception e) {
    		result = false;
    	}
    	return result;
    }
    
    public final void sendEmail(String addresses, String subject, String message) {
    	Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");

		if (addresses != null) {
            // The single address string becomes a one-element recipient array; a null address
            // leaves EXTRA_EMAIL out, while subject and message are always added.
            String[] recipients = { addresses };
			sendIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
        }
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
		
        try {
			startActivity(Intent.createChooser(sendIntent, "Send your email in:"));
		}
		catch (ActivityNotFoundException  e) {
	        // If startActivity throws ActivityNotFoundException, a short toast is shown instead.
	        Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
		}
    }

    private static final int UNLICENSED_DIALOG = 1;
    
    public final void showUnlicensedDialog() {
		// Shown from the UI thread through the handler.
		final AndroidPokerSwap activity = this;
		// uiHandler is only created in a() when licensingEnabled is set, so this needs that path
		// to have run.
		uiHandler.post(new Runnable() {
            @Override
            public void run() {
                activity.showDialog(UNLICENSED_DIALOG);
            }
        });
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
		// We have only one dialog.
    	final AndroidPokerSwap activity = this;
    	// The same dialog is built for every id: the buy button opens the store page and then
    	// finishes the activity, and the quit button only finishes it.
    	return new AlertDialog.Builder(this)
                .setTitle(R.string.unlicensed_dialog_title)
                .setMessage(R.string.unlicensed_dialog_body)
                .setPositiveButton(R.string.buy_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
        	    		Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getMarketUrl()));
        	    		activity.startActivity(marketIntent);
                    	activity.exitApp();
                    }
                })
                .setNegativeButton(R.string.quit_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	activity.exitApp();
                    }
                })
                .create();
    }
}
