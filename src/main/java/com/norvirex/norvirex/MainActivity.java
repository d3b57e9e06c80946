/*
 * Hosts one tournament's pages in a single container, switched from a side drawer, a horizontal
 * top bar or showFragmentAt, with the about page added on first start and returned to on back.
 * onCreate reads tournamentId from the intent, builds the toolbar, drawer header and top bar, then
 * requests the tournament detail. A successful parse of that detail fills tournamentJson,
 * teamsJson, tournamentModel and smartNrrEnabled, feeds the about page and only then requests
 * sponsors. Each switch begins a fresh transaction in the shared fragmentTransaction field and
 * commits it, and most switches call refreshFragment, which starts the page's load 500 ms later.
 * useDarkIcons records the current page style so onCreateOptionsMenu can tint the toolbar icons
 * after invalidateOptionsMenu.
 */
package com.norvirex.norvirex;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.norvirex.android.showcase.ShowcaseClickListener;
import com.norvirex.android.showcase.ShowcaseViewBuilder;
import com.norvirex.android.util.AppConstants;
import com.norvirex.android.util.CommonUtils;
import com.norvirex.android.util.CustomTypefaceSpan;
import com.norvirex.android.util.PreferenceUtil;
import com.norvirex.android.util.ProgressBarAnimation;
import com.norvirex.android.view.CircleImageView;
import com.norvirex.android.view.StartSnapHelper;
import com.norvirex.android.view.TextView;
import com.norvirex.norvirex.api.ApiCallManager;
import com.norvirex.norvirex.api.CallbackAdapter;
import com.norvirex.norvirex.api.response.BaseResponse;
import com.norvirex.norvirex.api.response.ErrorResponse;
import com.norvirex.norvirex.login.SignUpActivity;
import com.norvirex.norvirex.model.TopMenu;
import com.norvirex.norvirex.model.TournamentModel;
import com.norvirex.norvirex.model.User;
import com.norvirex.norvirex.tournament.AboutUsFragment;
import com.norvirex.norvirex.tournament.AssociationMainActivity;
import com.norvirex.norvirex.tournament.BoundaryTrackerFragment;
import com.norvirex.norvirex.tournament.LeaderBoardFragment;
import com.norvirex.norvirex.tournament.SponsorsFragment;
import com.norvirex.norvirex.tournament.StandingsFragment;
import com.norvirex.norvirex.tournament.TopMenuAdapter;
import com.norvirex.norvirex.tournament.TournamentHeroesFragment;
import com.norvirex.norvirex.tournament.TournamentMatchesFragment;
import com.norvirex.norvirex.tournament.TournamentMediaFragment;
import com.norvirex.norvirex.tournament.TournamentNewsFragment;
import com.norvirex.norvirex.tournament.TournamentTeamFragment;
import com.norvirex.norvirex.user.UserProfileActivityKt;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives clicks from the drawer header views through onClick and item selections from the main
 * drawer through onNavigationItemSelected; setupNavigationHeader registers both listeners.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener,NavigationView.OnNavigationItemSelectedListener {

    /**
     * Help overlay currently on screen, or null; showNavHelpTutorial dismisses any earlier one
     * before storing a new one, so at most one is tracked.
     */
    public ShowcaseViewBuilder showcaseView;
    /**
     * Taken from the detail response's "is_smart_NRR_calculator_enable" field; optInt leaves it 0
     * when the field is missing, and it stays 0 until the detail request succeeds.
     */
    public int smartNrrEnabled;
    /**
     * Built from the detail JSON in loadTournamentDetail; null until that response has been
     * parsed.
     */
    public TournamentModel tournamentModel;
    /**
     * The detail's "teams" array, null until the detail arrives or when the field is absent;
     * refreshFragment hands it to the team page.
     */
    public JSONArray teamsJson;
    Toolbar toolbar;
    TextView toolbarTitle;
    ImageView logoImage;
    Dialog progressDialog;
    /**
     * Raw tournament detail as org.json; refreshFragment checks it for null before feeding the
     * about and team pages, and onBackPressed passes it on as it is.
     */
    JSONObject tournamentJson;
    RelativeLayout headerLayout;
    /**
     * Matches, tracker, news, sponsors and standings pages are created once and reused on later
     * visits; leaderboard, heroes, team and media pages get a fresh instance each time they are
     * chosen.
     */
    TournamentMatchesFragment matchesFragment;
    LeaderBoardFragment leaderBoardFragment;
    BoundaryTrackerFragment boundaryTrackerFragment;
    TournamentNewsFragment newsFragment;
    TournamentHeroesFragment heroesFragment;
    SponsorsFragment sponsorsFragment;
    TournamentTeamFragment teamFragment;
    StandingsFragment standingsFragment;
    TournamentMediaFragment mediaFragment;
    NavigationView secondaryNavigationView;
    RecyclerView topMenu;
    /**
     * From the launching intent's "tournamentId" extra and 0 when that extra is absent; it goes to
     * the detail, sponsor, tracker, heroes and team loads.
     */
    int tournamentId;
    /**
     * Profile completion percentage from the progress request; 0 until it answers, and a value of
     * 100 makes the header swap the bar for a check mark.
     */
    int playerProgress;
    boolean isTransactionPending = false;
    /**
     * Selects black or white icon tint in onCreateOptionsMenu; set true for the about page and for
     * drawer actions that open no page, false for the other pages.
     */
    boolean useDarkIcons = true;
    /**
     * Each navigation path assigns fragmentTransaction a new beginTransaction() before use,
     * because a transaction can be committed only once; the one begun here is the one onCreate
     * commits with the about page.
     */
    FragmentManager fragmentManager = getSupportFragmentManager();
    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    AboutUsFragment aboutUsFragment;
    private NavigationView drawerNavigationView;
    private ProgressBar profileProgressBar;
    private TextView percentageText;
    ImageView checkIcon;
    private TextView settingsText;
    private LinearLayout progressLayout;
    TextView userNameText;
    /**
     * Last local profile image path seen by refreshProfileImage, compared with the stored path to
     * tell whether the picture changed; null until the first local path is seen.
     */
    private String userImagePath;
    private DrawerLayout drawerLayout;
    CircleImageView profileImage;

    /**
     * Builds the layout and navigation, then starts the detail request and the first-run drawer
     * help; the about page is added only when there is no saved state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Lets the window draw the system bars' background; that flag exists only from API 21,
        // hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        setContentView(R.layout.activity_main);

        if (getIntent().hasExtra("tournamentId"))
            tournamentId = getIntent().getExtras().getInt("tournamentId");
        // Marks the app as white-label in APP_PREF on every start of this screen.
        PreferenceUtil.getInstance(this, AppConstants.APP_PREF).putBoolean(AppConstants.KEY_IS_WHITE_LABEL, true);
        topMenu = findViewById(R.id.rvTopBar);

        super.onCreate(savedInstanceState);
        // Writes the id back, so the intent holds "tournamentId" even when it was missing, then
        // with the value 0.
        getIntent().putExtra("tournamentId", tournamentId);
        toolbar = findViewById(com.norvirex.grandpl.R.id.toolbar);
        secondaryNavigationView = findViewById(R.id.nav_view2);
        toolbar = findViewById(com.norvirex.grandpl.R.id.toolbar);
        View headerView = secondaryNavigationView.getHeaderView(0);
        logoImage = headerView.findViewById(R.id.imgNorviRexLogo);
        // Tapping the logo in the second navigation view's header opens the URL held in a string
        // resource with ACTION_VIEW, leaving the choice of handler to the system.
        logoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getString(R.string.app_playstore_url)));
                startActivity(intent);
            }
        });


        drawerLayout = findViewById(R.id.drawer_layout);
        toolbarTitle = findViewById(R.id.tvToolBarName);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The toggle draws the toolbar's drawer button and follows drawer open and close events;
        // syncState matches its icon to the drawer's current state.
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();
        // A recreated activity gets its fragments back, so only a first start adds the about page.
        aboutUsFragment = savedInstanceState == null ? new AboutUsFragment() : (AboutUsFragment) fragmentManager.findFragmentByTag("AboutUsFragment");
        // Shown while the detail loads; both the detail callback and the sponsor callback dismiss
        // it.
        progressDialog = CommonUtils.showProgressDialog(this, false);
        if (savedInstanceState == null) {
            // The "AboutUsFragment" tag is what onBackPressed and the restore lookup above search
            // for.
            fragmentTransaction.add(com.norvirex.grandpl.R.id.container, aboutUsFragment, "AboutUsFragment");
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
        // Must run before the checked-item call below, since it is what assigns
        // drawerNavigationView.
        setupNavigationHeader();

        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerClosed(View drawerView) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Guests get no progress work. For a signed-in user, a set "is_update_profile"
                // flag is cleared and the progress is fetched again in forced mode, so a result of
                // 100 still plays the check animation; without the flag the bar is re-animated
                // only while below 100.
                if (!NorviRex.getApp().isGuestUser())
                    if (PreferenceUtil.getInstance(MainActivity.this, AppConstants.APP_PREF).getBoolean("is_update_profile", false)) {
                        PreferenceUtil.getInstance(MainActivity.this, AppConstants.APP_PREF).putBoolean("is_update_profile", false);
                        fetchPlayerProgress(true);
                    } else {
                        if (playerProgress < 100)
                            updateProgressBar();

                    }

            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
        // Marks the first drawer item as the current page at start, matching the about page added
        // above.
        drawerNavigationView.getMenu().getItem(0).setChecked(true);
        setupTopMenu();
        loadTournamentDetail();
        showNavHelpIfFirstRun();
    }

    /**
     * Reloads the header photo on each return for signed-in users; profileImage is null only until
     * setupNavigationHeader has run.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Logger.d("onResume");

        if (!NorviRex.getApp().isGuestUser()) {
            if (profileImage != null)
                refreshProfileImage();
        }
    }

    /**
     * A non-empty path stored under KEY_PREF_TEAM_IMAGE in IMAGE_PREF means a local file;
     * otherwise the name text is refreshed and the current user's server photo is loaded. For a
     * local file, the first path seen is loaded with the "s" and "default/" arguments, a later
     * different path (for example "/a.jpg" then "/b.jpg") is loaded again with empty ones, and the
     * same path again loads nothing. Sign-out writes an empty string to that key.
     */
    private void refreshProfileImage() {
        String filePath = PreferenceUtil.getInstance(this, AppConstants.IMAGE_PREF).getString(AppConstants.KEY_PREF_TEAM_IMAGE);
        if (!filePath.equalsIgnoreCase("")) {
            // image found locally
            Logger.d("filePath", "= " + filePath);
            if (!CommonUtils.isEmptyString(filePath)) {
                File file = new File(filePath);

                if (userImagePath == null) {
                    Logger.d("userImagePath null", "= " + filePath);
                    userImagePath = filePath;
                    CommonUtils.loadImage(this, "", profileImage, false, false, -1, true, file, "s", "default/");
                } else if (!CommonUtils.isEmptyString(userImagePath) && !userImagePath.equalsIgnoreCase(filePath)) {
                    // path not matching, so the image has been changed.
                    userImagePath = filePath;
                    CommonUtils.loadImage(this, "", profileImage, false, false, -1, true, file, "", "");
                } else
                    userImagePath = filePath;
            }
        } else {
            User user = NorviRex.getApp().getCurrentUser();
            // show user name and load profile photo from server
            userNameText.setText(user.getName());
            CommonUtils.loadImage(this, user.getProfilePhoto(), profileImage, false, false, -1, false, null, "s", "user_profile/");
        }
    }

    /**
     * Does nothing when no overlay exists; the showcase listener calls it for the target, skip and
     * language paths.
     */
    public void dismissShowcase() {
        if (showcaseView != null)
            showcaseView.dismiss();
    }

    /**
     * Shows the drawer help only while "key_nav_help" is unset in APP_PREF; sign-out clears that
     * preference file, so the help can return afterwards. The target is the toolbar's child at
     * index 1, and with fewer children nothing is shown; the overlay is posted 1500 ms after this
     * call.
     */
    private void showNavHelpIfFirstRun() {
        if (PreferenceUtil.getInstance(this, AppConstants.APP_PREF).getBoolean("key_nav_help", false))
            return;

        final View navHelp = toolbar.getChildAt(1);
        if (navHelp != null) {
            // add little bit delay to show help
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showNavHelpTutorial(navHelp);
                }
            }, 1500);
        }
    }

    /**
     * Marks the help as seen before showing it, so leaving the screen without dismissing still
     * counts. Choosing the language option opens the language dialog, and when that completes the
     * overlay is dismissed and rebuilt, reading its localized title, description and language text
     * again; tapping the target or the skip button only dismisses it.
     */
    private void showNavHelpTutorial(final View target) {
        drawerLayout.closeDrawer(GravityCompat.START); // close drawer
        if (target == null)
            return;

        PreferenceUtil.getInstance(MainActivity.this, AppConstants.APP_PREF).putBoolean("key_nav_help", true);

        ShowcaseClickListener showCaseListener = new ShowcaseClickListener() {
            @Override
            public void onViewClick(int viewId, View view) {

                if (viewId == R.id.tvShowCaseLanguage) {
                    CommonUtils.showLanguageDialog(MainActivity.this, new Runnable() {
                        @Override
                        public void run() {
                            dismissShowcase();
                            showNavHelpTutorial(target);
                        }
                    });
                } else if (viewId == target.getId()) {
                    dismissShowcase();
                } else if (viewId == com.norvirex.grandpl.R.id.btnSkip) {
                    dismissShowcase();
                }
            }
        };

        // Dismisses any earlier overlay so two are never stacked.
        if (showcaseView != null)
            showcaseView.dismiss();

        showcaseView = new ShowcaseViewBuilder(MainActivity.this, target);
        // setTargetPadding gets 4 dp converted into pixels for the current screen density.
        showcaseView.setShape(0).setTitle(CommonUtils.getLocalizedString(this, R.string.side_menu_title)).setDescription(CommonUtils.getLocalizedString(this, R.string.side_menu_help))
                .setLanguageText(CommonUtils.getLocalizedString(this, R.string.guide_language)).setClickListenerOnView(R.id.tvShowCaseLanguage, showCaseListener).setClickListenerOnTarget(target.getId(), showCaseListener)
                .setShowSkipButton(true).setDismissOnTouch(true).setTargetPadding(CommonUtils.convertDpToPixels(this, 4));
        showcaseView.show();
    }



    /**
     * Assigns drawerNavigationView and the header view fields, restyles every drawer item's title
     * and hides sign-out for guests. Guests see a welcome text, a sign-in prompt and a placeholder
     * image, and the whole header opens sign-up and finishes this activity. Signed-in users see
     * photo, name and mobile, with the settings text, photo and header layout routed to onClick,
     * and a first non-forced progress fetch.
     */
    private void setupNavigationHeader() {
        drawerNavigationView = findViewById(R.id.nav_view);
        drawerNavigationView.setNavigationItemSelectedListener(this);
        Menu m = drawerNavigationView.getMenu();
        for (int i = 0; i < m.size(); i++) {
            MenuItem mi = m.getItem(i);
            applyMenuItemFont(mi);
        }

        MenuItem logout = m.findItem(R.id.navLogOut);
        if (NorviRex.getApp().isGuestUser())
            logout.setVisible(false);
        else
            logout.setVisible(true);
        View headerView = drawerNavigationView.getHeaderView(0);
        profileImage = headerView.findViewById(R.id.imgVUser);
        checkIcon = headerView.findViewById(com.norvirex.grandpl.R.id.check);
        settingsText = headerView.findViewById(R.id.imgVSettings);
        headerLayout = headerView.findViewById(R.id.layHeader);
        headerLayout.setOnClickListener(this);

        progressLayout = headerView.findViewById(com.norvirex.grandpl.R.id.layProgress);
        userNameText = headerView.findViewById(R.id.tvUname);
        profileProgressBar = headerView.findViewById(com.norvirex.grandpl.R.id.progressBarProfile);
        percentageText = headerView.findViewById(com.norvirex.grandpl.R.id.tvPercentage);

        // user type
        View userTypeTV = headerView.findViewById(R.id.tvUserType);
        userTypeTV.setVisibility(View.GONE);

        TextView phoneNoTV = headerView.findViewById(R.id.tvUserPhone);
        // For guests this listener is replaced just below by the sign-up listener.
        headerView.setOnClickListener(this);

        User user = NorviRex.getApp().getCurrentUser();
        if (NorviRex.getApp().isGuestUser()) {
            settingsText.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            profileImage.setImageResource(R.drawable.ic_placeholder_player);
            userNameText.setText(getString(R.string.welcome_guest));
            phoneNoTV.setText(getString(R.string.sign_in));
            headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MainActivity.this, SignUpActivity.class);
                    startActivity(intent);
                    // finish() removes this screen, so backing out of sign-up does not return
                    // here.
                    finish();
                    CommonUtils.startSlideTransition(MainActivity.this, true);
                }
            });
        } else {
            settingsText.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.VISIBLE);
            settingsText.setOnClickListener(this);
            profileImage.setOnClickListener(this);
            CommonUtils.loadImage(this, user.getProfilePhoto(), profileImage, false, false, -1, false, null, "s", "user_profile/");
            userNameText.setText(user.getName());
            phoneNoTV.setText(user.getMobile());
            fetchPlayerProgress(false);
        }

    }

    /**
     * Requests the user's profile completion with device id, access token and user id; errors are
     * only logged. The "progress" field, 0 when missing, goes to playerProgress. With isForced
     * false a value of 100 hides the progress layout at once, while any other value, or any value
     * when forced, runs updateProgressBar. Example: a startup result of 100 hides the bar; the
     * drawer's forced fetch after a profile edit, also 100, plays the check animation and the
     * collapse.
     */
    private void fetchPlayerProgress(final boolean isForced) {


        ApiCallManager.enqueue("get_player_progress",
                NorviRex.apiClient.getPlayerProgress(CommonUtils.getDeviceId(this), NorviRex.getApp().getAccessToken(), NorviRex.getApp().getCurrentUser().getUserId()), new CallbackAdapter() {
                    @Override
                    public void onApiResponse(ErrorResponse error, BaseResponse baseResponseModel) {
                        if (error != null) {
                            Logger.d("err " + error);
                            return;
                        }

                        try {
                            JSONObject jsonObject = baseResponseModel.getJsonObject();
                            Logger.d("player progress " + jsonObject.toString());
                            playerProgress = jsonObject.optInt("progress");
                            if (!isForced && playerProgress == 100) {
                                progressLayout.setVisibility(View.GONE);

                            } else {

                                updateProgressBar();

                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                });


    }

    /**
     * Animates the bar over 1000 ms from its current value to playerProgress and shows text such
     * as "60%"; at 0 the bar and text are left as they are. At 100, the percent text gives way to
     * the check icon after 1 s (an animated vector on API 21+, started if Animatable) and the
     * layout collapses after 3 s. Below 100, the text is shown, the icon hidden, and the layout
     * expanded again if an earlier 100 had hidden it.
     */
    private void updateProgressBar() {
        if (playerProgress > 0) {
            ProgressBarAnimation anim = new ProgressBarAnimation(profileProgressBar, profileProgressBar.getProgress(), playerProgress);
            anim.setDuration(1000);
            profileProgressBar.startAnimation(anim);
            percentageText.setText(playerProgress + "%");
        }
        if (playerProgress == 100) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    percentageText.setVisibility(View.GONE);
                    checkIcon.setVisibility(View.VISIBLE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        checkIcon.setImageDrawable(getDrawable(R.drawable.animated_vector_check));
                    }
                    Drawable drawable = checkIcon.getDrawable();
                    if (drawable instanceof Animatable) {
                        ((Animatable) drawable).start();
                    }
                }
            }, 1000);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    CommonUtils.collapseView(progressLayout);
                }
            }, 3000);

        } else {
            percentageText.setVisibility(View.VISIBLE);
            checkIcon.setVisibility(View.GONE);
            if (progressLayout.getVisibility() == View.GONE)
                CommonUtils.expandView(progressLayout);
        }
    }

    /**
     * Wraps the item title in spans over its whole length: the font asset named by
     * font_sourcesans_pro_regular and a 1.2 times size. Any exception, such as a missing font
     * asset, is printed and leaves the title unchanged.
     */
    private void applyMenuItemFont(MenuItem mi) {
        try {
            SpannableString mNewTitle = new SpannableString(mi.getTitle());
            Typeface font = Typeface.createFromAsset(getAssets(), getString(R.string.font_sourcesans_pro_regular));
            mNewTitle.setSpan(new CustomTypefaceSpan("", font), 0, mNewTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            mNewTitle.setSpan(new RelativeSizeSpan(1.2f), 0, mNewTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            mi.setTitle(mNewTitle);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sets the toolbar title to the app name, then requests the detail for tournamentId. Any
     * response dismisses the progress dialog, and an error is shown as a toast. The data's Gson
     * object is turned into an org.json object through its text; tournamentModel, smartNrrEnabled
     * and teamsJson are filled, and the about page gets the detail with the about_blank_stat
     * string. Sponsors are requested only after that parse succeeds, so a failed, empty or
     * unparsable detail means no sponsor request.
     */
    public void loadTournamentDetail() {


        toolbarTitle.setText(getString(R.string.app_name));

        ApiCallManager.enqueue("get_tournament_detail",
                NorviRex.apiClient.getTournamentDetail(CommonUtils.getDeviceId(this), NorviRex.getApp().getAccessToken(), tournamentId), new CallbackAdapter() {
                    @Override
                    public void onApiResponse(ErrorResponse error, BaseResponse baseResponse) {
                        // Dismissed before the error check so the dialog also goes away on
                        // failure.
                        CommonUtils.dismissProgressDialog(progressDialog);
                        if (error != null) {
                            Logger.d("err " + error);
                            CommonUtils.showToast(MainActivity.this, error.getMessage(), 1, false);
                            return;
                        }


                        JsonObject jsonObject = (JsonObject) baseResponse.getData();
                        Logger.d("getTournamentDetail " + jsonObject);
                        if (jsonObject != null) {

                            try {
                                // Re-parsing the text moves Gson's tree into the org.json types
                                // that the model and the about page take.
                                tournamentJson = new JSONObject(jsonObject.toString());
                                tournamentModel = new TournamentModel(tournamentJson);
                                smartNrrEnabled = tournamentJson.optInt("is_smart_NRR_calculator_enable");
                                teamsJson = tournamentJson.optJSONArray("teams");
                                if (aboutUsFragment != null) {
                                    aboutUsFragment.setTournamentDetail(tournamentJson, getResources().getString(R.string.about_blank_stat));
                                }
                                loadSponsors(tournamentId);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });


    }

    /**
     * Fetches the sponsor list for the given id and hands a non-null array, together with that id,
     * to the about page; errors are only logged and leave the about page without sponsors.
     */
    private void loadSponsors(final int tournamentId) {

        ApiCallManager.enqueue("get-tournament-sponsor-detail",
                NorviRex.apiClient.getTournamentSponsorsList(CommonUtils.getDeviceId(this), NorviRex.getApp().getAccessToken(), tournamentId), new CallbackAdapter() {
                    @Override
                    public void onApiResponse(ErrorResponse error, BaseResponse baseResponse) {
                        CommonUtils.dismissProgressDialog(progressDialog);
                        if (error != null) {
                            Logger.d("getSponsorsList err " + error);

                            return;
                        }

                        try {
                            JSONArray jsonArray = baseResponse.getJsonArray();
                            if (jsonArray != null) {
                                Logger.d("getSponsorsList " + jsonArray);
                                if (aboutUsFragment != null)
                                    aboutUsFragment.setSponsors(jsonArray, tournamentId);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the detail request is cancelled when the activity is destroyed, so one still
        // loading when the user leaves answers on return; the progress, sponsor and sign-out
        // calls are not cancelled.
        ApiCallManager.cancelCall("get_tournament_detail");
    }

    /**
     * Every choice hides the top bar, resets useDarkIcons to false and begins a new transaction.
     * Page items put a replace into it and schedule a load through refreshFragment; the about item
     * also restores the white toolbar and dark icons. Share, rate and sign-out add nothing and set
     * dark icons. The drawer then closes and invalidateOptionsMenu reruns onCreateOptionsMenu to
     * tint the icons.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        topMenu.setVisibility(View.GONE);
        useDarkIcons = false;
        fragmentTransaction = fragmentManager.beginTransaction();


        if (id == R.id.navAbousUs) {
            toolbarTitle.setTextColor(ContextCompat.getColor(this, R.color.black_text));
            useDarkIcons = true;
            toolbarTitle.setText(getString(R.string.app_name));
            applyWhiteToolbarStyle();
            // aboutUsFragment is null only when the restore lookup in onCreate found no tagged
            // fragment, and then the container is left unchanged.
            if (aboutUsFragment != null) {
                fragmentTransaction.replace(com.norvirex.grandpl.R.id.container, aboutUsFragment);
                refreshFragment(aboutUsFragment);
            }
        } else if (id == R.id.navMatches) {
            toolbarTitle.setText(getString(R.string.matches));
            applyPrimaryToolbarStyle();
            if (matchesFragment == null) {
                matchesFragment = new TournamentMatchesFragment();
            }
            fragmentTransaction.replace(com.norvirex.grandpl.R.id.container, matchesFragment);
            refreshFragment(matchesFragment);
        } else if (id == R.id.navLeaderboard) {
            toolbarTitle.setText(getString(R.string.leaderboard));
            applyPrimaryToolbarStyle();
            leaderBoardFragment = new LeaderBoardFragment();
            fragmentTransaction.replace(com.norvirex.grandpl.R.id.container, leaderBoardFragment);
            refreshFragment(leaderBoardFragment);
        } else if (id == R.id.navBoundaryTracker) {
            toolbarTitle.setText(getString(R.string.boundary_tracker));
            applyPrimaryToolbarStyle();
            if (boundaryTrackerFragment == null) {
                boundaryTrackerFragment = new BoundaryTrackerFragment();
            }
            fragmentTransaction.replace(com.norvirex.grandpl.R.id.container, boundaryTrackerFragment);
            refreshFragment(boundaryTrackerFragment);
        } else if (id == R.id.navHeroes) {
            toolbarTitle.setText(getString(R.string.heroes));
            applyPrimaryToolbarStyle();
            heroesFragment = new TournamentHeroesFragment();
            fragmentTransaction.replace(com.norvirex.grandpl.R.id.container, heroesFragment);
            refreshFragment(heroesFragment);
        } else if (id == R.id.navSponsors) {
            toolbarTitle.setText(getString(R.string.sponsors));
            applyPrimaryToolbarStyle();
            if (sponsorsFragment == null) {
                sponsorsFragment = new SponsorsFragment();
            }
            fragmentTransaction.replace(com.norvirex.grandpl.R.id.container, sponsorsFragment);
            refreshFragment(sponsorsFragment);

        } else if (id == R.id.navNews) {
            toolbarTitle.setText(getString(R.string.cricket_news));
            applyPrimaryToolbarStyle();
            if (newsFragment == null) {
                newsFragment = new TournamentNewsFragment();
            }
            fragmentTransaction.replace(com.norvirex.grandpl.R.id.container, newsFragment);
            refreshFragment(newsFragment);
        } else if (id == R.id.navTeams) {
            toolbarTitle.setText(getString(R.string.team));
            applyPrimaryToolbarStyle();

            // refreshFragment passes teamsJson only once tournamentJson is set, so before the
            // detail arrives this page receives no teams from here.
            teamFragment = new TournamentTeamFragment();

            fragmentTransaction.replace(com.norvirex.grandpl.R.id.container, teamFragment);


            refreshFragment(teamFragment);

        } else if (id == R.id.navStandings) {
            toolbarTitle.setText(getString(R.string.standings));
            applyPrimaryToolbarStyle();
            if (standingsFragment == null) {
                standingsFragment = new StandingsFragment();
            }
            fragmentTransaction.replace(com.norvirex.grandpl.R.id.container, standingsFragment);
            refreshFragment(standingsFragment);
        } else if (id == R.id.navGallery) {
            toolbarTitle.setText(getString(R.string.gallery));
            applyPrimaryToolbarStyle();
            mediaFragment = new TournamentMediaFragment();
            fragmentTransaction.replace(com.norvirex.grandpl.R.id.container, mediaFragment);
            refreshFragment(mediaFragment);
        } else if (id == R.id.navShareTheApp) {
            // Shares plain text built from the share_white_label format with the app name and
            // package name, through a system chooser titled "Share via".
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            useDarkIcons = true;
            sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_white_label, getString(R.string.app_name), getApplicationContext().getPackageName()));
            startActivity(Intent.createChooser(sendIntent, "Share via"));
        } else if (id == R.id.navRateTheApp) {
            useDarkIcons = true;
            // Opens WebViewLoader with "url" set to the app_url format filled with this package
            // name.
            Intent intent = new Intent(this, WebViewLoader.class);
            intent.putExtra("url", getString(R.string.app_url, getApplicationContext().getPackageName()));
            startActivity(intent);
        } else if (id == R.id.navLogOut) {
            useDarkIcons = true;
            User user = NorviRex.getApp().getCurrentUser();
            // With no current user there is nothing to sign out on the server: APP_PREF is cleared
            // and sign-up starts as a new task that clears the back stack.
            if (user == null) {
                PreferenceUtil.getInstance(MainActivity.this, AppConstants.APP_PREF).clearAll();
                Intent intentLogin = new Intent(this, SignUpActivity.class);
                intentLogin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intentLogin);
                finish();
            } else {
                final ProgressDialog logoutDialog = CommonUtils.showProgressDialogWithMessage(this, getString(R.string.logging_out), false);
                // The callback does not check the error, so the local sign-out runs even when the
                // server call fails: it clears APP_PREF, empties the stored profile image path,
                // writes an empty value under "key_app_version" plus the app version, logs out the
                // app user and opens AssociationMainActivity in a new task that clears this one.
                // That version key is written after the clear, so it remains as an empty string.
                ApiCallManager.enqueue("sign_out", NorviRex.apiClient.signOut(CommonUtils.getDeviceId(this), user.getAccessToken()), new CallbackAdapter() {
                    @Override
                    public void onApiResponse(ErrorResponse error, BaseResponse baseResponse) {
                        CommonUtils.dismissProgressDialog(logoutDialog);
                        PreferenceUtil.getInstance(MainActivity.this, AppConstants.APP_PREF).clearAll();
                        PreferenceUtil.getInstance(MainActivity.this, AppConstants.IMAGE_PREF).putString(AppConstants.KEY_PREF_TEAM_IMAGE, "");
                        PreferenceUtil.getInstance(MainActivity.this, AppConstants.APP_PREF).putString("key_app_version" + CommonUtils.getAppVersion(MainActivity.this), "");
                        NorviRex.getApp().logoutUser();
                        Intent intentLogin = new Intent(MainActivity.this, AssociationMainActivity.class);
                        intentLogin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intentLogin);
                    }
                });
            }
        }

        // Committing an empty transaction is allowed, so the share, rate and sign-out items pass
        // through here as well.
        fragmentTransaction.commit();

        drawerLayout.closeDrawer(GravityCompat.START);
        invalidateOptionsMenu();
        return true;

    }

    /**
     * Gives the toolbar a white background and black title, and tints each direct ImageButton
     * child black_text; SRC_ATOP recolors the icon's drawn pixels while keeping their
     * transparency, so each icon keeps its shape.
     */
    public void applyWhiteToolbarStyle() {

        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        toolbarTitle.setTextColor(ContextCompat.getColor(this, R.color.black));

        int actionBarItemColor;
        actionBarItemColor = ContextCompat.getColor(this, R.color.black_text);

        PorterDuffColorFilter filter = new PorterDuffColorFilter(actionBarItemColor, PorterDuff.Mode.SRC_ATOP);
        int i = 0;
        while (i < toolbar.getChildCount()) {
            View v = toolbar.getChildAt(i);
            if (v instanceof ImageButton) {
                ((ImageButton) v).setColorFilter(filter);
            }
            i++;
        }

    }

    /**
     * Only the background and title colors change; the icon tint is left to onCreateOptionsMenu,
     * reached through the invalidateOptionsMenu calls that follow this method in its callers.
     */
    private void applyPrimaryToolbarStyle() {
        toolbarTitle.setTextColor(ContextCompat.getColor(this, R.color.white));
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
    }

    /**
     * When the tagged about page is visible, back finishes the activity. From any other page it
     * swaps the about page back in with the white toolbar, closes the drawer and 500 ms later
     * refreshes it with tournamentJson, which is still null if the detail never arrived.
     */
    @Override
    public void onBackPressed() {
        AboutUsFragment aboutUsFragmentOld = (AboutUsFragment) fragmentManager.findFragmentByTag("AboutUsFragment");
        if (aboutUsFragmentOld != null && aboutUsFragmentOld.isVisible()) {
            finish();
        } else {
            fragmentTransaction = fragmentManager.beginTransaction();
            toolbarTitle.setText(getString(R.string.app_name));
            applyWhiteToolbarStyle();
            fragmentTransaction.replace(com.norvirex.grandpl.R.id.container, aboutUsFragment);
            fragmentTransaction.commit();
            drawerLayout.closeDrawer(GravityCompat.START);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    aboutUsFragment.setTournamentDetail(tournamentJson, getResources().getString(R.string.about_blank_stat));
                }
            }, 500);
        }
    }


    /**
     * FragmentTransaction.commit() schedules the change rather than applying it, so each branch
     * posts its load 500 ms later, giving the committed replace time to attach the fragment. The
     * about and team branches need tournamentJson and do nothing without it, and the about branch
     * loads the aboutUsFragment field rather than the argument. The tracker, heroes and team loads
     * get tournamentId. Fragments of other types get nothing.
     */
    public void refreshFragment(final Fragment fragment) {

        if (fragment instanceof AboutUsFragment) {
            if (tournamentJson != null)
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        aboutUsFragment.setTournamentDetail(tournamentJson, getResources().getString(R.string.about_blank_stat));
                    }
                }, 500);
        } else if (fragment instanceof TournamentMatchesFragment) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((TournamentMatchesFragment) fragment).loadMatches(false);
                }
            }, 500);
        } else if (fragment instanceof LeaderBoardFragment) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((LeaderBoardFragment) fragment).loadLeaderboard();
                }
            }, 500);
        } else if (fragment instanceof BoundaryTrackerFragment) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((BoundaryTrackerFragment) fragment).loadBoundaries(tournamentId);
                }
            }, 500);
        } else if (fragment instanceof TournamentHeroesFragment) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((TournamentHeroesFragment) fragment).loadHeroes(tournamentId, true);
                }
            }, 500);
        } else if (fragment instanceof SponsorsFragment) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((SponsorsFragment) fragment).loadSponsors("PREMIUM");
                }
            }, 500);
        } else if (fragment instanceof TournamentNewsFragment) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((TournamentNewsFragment) fragment).loadNews();
                }
            }, 500);
        } else if (fragment instanceof TournamentTeamFragment) {
            if (tournamentJson != null)
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((TournamentTeamFragment) fragment).setTeams(teamsJson, tournamentId);
                    }
                }, 500);
        } else if (fragment instanceof StandingsFragment) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((StandingsFragment) fragment).loadStandings();
                }
            }, 500);
        } else if (fragment instanceof TournamentMediaFragment) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((TournamentMediaFragment) fragment).loadMedia();
                }
            }, 500);
        }
    }

    /**
     * Runs when the menu is first built and again after each invalidateOptionsMenu. It inflates
     * main_new, then tints every direct ImageButton child of the toolbar: black_text when
     * useDarkIcons is true, white otherwise. Example: after Matches is chosen useDarkIcons is
     * false, so the icons turn white on the primary-colored bar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_new, menu);
        int actionBarItemColor;
        if (useDarkIcons)
            actionBarItemColor = ContextCompat.getColor(this, R.color.black_text);
        else
            actionBarItemColor = ContextCompat.getColor(this, R.color.white);

        PorterDuffColorFilter filter = new PorterDuffColorFilter(actionBarItemColor, PorterDuff.Mode.SRC_ATOP);
        int i = 0;
        while (i < toolbar.getChildCount()) {
            View v = toolbar.getChildAt(i);
            if (v instanceof ImageButton) {
                ((ImageButton) v).setColorFilter(filter);
            }
            i++;
        }
        return true;
    }

    /**
     * The search action opens GlobalSearchActivity with the localized title_matches string as
     * "extra_search_type" and a fade transition; every item, search included, still goes on to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_search) {
            Intent intent = new Intent(this, GlobalSearchActivity.class);
            intent.putExtra("extra_search_type", getString(R.string.title_matches));
            startActivity(intent);
            CommonUtils.startFadeTransition(this, true);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The settings text, the photo and the header layout lead here. A guest is sent to sign-up and
     * this activity finishes; a signed-in user opens their own profile in edit mode, with their
     * user id passed as "playerId".
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.imgVSettings || id == R.id.imgVUser || id == R.id.layHeader) {

                if (NorviRex.getApp().isGuestUser()) {
                    startActivity(new Intent(this, SignUpActivity.class));
                    finish();
                    CommonUtils.startSlideTransition(MainActivity.this, true);
                } else {
                    Intent intent = new Intent(MainActivity.this, UserProfileActivityKt.class);
                    intent.putExtra("myProfile", true);
                    intent.putExtra("edit", true);
                    intent.putExtra("playerId", NorviRex.getApp().getCurrentUser().getUserId());
                    startActivity(intent);
                    CommonUtils.startSlideTransition(MainActivity.this, true);
                }
        }
    }

    /**
     * Builds the horizontal, start-snapping top bar. Its items come from two parallel resource
     * arrays of names and images, so the names array sets the count, and a missing image index
     * yields -1. Positions 0 to 3 replace the container with matches, leaderboard, tracker and
     * sponsors, reusing all but the leaderboard; position 4 opens the drawer.
     */
    private void setupTopMenu() {

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        topMenu.setLayoutManager(linearLayoutManager);
        // Clears any fling listener already on the list before the snap helper attaches, since a
        // RecyclerView holds only one OnFlingListener.
        topMenu.setOnFlingListener(null);
        StartSnapHelper helper = new StartSnapHelper(Gravity.START, false);
        helper.attachToRecyclerView(topMenu);


        OnItemClickListener topMenuListener = new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                fragmentTransaction = fragmentManager.beginTransaction();
                switch (position) {
                    case 0:// matches
                        setTitle(getString(R.string.matches));
                        if (matchesFragment == null)
                            matchesFragment = new TournamentMatchesFragment();

                        fragmentTransaction.replace(com.norvirex.grandpl.R.id.container, matchesFragment);
                        break;
                    case 1: // leaderboard
                        leaderBoardFragment = new LeaderBoardFragment();
                        fragmentTransaction.replace(com.norvirex.grandpl.R.id.container, leaderBoardFragment);
                        refreshFragment(leaderBoardFragment);
                        break;
                    case 2: // tracker

                        if (boundaryTrackerFragment == null)
                            boundaryTrackerFragment = new BoundaryTrackerFragment();

                        fragmentTransaction.replace(com.norvirex.grandpl.R.id.container, boundaryTrackerFragment);
                        refreshFragment(boundaryTrackerFragment);
                        break;
                    case 3: // sponsored
                        if (sponsorsFragment == null)
                            sponsorsFragment = new SponsorsFragment();
                        fragmentTransaction.replace(com.norvirex.grandpl.R.id.container, sponsorsFragment);
                        refreshFragment(sponsorsFragment);

                        break;
                    case 4: // more
                        drawerLayout.openDrawer(GravityCompat.START);
                        break;
                }
                fragmentTransaction.commit();
                // Position 4 has just opened the drawer, so the drawer stays open and the top bar
                // is hidden instead.
                if (position != 4)
                    drawerLayout.closeDrawer(GravityCompat.START);
                else
                    topMenu.setVisibility(View.GONE);
            }
        };


        ArrayList<TopMenu> topMenus = new ArrayList<>();
        String[] menuNames = getResources().getStringArray(R.array.bhantu_sports_home_top_menu_name);
        TypedArray imgs = getResources().obtainTypedArray(R.array.bhantu_sports_home_top_menu_images);

        for (int i = 0; i < menuNames.length; i++) {
            TopMenu menu = new TopMenu();
            menu.setName(menuNames[i]);
            menu.setResImageId(imgs.getResourceId(i, -1));
            topMenus.add(menu);
        }
        // The typed array is recycled once its ids have been copied into the TopMenu items.
        imgs.recycle();

        TopMenuAdapter topMenuAdapter = new TopMenuAdapter(topMenus);
        topMenuAdapter.setOnItemClickListener(topMenuListener);
        topMenu.setAdapter(topMenuAdapter);
    }

    /**
     * Uses the same positions as the top bar, but also sets the toolbar title, schedules a load
     * for matches too, applies the primary toolbar style with useDarkIcons false, and re-tints
     * through invalidateOptionsMenu. Position 4 commits an empty transaction, opens the drawer and
     * hides the top bar; a position outside 0 to 4 commits an empty transaction and closes the
     * drawer.
     */
    public void showFragmentAt(int position) {

        fragmentTransaction = fragmentManager.beginTransaction();
        useDarkIcons = false;
        switch (position) {
            case 0:// matches
                toolbarTitle.setText(getString(R.string.matches));
                if (matchesFragment == null)
                    matchesFragment = new TournamentMatchesFragment();

                fragmentTransaction.replace(com.norvirex.grandpl.R.id.container, matchesFragment);
                refreshFragment(matchesFragment);

                break;
            case 1: // leaderboard
                toolbarTitle.setText(getString(R.string.leaderboard));
                leaderBoardFragment = new LeaderBoardFragment();
                fragmentTransaction.replace(com.norvirex.grandpl.R.id.container, leaderBoardFragment);
                refreshFragment(leaderBoardFragment);
                break;
            case 2: // tracker
                toolbarTitle.setText(getString(R.string.boundary_tracker));
                if (boundaryTrackerFragment == null)
                    boundaryTrackerFragment = new BoundaryTrackerFragment();

                fragmentTransaction.replace(com.norvirex.grandpl.R.id.container, boundaryTrackerFragment);
                refreshFragment(boundaryTrackerFragment);
                break;
            case 3: // sponsored
                toolbarTitle.setText(getString(R.string.sponsors));
                if (sponsorsFragment == null)
                    sponsorsFragment = new SponsorsFragment();
                fragmentTransaction.replace(com.norvirex.grandpl.R.id.container, sponsorsFragment);
                refreshFragment(sponsorsFragment);
                break;
            case 4: // more
                drawerLayout.openDrawer(GravityCompat.START);
                break;
        }
        fragmentTransaction.commit();
        applyPrimaryToolbarStyle();
        invalidateOptionsMenu();
        if (position != 4)
            drawerLayout.closeDrawer(GravityCompat.START);
        else
            topMenu.setVisibility(View.GONE);
    }
}
