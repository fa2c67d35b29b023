/*
 * Shows an in-game help system. It fetches a menu tree in the background, then switches the screen
 * between three modes: the root menu with a search bar, a sub-menu shown as a swipeable pager of
 * its siblings with a three-slot tab strip, or a single document. The tab strip and the pager are
 * kept in step through onTabChanged and onPageSelected, which share currentPosition and the
 * channelTitle list. Keyword searches go to the server and return article ids, which are kept per
 * keyword in a small static cache and turned into documents through the static searchMap. Back
 * steps up to the parent menu, or finishes the activity and clears the shared target fields in
 * Constant.
 */
package com.bravalio.platform.android.helper;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTabHost;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.helper.adapter.SearchResultAdapter;
import com.bravalio.platform.android.helper.widget.FragmentMenuListView;
import com.bravalio.platform.android.helper.widget.GameHelperBackButton;
import com.bravalio.platform.android.helper.widget.GameHelperBodyLayout;
import com.bravalio.platform.android.helper.widget.GameHelperLine;
import com.bravalio.platform.android.helper.widget.GameHelperMainLayout;
import com.bravalio.platform.android.helper.widget.GameHelperMenuLayout;
import com.bravalio.platform.android.helper.widget.GameHelperSearchButton;
import com.bravalio.platform.android.helper.widget.GameHelperSearchCancelButton;
import com.bravalio.platform.android.helper.widget.GameHelperSearchContentLayout;
import com.bravalio.platform.android.helper.widget.GameHelperSearchEditText;
import com.bravalio.platform.android.helper.widget.GameHelperSearchLeftImageView;
import com.bravalio.platform.android.helper.widget.GameHelperSearchTitleTextView;
import com.bravalio.platform.android.helper.widget.GameHelperTabHost;
import com.bravalio.platform.android.helper.widget.GameHelperTabHostIndicator;
import com.bravalio.platform.android.helper.widget.GameHelperTabTextView;
import com.bravalio.platform.android.helper.widget.GameHelperTitleLayout;
import com.bravalio.platform.android.helper.widget.GameHelperTitleTextView;
import com.bravalio.platform.android.helper.widget.GameHelperViewPager;
import com.bravalio.platform.android.helper.widget.NoResultTextView;
import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils.Debounce;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameHelperDocumentActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, TabHost.OnTabChangeListener {

    /**
     * The object last passed to loadDocumentObject; back navigation and onResume both start from
     * it.
     */
    private DocumentObject currentDocumentObject = null;
    /**
     * Root of the tree built by decodeListJson; stays null until the list request has been
     * decoded.
     */
    private Menu mainMenu = null;
    private TextView titleText = null;

    private FragmentTabHost tabHost = null;
    private ViewPager viewPager = null;
    private LinearLayout mainMenuLayout = null;

    private LinearLayout searchContentLayout = null;
    private SearchRootLayout searchRootLayout;
    private GameHelperSearchTitleTextView searchTitle;
    private ListView searchResultListView = null;
    private TextView noResultTextView = null;
    /**
     * Backing list handed to the search adapter; it is cleared and refilled in place so the
     * adapter keeps seeing the same instance.
     */
    private ArrayList<Document> searchResultList = new ArrayList<Document>();
    private SearchResultAdapter searchResultAdapter = null;
    private GameHelperSearchEditText searchEdit = null;
    private GameHelperSearchCancelButton cancelBtn = null;
    private GameHelperSearchButton searchButton = null;
    /**
     * Tag under which the container fragment is added, so each load can look up the fragment it
     * replaces.
     */
    private static final String FRAGMENT_TAG = "gamehelpertag";
    /**
     * Fixed ids for views built in code, so the tab host and the fragment transactions can target
     * the menu container by id.
     */
    public static final int FRAGMENT_PARENT_LAYOUT_ID = 0x8010;
    public static final int VIEWPAGER_ID = 0x8011;
    public static final int TITLELAYOUT_ID = 0x8012;
    /**
     * Caps resultCache at ten keywords.
     */
    private static final int CACHE_MAX_SIZE = 10;
    /**
     * Content id to Document lookup; search results only ever contain documents found here, and
     * ids with no entry are skipped.
     */
    public static HashMap<Integer, Document> searchMap = new HashMap<Integer, Document>();

    /**
     * Uses insertion order because accessOrder is left false, so once an eleventh keyword is put,
     * the keyword inserted first is dropped, even if it was read recently. Being static, the cache
     * outlives a single activity instance.
     */
    private static LinkedHashMap<String, ArrayList<Integer>> resultCache = new LinkedHashMap<String, ArrayList<Integer>>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry eldest) {
            return size() > CACHE_MAX_SIZE;
        }
    };

    /**
     * Three label views reused for the three tab slots; index i belongs to slot i.
     */
    private ArrayList<GameHelperTabTextView> cachedIndicatorViews = null;
    private ArrayList<TabHost.TabSpec> tabHostTabSpecs = null;
    /**
     * One fragment per sibling in display order; the pager adapter reads this field on every call,
     * and initViewPager replaces it.
     */
    private ArrayList<DocumentObjectFragment> fragments = null;
    private MyFragmentPageAdapter adapter = null;
    /**
     * Sibling titles in display order, so index i matches pager position i.
     */
    private ArrayList<String> channelTitle = null;
    /**
     * Absolute index into channelTitle and fragments; -1 until a sub-menu is opened.
     */
    private int currentPosition = -1;

    /**
     * Builds the whole view tree in code and starts the list fetch last; the screen stays empty
     * until onPostExecute loads a menu.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set full screen
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);

        // setSystemUiVisibility replaces the flags rather than adding to them, so for this game id
        // the earlier layout-fullscreen flag gives way to immersive sticky with the navigation bar
        // hidden.
        if (Constant.gameID == 134) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }

        RelativeLayout mainLayout = new GameHelperMainLayout(this);
        // On API 35 and above the root layout is told to fit system windows, so its content is
        // inset from the system bars.
        if (Build.VERSION.SDK_INT >= 35) {
            // Ensure the main layout fits system insets
            mainLayout.setFitsSystemWindows(true);
        }

        FrameLayout titleLayout = new GameHelperTitleLayout(this);
        titleLayout.setId(TITLELAYOUT_ID);

        Button backButton = new GameHelperBackButton(this);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as onBackPressed: step to the parent unless already at the root, at an
                // object without a parent, or at the target object the helper was opened on.
                // Otherwise finish with RESULT_OK and clear the target fields and search state.
                if (currentDocumentObject != mainMenu
                        && currentDocumentObject != null
                        && currentDocumentObject.getParentMenu() != null
                        && currentDocumentObject != Constant.targetDocumentObject) {
                    loadDocumentObject(currentDocumentObject.getParentMenu());
                } else {
                    setResult(Activity.RESULT_OK);
                    Constant.helperTargetTiele = "";
                    Constant.helperTargetId = -1;
                    Constant.targetDocumentObject = null;
                    searchMap = new HashMap<Integer, Document>();
                    searchResultList = new ArrayList<Document>();
                    finish();
                }
            }
        });

        titleText = new GameHelperTitleTextView(this);
        titleLayout.addView(titleText);

        LinearLayout bodyLayout = new GameHelperBodyLayout(this);

        searchTitle = new GameHelperSearchTitleTextView(this);

        searchContentLayout = new GameHelperSearchContentLayout(this);

        searchRootLayout = new SearchRootLayout(this);

        GameHelperSearchLeftImageView leftView = new GameHelperSearchLeftImageView(this);
        searchContentLayout.addView(leftView);
        searchEdit = new GameHelperSearchEditText(this, new GameHelperSearchEditText.onGameHelperSearchListener() {
            @Override
            public void onTextChanged(CharSequence s) {
                // Only an emptied field acts here. Typing does not search; a search starts only
                // from the search button.
                if (!TextUtils.isEmpty(s.toString())) {
                    return;
                }
                // For these game ids the no-result text is hidden as well when the field is
                // emptied.
                if (Constant.gameID == 127 || Constant.gameID == 140 || Constant.gameID == 172) {
                    noResultTextView.setVisibility(View.GONE);
                }
                cancelBtn.setVisibility(View.INVISIBLE);
                // Clearing latestKeyword makes a reply still in flight fail the keyword check in
                // searchContentByKeyword, so stale results never appear in the emptied list.
                latestKeyword = null;
                searchResultList.clear();
                searchResultList.addAll(new ArrayList<Document>());
                searchResultAdapter.notifyDataSetChanged();
                searchResultListView.setVisibility(View.GONE);
            }
        });
        searchContentLayout.addView(searchEdit);
        cancelBtn = new GameHelperSearchCancelButton(this);
        cancelBtn.setVisibility(View.INVISIBLE);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setText("");
                cancelBtn.setVisibility(View.INVISIBLE);
                if (noResultTextView != null) {
                    noResultTextView.setVisibility(View.GONE);
                }
            }
        });
        searchContentLayout.addView(cancelBtn);
        searchButton = new GameHelperSearchButton(this);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty keyword shows the list and cancel button and starts a search; an
                // empty one just empties and hides the list.
                String keyword = searchEdit.getText().toString();
                if (!TextUtils.isEmpty(keyword)) {
                    searchResultListView.setVisibility(View.VISIBLE);
                    cancelBtn.setVisibility(View.VISIBLE);
                    attemptSearch(keyword);
                } else {
                    searchResultList.clear();
                    searchResultList.addAll(new ArrayList<Document>());
                    searchResultAdapter.notifyDataSetChanged();
                    searchResultListView.setVisibility(View.GONE);
                }
            }
        });
        searchContentLayout.addView(searchButton);

        GameHelperLine line = new GameHelperLine(this);

        searchResultListView = new FragmentMenuListView(this, true);
        searchResultAdapter = new SearchResultAdapter(this, searchResultList);
        searchResultListView.setAdapter(searchResultAdapter);
        searchResultAdapter.notifyDataSetChanged();

        noResultTextView = new NoResultTextView(this);

        mainMenuLayout = new GameHelperMenuLayout(this);

        mainMenuLayout.setId(FRAGMENT_PARENT_LAYOUT_ID);
        viewPager = new GameHelperViewPager(this);
        // The adapter reads the fragments field only when asked, so the field is assigned before
        // notifyDataSetChanged and setAdapter ask for a count.
        adapter = new MyFragmentPageAdapter(getSupportFragmentManager());
        fragments = new ArrayList<DocumentObjectFragment>();
        adapter.notifyDataSetChanged();
        viewPager.setAdapter(adapter);
        viewPager.setId(VIEWPAGER_ID);

        // init tabhost
        tabHost = new GameHelperTabHost(this);
        // Three fixed tabs act as a sliding window over the channels. Their labels are rewritten
        // by setTabHostTabs and refreshTabHostTextView rather than adding a tab per channel.
        tabHost.setup(this, getSupportFragmentManager(), FRAGMENT_PARENT_LAYOUT_ID);
        cachedIndicatorViews = new ArrayList<GameHelperTabTextView>();

        GameHelperTabTextView tv1 = new GameHelperTabTextView(this);
        GameHelperTabTextView tv2 = new GameHelperTabTextView(this);
        GameHelperTabTextView tv3 = new GameHelperTabTextView(this);
        cachedIndicatorViews.add(tv1);
        cachedIndicatorViews.add(tv2);
        cachedIndicatorViews.add(tv3);

        RelativeLayout tabIndicator1 = new GameHelperTabHostIndicator(this);
        tabIndicator1.addView(tv1);

        RelativeLayout tabIndicator2 = new GameHelperTabHostIndicator(this);
        tabIndicator2.addView(tv2);

        RelativeLayout tabIndicator3 = new GameHelperTabHostIndicator(this);
        tabIndicator3.addView(tv3);

        tabHostTabSpecs = new ArrayList<TabHost.TabSpec>();
        tabHostTabSpecs.add(tabHost.newTabSpec("tag1")
                .setIndicator(tabIndicator1));
        tabHostTabSpecs.add(tabHost.newTabSpec("tag2")
                .setIndicator(tabIndicator2));
        tabHostTabSpecs.add(tabHost.newTabSpec("tag3")
                .setIndicator(tabIndicator3));

        tabHost.addTab(tabHostTabSpecs.get(0), DocumentObjectFragment.class,
                null);
        tabHost.addTab(tabHostTabSpecs.get(1), DocumentObjectFragment.class,
                null);
        tabHost.addTab(tabHostTabSpecs.get(2), DocumentObjectFragment.class,
                null);

        // Both listeners are needed: a tab tap reaches onTabChanged and moves the pager, and a
        // swipe reaches onPageSelected and rewrites the tabs.
        tabHost.setOnTabChangedListener(this);
        viewPager.addOnPageChangeListener(this);


        searchRootLayout.addView(searchTitle);
        searchRootLayout.addView(searchContentLayout);

        // Child order fixes the vertical stacking; loadDocumentObject then decides which of these
        // children are visible.
        bodyLayout.addView(searchRootLayout);
        bodyLayout.addView(line);
        bodyLayout.addView(noResultTextView);
        bodyLayout.addView(searchResultListView);
        bodyLayout.addView(mainMenuLayout);
        bodyLayout.addView(tabHost);
        bodyLayout.addView(viewPager);

        mainLayout.addView(titleLayout);
        mainLayout.addView(bodyLayout);
        mainLayout.addView(backButton);
        setContentView(mainLayout);

        // A new cached thread pool is created for this task on each onCreate.
        GetDocumentInfoTask task = new GetDocumentInfoTask();
        task.executeOnExecutor(Executors.newCachedThreadPool());

        super.onCreate(savedInstanceState);
    }

    /**
     * On ACTION_DOWN the keyboard is hidden when the touch falls outside the focused EditText, and
     * then normal dispatch runs. Other actions go to the window and then to onTouchEvent.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        if (currentDocumentObject != mainMenu
                && currentDocumentObject != null
                && currentDocumentObject.getParentMenu() != null
                && currentDocumentObject != Constant.targetDocumentObject) {
            loadDocumentObject(currentDocumentObject.getParentMenu());
        } else {
            setResult(Activity.RESULT_OK);
            Constant.helperTargetTiele = "";
            Constant.helperTargetId = -1;
            Constant.targetDocumentObject = null;
            searchMap = new HashMap<Integer, Document>();
            searchResultList = new ArrayList<Document>();
            finish();
        }
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its window
     * bounds. The comparisons are strict, so a touch exactly on an edge counts as outside.
     * Example: a field at (100, 200) sized 300×80 spans x 100–400 and y 200–280, so a touch at
     * (50, 250) returns true.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * Called after a swipe. It moves the tab window to the new position and sets the title,
     * cutting the first three characters when a marker is present. In ar_SA order the channel
     * titles still carry their markers, so they are cut here.
     */
    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        refreshTabHost(position);

        String title = channelTitle.get(position);
        if (title.contains("[?]") || title.contains("[!]")) {
            title = title.substring(3);
        }
        titleText.setText(title);
    }

    @Override
    public void onTabChanged(String tabId) {
        // This is the slot index (0 to 2) in the tab strip, not the channel index.
        int position = tabHost.getCurrentTab();
        // Ignores tab events that fire before any sub-menu has filled channelTitle.
        if (channelTitle == null || position >= channelTitle.size()) {
            return;
        }
        // Converts the tapped slot (0 to 2) of the three-tab window into an absolute channel
        // position. At the first channel the window is 0,1,2, so slot 2 means +2; at the last
        // channel the window ends on the current item, so slot 0 means -2 (-1 when there are only
        // two); in the middle the current item sits in slot 1, so slots 0 and 2 mean -1 and +1.
        if (currentPosition == 0) {
            if (position == 1) {
                currentPosition++;
            } else if (position == 2) {
                currentPosition += 2;
            }
        } else if (currentPosition == channelTitle.size() - 1) {
            if (position == 0) {
                currentPosition -= channelTitle.size() > 2 ? 2 : 1;
            } else if (position == 1) {
                currentPosition--;
            }
        } else if (currentPosition > 0
                && currentPosition < channelTitle.size() - 1) {
            if (position == 0) {
                currentPosition--;
            } else if (position == 2) {
                currentPosition++;
            }
        }
        // After the slot has been mapped to a channel, the tab labels, the title and the pager are
        // all moved to that channel.
        refreshTabHost(currentPosition);
        String title = channelTitle.get(currentPosition);
        if (title.contains("[?]") || title.contains("[!]")) {
            title = title.substring(3);
        }
        titleText.setText(title);
        viewPager.setCurrentItem(currentPosition);
    }

    /**
     * On the first resume both fields are still null because the fetch is pending, so nothing
     * loads here. Later resumes reload whatever was on screen.
     */
    @Override
    protected void onResume() {
        if (currentDocumentObject != null) {
            loadDocumentObject(currentDocumentObject);
        } else if (mainMenu != null) {
            loadDocumentObject(mainMenu);
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        viewPager.removeOnPageChangeListener(this);
        super.onDestroy();
    }

    /**
     * Serves pages from the fragments field as it stands at call time, so a list swapped in by
     * initViewPager is picked up after notifyDataSetChanged.
     */
    public class MyFragmentPageAdapter extends FragmentPagerAdapter {

        public MyFragmentPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            XinydUtils.logD("adapter get fragment object title:"
                    + fragments.get(position).object.getTitle());
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * FragmentPagerAdapter builds each page's fragment tag from this id. Keying it on the
         * wrapped object's identity lets a fragment be reused when the same object comes back, and
         * gives a different object a different tag.
         */
        @Override
        public long getItemId(int position) {
            return System.identityHashCode(fragments.get(position).object);
        }
    }

    /**
     * Central switch for what is shown. A Menu titles the screen with its title and a Document
     * with its type; any other object leaves the title empty. The object is recorded as current at
     * the end.
     */
    public void loadDocumentObject(DocumentObject newObject) {
        XinydUtils.logD("load object:" + newObject.getTitle());
        String title = "";
        if (newObject instanceof Menu) {
            title = newObject.getTitle();
        } else if (newObject instanceof Document) {
            title = ((Document) newObject).getType();
        }
        if (title.contains("[?]") || title.contains("[!]")) {
            title = title.substring(3);
        }
        titleText.setText(title);

        // Root mode shows the search bar and the menu container and hides the tab strip, the pager
        // and the result list. The root menu fragment goes into the container under FRAGMENT_TAG.
        if (newObject == mainMenu) {
            mainMenuLayout.setVisibility(View.VISIBLE);
            searchRootLayout.setVisibility(View.VISIBLE);
            tabHost.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            searchResultListView.setVisibility(View.GONE);
            XinydUtils.logD("main menu transaction1");
            try {
                FragmentTransaction trans = getSupportFragmentManager()
                        .beginTransaction();
                Fragment prevFragment = getSupportFragmentManager()
                        .findFragmentByTag(FRAGMENT_TAG);
                trans.replace(FRAGMENT_PARENT_LAYOUT_ID, new DocumentObjectFragment(
                        mainMenu), FRAGMENT_TAG).commitAllowingStateLoss();

                if (prevFragment != null)
                    trans.remove(prevFragment);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (newObject instanceof Menu) { // is menu
            XinydUtils.logD("menu transaction2");
            tabHost.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);
            mainMenuLayout.setVisibility(View.GONE);
            searchEdit.setText("");
            searchRootLayout.setVisibility(View.GONE);
            searchResultListView.setVisibility(View.GONE);
            initChannelTitle(newObject);
            try {
                // A menu without a parent throws here. The outer catch logs it, and the visibility
                // already set stays as it is.
                ArrayList<DocumentObject> subObjects = newObject.getParentMenu().getSubObjects();
                int siblingNo = 0;

                int size = subObjects.size();
                XinydUtils.logD("sibling size:" + size);

                // For ar_SA the siblings are shown in reverse, so the index is mirrored; with 5
                // siblings, sibling 1 becomes position 5 − 1 − 1 = 3. The list is copied before
                // reversing, so the parent's own list keeps its order.
                if (Constant.language.equals("ar_SA")) {
                    siblingNo = size - newObject.getSiblingsNo() - 1;
                    subObjects = new ArrayList<DocumentObject>(subObjects);
                    Collections.reverse(subObjects);
                } else {
                    siblingNo = newObject.getSiblingsNo();
                }
                XinydUtils.logD("objectSiblingsNo: " + siblingNo);
                currentPosition = siblingNo;
                // Picks the three-item window. The first sibling starts the window at 0, the last
                // ends it on itself, and any other is centred. Example with 5 siblings: sibling 4
                // shows items 2, 3, 4 with slot 2 selected, and sibling 2 shows 1, 2, 3 with slot
                // 1 selected.
                if (siblingNo == 0) {
                    if (size > 2) {
                        setTabHostTabs(new DocumentObject[]{
                                subObjects.get(0),
                                subObjects.get(1),
                                subObjects.get(2)}, 0);
                    } else if (size > 1) {
                        setTabHostTabs(new DocumentObject[]{
                                subObjects.get(0),
                                subObjects.get(1)}, 0);
                    } else {
                        setTabHostTabs(new DocumentObject[]{
                                subObjects.get(0)}, 0);
                    }
                } else if (siblingNo == size - 1) {
                    if (size > 2) {
                        setTabHostTabs(new DocumentObject[]{
                                subObjects.get(siblingNo - 2),
                                subObjects.get(siblingNo - 1),
                                subObjects.get(siblingNo)}, 2);
                    } else {
                        setTabHostTabs(new DocumentObject[]{
                                subObjects.get(siblingNo - 1),
                                subObjects.get(siblingNo)}, 1);
                    }
                } else {
                    setTabHostTabs(new DocumentObject[]{
                            subObjects.get(siblingNo - 1),
                            subObjects.get(siblingNo),
                            subObjects.get(siblingNo + 1)}, 1);
                }

                // Rebuilds the pager with one fragment per sibling and moves it to the current
                // sibling.
                initViewPager(newObject, siblingNo);
                try {
                    FragmentTransaction trans = getSupportFragmentManager()
                            .beginTransaction();
                    Fragment prevFragment = getSupportFragmentManager()
                            .findFragmentByTag(FRAGMENT_TAG);
                    // The menu itself also goes into the container under FRAGMENT_TAG, just as in
                    // the other two modes.
                    trans.replace(FRAGMENT_PARENT_LAYOUT_ID,
                            new DocumentObjectFragment(newObject), FRAGMENT_TAG)
                            .commitAllowingStateLoss();

                    if (prevFragment != null)
                        trans.remove(prevFragment);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            tabHost.refreshDrawableState();
        } else if (newObject instanceof Document) { // document
            XinydUtils.logD("document transaction1");
            mainMenuLayout.setVisibility(View.VISIBLE);
            tabHost.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            searchEdit.setText("");
            searchRootLayout.setVisibility(View.GONE);
            searchResultListView.setVisibility(View.GONE);
            try {
                FragmentTransaction trans = getSupportFragmentManager()
                        .beginTransaction();
                Fragment prevFragment = getSupportFragmentManager()
                        .findFragmentByTag(FRAGMENT_TAG);
                trans.replace(FRAGMENT_PARENT_LAYOUT_ID, new DocumentObjectFragment(
                        newObject), FRAGMENT_TAG).commitAllowingStateLoss();

                if (prevFragment != null)
                    trans.remove(prevFragment);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Recorded even when a transaction above threw, so back navigation works from the
        // requested object.
        currentDocumentObject = newObject;
    }

    private void initChannelTitle(DocumentObject documentObject) {
        // The title list is built again for each menu opened, from that menu's siblings.
        channelTitle = new ArrayList<String>();
        ArrayList<DocumentObject> siblings = documentObject.getParentMenu().getSubObjects();
        // The ar_SA branch keeps markers in the titles. The other branch removes every occurrence
        // of whichever marker it finds first, so a title holding both keeps its "[!]".
        if (Constant.language.equals("ar_SA")) {
            for (int i = siblings.size() - 1; i >= 0; i--) {
                channelTitle.add(siblings.get(i).getTitle());
            }
        } else {
            for (int i = 0; i < siblings.size(); i++) {
                XinydUtils.logD("initChannelTitle: " + siblings.get(i).getTitle());
                String title = siblings.get(i).getTitle();
                if (title.contains("[?]")) {
                    title = title.replace("[?]", "");
                } else if (title.contains("[!]")) {
                    title = title.replace("[!]", "");
                }
                XinydUtils.logD("initChannelTitle after: " + title);
                channelTitle.add(title);
            }
        }
    }

    /**
     * Builds a fresh fragment list in display order and notifies after each add. Setting the
     * adapter again makes the pager rebuild its pages before it jumps to the given position.
     */
    private void initViewPager(DocumentObject newObject, int position) {
        ArrayList<DocumentObject> siblings = newObject.getParentMenu().getSubObjects();
        fragments = new ArrayList<DocumentObjectFragment>();
        if (Constant.language.equals("ar_SA")) {
            for (int i = siblings.size() - 1; i >= 0; i--) {
                fragments.add(new DocumentObjectFragment(siblings.get(i)));
                adapter.notifyDataSetChanged();
            }
        } else {
            for (int i = 0; i < siblings.size(); i++) {
                fragments.add(new DocumentObjectFragment(siblings.get(i)));
                adapter.notifyDataSetChanged();
            }
        }
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);
    }

    /**
     * Same windowing as in loadDocumentObject, applied to title strings for an absolute position.
     * A position at or past the end is ignored.
     */
    private void refreshTabHost(int pos) {
        int size = channelTitle.size();
        if (pos >= size) {
            return;
        }
        if (pos == 0) {
            if (size > 2) {
                refreshTabHostTextView(new String[]{
                        channelTitle.get(0),
                        channelTitle.get(1),
                        channelTitle.get(2)}, 0);
            } else if (size > 1) {
                refreshTabHostTextView(new String[]{
                        channelTitle.get(0),
                        channelTitle.get(1)}, 0);
            } else {
                refreshTabHostTextView(new String[]{
                        channelTitle.get(0)}, 0);
            }
        } else if (pos == size - 1) {
            if (size > 2) {
                refreshTabHostTextView(new String[]{
                        channelTitle.get(pos - 2),
                        channelTitle.get(pos - 1),
                        channelTitle.get(pos)}, 2);
            } else {
                refreshTabHostTextView(new String[]{
                        channelTitle.get(pos - 1),
                        channelTitle.get(pos)}, 1);
            }
        } else {
            refreshTabHostTextView(new String[]{
                    channelTitle.get(pos - 1),
                    channelTitle.get(pos),
                    channelTitle.get(pos + 1)}, 1);
        }
    }

    /**
     * Writes the first titles.length labels, highlighting the selected slot through
     * managerTextView's boolean, then makes that slot the current tab.
     */
    private void refreshTabHostTextView(String[] titles, int selected) {
        for (int i = 0; i < titles.length; i++) {
            cachedIndicatorViews.get(i).managerTextView(
                    i == selected ? true : false, titles[i]);
        }
        tabHost.setCurrentTab(selected);
    }

    /**
     * Same labelling as refreshTabHostTextView, but it takes objects and cuts the first three
     * characters of a title that holds a marker.
     */
    private void setTabHostTabs(DocumentObject[] tabDocuments, int defaultPosition) {
        XinydUtils.logD("setTabHostTabs,selected position:" + defaultPosition);
        for (DocumentObject object : tabDocuments) {
            XinydUtils.logD("object title:" + object.getTitle());
        }
        for (int i = 0; i < tabDocuments.length; i++) {
            GameHelperTabTextView indicator = cachedIndicatorViews.get(i);
            String title = tabDocuments[i].getTitle();
            if (title.contains("[?]") || title.contains("[!]")) {
                title = title.substring(3);
            }
            indicator.managerTextView(i == defaultPosition ? true : false,
                    title);
        }
        tabHost.setCurrentTab(defaultPosition);
    }

    /**
     * The help_system_list field holds JSON as text, so it is parsed a second time. A missing
     * field yields "", whose parse throws JSONException to the caller. The root Menu gets a null
     * parent, which the back logic treats as the top.
     */
    private void decodeListJson(JSONObject json)
            throws NullPointerException, JSONException {

        if (json == null)
            return;

        String documentJson = json.optString("help_system_list", "");
        JSONObject listJson = new JSONObject(documentJson);
        mainMenu = new Menu(listJson, null, 0);
    }

    /**
     * Records the keyword and empties the list and the no-result text at once, then hands the
     * actual search to debounce.
     */
    private void attemptSearch(final String keyword) {
        latestKeyword = keyword;
        searchResultList.clear();
        searchResultList.addAll(new ArrayList<Document>());
        searchResultAdapter.notifyDataSetChanged();
        noResultTextView.setVisibility(View.GONE);

        debounce.attempt(new Runnable() {
            @Override
            public void run() {
                searchContentByKeyword(keyword);
            }
        });
    }

    /**
     * A null return means the keyword is not cached. An empty list means it is cached but none of
     * its ids are in searchMap now. Reading the cache does not change its eviction order.
     */
    private ArrayList<Document> searchFromCache(String keyword) {
        ArrayList<Integer> contents = resultCache.get(keyword);


        ArrayList<Document> results = new ArrayList<Document>();
        if (contents != null) {
            for (int i = 0; i < contents.size(); i++) {
                int contentId = contents.get(i);
                Document document = searchMap.get(contentId);
                if (document != null)
                    results.add(document);
            }
            return results;
        }

        return null;
    }

    /**
     * A cache hit is shown directly. A miss asks the server on a new thread, and the UI is updated
     * through runOnUiThread.
     */
    private void searchContentByKeyword(final String keyword) {
        ArrayList<Document> cache = searchFromCache(keyword);
        if (cache != null) {
            updateResultListView(cache);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("keyword", keyword);
                    XinydUtils.logD("search_content_by_keyword,keyword:"
                            + keyword);
                    XinydNetwork.makeRequest(params, "apis/sdk/search_content_by_keyword",
                            new XinydInterface.onRequestListener() {

                                @Override
                                public void onResult(int status, String msg,
                                                     JSONObject body) {
                                    try {
                                        // Responses whose echoed keyword differs from this
                                        // request's keyword are dropped, and a reply for a keyword
                                        // other than the latest search is not shown, so a slow
                                        // reply for an older keyword cannot overwrite newer
                                        // results. A null body throws here and is caught below.
                                        if (status == 0 && body.optString("keyword").equals(keyword)) {

                                            final ArrayList<Document> list = new ArrayList<Document>();
                                            // Ids are cached only when the reply has an
                                            // article_ids array. A reply without one still shows
                                            // an empty list but is not cached, so the next search
                                            // for that keyword asks the server again.
                                            JSONArray article_ids = body.optJSONArray("article_ids");
                                            ArrayList<Integer> ids = new ArrayList<Integer>();
                                            if (article_ids != null) {
                                                for (int i = 0; i < article_ids.length(); i++) {
                                                    int contentId = article_ids.optInt(i);
                                                    ids.add(contentId);
                                                    Document document = searchMap.get(contentId);
                                                    if (document != null) {
                                                        list.add(document);
                                                    }
                                                }

                                                // Every returned id is cached, including ids not in
                                                // searchMap now, so later cache reads resolve them
                                                // against searchMap as it is then.
                                                resultCache.put(keyword, ids);
                                            }

                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (keyword.equals(latestKeyword)) {
                                                        updateResultListView(list);
                                                    }
                                                }
                                            });
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Replaces the shown results in place; callers pass a list, never null.
     */
    private void updateResultListView(ArrayList<Document> list) {
        // An empty result says so.
        noResultTextView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
        searchResultList.clear();
        searchResultList.addAll(list);
        searchResultAdapter.notifyDataSetChanged();
    }

    /**
     * Fetches and decodes the help tree. The listener writes into a one-element array because an
     * anonymous class cannot assign a local. doInBackground returns whatever the array holds when
     * makeRequest returns.
     */
    private class GetDocumentInfoTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... arg0) {
            final Boolean[] success = {false};
            try {
                HashMap<String, String> params = new HashMap<String, String>();
                XinydNetwork.makeRequest(params, "apis/sdk/get_list_of_help_system",
                        new XinydInterface.onRequestListener() {

                            @Override
                            public void onResult(int status, String msg,
                                                 JSONObject body) {
                                if (status == 0) {
                                    try {
                                        decodeListJson(body);
                                        success[0] = true;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }

            return success[0];
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A failed fetch or a missing root finishes with RESULT_CANCELED. Otherwise the screen
            // opens on Constant.targetDocumentObject when one is set, or on the root menu.
            if (!result || mainMenu == null) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            } else {
                loadDocumentObject(Constant.targetDocumentObject == null ? mainMenu : Constant.targetDocumentObject);
            }
            super.onPostExecute(result);
        }
    }

    public MyFragmentPageAdapter getAdapter() {
        return adapter;
    }

    public TextView getTitleText() {
        return titleText;
    }

    /**
     * Shared by every attemptSearch call and built with 500.
     */
    private final Debounce debounce = new Debounce(500);

    /**
     * Set by each search and cleared when the field is emptied; the UI thread shows a reply only
     * when its keyword still equals this.
     */
    private String latestKeyword = null;


}
