/*
 * Runs the game's screen flow as a state machine. update() is called repeatedly: it plays queued
 * sounds, polls the menu for the chosen action, advances the SwapBoard while updatePending is set,
 * and then switches on the integer state to move between the splash, menus, help pages, rounds,
 * pause, results and the interstitial wait. Input callbacks only change state or pass coordinates
 * to the board, and update() acts on the new state on its next call. Progress, the top-ten lists,
 * one-shot help flags and reminder counters are read from SharedPreferences when the object is
 * built and written back when a game ends or is saved. The constructor must run before initGame,
 * which prepares the engine and sprites and shows the splash screen.
 */
package com.sellevia.pokerswap;

import android.content.SharedPreferences;
import android.os.Build;
import android.widget.Toast;

import com.openfeint.api.ui.Dashboard;
import com.stickycoding.Rokon.l;

import java.util.List;

public final class GameController {
  
  /**
   * Set by the constructor to the most recently built controller, so other classes can reach it
   * statically.
   */
  public static GameController instance;
  
  // persistent data
  private static SharedPreferences prefs;
  /**
   * Becomes true once a sync callback runs. resetAchievements clears it, so a later
   * syncAchievements(false) will request the list again.
   */
  private static boolean achievementsSynced = false;
  /**
   * Indexed like achievementIds, with 39 slots. submitAchievement checks and sets a slot before it
   * sends, so each index is sent at most once until a reset or a sync overwrites the slot.
   */
  private static boolean[] achievementUnlocked = new boolean[39];
  /**
   * Filled in index order by initGame, so an index passed to submitAchievement selects the id at
   * the same position.
   */
  private static String[] achievementIds = new String[39];
  /**
   * 0 offers Quick and Zen, 1 adds the 3-Round Game, and 2 adds Survival. It picks the mode menu
   * screen and which high-score pages can be shown. A non-zero stored value also tells
   * loadProgress that the other saved fields exist.
   */
  private int unlockLevel;
  /**
   * Picks the start menu screen: 2 when true, 3 when false. Save and quit sets it and continuing
   * clears it; either change is persisted only by saveProgress.
   */
  private boolean hasSavedGame;
  /**
   * These five flags stay true until consumeHelpFlag reports them once for their card kind (1 to
   * 5). They are persisted, so each explanation appears once across runs.
   */
  private boolean lockedHelpPending;
  private boolean hiddenHelpPending;
  private boolean blockHelpPending;
  private boolean multiplierHelpPending;
  private boolean extraTimeHelpPending;
  /**
   * Each of the four lists holds ten scores in descending order with the best at index 0.
   * insertScore maintains the order, and only the list for the current mode is written by
   * saveProgress.
   */
  private int[] quickScores = new int[10];
  private int[] threeRoundScores = new int[10];
  private int[] survivalScores = new int[10];
  private int[] zenScores = new int[10];
  /**
   * The stored value is zero-based, so every display adds 1.
   */
  private int bestSurvival; // round number
  private int bestRound; // best single round score
  private int upsellCount; // number of times user was reminded about Pro
  private int ratingCount; // number of times user was reminded to rate, -1 once rated
  
  // framework
  public MainMenu menu;
  /**
   * Besides update(), the input callbacks read this value: 14 lets a touch start a drag, and 15
   * marks a drag in progress. State 15 suppresses button highlights and presses.
   */
  private int state;
  /**
   * Records the state at the moment of pausing, so resumeFromPause can go back to the board
   * animation (13), play (14) or any other in-round state.
   */
  private int savedState;
  /**
   * Holds the action to take after the interstitial. Value 11 starts the next round; any other
   * value returns to the start menu.
   */
  private int pendingRoundAction;
  /**
   * Set by exit and by save and quit. At the end-of-round screen it makes the 3-Round and Survival
   * modes finish the game instead of starting another round.
   */
  private boolean roundAborted;
  
  // help screen
  private static final String[] howToPlayText = {
    "Swap cards", "to make the best", "poker hands", "vertically", "AND",
    "horizontally!", "", "Score as many", "points as possible", "before the game ends!"};
  private static final String[] howToSwapText = {
    "1. Tap and hold the card", "you want to move.", "",
    "2. Drag and drop it", "on top of another card", "to swap them!"};
  private static final String[] lockedCardText =
    {"This card", "can not", "be moved!"};
  private static final String[] mysteryCardText =
    {"This card stays", "face-down.", "Can you guess", "its rank", "or color?"};
  private static final String[] stoneText =
    {"This just gets", "in your way!", "But you can move it", "around to make room", "for other cards!"};
  private static final String[] multiplierText =
    {"Use this card", "to double", "a hand score!"};
  private static final String[] extraTimeText =
    {"Score points", "with this card", "and earn", "extra time!"};
  private static final String[] handScoresText = {
    "One Pair = 200", "Two Pair = 500", "3 of a Kind = 700",
    "Straight = 1000", "Flush = 1200", "Full House = 1500",
    "4 of a Kind = 3000", "Straight Flush=6000"};
  /**
   * One page index shared by the how-to-play screen (pages 0 to 7) and the high-score screen
   * (pages 0 to 4). Each screen resets it to 0 on entry.
   */
  private int helpPage;
  
  // game settings
  private int gameMode;
  /**
   * Sum of the round scores, including time bonuses, across the current game. recordHighScore
   * files this value.
   */
  private int totalScore;
  
  // input
  private int pressedButton = -1;
  /**
   * The action returned by the menu on this update, or -1 when nothing was chosen.
   */
  private int selectedAction;
  
  // round messages
  private String[] roundStartText = {"", "Get ready!"};
  /**
   * startRound fills index 3 with the target and index 5 with the time limit.
   */
  private String[] quickGameText = {"Goal:", "", "Make at least", "", "", ""};
  private String[] zenStartText = {"Get ready!"};
  /**
   * The continue path fills index 1 with the remaining time.
   */
  private String[] threeRoundText = {"Remaining time:", "", "", "Get ready!"};
  /**
   * The continue path fills index 1 with the target and index 4 with the remaining time.
   */
  private String[] survivalStartText = {"Goal:", "", "", "Remaining time:", "", "", "Get ready!"};
  /**
   * finishRound fills indices 0–1 with the time bonus, 3–7 with the result and unlock lines, and 9
   * with the best-round notice. Indices 2 and 8 stay blank as spacers.
   */
  private String[] roundEndText = {"", "", "", "", "", "", "", "", "", ""};
  
  // end of game and records
  private String[] gameOverText = {"", "", "", "", "", "", "", ""};
  /**
   * showModeMenuPage fills index 2 with the best round and indices 4–5 with the longest survival.
   */
  private String[] bestEverText = {"", "Best Round", "", "", "", "", ""};
  /**
   * Set by recordHighScore. The upsell and rating reminders can fire only after a game that set a
   * new record.
   */
  private boolean newRecord;
  /**
   * Persisted together with ratingCount. Both reset to 0 whenever the rating reminder fires.
   */
  private int gamesSinceRating; // games since last rating reminder
  
