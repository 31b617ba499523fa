/*
 * Stand-in for the phone and its GL thread, which Robolectric doesn't have: it starts GhostLodge
 * under Robolectric, calls the activity's renderer callbacks frame by frame with GlStandIn, and
 * feeds it touches, keys, typed text, pause and resume. print tells what the game shows.
 */
package jp.cysara.device;

import android.app.Dialog;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import jp.cysara.ghostlodge.AssetManager;
import jp.cysara.ghostlodge.GameScreen;
import jp.cysara.ghostlodge.GhostLodge;
import jp.cysara.ghostlodge.LodgeEditScene;
import jp.cysara.ghostlodge.NameEntryScene;
import jp.cysara.ghostlodge.RoomScene;
import jp.cysara.ghostlodge.SaveData;
import jp.cysara.ghostlodge.ui.GameActivity;

import static org.robolectric.Shadows.shadowOf;

public class Device {
	/** Seconds in one frame. */
	public static final float FRAME = 1 / 60f;

	public final ActivityController<GhostLodge> controller;
	public final GhostLodge activity;
	final GLSurfaceView glView;
	GL10 gl;
	final List<String> intents = new ArrayList<String>();

	/** The game's classes whose static fields a new process starts afresh. */
	static final Class<?>[] GAME = { RoomScene.class, GameScreen.class, NameEntryScene.class, LodgeEditScene.class,
			GameActivity.class, SaveData.class, AssetManager.class, jp.cysara.data.csv.MapDataCache.class,
			jp.cysara.event.ScriptRunner.class, jp.cysara.game.render.ScriptRunner.class,
			jp.cysara.scene.ScenePlayer.class, jp.cysara.detail.render.ScriptPlayer.class,
			jp.cysara.ghostlodge.painting.view.ScriptPlayer.class, jp.cysara.ghostlodge.painting.logic.ScriptPlayer.class };
	static Map<Field, Object> firstValues;

	/**
	 * On a phone each launch is a new process (GameActivity.onDestroy ends the old one), so the
	 * game's static fields start from their first values. Here one JVM runs every launch: the
	 * values seen at the first launch are put back, and the caches emptied.
	 */
	static void newProcess() {
		try {
			if (firstValues == null) {
				firstValues = new HashMap<Field, Object>();
				for (Class<?> type : GAME) {
					for (Field field : type.getDeclaredFields()) {
						if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
							field.setAccessible(true);
							firstValues.put(field, field.get(null));
						}
					}
				}
			}
			for (Map.Entry<Field, Object> first : firstValues.entrySet()) {
				if (first.getValue() instanceof Map) {
					((Map<?, ?>) first.getValue()).clear();
				} else {
					first.getKey().set(null, first.getValue());
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	public Device() {
		newProcess();
		// The phone's media player knows the music files; Robolectric's has to be told they play.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		controller = Robolectric.buildActivity(GhostLodge.class).setup();
		activity = controller.get();
		glView = find(activity.rootLayout, GLSurfaceView.class).get(0);
		idle(0);
		createSurface();
	}

	/** The GL thread's part when a surface is made: a new context, then its size. */
	void createSurface() {
		gl = GlStandIn.create();
		// GLSurfaceView would pass the EGLConfig it chose; here the config is null.
		activity.onSurfaceCreated(gl, null);
		activity.onSurfaceChanged(gl, glView.getWidth(), glView.getHeight());
	}

	/** Runs frames, each a frame's time after the one before, with the main thread in between. */
	public void frames(int count) {
		for (int i = 0; i < count; i++) {
			set(activity, "lastFrameTime", System.nanoTime() - (long) (FRAME * 1e9));
			activity.onDrawFrame(gl);
			idle((long) (FRAME * 1000));
		}
	}

	public void seconds(float seconds) {
		frames(Math.round(seconds / FRAME));
	}

	/** Lets the main thread run what is due after millis more milliseconds. */
	void idle(long millis) {
		ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
		collect();
	}

	/** action is MotionEvent's DOWN, UP or MOVE; x and y are in the game's 20 x 11.25 view. */
	public void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		float px = x / 20f * glView.getWidth();
		float py = (1 - y / 11.25f) * glView.getHeight();
		// downTime equals eventTime on every event here, whereas on a phone MOVE and UP keep the
		// time of the first press.
		MotionEvent event = MotionEvent.obtain(now, now, action, px, py, 0);
		glView.dispatchTouchEvent(event);
		event.recycle();
	}

	/**
	 * Two fingers: the first presses at (x1, y1), the second at (x2, y2) and slides to (x3, y3),
	 * then both lift.
	 */
	public void pinch(float x1, float y1, float x2, float y2, float x3, float y3) {
		touches(MotionEvent.ACTION_DOWN, x1, y1);
		touches(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x1, y1, x2, y2);
		for (int step = 1; step <= 10; step++) {
			touches(MotionEvent.ACTION_MOVE, x1, y1, x2 + (x3 - x2) * step / 10, y2 + (y3 - y2) * step / 10);
		}
		touches(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x1, y1, x3, y3);
		touches(MotionEvent.ACTION_UP, x1, y1);
	}

	/** One event for all the fingers down, each given as x, y in view units; then a frame. */
	void touches(int action, float... points) {
		int count = points.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = points[i * 2] / 20f * glView.getWidth();
			coords[i].y = (1 - points[i * 2 + 1] / 11.25f) * glView.getHeight();
		}
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		glView.dispatchTouchEvent(event);
		event.recycle();
		frames(1);
	}

	/** Presses and releases at one point, a couple of frames apart. */
	public void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		frames(2);
		touch(MotionEvent.ACTION_UP, x, y);
		frames(2);
	}

