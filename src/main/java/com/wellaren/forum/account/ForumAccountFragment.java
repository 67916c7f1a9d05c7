/*
 * Shows a forum module's account screen as two cards. The account card's rows depend on whether
 * the user is signed in, and the forum card offers people and statistics rows. onActivityCreated
 * reads the module id, fetches the session from appContext.forumStore, hides both card views and
 * starts LoadCardsTask. That task loads the forum config and the user in the background, then
 * builds and shows both cards, rebuilds the options menu and fades out the progress bar. Tapping a
 * row starts a forum activity with ARG_MODULE_ID, and signing out clears the session's user and
 * saved credentials before SignOutTask runs.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.BaseFragment;
import com.wellaren.model.forum.ForumSession;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.death.note.anime.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the SearchView listener, so a submitted query from the action bar is turned into a
 * ForumSearchActivity launch by this fragment.
 */
public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {
    /**
     * Set in onCreate and read by nearly every method and inner class afterwards, so nothing here
     * may run before onCreate.
     */
    protected ApplicationContext appContext;
    /**
     * Session for this module, fetched once in onActivityCreated; the cards read its sign-in state
     * and forumConfig each time they are built, and the sign-out dialog sets its user to null.
     */
    private ForumSession account;
    private CardViewNative accountCard;
    private CardViewNative forumCard;
    private SearchView searchView;
    /**
     * The most recent load; the refresh action checks its state so two loads never run at once
     * from the menu.
     */
    private LoadCardsTask loadTask;

    /**
     * Read from the fragment arguments and passed on as ARG_MODULE_ID to every activity this
     * fragment starts and to every forumStore call.
     */
    protected long moduleId;
    /**
     * Kept so onQueryTextSubmit can collapse the search view after launching the search; stays
     * null until onCreateOptionsMenu runs.
     */
    protected MenuItem searchItem = null;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the host never calls onCreateOptionsMenu, so neither refresh nor search
        // would appear.
        this.setHasOptionsMenu(true);
        // The application object must be an ApplicationContext, otherwise this cast throws and the
        // fragment cannot be created.
        appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                                   final Bundle savedInstanceState) {
        View view = null;
        // Only the exact string "DARK" picks the dark layout; any other theme value falls back to
        // the light one. The same test is repeated for row layouts, header title colours and
        // default avatars.
        if (appContext.config.theme.PrimaryBgColor.equals("DARK")) {
            view = inflater.inflate(R.layout.forum_account_dark, null);
        } else {
            view = inflater.inflate(R.layout.forum_account_light, null);
        }

        return view;
    }

    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Bundle.getLong returns 0 when the key is absent, so a fragment created without arguments
        // containing ARG_MODULE_ID would query the store for module 0.
        moduleId = getArguments().getLong("ARG_MODULE_ID");
        // Must run before the cards or the menu are built, since both read this session.
        account = appContext.forumStore.getSession(moduleId);

        // The card views are looked up in the activity rather than the fragment view, so the
        // layout must already be attached when onActivityCreated runs. Both stay hidden until
        // LoadCardsTask fills them.
        accountCard = (CardViewNative) getActivity().findViewById(R.id.card_account);
        accountCard.setVisibility(View.GONE);

        forumCard = (CardViewNative) getActivity().findViewById(R.id.card_forum);
        forumCard.setVisibility(View.GONE);

        // The first load starts here; later loads come from the refresh item and from
        // onActivityResult.
        loadTask = new LoadCardsTask();
        loadTask.execute();
    }

    @Override
    public final void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        //set the menu
        inflater.inflate(R.menu.forum_browse_option_menu, menu);

        // Any failure during menu setup is logged and leaves the menu as it was inflated,
        // including a colour string that Color.parseColor rejects.
        try {
            final MenuItem refreshItem = menu.findItem(R.id.menu_refresh);

            searchItem = menu.findItem(R.id.menu_search);

            // Search is shown only when guests may search or the user is signed in, and only
            // inside MainActivity. The menu can be built before the session has loaded, which is
            // why LoadCardsTask invalidates the menu so this test runs again.
            if ((account.isGuestSearchAllowed() || account.isSignedIn()) && getActivity() instanceof MainActivity) {
                searchItem.setVisible(true);
                searchView = (SearchView) searchItem.getActionView();
                try {
                    searchView.setIconifiedByDefault(true);
                    searchView.setQueryHint(getString(R.string.search_hint));
                    // The searchable info comes from the host activity's component; if no
                    // SearchManager is returned, the view keeps working through the listeners set
                    // below.
                    final SearchManager searchManager = (SearchManager) appContext
                            .getSystemService(Context.SEARCH_SERVICE);
                    if (null != searchManager) {
                        final SearchableInfo si = searchManager
                                .getSearchableInfo(getActivity().getComponentName());
                        searchView.setSearchableInfo(si);
                    }

                    // Query submission is handled by onQueryTextSubmit in this fragment rather
                    // than by the searchable configuration alone.
                    searchView.setOnQueryTextListener(this);
                    searchView.setOnCloseListener(this);
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }
                // Picks icon colours from the action bar background: when ColorUtils reports white
                // as the contrasting colour, the white refresh and search icons are used;
                // otherwise the black ones are.
                if (ColorUtils.getContrastColor(Color.parseColor(appContext.config.theme.ActionBarBgColor)) == Color.WHITE) {
                    refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
                    searchItem.setIcon(R.drawable.ic_search_white_24dp);
                } else {
                    refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
                    searchItem.setIcon(R.drawable.ic_search_black_24dp);
                }
            } else {
                // Hiding the item keeps the search view unset, so the listener methods are not
                // reached in this case.
                searchItem.setVisible(false);
            }
        } catch (final Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                // A tap during a running load is ignored; a new task starts only when there is no
                // task yet or the last one has reached FINISHED. The tap is still passed to the
                // superclass afterwards.
                if (loadTask == null || loadTask.state == BackgroundTask.TaskState.FINISHED) {
                    loadTask = new LoadCardsTask();
                    loadTask.execute();
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onActivityResult(final int requestCode, final int resultCode,
                                       final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 111 reloads the cards; results with any other code leave the screen as
        // it is.
        if (requestCode == 111) {
            loadTask = new LoadCardsTask();
            loadTask.execute();
        }
    }

    @Override
    public final boolean onClose() {
        // Returning false lets SearchView handle closing in its default way.
        return false;
    }

    @Override
    public final boolean onQueryTextSubmit(final String query) {
        // Create Intent
        final Intent intent = new Intent(appContext, ForumSearchActivity.class);
        // The search activity gets the module id and the raw query text; no checks on the query
        // are made here.
        intent.putExtra("ARG_MODULE_ID", moduleId);
        intent.putExtra("ARG_SEARCH_QUERY", query);

        // Start ForumSearchActivity
        appContext.startActivity(intent);
        // Collapsing the item returns the action bar to its normal state once the search screen
        // opens. Returning true marks the submission as handled, so SearchView does not run its
        // own default submit handling.
        searchItem.collapseActionView();
        return true;
    }

    @Override
    public final boolean onQueryTextChange(final String newText) {
        // Typing is not handled here; returning false leaves it to SearchView.
        return false;
    }

    /**
     * List card with a People row and a Statistics row. The rows are created in initChildren and
     * drawn in setupChildView; taps are dispatched by each ForumCardItem.
     */
    public final class ForumCard extends CardWithList {
        private List<CardWithList.ListObject> items;

        public ForumCard(final Context context) {
            super(context);
        }

        @Override
        protected final CardHeader initCardHeader() {
            // avatarUrl is never set on this header, so setupInnerViewElements always hides its
            // icon.
            ForumCardHeader header = new ForumCardHeader(mContext);
            header.mTitle = getString(R.string.forum);

            return header;
        }

        @Override
        protected final void initCard() {
            // The card is built after loading has finished, so it has no progress bar of its own.
            setUseProgressBar(false);
        }

        @Override
        protected final List<CardWithList.ListObject> initChildren() {
            items = new ArrayList<>();
            // People is offered only when the config is loaded and the session is not restricted,
            // and then only if guests may browse people ("1") or the user is signed in. For
            // example, a signed-out guest with guestPeopleEnabled "0" sees only Statistics.
            if (account.forumConfig != null && !account.isRestricted()
                    && (account.forumConfig.guestPeopleEnabled != null && account.forumConfig.guestPeopleEnabled.equals("1")
                    || account.isSignedIn())) {
                final ForumCardItem card = new ForumCardItem(this);
                card.title = getString(R.string.people);
                card.action = "PEOPLE";
                card.iconRes = R.drawable.ic_group_grey600_48dp;
                items.add(card);
            }

            // Statistics is added in every case, so this card always has at least one row.
            final ForumCardItem card = new ForumCardItem(this);
            card.title = getString(R.string.statistics);
            card.action = "STATISTICS";
            card.iconRes = R.drawable.ic_view_list_grey600_18dp;
            items.add(card);
            return items;
        }

        @Override
        public final View setupChildView(final CardWithList.ListObject cardItem, final View view) {
            final TextView rowLabel = (TextView) view.findViewById(R.id.row_label);
            final TextView rowValue = (TextView) view.findViewById(R.id.row_value);
            final ImageView icon = (ImageView) view.findViewById(R.id.icon);

            // The cast holds because initChildren puts only ForumCardItem objects into the list.
            final ForumCardItem item = (ForumCardItem) cardItem;

            rowLabel.setText(item.title);
            rowValue.setText(item.value);
            icon.setImageResource(item.iconRes);
            // The same semi-transparent blue tint (alpha 200 of 255) is applied to every row icon
            // whatever the theme.
            icon.setColorFilter(Color.argb(200, 60, 178, 239));

            return view;
        }

        @Override
        public final int getChildLayoutId() {
            final int layout;
            // Both row layouts must contain row_label, row_value and icon, because setupChildView
            // looks up those ids without null checks.
            if (appContext.config.theme.PrimaryBgColor.equals("DARK")) {
                layout = R.layout.forum_account_cardwithlist_item_dark;
            } else {
                layout = R.layout.forum_account_cardwithlist_item_light;
            }
            return layout;
        }

        /**
         * Header for the forum card: an optional avatar from avatarUrl and the title coloured for
         * the theme.
         */
        public final class ForumCardHeader extends CardHeader {
            public String avatarUrl;

            public ForumCardHeader(final Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public final void setupInnerViewElements(final View view) {
                // Each view lookup is null-checked, so a header layout without the icon or title
                // view is tolerated.
                if (view != null) {
                    SimpleDraweeView avatar = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (avatar != null) {
                        // A null or empty URL hides the avatar view completely instead of showing
                        // a placeholder.
                        if (TextUtils.isEmpty(avatarUrl)) {
                            avatar.setVisibility(View.GONE);
                        } else {
                            try {
                                // setOldController lets Fresco reuse the existing controller when
                                // the header is rebound. A failure to build the request is logged
                                // and leaves the avatar as it was.
                                avatar.setController(Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl)).build())
                                        .setTapToRetryEnabled(false)
                                        .setOldController(avatar.getController())
                                        .build());
                            } catch (Exception ex) {
                                ErrorLogger.log(ex);
                            }
                        }
                    }

                    TextView title = (TextView) view.findViewById(R.id.card_header_title);
                    if (title != null) {
                        title.setText(mTitle);

                        if (appContext.config.theme.PrimaryBgColor.equals("DARK")) {
                            title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }

        /**
         * One forum card row; action is the string that onItemClick matches to choose the activity
         * to open.
         */
        public final class ForumCardItem extends CardWithList.DefaultListObject {
            public String title;
            public String value;
            public int iconRes;
            public String action;

            public ForumCardItem(final Card parentCard) {
                super(parentCard);

                // set on click listener
                setOnItemClickListener(
                        new CardWithList.OnItemClickListener() {
                            @Override
                            public void onItemClick(final CardWithList.ListObject cardItem) {

                                final ForumCardItem item = (ForumCardItem) cardItem;

                                // Only STATISTICS and PEOPLE open anything; any other action
                                // string makes the tap do nothing.
                                if (item.action.equals("STATISTICS")) {
                                    final Intent intent = new Intent(appContext, ForumStatisticsActivity.class);
                                    intent.putExtra("ARG_MODULE_ID", moduleId);
                                    appContext.startActivity(intent);
                                } else if (item.action.equals("PEOPLE")) {
                                    final Intent intent = new Intent(appContext, ForumPeopleActivity.class);
                                    intent.putExtra("ARG_MODULE_ID", moduleId);
                                    appContext.startActivity(intent);
                                }
                            }
                        });
            }
        }
    }

    /**
     * List card for sign-in state: signed out it offers sign in and maybe sign up; signed in it
     * offers messaging, profile and sign out. Taps are dispatched by AccountCardItem.
     */
    public final class AccountCard extends CardWithList {
        private List<CardWithList.ListObject> items;

        public AccountCard(final Context context) {
            super(context);
        }

        @Override
        protected final CardHeader initCardHeader() {
            AccountCardHeader header = new AccountCardHeader(mContext);
            // The user's name and avatar appear only when signed in with a non-empty user name;
            // otherwise the header shows the generic account title with no avatar URL.
            if (account.isSignedIn() && !TextUtils.isEmpty(account.user.userName)) {
                header.mTitle = account.user.userName;
                header.avatarUrl = account.user.avatarUrl;
            } else {
                header.mTitle = getString(R.string.account);
            }
            return header;
        }

        @Override
        protected final void initCard() {
            setUseProgressBar(false);
        }

        @Override
        protected final List<CardWithList.ListObject> initChildren() {
            items = new ArrayList<>();

            // Signed out: Sign in is always present, and Sign up follows only when the config is
            // loaded and signUpEnabled is "1".
            if (!account.isSignedIn()) {
                final AccountCardItem card = new AccountCardItem(this);
                card.title = getString(R.string.sign_in);
                card.action = "SIGNIN";
                card.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(card);
            }

            if (!account.isSignedIn() && account.forumConfig != null && account.forumConfig.signUpEnabled != null
                    && account.forumConfig.signUpEnabled.equals("1")) {
                final AccountCardItem card = new AccountCardItem(this);
                card.title = getString(R.string.sign_up);
                card.action = "SIGNUP";
                card.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(card);
            }

            // Signed in: rows appear in the order Messages, Conversations, Profile, Sign out, and
            // the first two only if the session supports them. For example, supporting
            // conversations but not messages gives three rows.
            if (account.isSignedIn() && account.supportsMessages()) {
                final AccountCardItem card = new AccountCardItem(this);
                card.title = getString(R.string.messages);
                card.action = "MESSAGE";
                card.iconRes = R.drawable.ic_message_grey600_18dp;
                items.add(card);
            }

            if (account.isSignedIn() && account.supportsConversations()) {
                final AccountCardItem card = new AccountCardItem(this);
                card.title = getString(R.string.conversations);
                card.action = "CONVERSATION";
                card.iconRes = R.drawable.ic_message_grey600_18dp;
                items.add(card);
            }

            if (account.isSignedIn()) {
                final AccountCardItem card = new AccountCardItem(this);
                card.title = getString(R.string.profile);
                card.action = "PROFILE";
                card.iconRes = R.drawable.ic_account_circle_grey600_48dp;
                items.add(card);
            }

            if (account.isSignedIn()) {
                final AccountCardItem card = new AccountCardItem(this);
                card.title = getString(R.string.sign_out);
                card.action = "SIGNOUT";
                card.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(card);
            }

            return items;
        }

        @Override
        public final View setupChildView(final CardWithList.ListObject cardItem, final View view) {
            final TextView rowLabel = (TextView) view.findViewById(R.id.row_label);
            final TextView rowValue = (TextView) view.findViewById(R.id.row_value);
            final ImageView icon = (ImageView) view.findViewById(R.id.icon);

            // The cast holds because initChildren puts only AccountCardItem objects into the list.
            final AccountCardItem item = (AccountCardItem) cardItem;

            rowLabel.setText(item.title);
            rowValue.setText(item.value);
            icon.setImageResource(item.iconRes);
            icon.setColorFilter(Color.argb(200, 60, 178, 239));

            return view;
        }

        @Override
        public final int getChildLayoutId() {
            final int layout;
            if (appContext.config.theme.PrimaryBgColor.equals("DARK")) {
                layout = R.layout.forum_account_cardwithlist_item_dark;
            } else {
                layout = R.layout.forum_account_cardwithlist_item_light;
            }
            return layout;
        }

        /**
         * Header for the account card. Unlike the forum header, it always shows an avatar, using a
         * default image when there is no URL.
         */
        public final class AccountCardHeader extends CardHeader {
            public String avatarUrl;

            public AccountCardHeader(final Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public final void setupInnerViewElements(final View view) {
                if (view != null) {
                    SimpleDraweeView avatar = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (avatar != null) {
                        try {
                            // With no avatar URL, the built-in default avatar for the current
                            // theme is loaded by resource id instead of hiding the view.
                            if (TextUtils.isEmpty(avatarUrl)) {
                                if (appContext.config.theme.PrimaryBgColor.equals("DARK")) {
                                    avatar.setController(Fresco.newDraweeControllerBuilder()
                                            .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark).build())
                                            .setTapToRetryEnabled(false)
                                            .setOldController(avatar.getController())
                                            .build());
                                } else {
                                    avatar.setController(Fresco.newDraweeControllerBuilder()
                                            .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light).build())
                                            .setTapToRetryEnabled(false)
                                            .setOldController(avatar.getController())
                                            .build());
                                }
                            } else {
                                // A remote avatar is loaded through Fresco from the URL copied
                                // from the session user in initCardHeader.
                                avatar.setController(Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl)).build())
                                        .setTapToRetryEnabled(false)
                                        .setOldController(avatar.getController())
                                        .build());
                            }
                        } catch (Exception ex) {
                            // A malformed URL or builder failure is logged; the title below is
                            // still set because it is outside this try.
                            ErrorLogger.log(ex);
                        }
                    }

                    TextView title = (TextView) view.findViewById(R.id.card_header_title);
                    if (title != null) {
                        title.setText(mTitle);

                        if (appContext.config.theme.PrimaryBgColor.equals("DARK")) {
                            title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }

        /**
         * This class represents a single section in the list
         */
        public final class AccountCardItem extends CardWithList.DefaultListObject {
            /**
             * Label shown in the row; set by initChildren from a string resource.
             */
            public String title;
            public String value;
            public int iconRes;
            /**
             * Matched in onItemClick; initChildren sets it on every row, and an unmatched value
             * makes the tap do nothing.
             */
            public String action;

            public AccountCardItem(final Card parentCard) {
                super(parentCard);

                // set on click listener
                setOnItemClickListener(
                        new CardWithList.OnItemClickListener() {
                            @Override
                            public void onItemClick(final CardWithList.ListObject cardItem) {
                                // Each branch passes the module id so the opened activity works on
                                // the same forum session.
                                final AccountCardItem item = (AccountCardItem) cardItem;
                                if (item.action.equals("MESSAGE")) {
                                    final Intent intent = new Intent(appContext,
                                            ForumMessageActivity.class);
                                    intent.putExtra("ARG_MODULE_ID", moduleId);
                                    appContext.startActivity(intent);
                                } else if (item.action.equals("CONVERSATION")) {
                                    final Intent intent = new Intent(appContext,
                                            ForumConversationActivity.class);
                                    intent.putExtra("ARG_MODULE_ID", moduleId);
                                    appContext.startActivity(intent);
                                } else if (item.action.equals("SETTINGS")) {
                                    final Intent intent = new Intent(appContext,
                                            ForumSettingsActivity.class);
                                    intent.putExtra("ARG_MODULE_ID", moduleId);
                                    appContext.startActivity(intent);
                                } else if (item.action.equals("PEOPLE")) {
                                    final Intent intent = new Intent(appContext,
                                            ForumPeopleActivity.class);
                                    intent.putExtra("ARG_MODULE_ID", moduleId);
                                    appContext.startActivity(intent);
                                } else if (item.action.equals("PROFILE")) {
                                    // Checked again at tap time because the user may have signed
                                    // out since the card was built; the profile screen receives
                                    // the user's name and id.
                                    if (account.isSignedIn()) {
                                        final Intent intent = new Intent(appContext,
                                                ForumProfileActivity.class);
                                        intent.putExtra("ARG_MODULE_ID", moduleId);
                                        intent.putExtra("ARG_USER_NAME",
                                                account.user.userName);
                                        intent.putExtra("ARG_USER_ID",
                                                account.user.userId);
                                        appContext.startActivity(intent);
                                    }
                                } else if (item.action.equals("SIGNIN")) {
                                    final Intent intent = new Intent(appContext,
                                            ForumSignInActivity.class);
                                    intent.putExtra("ARG_MODULE_ID", moduleId);
                                    // Sign in and sign up start through the host activity with
                                    // request codes 3 and 7, so their results are delivered to the
                                    // activity.
                                    getActivity().startActivityForResult(intent, 3);
                                } else if (item.action.equals("SIGNUP")) {
                                    final Intent intent = new Intent(appContext,
                                            ForumSignUpActivity.class);
                                    intent.putExtra("ARG_MODULE_ID", moduleId);
                                    getActivity().startActivityForResult(intent, 7);
                                } else if (item.action.equals("SIGNOUT")) {

                                    // Sign-out needs confirmation; choosing No only dismisses the
                                    // dialog.
                                    new AlertDialog.Builder(getActivity())
                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                            .setMessage(
                                                    getString(R.string.sign_out_prompt))
                                            .setPositiveButton(
                                                    getString(R.string.yes),
                                                    new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(final DialogInterface dialog,
                                                                            final int which) {
                                                            // The local user and the saved cookies and user are
                                                            // cleared first, so the session counts as signed out
                                                            // at once. The server sign-out then runs in the
                                                            // background, and MainActivity's navigation is
                                                            // refreshed; the cards themselves are not rebuilt
                                                            // here.
                                                            account.user = null;
                                                            appContext.preferences.setForumCookies(account, null);
                                                            appContext.preferences.setForumUser(account, null);

                                                            // Sign out in the background
                                                            new SignOutTask().execute();

                                                            if (getActivity() instanceof MainActivity) {
                                                                ((MainActivity) getActivity()).refreshNavigation();
                                                            }
                                                        }

                                                    }).setNegativeButton(getString(R.string.no), null).show();

                                }
                            }
                        });
            }
        }
    }

    /**
     * Hides the progress bar when its fade-out finishes; without this the bar would reappear,
     * since an animation alone does not change visibility.
     */
    final class ProgressHideListener implements Animation.AnimationListener {
        private ProgressBar progressBar;

        public ProgressHideListener(final ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public final void onAnimationEnd(final Animation animation) {
            // Setting GONE also removes the bar from layout, so the cards can take its space.
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public final void onAnimationRepeat(final Animation animation) {

        }

        @Override
        public final void onAnimationStart(final Animation animation) {
        }
    }

    /**
     * Calls the store's signOut for this module and then clears the store's cookies and user on
     * the worker thread. The result needs no screen updates.
     */
    private final class SignOutTask extends BackgroundTask {
        private boolean loaded;

        private SignOutTask() {
        }

        @Override
        protected final void onPostExecute(final Object result) {
            try {
                // The fragment may have been detached while the request ran; this guard is the
                // only work done after it.
                if (!isAdded()) {
                    return;
                }
            } catch (final Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        protected final Object doInBackground() {
            // Runs after the dialog has already cleared the session user and saved credentials, so
            // the sign-out request must not depend on those fields.
            loaded = appContext.forumStore.signOut(moduleId);
            appContext.forumStore.cookies = null;
            appContext.forumStore.user = null;
            return null;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPreExecute() {
        }
    }

    /**
     * Loads the forum config and the user for this module off the main thread, then builds fresh
     * cards and fades out the progress bar.
     */
    private final class LoadCardsTask extends BackgroundTask {
        private LoadCardsTask() {
        }

        @Override
        protected final void onPostExecute(final Object result) {
            // A load can finish after the fragment has left its activity, so nothing is touched
            // unless it is still added.
            if (!isAdded()) {
                return;
            }

            // Init and Load Card with Inner Elements
            AccountCard card = new AccountCard(appContext);
            // Each card is initialised before it is attached; setCard is used the first time and
            // replaceCard on a reload, when a card is already shown.
            card.init();
            if (accountCard.getCard() == null) {
                accountCard.setCard(card);
            } else {
                accountCard.replaceCard(card);
            }
            accountCard.setVisibility(View.VISIBLE);

            // Init and Load Card with Inner Elements
            ForumCard forumCard = new ForumCard(appContext);
            forumCard.init();
            // The local variable shadows the field of the same name, so the view is reached
            // through ForumAccountFragment.this.
            if (ForumAccountFragment.this.forumCard.getCard() == null) {
                ForumAccountFragment.this.forumCard.setCard(forumCard);
            } else {
                ForumAccountFragment.this.forumCard.replaceCard(forumCard);
            }
            ForumAccountFragment.this.forumCard.setVisibility(View.VISIBLE);
            // The menu was made before the session loaded: Search follows the loaded session.
            getActivity().invalidateOptionsMenu();

            try {
                // The progress bar is faded rather than hidden at once; ProgressHideListener sets
                // it to GONE when the fade ends.
                if (getView() != null) {
                    final ProgressBar progress = (ProgressBar) getView().findViewById(R.id.progress);
                    Animation myFadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                    myFadeOutAnimation.setAnimationListener(new ProgressHideListener(progress));
                    progress.startAnimation(myFadeOutAnimation);
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        protected final Object doInBackground() {
            // Its Boolean result is not checked in onPostExecute, so the cards are built even when
            // loading failed, from whatever the session then holds.
            return loadAccount();
        }

        @Override
        protected final void onCancelled() {

        }

        /**
         * Fetches the forum config only if the session lacks one. If there is no user, it first
         * restores cookies and the user from preferences when the store has no credentials, then
         * loads the user. Any exception is logged and reported as false.
         */
        private Boolean loadAccount() {
            try {
                if (account.forumConfig == null) {
                    appContext.forumStore.loadForumConfig(moduleId);
                }

                if (account.user == null) {
                    // Credentials already held by the store are kept; saved preferences are used
                    // only when the store has none, such as after a restart.
                    if (!appContext.forumStore.hasCredentials()) {
                        String cookies = appContext.preferences.getForumCookies(account);
                        String user = appContext.preferences.getForumUser(account);
                        appContext.forumStore.setCredentials(cookies, user);
                    }

                    appContext.forumStore.loadUser(moduleId);
                }
                return true;
            } catch (Exception ex) {
                ErrorLogger.log(ex);
                return false;
            }
        }

        /**
         * Shows the progress bar before loading starts; a missing fragment view causes an
         * exception that is logged, and the load still runs.
         */
        @Override
        protected final void onPreExecute() {
            try {
                // Change progress' state
                final ProgressBar progress = (ProgressBar) getView().findViewById(R.id.progress);
                progress.setVisibility(View.VISIBLE);
            } catch (final Exception ex) {
                ErrorLogger.log(ex);
            }
        }

    }
}