  /**
   * prefs must be assigned before loadProgress, which reads it. The interstitial counters are not
   * persisted, so ad spacing starts over on every launch.
   */
  public GameController(SharedPreferences pref) {
    instance = this;
    prefs = pref;
    menu = new MainMenu();
    scoreKeeper = new SwapBoard();
    loadProgress();
    interstitialCount = 0;
    gameCountSinceInter = 0;
    selectedAction = -1;
  }
  
  /**
   * Shows a card with its explanation. With a card from the board, the overlay copies it. Without
   * one, it deals a sample of the given kind, and marks removeOverlay so showMessage is told the
   * overlay is only a sample. Tutorial pages pass helpPage and 8 as the range, the same values
   * showHelpPage passes. In-game help passes 0 and 1, like the other single messages. A kind
   * outside 1 to 5 attaches the overlay but shows no message and plays no sound.
   */
  private void showItemHelp(Card card, int kind, boolean tutorial) {
    boolean removeOverlay = false;
    if (card != null)
      overlay.copyFrom(card);
    else {
      if (kind != 5)
        overlay.deal(kind, false, 0, 0);
      else {
        overlay.deal(0, false, 0, 0);
        overlay.setKind(5);
      }
      removeOverlay = true;
    }
    // Centers horizontally and places the card above the middle. With a card height of 100, the y
    // value is halfSurfaceHeight − 22 − 122 + 40, which is halfSurfaceHeight − 104.
    overlay.moveTo(AndroidPokerSwap.halfSurfaceWidth,
      AndroidPokerSwap.halfSurfaceHeight - 22 - 122 + Card.getCardHeight()*2/5, true);
    overlay.setActive(true);
    overlay.attach(true);
    int startAt = 0;
    int endAt = 1;
    if (tutorial) {
      startAt = helpPage;
      endAt = 8;
    }
    switch (kind) {
      case 1:
        menu.showMessage("Locked Card", lockedCardText, Card.getCardHeight(), true, 2, removeOverlay, startAt, endAt);
        Sounds.lock.play();
        break;
      case 2:
        menu.showMessage("Mystery Card", mysteryCardText, Card.getCardHeight(), true, 2, removeOverlay, startAt, endAt);
        Sounds.mystery.play();
        break;
      case 3:
        menu.showMessage("Stone", stoneText, Card.getCardHeight(), true, 2, removeOverlay, startAt, endAt);
        Sounds.stone.play();
        break;
      case 4:
        menu.showMessage("Multiplier", multiplierText, Card.getCardHeight(), true, 2, removeOverlay, startAt, endAt);
        Sounds.multiplier.play();
        break;
      case 5:
        menu.showMessage("Extra Time", extraTimeText, Card.getCardHeight(), true, 2, removeOverlay, startAt, endAt);
        Sounds.extraTime.play();
        break;
    }
  }
  
  /**
   * Posts only when isOpenFeintReady holds; otherwise the score is silently dropped. A failed post
   * shows a short toast with the error message.
   */
  private void postScore(String leaderboardId, long value) {
    if (isOpenFeintReady()) {
      com.a.a.a.e data = new com.a.a.a.e(value);
      data.a(new com.a.a.a.c(leaderboardId), new com.a.a.a.e.a() {
        @Override
        public final void onFailure(String exceptionMessage) {
          Toast.makeText(AndroidPokerSwap.instance, "Error (" + exceptionMessage + ") posting score.", Toast.LENGTH_SHORT).show();
        }
      });
    }
  }
  
  /**
   * Pauses or resumes only the music, and only when licensingEnabled is false. Sound effects are
   * controlled separately through Sounds.
   */
  public static void setAudio(boolean enabled) {
    if (!AndroidPokerSwap.licensingEnabled) {
      if (enabled)
        MusicPlayer.resume();
      else
        MusicPlayer.pause();
    }
  }
  
  /**
   * Writes every persistent field but only the top-ten list of the current gameMode, which is the
   * only list recordHighScore changes. After committing, it ends the game and routes onward: the
   * rating screen (state 7) takes priority over the upsell screen (state 6). Otherwise it tries an
   * interstitial with action 1, and if none is shown it goes straight to the start menu.
   */
  private void saveProgress(boolean showUpsell, boolean showRating) {
    SharedPreferences.Editor ed = prefs.edit();
    ed.putInt("unlock", unlockLevel);
    ed.putBoolean("audio", Sounds.isEnabled());
    ed.putBoolean("cont", hasSavedGame);
    ed.putInt("hisurv", bestSurvival);
    ed.putInt("bestround", bestRound);
    ed.putBoolean("hlplock", lockedHelpPending);
    ed.putBoolean("hlphid", hiddenHelpPending);
    ed.putBoolean("hlpblock", blockHelpPending);
    ed.putBoolean("hlpmul", multiplierHelpPending);
    ed.putBoolean("hlpxtra", extraTimeHelpPending);
    ed.putInt("upsells", upsellCount);
    ed.putInt("gamups", gameUpsellCount);
    ed.putInt("ratings", ratingCount);
    ed.putInt("gamrat", gamesSinceRating);
    switch (gameMode) {
      case 0: // quick game
        ed.putInt("1q", quickScores[0]);
        ed.putInt("2q", quickScores[1]);
        ed.putInt("3q", quickScores[2]);
        ed.putInt("4q", quickScores[3]);
        ed.putInt("5q", quickScores[4]);
        ed.putInt("6q", quickScores[5]);
        ed.putInt("7q", quickScores[6]);
        ed.putInt("8q", quickScores[7]);
        ed.putInt("9q", quickScores[8]);
        ed.putInt("10q", quickScores[9]);
        break;
      case 1: // 3 rounds
        ed.putInt("1t", threeRoundScores[0]);
        ed.putInt("2t", threeRoundScores[1]);
        ed.putInt("3t", threeRoundScores[2]);
        ed.putInt("4t", threeRoundScores[3]);
        ed.putInt("5t", threeRoundScores[4]);
        ed.putInt("6t", threeRoundScores[5]);
        ed.putInt("7t", threeRoundScores[6]);
        ed.putInt("8t", threeRoundScores[7]);
        ed.putInt("9t", threeRoundScores[8]);
        ed.putInt("10t", threeRoundScores[9]);
        break;
      case 2: // survival
        ed.putInt("1s", survivalScores[0]);
        ed.putInt("2s", survivalScores[1]);
        ed.putInt("3s", survivalScores[2]);
        ed.putInt("4s", survivalScores[3]);
        ed.putInt("5s", survivalScores[4]);
        ed.putInt("6s", survivalScores[5]);
        ed.putInt("7s", survivalScores[6]);
        ed.putInt("8s", survivalScores[7]);
        ed.putInt("9s", survivalScores[8]);
        ed.putInt("10s", survivalScores[9]);
        break;
      case 3: // zen mode
        ed.putInt("1z", zenScores[0]);
        ed.putInt("2z", zenScores[1]);
        ed.putInt("3z", zenScores[2]);
        ed.putInt("4z", zenScores[3]);
        ed.putInt("5z", zenScores[4]);
        ed.putInt("6z", zenScores[5]);
        ed.putInt("7z", zenScores[6]);
        ed.putInt("8z", zenScores[7]);
        ed.putInt("9z", zenScores[8]);
        ed.putInt("10z", zenScores[9]);
        break;
    }
    // commit() writes synchronously. The screen change that follows therefore happens only after
    // the data is stored.
    ed.commit();
    // Clearing both flags means that returning from help goes to the options screen, and the next
    // game starts unaborted.
    roundAborted = false;
    gameInProgress = false;
    if (showRating) {
      state = 7;
      menu.showScreen(9, true);
    } else if (showUpsell) {
      state = 6;
      menu.showScreen(8, true);
    } else if (!tryShowInterstitial(1)) {
      state = 1;
      menu.showScreen(getStartMenuId(), false);
    }
  }
  
