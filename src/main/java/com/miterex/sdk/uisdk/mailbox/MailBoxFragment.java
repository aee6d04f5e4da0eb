/*
 * Shows the mailbox as tabbed pages, one per message category fetched from the server.
 * onViewCreated sends the category request, and on success displayMessage parses the categories
 * and messages. It then builds one MailBoxListMessageFragment per category and wires them into the
 * ViewPager, through the inner adapter, and into the sliding tab bar. The inner adapter reads
 * pages from the outer fragmentList, but takes its titles and count from categoryList, so
 * displayMessage fills those two lists together. onEvent later lowers a category's unread count
 * when a list page reports a read message, and hides that tab's red dot once the count reaches
 * zero.
 */
package com.miterex.sdk.uisdk.mailbox;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miterex.sdk.R;
import com.miterex.sdk.internal.MiteRexSDKDebug;
import com.miterex.sdk.internal.RequestAsyncTask;
import com.miterex.sdk.internal.eventbus.Subscribe;
import com.miterex.sdk.model.local.event.BaseEvent;
import com.miterex.sdk.model.local.event.UnreadMessageCount;
import com.miterex.sdk.model.local.mailbox.Category;
import com.miterex.sdk.model.local.mailbox.Message;
import com.miterex.sdk.model.req.CategoryReq;
import com.miterex.sdk.model.res.CategoryRes;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.uisdk.widget.SlidingTabLayout;
import com.miterex.sdk.uisdk.widget.SlidingTabStrip;
import com.miterex.sdk.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MailBoxFragment extends BaseFragment {
    private SlidingTabLayout slidingTabLayout;
    private ViewPager viewPager;
    /**
     * Holds one page fragment per categoryList entry, in the same order. The pager adapter reads
     * pages from here by index, while its count and titles come from categoryList, so the two
     * lists must stay the same length.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    /**
     * Messages that came with the category response; the whole list is handed to the active
     * category's page.
     */
    private List<Message> messageList = new ArrayList<>();
    private List<Category> categoryList = new ArrayList<>();

    public static MailBoxFragment newInstance() {
        MailBoxFragment fragment = new MailBoxFragment();
        return fragment;
    }

    public MailBoxFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mailbox, container, false);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(view.findViewById(R.id.title), getString(R.string.mail_box));
        slidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
        slidingTabLayout.setCustomTabView(R.layout.layout_custom_tab_mailbox, R.id.tabTitle);
        slidingTabLayout.setDividerColors(android.R.color.transparent);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        // The category request is sent each time the view is created. Its result reaches
        // displayMessage through onSuccess, and failures go to the base fragment's shared error
        // handling.
        CategoryReq req = new CategoryReq(sdkInfoManager.getMytoken());
        RequestAsyncTask task = new RequestAsyncTask<>(getHostActivity(), CategoryRes.class,
                new RequestAsyncTask.OnRequestResponse<CategoryRes>() {
                    @Override
                    public void onSuccess(CategoryRes categoryRes) {
                        displayMessage(categoryRes);
                    }

                    @Override
                    public void onError(ErrorRes errorRes) {
                        handleCommonErrorRequest(errorRes);
                    }
                });
        task.execute(req);
    }



    private void displayMessage(CategoryRes categoryRes) {
        // A null response leaves the current tabs and lists as they were.
        if (categoryRes != null) {
            // All three lists are cleared before parsing, so a repeated response rebuilds the tabs
            // instead of appending to them.
            messageList.clear();
            categoryList.clear();
            fragmentList.clear();
            try {
                JSONArray cateJson = categoryRes.getCategoryArr();
                if (cateJson != null) {
                    int cateSize = cateJson.length();
                    for (int i = 0; i < cateSize; i++) {
                        JSONObject jsonObject = cateJson.getJSONObject(i);
                        Category category = new Category();
                        // getString throws when id or name is missing, and the catch below then
                        // ends the whole method, so nothing after a malformed category is built.
                        // The fields active and new fall back to an empty string and 0.
                        category.id = jsonObject.getString("id");
                        category.name = jsonObject.getString("name");
                        category.active = jsonObject.optString("active");
                        category.newMessage = jsonObject.optInt("new");
                        // A category without an id gets no page, so it gets no tab either.
                        if (!Utils.isEmpty(category.id)) {
                            categoryList.add(category);
                        }
                    }
                }

                JSONArray messageJson = categoryRes.getMessageArr();
                if (messageJson != null) {
                    int msgSize = messageJson.length();
                    for (int i = 0; i < msgSize; i++) {
                        JSONObject jsonObject = messageJson.getJSONObject(i);
                        Message message = new Message();
                        message.title = jsonObject.optString("title");
                        message.content = jsonObject.optString("content");
                        message.id = jsonObject.optString("id");
                        message.date = jsonObject.optString("date");
                        message.read = jsonObject.optInt("read");
                        messageList.add(message);
                    }
                }


                // With no usable category the pager gets no adapter and the tab layout is never
                // bound.
                if (categoryList.size() > 0) {
                    for (Category category : categoryList) {
                        if (!Utils.isEmpty(category.id)) {
                            MailBoxListMessageFragment fragment = MailBoxListMessageFragment.newInstance();
                            Bundle bundle = new Bundle();
                            bundle.putString(MailBoxListMessageFragment.CATE_MAIL_BOX_ID, category.id);
                            // Only the active category receives the preloaded messages
                            if (!Utils.isEmpty(category.active) && category.active.equals("1")) {
                                bundle.putSerializable(MailBoxListMessageFragment.DATA, (Serializable) messageList);
                                fragment.setArguments(bundle);
                            } else {
                                fragment.setArguments(bundle);
                            }

                            fragmentList.add(fragment);

                        }
                    }
                    // The adapter counts and titles from categoryList and reads pages from
                    // fragmentList. For example, with three categories it reports three pages,
                    // backed by fragmentList indices 0 to 2.
                    MailBoxPagerAdapter mailBoxPagerAdapter = new MailBoxPagerAdapter(getChildFragmentManager(), categoryList);
                    viewPager.setAdapter(mailBoxPagerAdapter);
                    // If no category is active, getTabActiveIndex returns the list size, for
                    // example 3 for three tabs, which the ViewPager clamps to the last page.
                    viewPager.setCurrentItem(getTabActiveIndex(categoryList));
                    // With the limit equal to the page count every page is kept alive, so each
                    // category's list fragment is created and sends its first request without
                    // being visited.
                    viewPager.setOffscreenPageLimit(categoryList.size());
                    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        }

                        @Override
                        public void onPageSelected(int position) {
                            // Any page other than the active one is set again as the current item,
                            // with smooth scrolling.
                            if (position != getTabActiveIndex(categoryList))
                                viewPager.setCurrentItem(position, true);

                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {


                        }
                    });


                    // The pager is bound only after its adapter is set, and the red dots below are
                    // read from the tab strip of this layout.
                    slidingTabLayout.setViewPager(viewPager);
                    SlidingTabStrip slidingTabStrip = (SlidingTabStrip) slidingTabLayout.getTabStrip();
                    // Show the red dot on tabs that have new messages
                    for (int i = 0; i < categoryList.size(); i++) {
                        // Tab child i is taken to be the tab for categoryList entry i; a count of
                        // 0 or less leaves the dot as the layout defines it.
                        if (categoryList.get(i).newMessage > 0) {
                            slidingTabStrip.getChildAt(i).findViewById(R.id.redDot)
                                    .setVisibility(View.VISIBLE);
                        }
                    }
                }
            } catch (Exception exp) {
                // Any parse or view error is only logged, and whatever was built before it stays
                // in place.
                MiteRexSDKDebug.logMessage(exp.getMessage());
            }

        }
    }

    // Index of the first active category, or the list size if none is active
    private int getTabActiveIndex(List<Category> categoryList) {
        // Example: with active values "", "1", "1" the loop returns 1 at the second entry.
        int index = 0;
        for (Category category : categoryList) {
            if (!Utils.isEmpty(category.active) && category.active.equals("1")) {
                return index;
            }
            index++;
        }
        return index;
    }

    @Override
    public void onBackPress() {

    }



    /**
     * The class is an inner, non-static class, so getItem can reach the outer fragmentList. Its
     * own categoryList field is the same list the outer fragment fills.
     */
    public class MailBoxPagerAdapter extends FragmentStatePagerAdapter {
        private List<Category> categoryList;

        public MailBoxPagerAdapter(FragmentManager fm, List<Category> categoryList) {
            super(fm);
            this.categoryList = categoryList;
        }

        /**
         * The pager asks for pages by position, and these fragments already carry the arguments
         * set in displayMessage.
         */
        @Override
        public Fragment getItem(int i) {
            return fragmentList.get(i);
        }

        @Override
        public int getCount() {
            return categoryList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return categoryList.get(position).name;
        }
    }

    /**
     * Receives the events that list pages post when an unread message is opened; each matching
     * event lowers that category's count by one.
     */
    @Subscribe
    public void onEvent(BaseEvent event){
        if (event instanceof UnreadMessageCount){
            String cateId = ((UnreadMessageCount) event).getCateId();
            for(Category category : categoryList){
                if( cateId.equals(category.id) && ((UnreadMessageCount) event).isRead()){
                    // Example: a count of 2 goes to 1 and the dot stays; the next read brings it
                    // to 0 and the dot is hidden.
                    category.newMessage--;
                    // Hide the red dot once the category has no unread messages left
                    if (category.newMessage <= 0){
                        SlidingTabStrip slidingTabStrip = (SlidingTabStrip) slidingTabLayout.getTabStrip();
                        for (int i = 0; i < categoryList.size(); i++) {
                            if (categoryList.get(i).id.equals(cateId)) {
                                slidingTabStrip.getChildAt(i).findViewById(R.id.redDot)
                                        .setVisibility(View.GONE);
                                // Returning here ends the whole handler after the first matching
                                // tab.
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

}
