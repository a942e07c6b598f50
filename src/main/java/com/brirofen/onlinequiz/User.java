/*
 * An immutable value holding a player's id, name, email and image address. SharedPrefManager
 * builds one both when storing and when reading back; when nothing is stored, the id is -1 and the
 * strings are null.
 */
package com.brirofen.onlinequiz;

/**
 * The signed-up player as the quiz server returns it.
 */
public class User {

    private int id;
    private String username, email, imageURL;

    public User(int id, String username, String email, String imageURL) {
        this.id = id;
        this.username = username;
        this.email = email;
        this.imageURL = imageURL;
    }

    public int getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }

    public String getImageURL() {
        return imageURL;
    }
}