  /**
   * Finds the first slot holding a score strictly below newScore, so ties rank under existing
   * entries. It shifts the lower entries down, drops the last one, and stores the new score there.
   * Example: for [900, 500, 500, 0, …], a new 500 gives i = 3, producing [900, 500, 500, 500, …],
   * and the method returns false. A score no higher than every entry leaves the list unchanged.
   * Equalling the top score is not a record.
   */
  private static boolean insertScore(int newScore, int[] scores) {
    int i = 0;
    while (i < scores.length && newScore <= scores[i]) i++;
    if (i < scores.length) {
      for (int j = scores.length - 1; j > i; j--) {
        scores[j] = scores[j-1];
      }
      scores[i] = newScore;
    }
    return i == 0; // true if new high score
  }
  
  // achievements
  public static void submitAchievement(int index) {
    // The flag is set before the request completes, so a failed unlock is not retried within the
    // run unless resetAchievements or a sync clears the flag.
    if (isOpenFeintReady() && !achievementUnlocked[index]) {
      achievementUnlocked[index] = true;
      new com.a.a.a.a(achievementIds[index]).a(new com.a.a.a.a.a_2() {
        @Override
        public final void onFailure(String exceptionMessage) {
          Toast.makeText(AndroidPokerSwap.instance, "Error (" + exceptionMessage + ") unlocking achievement.", Toast.LENGTH_SHORT).show();
        }
      });
    }
  }
  
  /**
   * When always is false, this requests the list only until one sync has succeeded. On success,
   * the first 39 entries are copied by position into achievementUnlocked through each entry's f
   * field. An empty or null list marks the sync done and changes no flag. On failure, every flag
   * is cleared.
   */
  public static void syncAchievements(boolean always) {
    if ((always || !achievementsSynced) && isOpenFeintReady()) {
      com.a.a.a.a.a(new com.a.a.a.a.b() {
        @Override
        public final void a(List list) {
          achievementsSynced = true;
          if (list != null && list.size() != 0) {
            for (int i = 0; i < 39 && i < list.size(); i++) {
              com.a.a.a.a ach = (com.a.a.a.a)(list.get(i));
              achievementUnlocked[i] = ach.f;
            }
          }
        }
        @Override
        public final void onFailure(String exceptionMessage) {
          resetAchievements();
        }
      });
    }
  }
  
  /**
   * Clears the sync marker and all 39 flags, so the next syncAchievements call requests the list
   * again.
   */
  public static void resetAchievements() {
    achievementsSynced = false;
    for (int i = 0; i < 39; i++)
      achievementUnlocked[i] = false;
  }
  
  // ads
  private boolean tryShowInterstitial(int nextAction) {
    if (AndroidPokerSwap.licensingEnabled) return false;
    if (gameMode == 2 && scoreKeeper.getRound() < 3) return false;
    // Example: with interstitialCount at 2, the check fails until gameCountSinceInter reaches 4.
    if (interstitialCount != 0 && gameCountSinceInter < interstitialCount - 1 + 3)
      return false;
    interstitialCount++;
    gameCountSinceInter = 0;
    startTime = com.stickycoding.Rokon.f.u();
    state = 21;
    AndroidPokerSwap.applyScreenMode(1);
    menu.showScreen(18, true);
    pendingRoundAction = nextAction;
    return true;
  }
  
  // game setup
  private void startGame(int mode) {
    gameInProgress = true;
    roundAborted = false;
    gameMode = mode;
    totalScore = 0;
    scoreKeeper.startGame();
    if (gameMode == 0 || gameMode == 3) {
      gameCountSinceInter++;
      state = 11; // start round
    } else
      state = 9; // show start round
    menu.showScreen(14, true);
  }
  
