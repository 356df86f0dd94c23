/*
 * Holds two strings as a pair, read back through getFirst and getSecond; it has no setters.
 */
package ru.ok.androidtv.model;

public class KeyValue {
	private String second;
	private String first;

	public KeyValue(String first, String second) {
		this.first = first;
		this.second = second;
	}

	public String getSecond() {
		return second;
	}

	public String getFirst() {
		return first;
	}

}
