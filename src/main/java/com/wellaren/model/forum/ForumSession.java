/*
 * Holds one forum module's config and signed-in user, and answers feature questions from them.
 */
package com.wellaren.model.forum;

/**
 * A forum module's config and signed-in user. Without a config every flag answers false.
 */
public final class ForumSession {
    public final long moduleId;
    /**
     * volatile because ForumStore replaces these from whatever thread runs its loads, and readers
     * on other threads must see the latest reference.
     */
    public volatile ForumConfig forumConfig;
    public volatile ForumUser user;

    public ForumSession(final long moduleId) {
        this.moduleId = moduleId;
    }

    public boolean isSignedIn() {
        return user != null;
    }

    public boolean isGuestSearchAllowed() {
        // Only the exact string "1" counts, so "true" or "yes" answer false.
        return forumConfig != null && "1".equals(forumConfig.guestSearchEnabled);
    }

    public boolean isRestricted() {
        return forumConfig != null && "1".equals(forumConfig.restricted);
    }

    public boolean supportsMessages() {
        return forumConfig != null && "1".equals(forumConfig.messagesEnabled);
    }

    public boolean supportsConversations() {
        return forumConfig != null && "1".equals(forumConfig.conversationsEnabled);
    }
}
