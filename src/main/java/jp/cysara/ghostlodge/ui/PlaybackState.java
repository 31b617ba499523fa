/*
 * Lists five playback states, whose ordinals follow declaration order.
 */
package jp.cysara.ghostlodge.ui;

enum PlaybackState{
	Initialized,Running,Paused,Finished,Idle
}
