/*
 * Shows an in-app help center. It fetches a document tree from the network, then shows the root
 * menu, a sub-menu as a swipeable pager with a three-slot tab strip, or a single article, by
 * swapping one fragment in a fixed container. onCreate builds every view in code and starts
 * GetDocumentInfoTask, whose onPostExecute hands the first document to loadDocumentObject.
 * Navigation state lives in the static GameHelpCenter (current document, current tab, tab titles),
 * which setTabHostTabs, onTabChanged and handleBack read and update, so the pager, tab strip and
 * title are kept in step only through these methods. Keyword search runs on its own thread and
 * posts results back, dropping replies for outdated keywords; for ar_SA the sibling order in the
 * pager and tabs is reversed.
 */
package com.bravalio.platform.android.helpcenter;

import android.content.Intent;
import android.content.pm.ActivityInfo;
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

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTabHost;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.helpcenter.adapter.HelpCenterSearchResultAdapter;
import com.bravalio.platform.android.helpcenter.model.HelpDocument;
import com.bravalio.platform.android.helpcenter.model.HelpDocumentArticle;
import com.bravalio.platform.android.helper.HelperNetworkUtils;
import com.bravalio.platform.android.helper.widget.FragmentDocumentShareButton;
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
import com.bravalio.platform.android.helper.widget.GameHelperTabHost;
import com.bravalio.platform.android.helper.widget.GameHelperTabHostIndicator;
import com.bravalio.platform.android.helper.widget.GameHelperTabTextView;
import com.bravalio.platform.android.helper.widget.GameHelperTitleLayout;
import com.bravalio.platform.android.helper.widget.GameHelperTitleTextView;
import com.bravalio.platform.android.helper.widget.GameHelperViewPager;
import com.bravalio.platform.android.log.SDKLog;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both listeners so that a swipe rewrites the tab strip and a tab tap moves the pager;
 * each path ends in setTabHostTabs.
 */
public class GameHelpCenterActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, TabHost.OnTabChangeListener {

	/**
	 * Tag used to look up the previous fragment in the FRAGMENT_PARENT_LAYOUT_ID container before
	 * it is replaced.
	 */
	private static final String FRAGMENT_TAG = "gamehelpertag";

	private TextView titleText = null;
	private FragmentTabHost tabHost = null;
	private ViewPager viewPager = null;
	private LinearLayout mainMenuLayout = null;
	private LinearLayout searchContentLayout = null;
	private GameHelperSearchEditText searchEdit = null;
	private GameHelperSearchCancelButton cancelBtn = null;
	private GameHelperSearchButton searchButton = null;
	private ListView searchResultListView = null;
	private FragmentDocumentShareButton shareButton;
	private HelpCenterSearchResultAdapter searchResultAdapter = null;

	/**
	 * Static, so it outlives this activity instance; search maps each returned article_id through
	 * it and skips IDs that are not present.
	 */
	public static HashMap<Integer, HelpDocument> searchMap = new HashMap<Integer, HelpDocument>(); // 帮助中心索引目录(将所有的问题对象放入此map)
	/**
	 * Passed to the search adapter in onCreate; while the screen is open it is updated in place
	 * with clear and addAll, followed by notifyDataSetChanged.
	 */
	private ArrayList<HelpDocument> searchResultList = new ArrayList<HelpDocument>(); // 帮助中心搜索结果显示队列
	/**
	 * Set to null when the box is emptied, so any search reply still in flight is discarded on
	 * arrival.
	 */
	private String latestSearchKeyword = null; // keyword of the newest search, read and written on the UI thread

