/*
 * Reads the app config once at process start, then builds the preferences, forum store and auth
 * manager that screens reach by casting getApplicationContext(). Both network objects take the
 * config's serverUrl.
 */
package com.wellaren.context;

import android.app.Application;
import android.content.Intent;

import com.google.gson.Gson;
import com.wellaren.manager.AuthManager;
import com.wellaren.manager.ForumStore;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

public final class ApplicationContext extends Application {
    public AppConfig config;
    public Preferences preferences;
    public ForumStore forumStore;
    public AuthManager authManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // try-with-resources closes the asset stream even when parsing fails.
        try (Reader reader = new InputStreamReader(getAssets().open("config.json"), StandardCharsets.UTF_8)) {
            config = new Gson().fromJson(reader, AppConfig.class);
        } catch (IOException ex) {
            // Without a config nothing else can be built, so startup aborts here.
            throw new IllegalStateException("config.json cannot be read", ex);
        }
        preferences = new Preferences(getSharedPreferences("app", MODE_PRIVATE));
        // Must follow the config read, because both stores take serverUrl from it.
        forumStore = new ForumStore(config.serverUrl);
        authManager = new AuthManager(config.serverUrl);
    }

    /**
     * Screens are started from this context, which Android allows only in a new task.
     */
    @Override
    public void startActivity(final Intent intent) {
        // Adds the flag to the caller's own intent, which still carries it after the call.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        super.startActivity(intent);
    }
}
