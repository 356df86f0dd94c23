/*
 * Chat comment holding its text, author name and avatar URL behind getters only; toString prints
 * text and author but leaves out the avatar URL.
 */
package ru.ok.androidtv.chat;

public class Comment {
    private String text;
    private String author;
    private String avatarUrl;

    public Comment(String text, String author, String avatarUrl) {
        this.text = text;
        this.author = author;
        this.avatarUrl = avatarUrl;
    }

    public String getAuthor() {
        return author;
    }
    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return "Comment{" +
                "text='" + text + '\'' +
                ", author='" + author + '\'' +
                '}';
    }
}
