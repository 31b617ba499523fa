/*
 * Hosts the game on Android: a 16:9 GLSurfaceView sits centered in a black full-screen
 * FrameLayout, with ordinary views layered above it for the startup splash, the name entry fields
 * and a message dialog. The activity is also the GL renderer, so onSurfaceCreated and onDrawFrame
 * run on the GL thread and drive the current Screen, while lifecycle calls run on the main thread.
 * The two threads meet through gameState, guarded by stateLock. The post* methods let other
 * threads, such as the GL thread, get view, vibration, ad and share work done on the main thread
 * by queuing small Runnable tasks on handler. Back and Menu releases step the static state fields
 * of the scene classes.
 */
package jp.cysara.ghostlodge.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.InputFilter;
import android.text.InputType;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.cysara.framework.core.AssetLoader;
import jp.cysara.framework.core.GameContext;
import jp.cysara.framework.core.InputHandler;
import jp.cysara.framework.core.Screen;
import jp.cysara.framework.core.SoundManager;
import jp.cysara.data.csv.MapData;
import jp.cysara.ads.Ads;
import jp.cysara.ghostlodge.AssetManager;
import jp.cysara.ghostlodge.GameScreen;
import jp.cysara.ghostlodge.LodgeEditScene;
import jp.cysara.ghostlodge.NameEntryScene;
import jp.cysara.ghostlodge.RoomScene;

public abstract class GameActivity extends Activity implements GLSurfaceView.Renderer, GameContext {
	/**
	 * Set to the application context in onCreate and null before that.
	 */
	public static Context appContext;

	/**
	 * Public static, so every instance shares these defaults and other classes can read them.
	 */
	public static String surnameDefault = "\u624b\u585a";
	public static String givenNameDefault = "\u8d24\u592a\u90ce";
		
	/**
	 * The game width spans 20 cells, and cellSizeRatio is 20 / (16/9) = 11.25 cells of height, so
	 * on a 1920x1080 game area cellWidth and cellHeight are both 96 px.
	 */
	public final float cellSizeBase = 20f;
	public final float cellSizeRatio = cellSizeBase / (16f / 9f);


	/**
	 * Given to rootLayout and passed to the Ads constructor.
	 */
	final int viewId = 100;	// ルートレイアウトのID
	
	GLSurfaceView glView;
	public FrameLayout rootLayout = null;
	Vibrator vibrator;
	
	/**
	 * Wraps glView; onSurfaceCreated hands it the GL object of each new surface.
	 */
	GlSurfaceInfo renderer;
	/**
	 * Made on the first surface by onSurfaceCreated and replaced by setScreen.
	 */
	Screen currentScreen;
	InputHandler inputHandler;
	AssetLoader assetLoader;
	SoundManager soundManager;
	/**
	 * Written by onPause on the main thread and by onSurfaceCreated and onDrawFrame on the GL
	 * thread, always under stateLock. It is Initialized only until the first surface, then moves
	 * from Running to Paused or Finished, on to Idle, and back to Running on the next surface.
	 */
	PlaybackState gameState = PlaybackState.Initialized;
	/**
	 * Guards gameState and is also the monitor onPause waits on until the GL thread calls
	 * notifyAll.
	 */
	Object stateLock = new Object();
	/**
	 * Only the GL thread writes this: onSurfaceCreated resets it and each running frame moves it
	 * forward.
	 */
	long lastFrameTime = System.nanoTime();
	
	// 広告
	Ads ads;
	
	// フルスクリーン化および縮尺からはみ出た部分の補正
	float cellWidth;
	float cellHeight;
	/**
	 * After onCreate these hold the 16:9 game area, not the display size.
	 */
	public int screenWidth;
	public int screenHeight;
	int offsetY;
	int offsetX;
	
	// アップデート情報
	final String infoUrl = System.getProperty("ghostlodge.infoUrl", "http://info.example/ghostlodge_info.txt");
	/**
	 * Same object as this, set in onCreate; ShareTask starts its intent through it.
	 */
	Activity activity;
	/**
	 * Created in onCreate on the main thread, so every post* task runs there, and no post* method
	 * works before onCreate has made it.
	 */
	Handler handler;
	ProgressBar spinner;
	ProgressBar progressBar;
	int loadCount = 0;
	TextView loadingText;
	AlertDialog.Builder dialogBuilder;
	ScrollView scrollView;
	TextView messageView;
	String updateDate = "";
	String noticeTitle = "";
	String noticeMessage = "";
	int maxRetries = 3;
	LinearLayout spinnerBox;
	LinearLayout loadingBox;
	LinearLayout progressBox;
	LinearLayout loadingRow;
	LinearLayout spinnerRow;
	LinearLayout progressRow;
	