  /**
   * The audio flag is always read. The other fields are read only when the stored unlock level is
   * non-zero, meaning a game has already been finished. Otherwise they get defaults, and every
   * help flag starts pending.
   */
  private void loadProgress() {
    unlockLevel = prefs.getInt("unlock", 0);
    Sounds.setEnabled(prefs.getBoolean("audio", true));
    if (unlockLevel != 0) {
      hasSavedGame = prefs.getBoolean("cont", false);
      bestSurvival = prefs.getInt("hisurv", 0);
      bestRound = prefs.getInt("bestround", 0);
      lockedHelpPending = prefs.getBoolean("hlplock", true);
      hiddenHelpPending = prefs.getBoolean("hlphid", true);
      blockHelpPending = prefs.getBoolean("hlpblock", true);
      multiplierHelpPending = prefs.getBoolean("hlpmul", true);
      extraTimeHelpPending = prefs.getBoolean("hlpxtra", true);
      upsellCount = prefs.getInt("upsells", 0);
      gameUpsellCount = prefs.getInt("gamups", 0);
      ratingCount = prefs.getInt("ratings", 0);
      gamesSinceRating = prefs.getInt("gamrat", 0);
      quickScores[0] = prefs.getInt("1q", 0);
      quickScores[1] = prefs.getInt("2q", 0);
      quickScores[2] = prefs.getInt("3q", 0);
      quickScores[3] = prefs.getInt("4q", 0);
      quickScores[4] = prefs.getInt("5q", 0);
      quickScores[5] = prefs.getInt("6q", 0);
      quickScores[6] = prefs.getInt("7q", 0);
      quickScores[7] = prefs.getInt("8q", 0);
      quickScores[8] = prefs.getInt("9q", 0);
      quickScores[9] = prefs.getInt("10q", 0);
      zenScores[0] = prefs.getInt("1z", 0);
      zenScores[1] = prefs.getInt("2z", 0);
      zenScores[2] = prefs.getInt("3z", 0);
      zenScores[3] = prefs.getInt("4z", 0);
      zenScores[4] = prefs.getInt("5z", 0);
      zenScores[5] = prefs.getInt("6z", 0);
      zenScores[6] = prefs.getInt("7z", 0);
      zenScores[7] = prefs.getInt("8z", 0);
      zenScores[8] = prefs.getInt("9z", 0);
      zenScores[9] = prefs.getInt("10z", 0);
      threeRoundScores[0] = prefs.getInt("1t", 0);
      threeRoundScores[1] = prefs.getInt("2t", 0);
      threeRoundScores[2] = prefs.getInt("3t", 0);
      threeRoundScores[3] = prefs.getInt("4t", 0);
      threeRoundScores[4] = prefs.getInt("5t", 0);
      threeRoundScores[5] = prefs.getInt("6t", 0);
      threeRoundScores[6] = prefs.getInt("7t", 0);
      threeRoundScores[7] = prefs.getInt("8t", 0);
      threeRoundScores[8] = prefs.getInt("9t", 0);
      threeRoundScores[9] = prefs.getInt("10t", 0);
      survivalScores[0] = prefs.getInt("1s", 0);
      survivalScores[1] = prefs.getInt("2s", 0);
      survivalScores[2] = prefs.getInt("3s", 0);
      survivalScores[3] = prefs.getInt("4s", 0);
      survivalScores[4] = prefs.getInt("5s", 0);
      survivalScores[5] = prefs.getInt("6s", 0);
      survivalScores[6] = prefs.getInt("7s", 0);
      survivalScores[7] = prefs.getInt("8s", 0);
      survivalScores[8] = prefs.getInt("9s", 0);
      survivalScores[9] = prefs.getInt("10s", 0);
    } else { // first run: defaults
      hasSavedGame = false;
      bestSurvival = 0;
      bestRound = 0;
      lockedHelpPending = true;
      hiddenHelpPending = true;
      blockHelpPending = true;
      multiplierHelpPending = true;
      extraTimeHelpPending = true;
      upsellCount = 0;
      gameUpsellCount = 0;
      ratingCount = 0;
      gamesSinceRating = 0;
      for (int i = 0; i < 10; i++) {
        quickScores[i] = 0;
        zenScores[i] = 0;
        threeRoundScores[i] = 0;
        survivalScores[i] = 0;
      }
    }
  }
  
  // init
  public final void initGame() {
    com.stickycoding.Rokon.f engine = com.stickycoding.Rokon.f.i();
    engine.d();
    engine.x();
    engine.w();
    engine.a(new com.app.render.ScreenQuad(Textures.backgroundRegion));
    menu.initSprites();
    overlay = new Card(1);
    int i = 0;
    // These five lines fill exactly 39 ids, matching the array length. Their order fixes the index
    // each achievement uses.
    achievementIds[i++] = "614612"; achievementIds[i++] = "605452"; achievementIds[i++] = "614602"; achievementIds[i++] = "615002"; achievementIds[i++] = "615012"; achievementIds[i++] = "615022"; achievementIds[i++] = "615032"; achievementIds[i++] = "615042";
    achievementIds[i++] = "615052"; achievementIds[i++] = "615062"; achievementIds[i++] = "615072"; achievementIds[i++] = "669152"; achievementIds[i++] = "669142"; achievementIds[i++] = "615082"; achievementIds[i++] = "669172"; achievementIds[i++] = "615102";
    achievementIds[i++] = "615122"; achievementIds[i++] = "615142"; achievementIds[i++] = "615172"; achievementIds[i++] = "615182"; achievementIds[i++] = "615192"; achievementIds[i++] = "615202"; achievementIds[i++] = "618562"; achievementIds[i++] = "618572";
    achievementIds[i++] = "618682"; achievementIds[i++] = "618692"; achievementIds[i++] = "618702"; achievementIds[i++] = "618712"; achievementIds[i++] = "618722"; achievementIds[i++] = "618732"; achievementIds[i++] = "618742"; achievementIds[i++] = "618752";
    achievementIds[i++] = "618762"; achievementIds[i++] = "618772"; achievementIds[i++] = "618782"; achievementIds[i++] = "618792"; achievementIds[i++] = "618892"; achievementIds[i++] = "618912"; achievementIds[i++] = "618922";
    state = 0;
    menu.showScreen(1, true);
    pressedButton = -1;
    engine.y();
    engine.e();
    AndroidPokerSwap.gameRunning = true;
  }
  
  // opt dialog
  private static void openProPage() {
    AndroidPokerSwap.instance.openUrl("market://details?id=com.sellevia.pokerswappro");
    AndroidPokerSwap.instance.exitApp();
  }
  
  /**
   * Counts every finished game only when the game is unlicensed, and fires only when that game set
   * a record and the count has reached the threshold. Example: with upsellCount at 1, the reminder
   * needs 13 games and fires on the first game with a record from then on. The counters reset and
   * upsellCount becomes 2.
   */
  private boolean updateUpsellCounter() {
    if (!AndroidPokerSwap.licensingEnabled) {
      gameUpsellCount++;
      if (newRecord && gameUpsellCount >= upsellCount*2+11) { // threshold starts at 11, grows by 2
        upsellCount++;
        gameUpsellCount = 0;
        return true;
      }
    }
    return false;
  }
  
  /**
   * A ratingCount of -1, set when the rating page is opened, stops the counter for good. Example:
   * with ratingCount at 0, the reminder fires on the first game with a record once 20 games have
   * been counted.
   */
  private boolean updateRatingCounter() {
    if (ratingCount != -1) {
      gamesSinceRating++;
      if (newRecord && gamesSinceRating >= ratingCount*4+20) { // threshold starts at 20, grows by 4
        ratingCount++;
        gamesSinceRating = 0;
        return true;
      }
    }
    return false;
  }
  
  /**
   * Requires both the adsEnabled flag and the library check. postScore, submitAchievement and
   * syncAchievements do nothing while it is false.
   */
  private static boolean isOpenFeintReady() {
    return (AndroidPokerSwap.adsEnabled && com.a.a.i.a.a().f());
  }
  
  // records the total score in the mode's high score list and posts it
  private boolean recordHighScore() {
    // Cleared first, so an unknown gameMode records nothing and returns false.
    newRecord = false;
    switch (gameMode) {
      case 0:
        newRecord = insertScore(totalScore, quickScores);
        postScore("504494", totalScore);
        break;
      case 1:
        newRecord = insertScore(totalScore, threeRoundScores);
        postScore("504504", totalScore);
        break;
      case 2:
        newRecord = insertScore(totalScore, survivalScores);
        postScore("504514", totalScore);
        // Survival also posts its zero-based round index plus one to a second board.
        postScore("536174", scoreKeeper.getRound() + 1);
        break;
      case 3:
        newRecord = insertScore(totalScore, zenScores);
        postScore("499962", totalScore);
        break;
    }
    return newRecord;
  }
  
