/*
 * Abstract type whose subclasses each supply a text string through getText.
 */
package ru.ok.androidtv.model;

public abstract class Caption {
	public abstract String getText();
}