	/**
	 * The text views of the three tab indicators, in slot order 0 to 2; setTabHostTabs rewrites
	 * their text and visibility instead of rebuilding the tabs.
	 */
	private ArrayList<GameHelperTabTextView> cachedIndicatorViews = null;
	private ArrayList<TabHost.TabSpec> tabHostTabSpecs = null;
	/**
	 * Backing list for MyFragmentPageAdapter, one fragment per sibling of the current menu,
	 * rebuilt by initViewPager.
	 */
	private ArrayList<HelpCenterNewFragment> fragments = null;
	private MyFragmentPageAdapter adapter = null;
	/**
	 * Fixed view IDs; the tab host and every fragment transaction target
	 * FRAGMENT_PARENT_LAYOUT_ID, and the pager needs an ID so its fragment adapter can attach
	 * pages.
	 */
	public static final int FRAGMENT_PARENT_LAYOUT_ID = 32784;
	public static final int VIEWPAGER_ID = 32785;
	public static final int TITLELAYOUT_ID = 32786;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//平板不支持旋转
		if(getResources().getConfiguration().smallestScreenWidthDp < 600){
			// Only screens narrower than 600dp follow the sensor; larger screens keep the default
			// orientation request.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
		// Game ID 134 gets immersive sticky mode with the navigation bar hidden; other games get
		// only the fullscreen layout flags.
		if(Constant.gameID == 134){
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}else{
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
															 View.SYSTEM_UI_FLAG_FULLSCREEN);
		}

		RelativeLayout mainLayout = new GameHelperMainLayout(this);
		// From API level 35 windows are drawn edge to edge, so the root layout is asked to inset
		// itself for the system bars.
		if (Build.VERSION.SDK_INT >= 35) {
			mainLayout.setFitsSystemWindows(true);
		}
		FrameLayout titleLayout = new GameHelperTitleLayout(this);
		titleLayout.setId(TITLELAYOUT_ID);