  /**
   * Returns false when the page cannot be shown: 3-Round below unlock level 1, Survival below
   * level 2, or an index outside 0 to 4. The high-score handlers in update() use this to skip
   * locked pages. The refreshMenu flags are false on the first page (first flag) and on page 4
   * (second flag).
   */
  private boolean showModeMenuPage() {
    boolean changed = true;
    switch (helpPage) {
      case 0:
        menu.refreshMenu(false, true);
        menu.showHeaderList("Quick Game", quickScores, 0);
        break;
      case 1:
        if (unlockLevel > 0) {
          menu.refreshMenu(true, true);
          menu.showHeaderList("3-Round Game", threeRoundScores, 1);
        } else changed = false;
        break;
      case 2:
        if (unlockLevel >= 2) {
          menu.refreshMenu(true, true);
          menu.showHeaderList("Survival", survivalScores, 2);
        } else changed = false;
        break;
      case 3:
        menu.refreshMenu(true, true);
        menu.showHeaderList("Zen Mode", zenScores, 3);
        break;
      case 4:
        menu.refreshMenu(true, false);
        bestEverText[2] = String.valueOf(bestRound);
        // A bestSurvival of 0 hides the survival line, so a best of round 1 is never shown.
        if (bestSurvival > 0) {
          bestEverText[4] = "Longest Survival";
          bestEverText[5] = String.valueOf(bestSurvival + 1) + " rounds";
        } else {
          bestEverText[4] = "";
          bestEverText[5] = "";
        }
        menu.showMessage("Best Ever", bestEverText, 0, true, 1, true, 4, 5);
        break;
      default: changed = false;
    }
    return changed;
  }
  
  /**
   * Moves to the end-of-round screen (state 18) and builds its text. Outside Zen, each remaining
   * second adds 10 points before the score is read. Example: 23 seconds left adds 230, so the
   * posted round score, totalScore and the best-round check all include the bonus. Quick and Zen
   * games end here, so the high score is recorded here and the 3-Round Game is unlocked. The
   * 3-Round and Survival modes finish later in finishGame.
   */
  private void finishRound() {
    updatePending = false;
    newRecord = false;
    state = 18;
    
    // time bonus
    if (gameMode != 3) {
      if (scoreKeeper.getSecondsLeft() > 0) {
        scoreKeeper.addScore(scoreKeeper.getSecondsLeft()*10);
        roundEndText[0] = "Time Bonus";
        roundEndText[1] = String.valueOf(scoreKeeper.getSecondsLeft()) + " x " + "10";
      }
      else {
        roundEndText[0] = "";
        roundEndText[1] = "";
      }
    }
    else {
      roundEndText[0] = "";
      roundEndText[1] = "";
    }
    
    int roundScore = scoreKeeper.getScore();
    postScore("504524", roundScore);
    totalScore += roundScore;
    roundEndText[9] = "";
    if (roundScore > bestRound) {
      // The first scoring round only sets bestRound without announcing it, because the previous
      // value was 0.
      if (bestRound > 0) roundEndText[9] = "Best Round Ever!";
      bestRound = roundScore;
    }
    
    if (gameMode == 2) { // survival
      roundEndText[3] = "Round Goal: " + scoreKeeper.getTargetScore();
      roundEndText[4] = "Round Score: " + roundScore;
      // Survival passes a round only when the score, including the time bonus, meets the target.
      // State 18 makes the same comparison to decide whether to continue.
      if (roundScore >= scoreKeeper.getTargetScore()) {
        roundEndText[5] = "";
        roundEndText[6] = "Round complete!";
        Sounds.roundComplete.play();
      } else {
        roundEndText[5] = "";
        roundEndText[6] = "Round Failed!";
        Sounds.roundFailed.play();
      }
    } else {
      roundEndText[5] = "";
      if (gameMode == 1) {
        roundEndText[3] = "Round Score: " + roundScore;
        roundEndText[4] = "";
        roundEndText[6] = "";
        roundEndText[7] = "";
        Sounds.roundComplete.play();
      } else { // end of game
        if (recordHighScore()) {
          roundEndText[3] = "New Best Score!";
          roundEndText[4] = String.valueOf(totalScore);
          Sounds.bestScore.play();
        } else {
          roundEndText[3] = "Final Score: " + roundScore;
          roundEndText[4] = "";
          Sounds.gameOver.play();
        }
        if (this.unlockLevel <= 0) {
          this.unlockLevel = 1;
          roundEndText[6] = "New mode unlocked:";
          roundEndText[7] = "3-Round Game";
        } else {
          roundEndText[6] = "";
          roundEndText[7] = "";
        }
      }
    }
    String header;
    if (gameMode == 1 || gameMode == 2) { // 3-Round Game and Survival
      header = "End of Round" + " " + (scoreKeeper.getRound() + 1);
    } else
      header = "End of Round";
    scoreKeeper.setPaused(false);
    menu.showScreen(0, true);
    menu.showMessage(header, roundEndText, 0, true, 1, true, 0, 1);
  }
  
  /**
   * Reached from the end-of-round screen in the 3-Round and Survival modes. It records the total
   * and builds the game-over text, then state 20 waits for Next before saveProgress. Any finished
   * 3-Round game unlocks Survival. A Survival record is set only by a strictly higher zero-based
   * round index.
   */
  private void finishGame() {
    updatePending = false;
    newRecord = false;
    state = 20;
    
    if (recordHighScore()) {
      gameOverText[1] = "New Best Score!";
      Sounds.bestScore.play();
    } else {
      gameOverText[1] = "Final Score:";
      Sounds.gameOver.play();
    }
    gameOverText[3] = String.valueOf(totalScore);
    
    // unlocks and survival record
    if (gameMode == 1 && unlockLevel < 2) { // 3-Round Game
      unlockLevel = 2;
      gameOverText[5] = "New mode unlocked:";
      gameOverText[6] = "Survival";
      gameOverText[7] = "";
    } else if (gameMode == 2 && scoreKeeper.getRound() > bestSurvival) { // survival
      bestSurvival = scoreKeeper.getRound();
      gameOverText[5] = "";
      gameOverText[6] = "New highest round!";
      gameOverText[7] = String.valueOf(bestSurvival + 1);
    } else {
      gameOverText[5] = "";
      gameOverText[6] = "";
      gameOverText[7] = "";
    }
    
    menu.showGameMenu();
    menu.showMessage("Game Over", gameOverText, 0, true, 1, true, 0, 1);
    
  }
  
  /**
   * Shows the start message for the current round. The header is one-based, and waiting in state
   * 11 lets Play launch the board animation. Each round started here counts toward interstitial
   * spacing. The 3-Round Game shows only the get-ready text; the other modes show the target and
   * time limit.
   */
  private void startRound() {
    String header = "Round " + (scoreKeeper.getRound() + 1);
    state = 11; // start round
    gameCountSinceInter++;
    menu.showGameMenu();
    if (gameMode == 1) // 3-Round Game
      menu.showMessage(header, roundStartText, 0, true, 1, true, 0, 1);
    else { // quick and survival
      quickGameText[3] = scoreKeeper.getTargetScore() + " pts";
      quickGameText[5] = "Time: " + GameUtils.formatTime(scoreKeeper.getTimeLimit());
      menu.showMessage(header, quickGameText, 0, true, 1, true, 0, 1);
    }
  }
  
