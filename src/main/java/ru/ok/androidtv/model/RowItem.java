/*
 * Leanback list row that also carries a position and a string key.
 */
package ru.ok.androidtv.model;

import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

public class RowItem extends ListRow {
	private int position;
	private String key;

    public RowItem(HeaderItem headerItem, ObjectAdapter presenter, String key, int position) {
		super(headerItem, presenter);
		this.position = position;
		this.key = key;
	}

    public RowItem(HeaderItem headerItem, ArrayObjectAdapter presenter, String type, int position, String key) {
		super(headerItem, presenter);
		this.position = position;
		this.key = key;
	}

	public int getPosition() {
		return this.position;
	}

	/**
	 * Returns "unknown" for a null or empty key, otherwise the key lowercased in the default
	 * locale, so "Popular" gives "popular".
	 */
	public String getLowerKey() {
		String key = this.key;
		if (key == null || key.isEmpty()) {
			return "unknown";
		} else {
			return this.key.toLowerCase();
		}
	}
}
