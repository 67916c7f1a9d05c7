/*
 * Gson reads a forum's config JSON into these string flags, and ForumSession compares them with
 * "1".
 */
package com.wellaren.model.forum;

/**
 * A forum's flags, each "1" or "0".
 */
public final class ForumConfig {
    public String signUpEnabled;
    public String guestPeopleEnabled;
    public String guestSearchEnabled;
    public String restricted;
    public String messagesEnabled;
    public String conversationsEnabled;
}