  /**
   * When the board reports the round over, this builds the results and switches to state 18. The
   * true return tells callers to skip their own state change for this frame.
   */
  private boolean endRoundIfDone() {
    if (scoreKeeper.isRoundOver()) {
      finishRound();
      return true;
    } else return false;
  }
  
  private int getStartMenuId() {
    return (hasSavedGame ? 2 : 3);
  }
  
  private void returnToMenu() {
    state = 1;
    menu.showScreen(getStartMenuId(), false);
  }
  
  /**
   * Help can be opened from the pause menu or from the options screen. It returns to the pause
   * screen while a game is in progress, and to the options screen otherwise.
   */
  private void returnToGameMenu() {
    if (gameInProgress) {
      state = 12;
      menu.showScreen(16, false);
    } else {
      state = 3;
      menu.showScreen(6, false);
    }
  }
  
  /**
   * Returns to the state saved by pauseRound and restarts the per-frame board update. The timer
   * stays stopped when the board was still animating in (state 13), because that state starts the
   * timer itself once the animation ends.
   */
  private void resumeFromPause() {
    selectedAction = -1;
    state = savedState;
    Sounds.clearQueue();
    scoreKeeper.setPaused(true);
    menu.showScreen(15, false);
    updatePending = true;
    if (state != 13)
      scoreKeeper.setTimerRunning(true);
    else
      scoreKeeper.setTimerRunning(false);
  }
  
  // menu
  private void showHowToPlay() {
    state = 4;
    menu.showScreen(4, true);
    helpPage = 0;
    showHelpPage();
  }
  
  /**
   * Pages 0–2 show text, and pages 3–7 show sample cards for kinds 4, 3, 2, 1 and 5 in that order.
   * Page 2 detaches the overlay, because stepping back from page 3 would otherwise leave the
   * sample card on screen. Page 7 passes false as the second refreshMenu flag because it is the
   * last page.
   */
  private void showHelpPage() {
    switch (helpPage) {
      case 0:
        menu.refreshMenu(false, true);
        menu.showMessage("How to Play", howToPlayText, 0, true, 1, true, helpPage, 8);
        break;
      case 1:
        menu.refreshMenu(true, true);
        menu.showMessage("How to swap cards:", howToSwapText, 0, true, 1, true, helpPage, 8);
        break;
      case 2:
        overlay.attach(false);
        overlay.setActive(false);
        menu.refreshMenu(true, true);
        menu.showMessage("Hand Scores", handScoresText, 0, true, 1, true, helpPage, 8);
        break;
      case 3: showItemHelp(null, 4, true); menu.refreshMenu(true, true); break;
      case 4: showItemHelp(null, 3, true); menu.refreshMenu(true, true); break;
      case 5: showItemHelp(null, 2, true); menu.refreshMenu(true, true); break;
      case 6: showItemHelp(null, 1, true); menu.refreshMenu(true, true); break;
      case 7: showItemHelp(null, 5, true); menu.refreshMenu(true, false); break;
    }
  }
  
  // game logic
  public final void onCardDragged(int x, int y, boolean onHotspot) {
    if (!onHotspot) menu.clearHighlight();
    if (state == 15) scoreKeeper.dragTile(x, y, false);
  }
  /**
   * updateTimer runs first so the stored time is current before the game stops. Clearing
   * updatePending stops the per-frame board update. With a card, it shows that card's help (state
   * 19). With null, it shows the pause menu (state 12).
   */
  public final void pauseRound(Card card) {
    scoreKeeper.updateTimer();
    selectedAction = -1;
    updatePending = false;
    savedState = state;
    if (card != null) {
      state = 19;
      menu.showScreen(17, true);
      showItemHelp(card, card.getKind(), false);
    } else {
      state = 12;
      menu.showScreen(16, true);
    }
    scoreKeeper.setPaused(false);
  }
  /**
   * After a drag starts, later moves go to onCardDragged and the release goes to onCardSwap.
   */
  public final void onDragCard(int x, int y, boolean onHotspot) {
    // Only a touch off the buttons that starts on a board cell in the play state begins a drag.
    if (!onHotspot && state == 14 && scoreKeeper.selectTile(x, y)) state = 15;
  }
  /**
   * Acts only during a drag. The drop is passed with true, and the result picks the swap state
   * (16) when it returns true and the cancel state (17) when it returns false. update() then runs
   * the chosen state.
   */
  public final void onCardSwap(int x, int y) {
    menu.clearHighlight();
    if (state == 15) {
      if (scoreKeeper.dragTile(x, y, true))
        state = 16;
      else
        state = 17;
    }
  }
  
  /**
   * Suppressed while a card is being dragged, so buttons under the finger are not highlighted.
   */
  public final void onPointerStart(l hotspot) {
    if (state != 15)
      menu.highlightButton(hotspot.a());
  }
  
  /**
   * Returns true only the first time for each kind, and clears the flag in memory. The cleared
   * flag is stored by the next saveProgress. Kinds outside 1 to 5 always return false.
   */
  public final boolean consumeHelpFlag(int kind) {
    switch (kind) {
      case 1:
        if (lockedHelpPending) {
          lockedHelpPending = false;
          return true;
        } else
          return false;
      case 2:
        if (hiddenHelpPending) {
          hiddenHelpPending = false;
          return true;
        } else
          return false;
      case 3:
        if (blockHelpPending) {
          blockHelpPending = false;
          return true;
        } else
          return false;
      case 4:
        if (multiplierHelpPending) {
          multiplierHelpPending = false;
          return true;
        } else
          return false;
      case 5:
        if (extraTimeHelpPending) {
          extraTimeHelpPending = false;
          return true;
        } else
          return false;
      default: return false;
    }
  }
  
