/*
 * Starts the stub server at the configured URL, opens MainActivity, and waits for its progress
 * view to disappear. It then prints the visible text of the account and forum cards, and
 * afterwards that of the sign-in container. The server stops even if a step fails.
 */
package com.wellaren;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.death.note.anime.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.auth.AuthActivity;
import com.wellaren.context.ApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Starts the app under Robolectric, its host here, against the stub server, and prints what its
 * two launcher screens show. Not a test: the README's start command runs it by name.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() throws Exception {
        final StubServer server = StubServer.start(
                ((ApplicationContext) RuntimeEnvironment.getApplication()).config.serverUrl);
        try {
            final Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Results arrive on the main looper, so it must be run; R.id.progress going GONE marks
            // that loading has ended.
            Await.until(() -> main.findViewById(R.id.progress).getVisibility() == View.GONE);
            System.out.println("== MainActivity");
            print(main.findViewById(R.id.card_account));
            print(main.findViewById(R.id.card_forum));
            System.out.println("== AuthActivity");
            // Built with no extras, so only manifest meta-data shapes this screen.
            print(Robolectric.buildActivity(AuthActivity.class).setup().get().findViewById(R.id.auth_container));
        } finally {
            server.stop();
        }
    }

    private static void print(final View view) {
        // An invisible view hides its whole subtree from the printout.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // EditText is checked first because it is also a TextView; its hint is printed in brackets
        // instead of its text.
        if (view instanceof EditText) {
            System.out.println("[" + ((EditText) view).getHint() + "]");
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            // Children are visited depth first, in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
