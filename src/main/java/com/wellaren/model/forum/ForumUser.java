/*
 * A forum user as Gson reads it from the forum server.
 */
package com.wellaren.model.forum;

public final class ForumUser {
    public long userId;
    public String userName;
    public String avatarUrl;
}