	public void key(int keyCode) {
		// These key events carry zero times and no repeat count, unlike those a real keyboard
		// sends.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		frames(2);
	}

	/** Replaces the text of the name field at index (0 surname, 1 given name) as typing would. */
	public void type(int index, String text) {
		EditText field = find(activity.rootLayout, EditText.class).get(index);
		// The Editable is changed directly: no input method or key events take part, only the
		// field's text watchers.
		field.getText().replace(0, field.getText().length(), text);
		idle(0);
	}

	/** The activity goes to the background: the GL thread finishes a frame while onPause waits. */
	public void pause() {
		final boolean[] paused = { false };
		Thread glThread = new Thread(() -> {
			while (!paused[0]) {
				try {
					activity.onDrawFrame(gl);
				} catch (RuntimeException e) {
					// The paused frame still has to come, or onPause would wait for ever.
					e.printStackTrace();
				}
				SystemClock.sleep(1);
			}
		});
		glThread.start();
		controller.pause();
		paused[0] = true;
		try {
			glThread.join();
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		idle(0);
	}

	/** The activity comes back, and its GL surface is made again. */
	public void resume() {
		controller.resume();
		// Always makes a new context on resume, as though the old one were lost; a GLSurfaceView
		// keeps its context when set to preserve it on pause.
		createSurface();
		idle(0);
	}

	/** Closes the app and starts it again on the same app data, as a new launch would. */
	public Device restart() {
		pause();
		controller.stop().destroy();
		// The old activity's windows go with it.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			dialog.dismiss();
		}
		return new Device();
	}

