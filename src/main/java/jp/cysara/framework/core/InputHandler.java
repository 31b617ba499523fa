/*
 * A source of touches; each call hands over what has queued since the last call.
 */
package jp.cysara.framework.core;

import java.util.List;

public interface InputHandler {
	/** The touches received since the previous call, oldest first. */
	List<TouchEvent> getTouchEvents();
}
