/*
 * Robolectric tests of the forum account screen. Each test starts a StubServer at the configured
 * server URL, builds MainActivity (or a bare Activity hosting ForumAccountFragment) and waits
 * until the progress view is gone. It then reads the cards' rows, header views and options menu
 * through the small helpers below. Signed-in tests save the cookie "session=s-ada" in preferences
 * before launch, and the tests expect the user ada with id 7 and module id 1. Row taps are checked
 * through the intents Robolectric records, and sign-out through the alert dialog Robolectric
 * tracks.
 */
package com.wellaren.forum.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import com.death.note.anime.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.wellaren.Await;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.manager.ForumStore;
import com.wellaren.model.forum.ForumSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import it.gmariotti.cardslib.library.view.CardViewNative;
import stubserver.StubServer;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ForumAccountFragmentTest {
    /**
     * Set anew before each test: the app, the forum session of the configured module, and the stub
     * server.
     */
    private ApplicationContext app;
    private ForumSession session;
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
        // The session is fetched once here and read again after the fragment acts, for example
        // isSignedIn turning false after sign-out.
        session = app.forumStore.getSession(app.config.forumModuleId);
        // Started before any activity is built, so the first load on launch already reaches it.
        server = StubServer.start(app.config.serverUrl);
    }

    @After
    public void stopServer() {
        // Stopped after every test, so each test starts its own server on the same URL.
        server.stop();
    }

    /**
     * Runs MainActivity through its whole startup with setup(), then blocks until the progress
     * view is GONE. The tests take that as the sign that the cards are loaded, so every card
     * assertion must follow this wait.
     */
    private MainActivity launch() {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Await.until(() -> activity.findViewById(R.id.progress).getVisibility() == View.GONE);
        return activity;
    }

    private MainActivity launchSignedIn() {
        // The cookie must be saved before launch, because the startup load is where it is expected
        // to be picked up, as forumStore.cookies shows in
        // savedCookiesSignInAndProfileOpensTheUser.
        app.preferences.setForumCookies(session, "session=s-ada");
        return launch();
    }

    /**
     * Child 0 of a card is its header, so labels are read from child 1 onward; a card holding only
     * a header gives an empty list. Each row must hold a TextView with id row_label, or the cast
     * chain throws NullPointerException.
     */
    private static List<String> rows(final Activity activity, final int cardId) {
        final ViewGroup card = activity.findViewById(cardId);
        final List<String> rows = new ArrayList<>();
        for (int i = 1; i < card.getChildCount(); i++) {
            rows.add(((TextView) card.getChildAt(i).findViewById(R.id.row_label)).getText().toString());
        }
        return rows;
    }

    private static void tap(final Activity activity, final int cardId, final String row) {
        final ViewGroup card = activity.findViewById(cardId);
        // indexOf gives the row's position among the rows, and +1 skips the header. A label that
        // is not present gives -1, which lands on child 0, the header.
        card.getChildAt(rows(activity, cardId).indexOf(row) + 1).performClick();
    }

    private static View header(final Activity activity, final int cardId, final int viewId) {
        // Looks up a view inside the card's header, which is always child 0.
        return ((ViewGroup) activity.findViewById(cardId)).getChildAt(0).findViewById(viewId);
    }

    private static int avatarRes(final Activity activity) {
        // Reads the resource id kept by the stub SimpleDraweeView's controller. It is 0 when the
        // avatar was set from a Uri, since ImageRequestBuilder stores resId 0 for Uri sources.
        return ((SimpleDraweeView) header(activity, R.id.card_account, R.id.card_header_ico)).getController().request.resId;
    }

    private static MenuItem menuItem(final Activity activity, final int id) {
        // Reads the options menu recorded by Robolectric's shadow; findItem gives null for an id
        // not in the menu.
        return shadowOf(activity).getOptionsMenu().findItem(id);
    }

    @Test
    public void signedOutShowsAccountAndForumCards() {
        final MainActivity activity = launch();
        // The forum config is loaded even when nobody is signed in.
        assertTrue(session.forumConfig != null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.card_account).getVisibility());
        assertEquals("Account", ((TextView) header(activity, R.id.card_account, R.id.card_header_title)).getText());
        // The default light theme gives the light default avatar, set by resource id.
        assertEquals(R.drawable.default_avatar_light, avatarRes(activity));
        assertEquals(List.of("Sign in", "Sign up"), rows(activity, R.id.card_account));

        assertEquals("Forum", ((TextView) header(activity, R.id.card_forum, R.id.card_header_title)).getText());
        // The forum card's header keeps its icon hidden.
        assertEquals(View.GONE, header(activity, R.id.card_forum, R.id.card_header_ico).getVisibility());
        assertEquals(List.of("People", "Statistics"), rows(activity, R.id.card_forum));
        final ImageView icon = ((ViewGroup) activity.findViewById(R.id.card_forum)).getChildAt(1).findViewById(R.id.icon);
        // Each forum row's icon is tinted with alpha 200 over red 60, green 178, blue 239, drawn
        // on top with SRC_ATOP.
        assertEquals(new PorterDuffColorFilter(Color.argb(200, 60, 178, 239), PorterDuff.Mode.SRC_ATOP),
                icon.getColorFilter());
        // Search stays hidden while signed out.
        assertFalse(menuItem(activity, R.id.menu_search).isVisible());
    }

    @Test
    public void darkThemeUsesDarkLayouts() {
        // Changed before launch so that the cards are built with the dark theme.
        app.config.theme.PrimaryBgColor = "DARK";
        final MainActivity activity = launch();
        assertEquals(R.drawable.default_avatar_dark, avatarRes(activity));
        assertEquals(app.getColor(R.color.theme_dark_title),
                ((TextView) header(activity, R.id.card_forum, R.id.card_header_title)).getCurrentTextColor());
        final TextView row = ((ViewGroup) activity.findViewById(R.id.card_forum)).getChildAt(1).findViewById(R.id.row_label);
        // Dark rows draw their labels in white.
        assertEquals(Color.WHITE, row.getCurrentTextColor());
    }

    @Test
    public void savedCookiesSignInAndProfileOpensTheUser() {
        final MainActivity activity = launchSignedIn();
        // The saved cookie has reached the store by the end of launch.
        assertEquals("session=s-ada", app.forumStore.cookies);
        assertEquals("ada", ((TextView) header(activity, R.id.card_account, R.id.card_header_title)).getText());
        // The avatar now comes from a Uri, so avatarRes would give 0; the Uri string is checked
        // instead.
        assertEquals("avatars/ada.png", ((SimpleDraweeView) header(activity, R.id.card_account, R.id.card_header_ico))
                .getController().request.uri.toString());
        // Signed in, the account card swaps Sign in and Sign up for these three rows.
        assertEquals(List.of("Messages", "Profile", "Sign out"), rows(activity, R.id.card_account));

        tap(activity, R.id.card_account, "Profile");
        // Read from the application's record of started activities, not from the activity's list
        // of requests for a result.
        final Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ForumProfileActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("ada", intent.getStringExtra("ARG_USER_NAME"));
        // The profile screen receives ada's user id 7 and module id 1.
        assertEquals(7L, intent.getLongExtra("ARG_USER_ID", 0));
        assertEquals(1L, intent.getLongExtra("ARG_MODULE_ID", 0));
    }

    @Test
    public void rowTapsStartTheirScreens() {
        final MainActivity activity = launch();
        tap(activity, R.id.card_forum, "Statistics");
        final Intent statistics = shadowOf(app).getNextStartedActivity();
        assertEquals(ForumStatisticsActivity.class.getName(), statistics.getComponent().getClassName());
        assertEquals(1L, statistics.getLongExtra("ARG_MODULE_ID", 0));
        // The statistics intent must carry FLAG_ACTIVITY_NEW_TASK.
        assertTrue((statistics.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        tap(activity, R.id.card_account, "Sign in");
        // Sign in and Sign up start for a result, with request codes 3 and 7. Code 3 coming back
        // does not reload the cards, as resultCode111ReloadsTheCards shows.
        final ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ForumSignInActivity.class.getName(), signIn.intent.getComponent().getClassName());
        assertEquals(3, signIn.requestCode);
        tap(activity, R.id.card_account, "Sign up");
        final ShadowActivity.IntentForResult signUp = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ForumSignUpActivity.class.getName(), signUp.intent.getComponent().getClassName());
        assertEquals(7, signUp.requestCode);
    }

    @Test
    public void signOutAsksThenClearsTheSession() throws Exception {
        final MainActivity activity = launchSignedIn();
        // Signed in, the search item is visible.
        assertTrue(menuItem(activity, R.id.menu_search).isVisible());

        tap(activity, R.id.card_account, "Sign out");
        // The negative button cancels, so both the session and the saved cookie must stay.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Waits for the dialog to close before checking that nothing changed.
        Await.until(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(session.isSignedIn());
        assertEquals("session=s-ada", app.preferences.getForumCookies(session));

        tap(activity, R.id.card_account, "Sign out");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button confirms. The session, the saved cookie and the saved user are
        // cleared, then the store's cookies. The store's cookies are awaited on their own so the
        // check does not run before they are cleared.
        Await.until(() -> !session.isSignedIn());
        assertNull(app.preferences.getForumCookies(session));
        assertNull(app.preferences.getForumUser(session));
        Await.until(() -> app.forumStore.cookies == null);
        // Search hides again once signed out.
        assertFalse(menuItem(activity, R.id.menu_search).isVisible());

        // A fresh store sends the old cookie to the server, and loadUser leaves it signed out. So
        // the server ended the session too, not only the app.
        final ForumStore store = new ForumStore(app.config.serverUrl);
        store.setCredentials("session=s-ada", null);
        store.loadUser(1);
        assertFalse(store.getSession(1).isSignedIn());
    }

    @Test
    public void signOutWorksInAnotherHost() {
        app.preferences.setForumCookies(session, "session=s-ada");
        // A plain Activity hosts the fragment instead of MainActivity, with the module id passed
        // as ARG_MODULE_ID. This shows that sign-out needs nothing from MainActivity.
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final ForumAccountFragment fragment = new ForumAccountFragment();
        final Bundle args = new Bundle();
        args.putLong("ARG_MODULE_ID", app.config.forumModuleId);
        fragment.setArguments(args);
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        Await.until(() -> activity.findViewById(R.id.progress).getVisibility() == View.GONE);

        tap(activity, R.id.card_account, "Sign out");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Await.until(() -> app.forumStore.cookies == null);
        assertFalse(session.isSignedIn());
    }

    @Test
    public void refreshReloadsTheCardsWithTheSameConfig() {
        final MainActivity activity = launch();
        // The current card object and forum config are kept to compare after the refresh.
        final Object card = ((CardViewNative) activity.findViewById(R.id.card_account)).getCard();
        final Object config = session.forumConfig;
        assertEquals(R.drawable.ic_refresh_white_24dp,
                shadowOf(menuItem(activity, R.id.menu_refresh).getIcon()).getCreatedFromResId());

        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        // Right after the click the progress view shows again.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress).getVisibility());
        Await.until(() -> activity.findViewById(R.id.progress).getVisibility() == View.GONE);
        // A new card object is built while the session keeps the very same config object, so
        // refresh does not replace the config.
        assertNotSame(card, ((CardViewNative) activity.findViewById(R.id.card_account)).getCard());
        assertSame(config, session.forumConfig);
    }

    @Test
    public void searchSubmitStartsForumSearch() {
        final MainActivity activity = launchSignedIn();
        final MenuItem search = menuItem(activity, R.id.menu_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("dragons", true);

        final Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ForumSearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("dragons", intent.getStringExtra("ARG_SEARCH_QUERY"));
        assertEquals(1L, intent.getLongExtra("ARG_MODULE_ID", 0));
        // After submit the search action view is collapsed again.
        assertFalse(search.isActionViewExpanded());
    }

    @Test
    public void resultCode111ReloadsTheCards() {
        final MainActivity activity = launch();
        final CardViewNative accountCard = activity.findViewById(R.id.card_account);
        final Object card = accountCard.getCard();
        // Found in android.R.id.content, the container MainActivity adds it to.
        final ForumAccountFragment fragment =
                (ForumAccountFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);

        // With 3 as the first argument, the sign-in code, the cards are not rebuilt, and the same
        // card object stays.
        fragment.onActivityResult(3, Activity.RESULT_OK, null);
        Await.until(() -> true);
        assertSame(card, accountCard.getCard());

        // With 111 as the first argument the cards are rebuilt; the wait ends once a new card
        // object appears.
        fragment.onActivityResult(111, Activity.RESULT_OK, null);
        Await.until(() -> card != accountCard.getCard());
    }
}