  public final void update() {
    Sounds.playQueued();
    // The global actions below run before the state switch, so the audio toggle and back work on
    // every screen.
    selectedAction = menu.pollMenuAction();
    if (selectedAction != -1) {
      switch (selectedAction) {
        case 0: // audio toggle
          boolean enabled = Sounds.toggleEnabled();
          menu.setButtonHighlight(enabled, false);
          // The audio setting is written immediately, not left for saveProgress, so it persists
          // even when no game is finished.
          SharedPreferences.Editor ed = prefs.edit();
          ed.putBoolean("audio", enabled);
          ed.commit();
          break;
        case 1: // back
          // Back pauses only while the board is updating; on other screens it is left to the state
          // handlers.
          if (updatePending) pauseRound(null);
          break;
      }
    }
    
    // The board advances only during active play or animation. Pause, help and results stop it by
    // clearing updatePending.
    if (updatePending) {
      scoreKeeper.tick();
      scoreKeeper.updateScoreDisplay();
    }
    
    switch (state) {
      case 0: // splash screen
        if (selectedAction == 17) {
          state = 1; // main menu
          menu.showScreen(getStartMenuId(), true);
        }
        break;
        
      case 1: // main menu
        switch (selectedAction) {
          case 18: // play
            // The licensed edition checks the license before allowing play.
            if (AndroidPokerSwap.licensingEnabled && !AndroidPokerSwap.isLicensed()) {
              AndroidPokerSwap.instance.showUnlicensedDialog();
              break;
            }
            state = 8; // mode selection menu
            int modeMenuId;
            // Levels 1 and 2 get menus with more modes. Any other value, including 0, gets screen
            // 10.
            switch (unlockLevel) {
              case 1: modeMenuId = 11; break;
              case 2: modeMenuId = 12; break;
              default: modeMenuId = 10; break;
            }
            menu.showScreen(modeMenuId, true);
            break;
          case 19: // continue
            // The flag is cleared in memory at once, so the start menu loses its continue option
            // after the next saveProgress.
            hasSavedGame = false;
            String header;
            // Restores the mode, total and board written by save and quit, defaulting to Zen and
            // 0. The message that follows depends on the restored mode.
            gameMode = prefs.getInt("mode", 3);
            totalScore = prefs.getInt("score", 0);
            scoreKeeper.restoreState(prefs); // restore state from preferences
            gameInProgress = true;
            roundAborted = false;
            header = "Round " + (scoreKeeper.getRound() + 1);
            String timeStr = GameUtils.formatTime(scoreKeeper.getSecondsLeft());
            // State 10 waits for Play and then resumes directly, without the board animation.
            state = 10;
            menu.showScreen(13, true);
            switch (gameMode) {
              case 0: // quick game
                threeRoundText[1] = timeStr;
                menu.showMessage(null, threeRoundText, 0, true, 1, true, 0, 1);
                break;
              case 1: // 3-round game
                threeRoundText[1] = timeStr;
                menu.showMessage(header, threeRoundText, 0, true, 1, true, 0, 1);
                break;
              case 2: // survival
                survivalStartText[1] = scoreKeeper.getTargetScore() + " pts";
                survivalStartText[4] = timeStr;
                menu.showMessage(header, survivalStartText, 0, true, 1, true, 0, 1);
                break;
              case 3: menu.showMessage(null, zenStartText, 0, true, 1, true, 0, 1); break;
            }
            break;
          case 20: // leaderboards
            Dashboard.a();
            break;
          case 10: showHowToPlay(); break;
          // The high-score pages always start at the Quick Game page.
          case 11: // high scores
            state = 2;
            menu.showScreen(5, true);
            helpPage = 0;
            showModeMenuPage();
            break;
          case 21: // options
            state = 3;
            menu.showScreen(6, true);
            break;
          case 12: // pro page
            openProPage();
            break;
          default: break;
        }
        break;
      case 2: // high scores
        switch (selectedAction) {
          case 2:
            // Steps back past locked pages; leaving page 0 goes to the menu.
            do {
              helpPage--;
              if (helpPage < 0) {
                returnToMenu();
                break;
              }
            } while (!showModeMenuPage());
            break;
            
          // Mirrors the step back: it advances past locked pages, and moving beyond page 4 returns
          // to the menu. The inner break leaves only the do loop.
          case 4:
            do {
              helpPage++;
              if (helpPage >= 5) {
                returnToMenu();
                break;
              }
            } while (!showModeMenuPage());
            break;
          case 3: returnToMenu(); break;
        }
        break;
      case 3: // options
        switch (selectedAction) {
          case 3:
            returnToMenu();
            break;
          case 10: showHowToPlay(); break;
          case 22: // credits
            state = 5;
            menu.showScreen(7, true);
            break;
          // The subject names the edition from the licensing flag and adds the app version. The
          // body carries the brand, model, device and OS release from Build.
          case 23: // feedback
          {
            String subject = AndroidPokerSwap.licensingEnabled ?
              "Poker Swap Pro (Android) - v" : "Poker Swap (Android) - v";
            AndroidPokerSwap.instance.sendEmail("support@gamestudio.example",
              subject + AndroidPokerSwap.instance.getVersionName(),
              "My phone: " + Build.BRAND + "/" + Build.MODEL + "/" + Build.DEVICE + "/" + Build.VERSION.RELEASE
              + "\n\nSuscribe to the newsletter?\n[ ]Yes  [ ]No\n\nMy message:\n");
            break;
          }
          // Composes an email with no recipient for the user to address.
          case 24: // tell a friend
            AndroidPokerSwap.instance.sendEmail(null, "I like Poker Swap",
              "Hi,\nPoker Swap is really cool on Android!\nCheck it out in the Android Market:\n\n"
              +"Pro version:\nhttp://market.android.com/search?q=pname:com.sellevia.pokerswappro\n\n"
              +"Standard version (free with ads):\nhttp://market.android.com/search?q=pname:com.sellevia.pokerswap\n\n"
              +"(Click these links from your Android device to launch the Market app)");
            break;
        }
        break;
      case 4: // how to play
        switch (selectedAction) {
          // On the how-to-play screen, going back past page 0, forward past page 7, or closing
          // each detaches the sample card first, because pages 3 to 7 attach it.
          case 2:
            helpPage--;
            if (helpPage >= 0)
              showHelpPage();
            else {
              overlay.attach(false);
              overlay.setActive(false);
              returnToGameMenu();
            }
            break;
          case 4:
            helpPage++;
            if (helpPage < 8)
              showHelpPage();
            else {
              overlay.attach(false);
              overlay.setActive(false);
              returnToGameMenu();
            }
            break;
          case 3:
            overlay.attach(false);
            overlay.setActive(false);
            returnToGameMenu();
            break;
          default: break;
        }
        break;
      case 5: // credits
        switch (selectedAction) {
          case 26: // web site
            AndroidPokerSwap.instance.openUrl("http://www.gamestudio.example");
            break;
          case 3:
            state = 3;
            menu.showScreen(6, false);
            break;
        }
        break;
      case 6: // upsell
        switch (selectedAction) {
          case 12: // pro page
            openProPage();
            break;
          case 3:
            returnToMenu();
            break;
        }
        break;
      case 7: // rating reminder
        switch (selectedAction) {
          case 25:
            // Setting -1 stops the rating reminder for good once saveProgress stores it. The
            // screen stays on state 7 until the user goes back.
            ratingCount = -1;
            AndroidPokerSwap.instance.openUrl(AndroidPokerSwap.instance.getMarketUrl());
            break;
          case 3:
            returnToMenu();
            break;
        }
        break;
      case 8: // mode selection
        switch (selectedAction) {
          case 3:
            returnToMenu();
            break;
          // Actions 6 to 9 start modes 0 to 3: Quick, 3-Round, Survival and Zen.
          case 6:
            startGame(0);
            break;
          case 7:
            startGame(1);
            break;
          case 8:
            startGame(2);
            break;
          case 9:
            startGame(3);
            break;
        }
        break;
      case 9: // show start round
        if (selectedAction == 5) // play
          startRound();
        break;
        
      case 10: // get ready (continued game)
        if (selectedAction == 5) {
          // A continued game skips the animation, shows every tile and restarts the timer
          // directly.
          state = 14; // resume round
          scoreKeeper.setTimerRunning(true);
          updatePending = true;
          menu.showScreen(15, true);
          scoreKeeper.showAllTiles();
          scoreKeeper.setPaused(true);
        }
        break;
              
      case 11: // start round
        if (selectedAction == 5) {
          // The timer is not started here; state 13 starts it once the board finishes animating
          // in.
          state = 13; // animate board in
          updatePending = true;
          menu.showScreen(15, true);
          scoreKeeper.setPaused(true);
          Sounds.shuffle.play();
        }
        break;
              
      case 12: // pause
        switch (selectedAction) {
          case 1:
          case 13:
            resumeFromPause();
            break;
          case 14: // end round
            // End round keeps the game going, so the 3-Round and Survival modes may still
            // continue. Exit also sets roundAborted, so Next at the results ends the game.
            scoreKeeper.endRound();
            finishRound();
            break;
          case 15: // exit game
            scoreKeeper.endRound();
            roundAborted = true;
            finishRound();
            break;
          case 16: // save and quit
            // Marks the round aborted and saves mode, score and board; SwapBoard.saveState commits
            // them, then saveProgress writes the saved-game flag.
            hasSavedGame = true;
            roundAborted = true;
            updatePending = false;
            SharedPreferences.Editor ed = prefs.edit();
            ed.putInt("mode", gameMode);
            ed.putInt("score", totalScore);
            scoreKeeper.saveState(ed);
            saveProgress(false, false);
            break;
          case 10:
            showHowToPlay();
            break;
        }
        break;
      
      case 13: // animate board in
        // The round-over check comes first each frame. The timer starts when animateBoardIn
        // reports that the animation is complete.
        if (!endRoundIfDone() && scoreKeeper.animateBoardIn()) {
          state = 14;
          scoreKeeper.startTimer();
        }
        break;
              
      case 14: // play round
      case 15: // drag card
        endRoundIfDone();
        break;
              
      case 16: // swap card
        // The move is counted and applied only once commitSwap returns true. Round end is checked
        // again after applying it, so a round that ends with that move goes to the results instead
        // of back to play.
        if (!endRoundIfDone() && scoreKeeper.commitSwap()) {
          scoreKeeper.addMove();
          scoreKeeper.applyMove();
          if (!endRoundIfDone())
            state = 14; // resume round
        }
        break;
        
      case 17: // cancel drag card
        // The board returns to play only once cancelDrag returns true.
        if (!endRoundIfDone() && scoreKeeper.cancelDrag())
          state = 14;
        break;
        
      case 18: // end of round
        if (selectedAction == 5) { // next
          if (gameMode != 0 && gameMode != 3) {
            if (gameMode == 1) { // 3-round game
              // getRound is zero-based, so index 2 is the third and last round.
              if (roundAborted || scoreKeeper.getRound() >= 2)
                finishGame();
              else {
                scoreKeeper.nextRound();
                startRound();
              }
            }
            else { // survival
              // This repeats the pass test from finishRound against the same score, which already
              // includes the time bonus.
              boolean endRequested = scoreKeeper.getScore() < scoreKeeper.getTargetScore();
              if (roundAborted || endRequested)
                finishGame();
              else {
                scoreKeeper.nextRound();
                // In Survival, the next round can be preceded by an interstitial. State 22 then
                // calls startRound because of the stored action 11.
                if (!tryShowInterstitial(11)) // 11 = start next round
                  startRound();
              }
            }
          }
          else { // quick or zen
            // Java evaluates both arguments from left to right, so both counters are updated on
            // every game end, even when the first one fires.
            saveProgress(updateUpsellCounter(), updateRatingCounter());
          }
        }
        break;
        
      case 19: // in-game card info
        if (selectedAction == 3) { // back to game
          overlay.attach(false);
          overlay.setActive(false);
          resumeFromPause();
        }
        break;
        
      case 20: // end of game
        if (selectedAction == 5) { // next
          saveProgress(updateUpsellCounter(), updateRatingCounter());
        }
        break;
      case 21: // transition
        // Waits until the engine reading exceeds startTime by more than 5000 before showing the
        // buttons that let the player go on.
        if (com.stickycoding.Rokon.f.u() - startTime > 5000)
        {
          menu.showMainItems();
          state = 22;
        }
        break;
      case 22:
        if (selectedAction == 5) {
          if (pendingRoundAction == 11) // 11 = start next round
            startRound();
          else {
            state = 1;
            menu.showScreen(getStartMenuId(), false);
          }
          // Restores the screen mode changed to 1 when the interstitial was shown.
          AndroidPokerSwap.applyScreenMode(0);
        }
        break;
    }
  }
  
