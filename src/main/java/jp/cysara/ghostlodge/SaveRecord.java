/*
 * Serializable holder for one save slot's title, completion flag, slot number, date and summary,
 * all set by its constructor.
 */
package jp.cysara.ghostlodge;

import java.io.Serializable;

public class SaveRecord implements Serializable{
	public String title;
	public boolean completed;
	public int slot;
	public String date;
	public String summary;

	public SaveRecord(String title, boolean completed, int slot, String date, String summary) {
		super();
		this.title = title;
		this.completed = completed;
		this.slot = slot;
		this.date = date;
		this.summary = summary;
	}

}