	/** Gathers the intents started and the dialogs shown since the last look. */
	void collect() {
		Intent intent;
		while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
			String text = intent.getStringExtra(Intent.EXTRA_TEXT);
			intents.add(intent.getAction() + " " + (intent.getData() != null ? intent.getData() : "")
					+ (text != null ? text.replace("\n", "\\n") : ""));
		}
	}

	public ShadowVibrator vibrator() {
		return shadowOf((android.os.Vibrator) activity.getSystemService(GameActivity.VIBRATOR_SERVICE));
	}

	public List<String> intents() {
		return intents;
	}

	/** The texts of the Android views that can be seen. */
	public List<String> viewTexts() {
		List<String> texts = new ArrayList<String>();
		for (TextView view : find(activity.rootLayout, TextView.class)) {
			if (view.isShown()) texts.add(view.getText().toString());
		}
		return texts;
	}

	public Object screen() {
		return get(activity, "currentScreen");
	}

	public RoomScene room() {
		Object screen = screen();
		return screen.getClass().getSimpleName().equals("GhostStage") ? (RoomScene) get(screen, "state") : null;
	}

	public String print() {
		StringBuilder out = new StringBuilder();
		Object screen = screen();
		out.append("screen ").append(screen.getClass().getSimpleName());
		out.append(" | GameScreen ").append(GameScreen.state).append(" NameEntry ").append(NameEntryScene.state);
		out.append(" LodgeEdit ").append(LodgeEditScene.state).append(" Room ").append(RoomScene.state);
		out.append(" textShowing ").append(RoomScene.textShowing);
		out.append(activity.isFinishing() ? " finishing" : "").append('\n');
		RoomScene room = room();
		if (room != null) {
			Object player = get(room, "player");
			Object position = get(player, "position");
			out.append("room ").append(room.roomName).append(" player ").append(get(position, "x")).append(',')
					.append(get(position, "y"));
			List<Object> actors = new ArrayList<Object>();
			for (Object actor : (List<?>) get(room, "actors")) actors.add(get(actor, "type"));
			out.append(" actors ").append(actors).append(room.snowActive ? " snowing" : "").append('\n');
			if (RoomScene.textShowing) {
				out.append("text ").append(room.speakerName).append(": ")
						.append(room.currentLine.replace("\n", "\\n")).append('\n');
				if (Boolean.TRUE.equals(get(room, "waitingChoice"))) {
					out.append("choices ").append(get(room, "choiceOptions")).append('\n');
				}
			}
			if (!room.tipTexts.isEmpty()) out.append("monologue ").append(room.tipTexts).append('\n');
			if (RoomScene.state == 4) {
				out.append("item list ").append(room.savedRecords.size()).append(" scrolled ").append(room.scrollPos).append('\n');
			}
		}
		if (screen instanceof GameScreen && (GameScreen.state == 2 || GameScreen.state == 3)) {
			out.append("slots ").append(jp.cysara.data.csv.MapData.slotNames()).append(jp.cysara.data.csv.MapData.slotTimes())
					.append(jp.cysara.data.csv.MapData.slotTitles()).append('\n');
		}
		if (room == null) printCloseUp(screen, out);
		out.append("views ").append(viewTexts()).append('\n');
		collect();
		out.append("intents ").append(intents).append('\n');
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (Dialog dialog : dialogs) {
			if (dialog.isShowing()) {
				out.append("dialog ");
				for (TextView view : find(dialog.getWindow().getDecorView(), TextView.class)) {
					if (view.isShown() && view.getText().length() > 0) {
						out.append('[').append(view.getText().toString().replace("\n", "\\n")).append(']');
					}
				}
				out.append('\n');
			}
		}
		if (ShadowToast.getTextOfLatestToast() != null) out.append("toast ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		out.append("bgm playing ").append(AssetManager.bgmPlaying).append(" paused ").append(AssetManager.bgmPaused).append('\n');
		ShadowVibrator vibrator = vibrator();
		out.append("vibrator ").append(vibrator.isVibrating() ? "on" : "off").append(" pattern ")
				.append(java.util.Arrays.toString(vibrator.getPattern())).append(" repeat ").append(vibrator.getRepeat())
				.append(" ms ").append(vibrator.getMilliseconds()).append('\n');
		if (SaveData.items != null) {
			List<String> owned = new ArrayList<String>();
			for (Object item : SaveData.items) {
				if (((jp.cysara.ghostlodge.SaveRecord) item).completed) owned.add(((jp.cysara.ghostlodge.SaveRecord) item).title);
			}
			out.append("items ").append(owned).append('\n');
		}
		if (SaveData.flags != null) {
			StringBuilder set = new StringBuilder();
			for (Object name : new java.util.TreeSet<Object>(SaveData.flags.keySet())) {
				if (!Integer.valueOf(0).equals(SaveData.flags.get(name))) set.append(name).append('=').append(SaveData.flags.get(name)).append(' ');
			}
			out.append("flags ").append(set).append('\n');
		}
		out.append("names ").append(SaveData.userLastName).append(' ').append(SaveData.userFirstName)
				.append(" shown ").append(GameActivity.surnameDefault).append(' ').append(GameActivity.givenNameDefault)
				.append(" volume ").append(SaveData.soundVolume).append(" speed ").append(SaveData.charSpeed)
				.append(" settings ").append(SaveData.settings).append('\n');
		return out.toString();
	}

	/** A close-up's message: its script player's line, while the player shows text. */
	static void printCloseUp(Object screen, StringBuilder out) {
		try {
			for (Field holder : screen.getClass().getDeclaredFields()) {
				Class<?> player = holder.getType();
				if (!player.getName().startsWith("jp.cysara.")) continue;
				for (Field shown : player.getDeclaredFields()) {
					if (Modifier.isStatic(shown.getModifiers()) && shown.getType() == boolean.class) {
						shown.setAccessible(true);
						holder.setAccessible(true);
						Object script = holder.get(screen);
						for (String name : new String[] { "currentLine", "currentText" }) {
							try {
								Object line = get(script, name);
								if (shown.getBoolean(null) && line instanceof String) {
									out.append("text ").append(((String) line).replace("\n", "\\n")).append('\n');
								}
							} catch (IllegalArgumentException noSuchField) {
								// the other name
							}
						}
						return;
					}
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	static <T> List<T> find(View view, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(view)) found.add(type.cast(view));
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(find(((ViewGroup) view).getChildAt(i), type));
			}
		}
		return found;
	}

	/** A field of any class in the object's class chain, even one the game keeps to itself. */
	public static Object get(Object object, String name) {
		try {
			return field(object.getClass(), name).get(object);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	public static void set(Object object, String name, Object value) {
		try {
			field(object.getClass(), name).set(object, value);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	static Field field(Class<?> type, String name) {
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new IllegalArgumentException(type + " has no field " + name);
	}
}