		//标题层增加了返回按钮
		Button backButton = new GameHelperBackButton(this);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Going through the dispatcher lets the callback registered at the end of onCreate
				// run handleBack.
				getOnBackPressedDispatcher().onBackPressed();
			}
		});
		// Kept as a field because loadDocumentObject and setTabHostTabs both write the visible
		// title.
		titleLayout.addView(titleText = new GameHelperTitleTextView(this));
		titleLayout.addView(shareButton = new FragmentDocumentShareButton(this));

		LinearLayout bodyLayout = new GameHelperBodyLayout(this);
		searchContentLayout = new GameHelperSearchContentLayout(this);
		GameHelperSearchLeftImageView searchImage = new GameHelperSearchLeftImageView(this);
		searchContentLayout.addView(searchImage);
		searchEdit = new GameHelperSearchEditText(this, new GameHelperSearchEditText.onGameHelperSearchListener() {

			@Override
			public void onTextChanged(CharSequence s) {
				String s1 = s.toString();
				if (!TextUtils.isEmpty(s1)) {
					// Live search while typing happens only for game IDs 128 and 132; other games
					// search only from the search button, though emptying the box resets results
					// for all games.
					if(Constant.gameID != 128 && Constant.gameID != 132){
						return;
					}
					if (cancelBtn != null) {
						// The cancel button and result list become visible together on the first
						// non-empty text; later keystrokes only search.
						if (!cancelBtn.isShown()) {
							cancelBtn.setVisibility(View.VISIBLE);
							searchResultListView.setVisibility(View.VISIBLE);
						}
						// 搜索
						searchContentByKeyword(s1);
					}
				} else {
					if (cancelBtn != null) {
						if(Constant.gameID == 128 || Constant.gameID == 132){
							if (cancelBtn.isShown()) {
								cancelBtn.setVisibility(View.GONE);
							}
						}
					}
					// 清空搜索内容
					latestSearchKeyword = null;
					searchResultList.clear();
					searchResultList.addAll(new ArrayList<HelpDocument>());
					searchResultAdapter.notifyDataSetChanged();
					searchResultListView.setVisibility(View.GONE);
				}
			}
		});
		searchContentLayout.addView(searchEdit);
		cancelBtn = new GameHelperSearchCancelButton(this);
		cancelBtn.setVisibility(View.GONE);
		// The cancel button only empties the search box.
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchEdit.setText("");
			}
		});
		searchContentLayout.addView(cancelBtn);

		searchButton = new GameHelperSearchButton(this);
		// Returning false leaves the touch unconsumed, so the click listener below still receives
		// it.
		searchButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				XinydUtils.logD("onTouch: ");
				return false;
			}
		});
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				XinydUtils.logD("onClick: ");
				String s1 = searchEdit.getText().toString();
				// Searches with the current text for every game ID; on empty text it only clears
				// and hides the result list.
				if (!TextUtils.isEmpty(s1)) {
					// 搜索
					searchResultListView.setVisibility(View.VISIBLE);
					searchContentByKeyword(s1);
				}else{
					// 清空搜索内容
					searchResultList.clear();
					searchResultList.addAll(new ArrayList<HelpDocument>());
					searchResultAdapter.notifyDataSetChanged();
					searchResultListView.setVisibility(View.GONE);
				}
			}
		});

		searchContentLayout.addView(searchButton);

		GameHelperLine searchLineView = new GameHelperLine(this);
		searchResultListView = new FragmentMenuListView(this, true);
		searchResultAdapter = new HelpCenterSearchResultAdapter(this, searchResultList);
		searchResultListView.setAdapter(searchResultAdapter);
		searchResultAdapter.notifyDataSetChanged();

		mainMenuLayout = new GameHelperMenuLayout(this);
		mainMenuLayout.setId(FRAGMENT_PARENT_LAYOUT_ID);
		viewPager = new GameHelperViewPager(this);
		adapter = new MyFragmentPageAdapter(getSupportFragmentManager());
		// The list must exist before setAdapter, because getCount reads its size.
		fragments = new ArrayList<HelpCenterNewFragment>();
		adapter.notifyDataSetChanged();
		viewPager.setAdapter(adapter);
		viewPager.setId(VIEWPAGER_ID);
		tabHost = new GameHelperTabHost(this);
		// The tab host uses the same container that loadDocumentObject replaces fragments in.
		tabHost.setup(this, getSupportFragmentManager(), FRAGMENT_PARENT_LAYOUT_ID);

		// The strip has three slots, showing at most the previous, current and next sibling titles
		// as a window over the full list.
		cachedIndicatorViews = new ArrayList<GameHelperTabTextView>();
		GameHelperTabTextView tabHostTitleText01 = new GameHelperTabTextView(this);
		GameHelperTabTextView tabHostTitleText02 = new GameHelperTabTextView(this);
		GameHelperTabTextView tabHostTitleText03 = new GameHelperTabTextView(this);
		cachedIndicatorViews.add(tabHostTitleText01);
		cachedIndicatorViews.add(tabHostTitleText02);
		cachedIndicatorViews.add(tabHostTitleText03);

		RelativeLayout tabIndicatorLayout01 = new GameHelperTabHostIndicator(this);
		tabIndicatorLayout01.addView(tabHostTitleText01);
		RelativeLayout tabIndicatorLayout02 = new GameHelperTabHostIndicator(this);
		tabIndicatorLayout02.addView(tabHostTitleText02);
		RelativeLayout tabIndicatorLayout03 = new GameHelperTabHostIndicator(this);
		tabIndicatorLayout03.addView(tabHostTitleText03);

		tabHostTabSpecs = new ArrayList<TabHost.TabSpec>();
		tabHostTabSpecs.add(tabHost.newTabSpec("tag1").setIndicator(tabIndicatorLayout01));
		tabHostTabSpecs.add(tabHost.newTabSpec("tag2").setIndicator(tabIndicatorLayout02));
		tabHostTabSpecs.add(tabHost.newTabSpec("tag3").setIndicator(tabIndicatorLayout03));

		// All three tabs use the same fragment class with no arguments; which sibling each slot
		// stands for is decided by setTabHostTabs.
		tabHost.addTab(tabHostTabSpecs.get(0), HelpCenterNewFragment.class, null);
		tabHost.addTab(tabHostTabSpecs.get(1), HelpCenterNewFragment.class, null);
		tabHost.addTab(tabHostTabSpecs.get(2), HelpCenterNewFragment.class, null);

		tabHost.setOnTabChangedListener(this);
		viewPager.addOnPageChangeListener(this);

		// Children are added in display order: search bar, divider, results, menu container, tabs,
		// pager.
		bodyLayout.addView(searchContentLayout);
		bodyLayout.addView(searchLineView);
		bodyLayout.addView(searchResultListView);
		bodyLayout.addView(mainMenuLayout);
		bodyLayout.addView(tabHost);
		bodyLayout.addView(viewPager);

		mainLayout.addView(titleLayout);
		mainLayout.addView(bodyLayout);
		// Added last, so the RelativeLayout draws the back button above the title and body.
		mainLayout.addView(backButton);
		setContentView(mainLayout);
		// The fetch runs on a new cached thread pool; its outcome drives the first
		// loadDocumentObject or closes the screen.
		new GetDocumentInfoTask().executeOnExecutor(Executors.newCachedThreadPool());

		// An enabled callback tied to this activity's lifecycle, so system back runs handleBack
		// instead of finishing at once.
		getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				handleBack();
			}
		});

		super.onCreate(savedInstanceState);
	}

	/**
	 * On ACTION_DOWN, hides the keyboard when the touch falls outside the focused EditText, then
	 * dispatches normally.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		//空白处关闭文本框的事件代码
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	/**
	 * Below the root, back loads the parent document; at the root it clears the global target
	 * fields and the search state, reports RESULT_OK and finishes.
	 */
	private void handleBack() {
		if(GameHelpCenter.isRoot() == false){
			//回上一级菜单
			XinydUtils.logD("HelpCenter OnBack " + GameHelpCenter.getCurDocument().getTitle());
			loadDocumentObject(GameHelpCenter.getCurDocument().getParent());
		}else{
			//回app，搜索内容被清空
			setResult(RESULT_OK);
			Constant.helperTargetTiele = "";
			Constant.helperTargetId = -1;
			Constant.targetDocumentObject = null;
			searchMap = new HashMap<Integer, HelpDocument>();
			searchResultList = new ArrayList<HelpDocument>();
			finish();
		}
	}

	/**
	 * True only when the focused view is an EditText and the touch lies strictly outside its
	 * window rectangle. Example: a field at (100,200) sized 300x80 gives true for a touch at
	 * (50,220), and false for (150,230); a touch exactly at x=100 counts as outside because the
	 * bounds are exclusive.
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = new int[] { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
				// 保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * Scroll callbacks are required by the interface and need no action here.
	 */
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	/**
	 * After a swipe, re-centers the tab strip on the newly selected sibling position.
	 */
	@Override
	public void onPageSelected(int arg0) {
		setTabHostTabs(arg0);
	}

	/**
	 * Converts the tapped slot into a sibling position. Example with 5 siblings: at position 0,
	 * slot 2 gives 2; at the last position 4, slot 0 gives 2; at position 2, slot 0 gives 1 and
	 * slot 2 gives 3.
	 */
	@Override
	public void onTabChanged(String tabId) {
		//点击标签界面自动滑动切换
		XinydUtils.logD("onTabChanged: " + tabHost.getCurrentTab());
		int tabCurrentTab = tabHost.getCurrentTab();
		// A tap on the slot that is already current needs no movement.
		if (tabCurrentTab == GameHelpCenter.getCurTab()) {
			// 中间Tab无需切换
			return;
		}
		// Guards slots past the end of the list, such as slot 2 when only two siblings exist.
		if(tabCurrentTab >= GameHelpCenter.getTabList().size()){
			return;
		}

		int currentItem = GameHelpCenter.getCurDocument().getSiblingsNo(); // 当前位置
		// The pager and the tabs list the siblings in reverse for ar_SA, so the position is
		// mirrored as in loadDocumentObject.
		if (Constant.language.equals("ar_SA")) {
			currentItem = GameHelpCenter.getTabList().size() - currentItem - 1;
		}
		//分别判断TabHost先选中的是哪个界面，之后viewPager也要滑动到指定的viewPagerIndex
		if (currentItem== 0) {
			if (tabCurrentTab == 1) {
				currentItem = currentItem + 1; // 下一个
			} else if(tabCurrentTab == 2){
				currentItem = currentItem + 2; // 下下个
			}
		} else if (currentItem== GameHelpCenter.getTabList().size() - 1) {
			// At the last position, slot 0 is two back when at least three entries exist; with two
			// entries, position 1 can only go back one.
			if (tabCurrentTab == 0) {
				if(currentItem >= 2){
					currentItem = currentItem - 2; // 上上个
				}else{
					currentItem = currentItem - 1; // 上一个
				}
			} else if(tabCurrentTab == 1){
				currentItem = currentItem - 1; // 上一个
			}
		} else if (currentItem > 0 && currentItem < GameHelpCenter.getTabList().size() - 1) {
			if (tabCurrentTab == 0) {
				currentItem = currentItem - 1; // 上一个
			} else if(tabCurrentTab == 2){
				currentItem = currentItem + 1; // 下一个
			}
		}
		XinydUtils.logD("onTabChanged: cur" + GameHelpCenter.getCurDocument().getTitle() + currentItem);
		// Position, tabs and pager are updated together so the strip, title and page agree.
		GameHelpCenter.setCurDocument(currentItem);
		setTabHostTabs(currentItem);
		viewPager.setCurrentItem(currentItem);
	}

	/**
	 * Reloads whatever document was current, or the root; before the fetch has set the root,
	 * neither exists and nothing is loaded.
	 */
	@Override
	protected void onResume() {
		HelpDocument targetDocument = null;
		if (GameHelpCenter.getCurDocument() != null) {
			targetDocument = GameHelpCenter.getCurDocument();
			loadDocumentObject(targetDocument);
		}else if(GameHelpCenter.rootDocument != null){
			targetDocument = GameHelpCenter.rootDocument;
			loadDocumentObject(targetDocument);
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Detaches the pager listener and resets the shared GameHelpCenter state.
		viewPager.removeOnPageChangeListener(this);
		GameHelpCenter.clear();
		super.onDestroy();
	}

	/**
	 * Chooses the layout from the document kind: the root shows the search bar and menu, a menu
	 * shows tabs and pager over its siblings, and an article shows the article fragment with an
	 * optional share button. Each branch replaces the single tagged fragment in the container.
	 */
	public void loadDocumentObject(HelpDocument object) {
		XinydUtils.logD("load object:" + object.getTitle());
		String refinedTitle = object.getTitle();
		// A title containing one of the markers loses its first three characters, so "[?]Login" is
		// shown as "Login".
		if(refinedTitle.contains("[?]") || refinedTitle.contains("[!]")){
			refinedTitle = refinedTitle.substring(3);
		}
		titleText.setText(refinedTitle);
		shareButton.setVisibility(View.GONE);
		// 可显示的状态为横向加载或者纵向加载
		GameHelpCenter.setCurDocument(object); // 当前文档
		// Matched by identity against the stored root, not by content.
		if (object == GameHelpCenter.rootDocument) {
			// 主菜单(搜索框+菜单)
			mainMenuLayout.setVisibility(View.VISIBLE);
			searchContentLayout.setVisibility(View.VISIBLE);
			tabHost.setVisibility(View.GONE);
			viewPager.setVisibility(View.GONE);
			searchResultListView.setVisibility(View.GONE);
			XinydUtils.logD("main menu transaction1");
			try {
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				Fragment lastF = fm.findFragmentByTag(FRAGMENT_TAG);
				// commitAllowingStateLoss keeps the transaction from throwing when state has
				// already been saved, such as when the load comes from a late network callback.
				ft.replace(FRAGMENT_PARENT_LAYOUT_ID, new HelpCenterNewFragment(GameHelpCenter.rootDocument), FRAGMENT_TAG).commitAllowingStateLoss();
				if (lastF != null) {
					//被替换的Fragment不被系统保留
					ft.remove(lastF);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (object.isMenu()) {
			XinydUtils.logD("menu transaction2");
			tabHost.setVisibility(View.VISIBLE);
			viewPager.setVisibility(View.VISIBLE);
			mainMenuLayout.setVisibility(View.GONE);
			searchEdit.setText("");
			searchContentLayout.setVisibility(View.GONE);
			searchResultListView.setVisibility(View.GONE);
			// 初始化当前Tab
			try {
				// Position among siblings; for ar_SA it is mirrored, so with 4 siblings, sibling
				// number 1 becomes position 2.
				int parentListSize = object.getParent().getMenu().getMenuList().size(); // 父菜单下兄弟节点数量
				XinydUtils.logD("sibling size:" + parentListSize);
				int currentItem = 0;
				if (Constant.language.equals("ar_SA")) {
					currentItem = parentListSize - object.getSiblingsNo() - 1; // 阿拉伯语逆向排列
				} else {
					currentItem = object.getSiblingsNo(); // 当前位置
				}
				setTabHostTabs(currentItem); // 初始化Tab内容
				// 初始化viewPager
				initViewPager(object, currentItem);
				try {
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					Fragment lastF = fm.findFragmentByTag(FRAGMENT_TAG);
					// 未被替换的Fragment也被添加到栈中
					ft.replace(FRAGMENT_PARENT_LAYOUT_ID, new HelpCenterNewFragment(object), FRAGMENT_TAG);
					if (lastF != null) {
						ft.remove(lastF);
					}
					ft.commitAllowingStateLoss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			tabHost.refreshDrawableState();
		} else if (object.isArticle()) {
			XinydUtils.logD("document transaction1");
			mainMenuLayout.setVisibility(View.VISIBLE);
			tabHost.setVisibility(View.GONE);
			viewPager.setVisibility(View.GONE);
			// Sharing clears the global target fields and search state, reports the share, and
			// returns result code 1014 with a JSON jump_params holding type, articleId and
			// allLangsTitle before finishing; any exception is written to the SDK log.
			shareButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try{
						HelpDocumentArticle article = object.getArticle();
						Constant.helperTargetTiele = "";
						Constant.helperTargetId = -1;
						Constant.targetDocumentObject = null;
						searchMap = new HashMap<Integer, HelpDocument>();
						searchResultList = new ArrayList<HelpDocument>();
						HelperNetworkUtils.sendHelper("desc_share", article.getArticleId());
						Intent intent = new Intent();
						JSONObject jump_param = new JSONObject();
						jump_param.put("type", "shareGuide");
						jump_param.put("articleId", article.getArticleId());
						jump_param.put("allLangsTitle", article.getAllLangsTitle());
						intent.putExtra("jump_params", jump_param.toString());
						setResult(1014, intent);
						finish();
					}catch (Exception e){
						SDKLog.writeExceptionLog(e);
					}
				}
			});
			// The share button is hidden at the start of every load, so only articles that allow
			// sharing show it.
			HelpDocumentArticle helpDocumentArticle = object.getArticle();
			if(helpDocumentArticle.isCanShare()){
				shareButton.setVisibility(View.VISIBLE);
			}else{
				shareButton.setVisibility(View.GONE);
			}
			// 切换搜索界面
			searchEdit.setText("");
			searchContentLayout.setVisibility(View.GONE);
			searchResultListView.setVisibility(View.GONE);
			// 展示文档页面
			if(Constant.gameID == 134){
				String documentTitle = object.getTitle();
				if(documentTitle != null){
					titleText.setText(object.getParent().getTitle());
				}
			}
			try {
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				Fragment lastF = fm.findFragmentByTag(FRAGMENT_TAG);
				// 未被替换的Fragment也被添加到栈中
				ft.replace(FRAGMENT_PARENT_LAYOUT_ID, new HelpCenterNewFragment(object), FRAGMENT_TAG).commitAllowingStateLoss();
				if (lastF != null) {
					ft.remove(lastF);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Rebuilds the pages from the current document's siblings, reversed for ar_SA so that pages
	 * match the mirrored positions. Setting the adapter again, together with POSITION_NONE, makes
	 * the pager drop the old pages before it jumps to currentItem.
	 */
	private void initViewPager(HelpDocument object, int currentItem) {
		ArrayList<HelpDocument> list = object.getParent().getMenu().getMenuList();
		// 因为是倒序的Fragment缓存，所以每次显示的Fragment不是父文档menu获取到的第0位
		fragments.clear();
		if (Constant.language.equals("ar_SA")) {
			// 如果是阿拉伯文，本地化处理列表，倒序添加Fragment
			for (int i = list.size() - 1; i >= 0; i--) {
				fragments.add(new HelpCenterNewFragment(list.get(i)));
				adapter.notifyDataSetChanged();
			}
		} else {
			// 直接添加目录Fragment到队列，不同的Fragment存储不同的HelpDocument
			for (int i = 0; i < list.size(); i++) {
				fragments.add(new HelpCenterNewFragment(list.get(i)));
				adapter.notifyDataSetChanged();
			}
		}
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(currentItem);
	}

	/**
	 * Fills the three slots with a window of titles around currentItem. With titles A to E:
	 * position 2 gives B,C,D with center 1; position 0 gives A,B plus C with center 0; position 4
	 * gives D,E plus C in front with center 2. With two titles, position 1 gives A,B with center
	 * 1.
	 */
	private void setTabHostTabs(int currentItem) {
		@SuppressWarnings("unchecked")
		ArrayList<String> tab_list = (ArrayList<String>) GameHelpCenter.getTabList().clone();
		if (Constant.language.equals("ar_SA")) {
			Collections.reverse(tab_list);
		}
		int totalItem = tab_list.size(); // 整体数量
		int centerIndex = -1; // 默认的title数组中处于中间位置的index
		XinydUtils.logD("setTabHostTabs,selected position:" + currentItem);
		ArrayList<String> centerList = new ArrayList<String>();
		centerList.add(tab_list.get(currentItem));
		if (currentItem > 0) {
			centerList.add(0, tab_list.get(currentItem - 1));
		}
		if (currentItem < totalItem - 1) {
			centerList.add(centerList.size(), tab_list.get(currentItem + 1));
		}
		centerIndex = 1; // 中间tab位置
		if (centerList.size() < 3) {
			if (currentItem == 0) {
				// 第一位
				centerIndex = 0; // 中间tab位置
				if (totalItem >= 3) {
					centerList.add(centerList.size(), tab_list.get(2));
				}
			} else {
				if (totalItem >= 3) {
					centerList.add(0, tab_list.get(currentItem - 2));
					centerIndex = 2; // 中间tab位置
				}
			}
		}
		for (int i = 0; i < 3; i++) {
			GameHelperTabTextView tabTextView = cachedIndicatorViews.get(i);
			if (i < centerList.size()) {
				tabTextView.setVisibility(View.VISIBLE);
				String refinedTitle = centerList.get(i);
				if(refinedTitle.contains("[?]") || refinedTitle.contains("[!]")){
				refinedTitle = refinedTitle.substring(3);
				}
				// The first argument marks the center slot, whose title also becomes the screen
				// title.
				tabTextView.managerTextView(i == centerIndex, refinedTitle);
				if(i == centerIndex){
					titleText.setText(refinedTitle);
				}
			} else {
				// 超出数量的标签隐藏
				tabTextView.setVisibility(View.GONE);
			}
		}
		// Stores the center slot so onTabChanged can ignore taps on it, and writes the position
		// back as the current document.
		GameHelpCenter.setCurTab(centerIndex);
		GameHelpCenter.setCurDocument(currentItem);
		tabHost.setCurrentTab(centerIndex);
	}

	/**
	 * The directory arrives as a JSON string inside the response and is parsed a second time; a
	 * missing key yields an empty string, which makes the JSONObject constructor throw, and the
	 * caller then reports failure.
	 */
	private void decodeListJson(JSONObject json) throws NullPointerException, JSONException {
		if (json == null) {
			return;
		}
		String jsonContent = json.optString("help_system_list", "");
		JSONObject jsonObject = new JSONObject(jsonContent);
		GameHelpCenter.rootDocument = new HelpDocument(jsonObject, null, 0);
	}

	/**
	 * The Boolean array lets the anonymous listener write a value the task returns.
	 */
	private class GetDocumentInfoTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			final Boolean[] result = { false };
			try {
				XinydNetwork.makeRequest(new HashMap<String, String>(), "apis/sdk/get_help_system_dir", new XinydInterface.onRequestListener() {

					@Override
					public void onResult(int errorCode, String msg, JSONObject json) {
						XinydUtils.logE("get_help_system_dir: " + ((json != null) ? json.toString() : msg));
						if (errorCode == 0) {
							try {
								decodeListJson(json);
								result[0] = true;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Read right after makeRequest returns, so success counts only if onResult has already
			// run by then.
			return result[0];
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Failure, or a missing root, ends the screen with RESULT_CANCELED; otherwise a preset
			// target document is opened in place of the root.
			if (result == true && GameHelpCenter.rootDocument != null) {
				// 解析数据成功
				HelpDocument targetDocument = null;
				// 判断顶层菜单信息加载
				if(GameHelpCenter.targetDocument == null){
					targetDocument = GameHelpCenter.rootDocument; // 顶层
				}else{
					targetDocument = GameHelpCenter.targetDocument; // 默认
				}
			 	loadDocumentObject(targetDocument);
			} else {
				// 连接失败
				setResult(RESULT_CANCELED);
				finish();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Each call starts a new thread and records the keyword first, on the UI thread. A reply is
	 * used only if the server echoes the same keyword and it is still the latest one, so typing
	 * "ab" then "abc" drops a late reply for "ab".
	 */
	public void searchContentByKeyword(final String keyword) {
		latestSearchKeyword = keyword;
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					HashMap<String, String> args = new HashMap<String, String>();
					args.put("keyword", keyword);
					XinydNetwork.makeRequest(args, "apis/sdk/search_content_by_keyword", new XinydInterface.onRequestListener() {

						@Override
						public void onResult(int errorCode, String msg, JSONObject json) {
							XinydUtils.logE("search_content_by_keyword: " + ((json != null) ? json.toString() : msg));
							if (errorCode == 0) {
								try {
									// 只处理本次关键词的结果
									if (json.optString("keyword").equals(keyword)) {
										final ArrayList<HelpDocument> result = new ArrayList<HelpDocument>();
										JSONArray json_list = json.optJSONArray("article_ids");
										if (json_list != null) {
											for (int i = 0; i < json_list.length(); i++) {
												int articleId = json_list.optInt(i);
												HelpDocument document = searchMap.get(articleId);
												if (document != null) {
													result.add(document);
												}
											}
										}

										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												if (!keyword.equals(latestSearchKeyword)) {
													return;
												}
												searchResultList.clear();
												searchResultList.addAll(result);
												searchResultAdapter.notifyDataSetChanged();
											}
										});
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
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
	 * Case-insensitive substring test: "Account Login" with "login" gives true.
	 */
	private boolean checkKey(String key, String keyword) {
		if (key.toUpperCase().indexOf(keyword.toUpperCase()) > -1) {
			return true;
		}
		return false;
	}

	public MyFragmentPageAdapter getAdapter() {
		return adapter;
	}

	/**
	 * Serves pages from the fragments list.
	 */
	public class MyFragmentPageAdapter extends FragmentStatePagerAdapter {

		public MyFragmentPageAdapter(FragmentManager manager) {
			super(manager);
		}

		@Override
		public Fragment getItem(int arg0) {
			XinydUtils.logE("adapter get fragment object title:" + fragments.get(arg0).object.getTitle());
			return fragments.get(arg0);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes every page be recreated on notifyDataSetChanged, which is needed
			// because initViewPager replaces the whole list.
			return POSITION_NONE;
		}
	}

	/**
	 * Catches and prints any exception from saving state, so it does not propagate.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		try {
			super.onSaveInstanceState(outState);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lets other classes in the help center set the screen title.
	 */
	public TextView getTitleText() {
		return titleText;
	}

}
