/*
 * Pairs a KeyValue with a ChannelPage in two public final fields.
 */
package ru.ok.androidtv.model;

public class Selection {
	public final KeyValue keyValue;
	public final ChannelPage detail;

	public Selection(KeyValue keyValue, ChannelPage detail) {
		this.keyValue = keyValue;
		this.detail = detail;
	}
}