	// ゲーム開始後の名字名前入力欄
	LinearLayout inputContainer;
	LinearLayout inputRow;
	LinearLayout.LayoutParams inputRowParams;
	EditText surnameEdit;
	EditText givenNameEdit;
	LinearLayout.LayoutParams editParams;
	
	// shareメッセージ
	final String shareHeader = "\u4ece\u5e7d\u7075\u65c5\u9986\u8131\u51fa\u6210\u529f\uff01\n";
	final String shareFooter = "\n https://play.google.com/store/apps/details?id=jp.example.ghostlodge";

	
	 @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Defaultのタイトルバーを隠し、フルスクリーン表示の指定
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Keeps the display from sleeping while this activity is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
       
        // ここでDisplayクラスから画面サイズを取得します。
        screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();
		
		// 横向き固定なので幅を長い方にし、縦幅にはみ出る分の補正を取得
		int hAdjusted = screenWidth;
		int wAdjusted = screenHeight;
		// A portrait report is swapped so screenWidth is the long side, and screenHeight is
		// rebuilt as that width times 9/16, rounded to nearest: 1920 gives 1080 and 1366 gives
		// 768.375, which becomes 768.
		if (screenHeight > screenWidth) {
			screenWidth = screenHeight;
		}
		screenHeight = (int)Math.floor(screenWidth / (16d / 9d) + 0.5d);

		// hAdjustedを短い辺、longSideを長い辺にする
		int longSide;
		// For a portrait report of 1080x2340, wAdjusted 2340 is greater than hAdjusted 1080, so
		// this branch keeps 1080 as the short side and 2340 as the long side; equal sides take the
		// else branch.
		if (wAdjusted > hAdjusted) {
			longSide = screenWidth;
		} else {
			longSide = hAdjusted;
			hAdjusted = wAdjusted;
		}
		// offsetY is the margin on the short (vertical) side and offsetX the one on the long side.
		// A 1920x1200 display gives offsetY (1200 - 1080) / 2 = 60 and offsetX 0.
		offsetY = (hAdjusted - screenHeight) / 2;
		offsetX = (longSide - screenWidth) / 2;
		// A display wider than 16:9 gives a negative margin: 2340x1080 makes screenHeight 1316 and
		// offsetY -118, which is clamped to 0 here.
		if (offsetY < 0) offsetY = 0;
		if (offsetX < 0) offsetX = 0;
		
		// 幅からセルサイズを求める
		cellWidth = screenWidth / cellSizeBase;	
		cellHeight = screenHeight / cellSizeRatio;
		
		// This runs before the layout code below, which sizes every view through MapData.
		MapData.configure(this, cellWidth, cellHeight, offsetX, offsetY);
		
		// Activityを取得
		this.activity = this;
		// appContext is static, so it stays set after this instance is gone, until the process
		// ends.
		appContext = getApplicationContext();
		
        // メインのGLSurfaceViewを作成
        rootLayout = new FrameLayout(this);
        // In a FrameLayout, children added later draw above earlier ones, so the GL view added
        // first ends up beneath the splash and input views.
        rootLayout.setBackgroundColor(Color.BLACK);
        rootLayout.setId(viewId);
        setContentView(rootLayout);
        // The GL view gets exactly the 16:9 size computed above and is centered, so the black
        // background fills any bars, and a positive offsetY equals the height of each bar.
        final FrameLayout.LayoutParams glLayoutParams = new FrameLayout.LayoutParams(screenWidth, screenHeight);
        glLayoutParams.gravity = Gravity.CENTER;

        glView = new GLSurfaceView(this);
        // setRenderer starts the GL thread, which then calls onSurfaceCreated and onDrawFrame on
        // this activity.
        glView.setRenderer(this);
        rootLayout.addView(glView, glLayoutParams);
        
        
        // スプラッシュ用のLayoutとTextViewを定義
        // 「読み込み中。」を表示するレイアウトを作成
        loadingBox = new LinearLayout(this);
        loadingRow = new LinearLayout(this);
        // The three splash rows share left margin scaleWithOffset(11, 0) and width scale(8, 0), so
        // text, spinner and bar line up; only their top margins 0.75, 6 and 9.5 and their heights
        // 8, 3 and 0.5 differ.
        LinearLayout.LayoutParams loadingRowParams = new LinearLayout.LayoutParams(MapData.scale(8, 0), MapData.scale(8, 1));
        loadingRowParams.setMargins(MapData.scaleWithOffset(11, 0), MapData.scaleWithOffset(0.75f, 1), 0, 0);
        loadingRow.setLayoutParams(loadingRowParams);
        loadingBox.addView(loadingRow);
        rootLayout.addView(loadingBox);

