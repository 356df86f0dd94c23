package ru.ok.androidtv.model;

import androidx.leanback.widget.a0;
import androidx.leanback.widget.c_2;
import androidx.leanback.widget.i0;
import androidx.leanback.widget.m0;

public class RowItem extends i0 {
	private int position;
	private String key;

    public RowItem(a0 headerItem, m0 presenter, String key, int position) {
		super(headerItem, presenter);
		this.position = position;
	}

    public RowItem(a0 headerItem, c_2 presenter, String type, int position, String key) {
		super(headerItem, presenter);
		this.position = position;
		this.key = key;
	}

	public int getPosition() {
		return this.position;
	}

	/**
	 * Returns "unknown" for a null or empty key. Otherwise it returns the key lower-cased in the
	 * default locale.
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