  /**
   * Ignored during a drag or while an earlier press is unread. Button 0, the audio toggle, plays
   * no chip sound.
   */
  public final void onPointerDown(l hotspot) {
    if (state != 15 && this.pressedButton == -1) {
      this.pressedButton = hotspot.a();
      if (this.pressedButton != 0) Sounds.play(Sounds.chip, 2);
    }
  }
  
  public final int getPressedButton() { return this.pressedButton; }
  
  public final int getMode() { return gameMode; }
  
  /**
   * Must be called after the pressed button is handled, or onPointerDown will ignore every later
   * press.
   */
  public final void clearPressedButton() { this.pressedButton = -1; }
  
  public final void onPointerEnd(l hotspot) {
    if (state != 15)
      menu.highlightButton(hotspot.a());
  }
  
  
  
  /**
   * A single card reused for every help display. It is created in initGame, and each screen that
   * attaches it detaches it on exit.
   */
  private Card overlay;
  
  // ads
  private int interstitialCount;
  /**
   * Incremented per Quick or Zen game and per round started by startRound. tryShowInterstitial
   * resets it to 0 when it shows an ad.
   */
  private int gameCountSinceInter;
  /**
   * Set when an interstitial starts. State 21 compares the engine reading against it.
   */
  private long startTime;
  
  // game logic
  private SwapBoard scoreKeeper;
  /**
   * Set by startGame and by continue, and cleared by saveProgress. After help it picks the pause
   * screen over the options screen.
   */
  private boolean gameInProgress;
  /**
   * While true, update() advances the board every frame. Pausing and round or game end clear it.
   */
  private boolean updatePending;
  private int gameUpsellCount; // games since last upsell reminder
}