        // 起動中メッセージを表示
        loadingText = new TextView(this);
        loadingText.setText("\u5e7d\u7075\u65c5\u9986\u542f\u52a8\u4e2d\u3002");
        loadingText.setTextColor(Color.parseColor("#ffffff"));
    	// The size is given in raw pixels from MapData.dpToPx, so the system font scale does not
    	// resize it again.
    	loadingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, MapData.dpToPx(20));
        loadingRow.addView(loadingText);
        
        // Spinner表示Layoutを作成
        spinnerBox = new LinearLayout(this);
        spinnerRow = new LinearLayout(this);
        LinearLayout.LayoutParams spinnerRowParams = new LinearLayout.LayoutParams(MapData.scale(8, 0), MapData.scale(3, 1));
        spinnerRowParams.setMargins(MapData.scaleWithOffset(11, 0), MapData.scaleWithOffset(6, 1), 0, 0);
        spinnerRow.setLayoutParams(spinnerRowParams);
        spinnerRow.setGravity(Gravity.CENTER);
        spinnerBox.addView(spinnerRow);
        rootLayout.addView(spinnerBox);

        // Spinnerを表示
        spinner = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        spinner.setLayoutParams(new LinearLayout.LayoutParams(
        		ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        spinnerRow.addView(spinner);

        // ProgressBar表示用Layoutを作成
        progressBox = new LinearLayout(this);
        progressRow = new LinearLayout(this);
        LinearLayout.LayoutParams progressRowParams = new LinearLayout.LayoutParams(MapData.scale(8, 0), MapData.scale(0.5f, 1));
        progressRowParams.setMargins(MapData.scaleWithOffset(11, 0), MapData.scaleWithOffset(9.5f, 1), 0, 0);
        progressRow.setLayoutParams(progressRowParams);
        progressBox.addView(progressRow);
        rootLayout.addView(progressBox);

        // ProgressBarを表示
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setLayoutParams(new LinearLayout.LayoutParams(
        		ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar.setMax(100);
        progressRow.addView(progressBar);

        
        
        // GLSurfaceViewを利用するオブジェクトをnewする。
        renderer = new GlSurfaceInfo(glView);
        // The input handler is passed glView, so it has to be built after glView exists.
        assetLoader = new AndroidAssetLoader(getAssets(), this);
        soundManager = new AndroidSoundManager(this);
        inputHandler = new AndroidInputHandler(this, glView, 1, 1);
        

        // 名前入力フォーム記述開始
        // ハンドラを作成
        handler = new Handler();

        // 名字名前入力Layoutの作成
        inputContainer = new LinearLayout(this);
        // Added after the splash boxes, so the name fields lie above them; the container is set to
        // GONE at the end of this method.
        rootLayout.addView(inputContainer);
        inputRow = new LinearLayout(this);
        inputContainer.addView(inputRow);
        
        // 入力欄のコンテナのサイズとマージンを設定
        inputRowParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(MapData.scale(20, 0), MapData.scale(2, 1)));
        // Row width scale(20, 0) holds two fields of scale(6, 0), each with 0.5 on both sides, 14
        // units in all, after a left margin of 3.
        inputRowParams.setMargins(MapData.scaleWithOffset(3, 0), MapData.scaleWithOffset(2, 1), 0, 0);
        inputRow.setLayoutParams(inputRowParams);
        
        // 各入力欄のサイズとマージンを設定
        editParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(MapData.scale(6, 0), MapData.scale(2, 1)));
        editParams.setMargins(MapData.scaleWithOffset(0.5f, 0), 0, MapData.scaleWithOffset(0.5f, 0), 0);

        // 姓入力欄
        surnameEdit = new EditText(this);
        // Both fields start from literals equal to surnameDefault and givenNameDefault.
        setupEditText(surnameEdit, "\u624b\u585a");
        surnameEdit.addTextChangedListener(new SurnameWatcher(this));
        inputRow.addView(surnameEdit);

        // 名入力欄
        givenNameEdit = new EditText(this);
        setupEditText(givenNameEdit, "\u8d24\u592a\u90ce");
        givenNameEdit.addTextChangedListener(new GivenNameWatcher(this));
        inputRow.addView(givenNameEdit);
        
        // 名字名前入力欄を非表示にする
        inputContainer.setVisibility(View.GONE);

        // Read by VibrateDurationTask and VibratePatternTask when they run on the main thread.
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        
        
        // アラートダイアログの設定
        dialogBuilder = new AlertDialog.Builder(this);

        // textViewの作成
        scrollView = new ScrollView(this);	// スクロールが必要ならこれでくるむ
        // リンクをタップ可能にする
        messageView = new TextView(this);
        messageView.setAutoLinkMask(Linkify.WEB_URLS);
        messageView.setTextColor(Color.parseColor("#ffffff"));
    	messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MapData.dpToPx(18));
        messageView.setPadding(MapData.dpToPx(20), MapData.dpToPx(20), MapData.dpToPx(20), MapData.dpToPx(20));
        // Wrapping messageView in scrollView lets a long message scroll.
        scrollView.addView(messageView);
        
        // アップデート情報を取得開始
        loadInfo();
        
        ads = null;
        // Ads receives this activity and viewId, the id set on rootLayout.
        ads = new Ads(this, viewId);
        
        // Posted rather than called, so addAd runs from handler after onCreate returns.
        postAddAd();
    }
	
	/**
	 * Applies the shared editParams, so it must run after they are assigned. setText comes after
	 * setFilters, so the LengthFilter of 4 also applies to the initial text and to any later
	 * pasted text.
	 */
	private void setupEditText(EditText editText, String initText) {
	    // 各入力欄のサイズとマージンを設定
        editText.setLayoutParams(editParams);

        // 文字制限をかける設定
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(4);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setFilters(filterArray); // 入力制限文字数設定
        editText.setSelectAllOnFocus(true); // 選択時に中身を全選択
        editText.setText(initText); // テキストをセット
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, MapData.dpToPx(26)); // テキストサイズを設定
        editText.setGravity(Gravity.CENTER); // 入力部分をセンター寄せにする
	}
	
	/**
	 * EasyTracker needs activityStart and activityStop paired across onStart and onStop.
	 */
	@Override
	public void onStart() {
	  super.onStart();
	  // Google Analytics
	  EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
	  super.onStop();
	  // Google Analytics
	  EasyTracker.getInstance(this).activityStop(this);
	}
	
	/**
	 * With GLSurfaceView's default settings the GL context is released on pause, so resuming leads
	 * to a new onSurfaceCreated, which moves gameState from Idle back to Running.
	 */
	@Override
	public void onResume() {
		super.onResume();
		glView.onResume();
	}
	
	/**
	 * Runs on the GL thread for each new surface. A start screen is made through getStartScreen
	 * only while gameState is still Initialized; later surfaces resume the screen already held.
	 * Resetting lastFrameTime keeps the first deltaTime from counting the time spent off screen.
	 */
	@Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// GlSurfaceInfoにGLをセット
		renderer.setGl(gl);

		// 一応スレッド同期させる
		synchronized (stateLock) {
	        if (gameState == PlaybackState.Initialized) {
	        	currentScreen = getStartScreen();
	        }
	        // 状態をRunningにする
			gameState = PlaybackState.Running;
			currentScreen.resume();
			
			lastFrameTime = System.nanoTime();
		}
	}
	 
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		
	}

	/**
	 * Copies gameState under the lock and then works outside it, so update and present never hold
	 * stateLock while onPause checks it. A Paused or Finished state is handled in one frame: the
	 * screen is paused, or paused and then disposed, gameState becomes Idle, and notifyAll wakes
	 * onPause. An Idle frame does nothing.
	 */
	@Override
	public void onDrawFrame(GL10 gl) {
		PlaybackState state;
		
		synchronized (stateLock) {
			state = gameState;
		}
		
		if (state == PlaybackState.Running) {
			// デルタ時間=フレーム切替のインターバルを秒で取得
			float deltaTime = (System.nanoTime() - lastFrameTime) / 1000000000.0f;
			lastFrameTime = System.nanoTime();
			
			// 現在のスクリーンを更新・描画する
			currentScreen.update(deltaTime);
			currentScreen.present(deltaTime);
		}
		
		if (state == PlaybackState.Paused) {
			currentScreen.pause();
			
			synchronized (stateLock) {
				gameState = PlaybackState.Idle;
				stateLock.notifyAll();
			}
		}
		
		if (state == PlaybackState.Finished) {
			currentScreen.pause();
			currentScreen.dispose();
			
			synchronized (stateLock) {
				gameState = PlaybackState.Idle;
				stateLock.notifyAll();
			}
		}
	}

	/**
	 * Runs on the main thread and blocks until the draw thread has handled the new state; an
	 * interrupt only restarts the wait. When finish() was called, isFinishing is true and the
	 * screen is disposed as well. Before a surface has made the state Running, no frame comes to
	 * answer and no screen runs, so nothing is waited for.
	 */
	@Override
	public void onPause() {
		synchronized (stateLock) {
			if (gameState == PlaybackState.Running) {
				if (isFinishing()) {
					gameState = PlaybackState.Finished;
				} else {
					gameState = PlaybackState.Paused;
				}
				
				// 描画スレッドが状態を処理するまで待つ（割り込まれたら待ち直す）
				while (true) {
					try {
						stateLock.wait();
						break;
					} catch (InterruptedException e) {
						
					}
				}
			}
		}
		
		// The GL thread is paused only after the wait, because the handshake needs one more
		// onDrawFrame, which a paused GLSurfaceView would not run.
		glView.onPause();
		super.onPause();
	}

	public GlSurfaceInfo getRenderer() {
		return renderer;
	}
	
	@Override
	public InputHandler getInputHandler() {
		return inputHandler;
	}

	@Override
	public AssetLoader getAssetLoader() {
		return assetLoader;
	}
	
	public SoundManager getSoundManager() {
		return soundManager;
	}
	
	/**
	 * The old screen is paused and disposed before the new one resumes, and update(0) gives the
	 * new screen one step with no elapsed time before its first present. A null screen throws and
	 * leaves currentScreen unchanged.
	 */
	@Override
	public void setScreen(Screen screen) {
		if (screen == null) {
			throw new IllegalArgumentException("Screen must not be null");
		}
		
		currentScreen.pause();
		currentScreen.dispose();
		screen.resume();
		screen.update(0);
		currentScreen = screen;
	}
	
	/**
	 * One marker string does nothing, the other calls ads.addGameFeat, and any other value is
	 * parsed as a Uri and opened with ACTION_VIEW. If no installed app can view it, startActivity
	 * throws, and nothing here catches that.
	 */
	@Override
	public void openLink(String url) {
		if (!url.equals("WebViewActivity.class")) {
			if (url.equals("GameFeat.class")) {
				ads.addGameFeat();
			} else {
				Uri uri = Uri.parse(url);
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(i);	
			}
		}
	}
	
	/**
	 * Back and Menu are handled alike, on release only. Returning true keeps the release from
	 * Activity's default Back handling, so these keys never close the activity by themselves. Each
	 * release runs all four scene switches, each stepping only its own static state; values not
	 * listed stay as they are.
	 */
	@Override
	public boolean dispatchKeyEvent (KeyEvent event) {
		// downでなくupを取得する
		if(event.getAction() == KeyEvent.ACTION_UP) {
			switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_MENU:
				case KeyEvent.KEYCODE_BACK:
					// Entering 2 pauses all BGM and posts the banner, and leaving 2 for 1 removes
					// the banner and resumes BGM, so the ad and the music switch together.
					if (RoomScene.textShowing == false && RoomScene.inChase == false) {
						switch (RoomScene.state) {
						case 1:
						case 3:
						case 4:
						case 6:
							RoomScene.state = 2;
							AssetManager.pauseAllBgm();
							postAddAd();
							break;
						case 2:
							postRemoveAd();
							AssetManager.resumeBgm();
							RoomScene.state = 1;
							break;
						case 5:
							RoomScene.state = 4;
							break;
						case 7:
							RoomScene.state = 6;
							break;
						}
					}
					// Each release moves one step: a GameScreen.state of 3 takes three releases to
					// reach 5, through 2 and 1, and the step into or out of 5 switches the exit
					// ads on or off.
					switch (GameScreen.state) {
						case 1:
							ads.addExitAds();
							GameScreen.state = 5;
							break;
						case 2:
							GameScreen.state = 1;
							break;
						case 3:
							GameScreen.state = 2;
							break;
						case 5:
							ads.removeExitAds();
							GameScreen.state = 1;
							break;
					}
					switch (LodgeEditScene.state) {
						case 1:
							LodgeEditScene.state = 2;
							break;
					}
					switch (NameEntryScene.state) {
						case 1:
							NameEntryScene.state = 3;
							break;
					}
					return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
	// アップデート情報の取得を開始する
	public void loadInfo() {
		// onCreate calls this after dialogBuilder, scrollView and messageView are built.
		UpdateCheckTask updateCheckTask = new UpdateCheckTask(this);
		updateCheckTask.execute();
	}
	
	/**
	 * Every post* method queues one new task with zero delay, so tasks run on the main thread
	 * after the message being handled now, in the order they were posted.
	 */
	public void postStartup() {
		NoticeDialogRunnable startupRunnable = new NoticeDialogRunnable(this);
		handler.postDelayed(startupRunnable, 0);
	}
	
	public void postTextDialog(String message) {
		SetTextRunnable textDialogRunnable = new SetTextRunnable(this, message);
		handler.postDelayed(textDialogRunnable, 0);
	}
	
	public void postVibrate(int mode) {
		ProgressRunnable vibrateRunnable = new ProgressRunnable(this, mode);
		handler.postDelayed(vibrateRunnable, 0);
	}
	
	public void postFadeIn() {
		RemoveViewsRunnable showLayoutRunnable = new RemoveViewsRunnable(this);
		handler.postDelayed(showLayoutRunnable, 0);
	}
	
	public void postFadeOut() {
		ShowViewRunnable hideLayoutRunnable = new ShowViewRunnable(this);
		handler.postDelayed(hideLayoutRunnable, 0);
	}
	
	public void postReset() {
		SaveNamesRunnable saveNamesRunnable = new SaveNamesRunnable(this);
		handler.postDelayed(saveNamesRunnable, 0);
	}
	
	// 他のスレッドから名字名前入力欄を非表示にする
	public void postHideLayout() {
		HideLayoutTask hideLayoutTask = new HideLayoutTask(this);
		handler.postDelayed(hideLayoutTask, 0);
	}
	
	// 他のスレッドからパターンでバイブを震わせる
	public void postVibratePattern(int mode) {
		// The mode value selects a pattern in VibratePatternTask, and a value it does not list
		// only cancels.
		VibratePatternTask vibratePatternTask = new VibratePatternTask(this, mode);
		handler.postDelayed(vibratePatternTask, 0);
	}
	
	// 他のスレッドから指定時間バイブを震わせる
	public void postVibrateDuration(int mode) {
		// The mode argument is used as the vibration length in milliseconds.
		VibrateDurationTask vibrateDurationTask = new VibrateDurationTask(this, mode);
		handler.postDelayed(vibrateDurationTask, 0);
	}
	
	// 他のスレッドからシェア用Intentを呼び出す
	public void postShare(String playTime) {
		// playTime becomes the middle part of the share text.
		ShareTask shareTask = new ShareTask(this, playTime);
		handler.postDelayed(shareTask, 0);
	}
	
	// 他のスレッドから広告バナーを表示する
	public void postAddAd()  {
		AddAdTask addAdTask = new AddAdTask(this);
		handler.postDelayed(addAdTask, 0);
	}
	
	// 他のスレッドから広告バナーを非表示にする
	public void postRemoveAd()  {
		RemoveAdTask removeAdTask = new RemoveAdTask(this);
		handler.postDelayed(removeAdTask, 0);
	}
	
	// 他のスレッドから終了時の広告を非表示にする
	public void postRemoveExitAds()  {
		RemoveExitAdsTask removeExitAdsTask = new RemoveExitAdsTask(this);
		handler.postDelayed(removeExitAdsTask, 0);
	}
	
	// Activityを破棄する場合広告も同時に破棄する
	@Override
	protected void onDestroy() {
	    // Ads are destroyed before super.onDestroy. Killing the process afterwards also clears
	    // static state such as appContext and the scene state fields, so the next launch starts
	    // from their initial values.
	    ads.adDestroy();
	    super.onDestroy();
	    // アプリケーションプロセスを強制終了
	    android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	/**
	 * finish from handler leads to onPause with isFinishing true, so the GL thread disposes the
	 * screen.
	 */
	public void postFinish() {
		FinishTask finishTask = new FinishTask(this);
		handler.postDelayed(finishTask, 0);
	}
	
}
