/*
 * Lists the messages of one mailbox category and pages through them as the user scrolls. onCreate
 * reads the category id from the arguments, onViewCreated fetches the first page, and
 * displayMessage builds the adapter over messageList. Later pages come through call, which appends
 * to that same list. order and isLoading are shared between the first load and call: order carries
 * the cursor taken from the last parsed message, and isLoading keeps at most one paging request
 * open. Clicking a message marks it read locally, posts an UnreadMessageCount event and opens the
 * detail page.
 */
package com.miterex.sdk.uisdk.mailbox;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.miterex.sdk.R;
import com.miterex.sdk.internal.MiteRexSDKDebug;
import com.miterex.sdk.internal.RequestAsyncTask;
import com.miterex.sdk.internal.constant.Constant;
import com.miterex.sdk.model.local.event.UnreadMessageCount;
import com.miterex.sdk.model.local.mailbox.Message;
import com.miterex.sdk.model.req.MessageListReq;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.model.res.MessageListRes;
import com.miterex.sdk.uisdk.adapter.MessageAdapter;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.uisdk.helper.EndlessScrollListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MailBoxListMessageFragment extends BaseFragment implements EndlessScrollListener.BottomListener{

    private MessageAdapter adapter;
    private List<Message> messageList = new ArrayList<>();
    private TextView tvDataStatus;
    private View footerView;
    public static final String DATA = "ARG_DATA";
    public static final String CATE_MAIL_BOX_ID = "CATE_MAIL_BOX_ID";
    private String cateMailBoxId;
    private ListView listView;
    /**
     * Gate for paging. When true, call may start a request; it is false while a request is in
     * flight, and stays false once a page comes back empty or a request fails.
     */
    private boolean isLoading = true;
    /**
     * Paging cursor sent with each request. It is empty for the first page, then holds the order
     * value of the last parsed message.
     */
    private String order = "";
    private int limit = 40;

    public static MailBoxListMessageFragment newInstance() {
        MailBoxListMessageFragment fragment = new MailBoxListMessageFragment();
        return fragment;
    }

    public MailBoxListMessageFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, cateMailBoxId stays null and is passed on as-is to the requests and
        // the click handler.
        if (getArguments() != null) {
            cateMailBoxId = getArguments().getString(CATE_MAIL_BOX_ID);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_giftcode, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvDataStatus = (TextView) view.findViewById(R.id.dataStatus);
        listView = (ListView) view.findViewById(R.id.listViewGiftCode);
        // The footer is inflated against the list for layout params but not attached.
        // displayMessage adds it, and paging removes it when the list ends or a request fails.
        footerView = getHostActivity().getLayoutInflater().inflate(R.layout.footer_view, listView, false);
        MessageListReq req = new MessageListReq(sdkInfoManager.getMytoken(), cateMailBoxId, order, limit);
        RequestAsyncTask mailboxRequest = new RequestAsyncTask<>(getHostActivity(), MessageListRes.class,
                new RequestAsyncTask.OnRequestResponse<MessageListRes>() {
                    @Override
                    public void onSuccess(MessageListRes messageListRes) {
                        try {
                            // Only a non-null, empty array shows the empty-data label; any other
                            // response goes to displayMessage.
                            if (messageListRes != null && messageListRes.getMessageListJson() != null
                                    && messageListRes.getMessageListJson().length() == 0) {
                                tvDataStatus.setVisibility(View.VISIBLE);
                            } else {
                                tvDataStatus.setVisibility(View.GONE);
                                displayMessage(messageListRes.getMessageListJson());

                            }
                        } catch (Exception exp) {
                            MiteRexSDKDebug.logMessage(exp.getMessage());
                        }
                    }

                    @Override
                    public void onError(ErrorRes errorRes) {
                        // A failed first load shows the same status label used for an empty
                        // mailbox.
                        tvDataStatus.setVisibility(View.VISIBLE);
                        handleCommonErrorRequest(errorRes);
                    }
                });
        // Loading indicators are turned off for the list requests.
        mailboxRequest.setShowLoading(false);
        mailboxRequest.execute(req);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // Mark as read locally and notify the mailbox tabs
                    if (messageList.get(i).read == Constant.READ_MESSAGE.UNREAD) {
                        messageList.get(i).read = Constant.READ_MESSAGE.READ;
                        adapter.notifyDataSetChanged();
                        UnreadMessageCount unreadMessageCount = new UnreadMessageCount();
                        unreadMessageCount.setCateId(cateMailBoxId);
                        unreadMessageCount.setRead(true);
                        // MailBoxFragment.onEvent receives this and lowers the unread count of
                        // this category, hiding its red dot at zero.
                        eventBus.post(unreadMessageCount);
                    }
                    String htmlBody = messageList.get(i).content;
                    Bundle bundle = new Bundle();
                    bundle.putString(MailBoxMessageDetailFragment.HTML_BODY, htmlBody);
                    bundle.putString(MailBoxMessageDetailFragment.MESSAGE_ID, messageList.get(i).id);
                    bundle.putString(MailBoxMessageDetailFragment.CATE_ID, cateMailBoxId);
                    bundle.putString(MailBoxMessageDetailFragment.MESSAGE_TITLE, messageList.get(i).title);
                    bundle.putString(MailBoxMessageDetailFragment.DATE, messageList.get(i).date);
                    // The detail fragment reads only MESSAGE_ID and CATE_ID from this bundle in
                    // its onCreate.
                    getHostActivity().setView(MailBoxMessageDetailFragment.newInstance(), true, bundle);
                } catch (Exception exp) {
                    MiteRexSDKDebug.logMessage(exp.getMessage());
                }
            }
        });
        EndlessScrollListener endlessScrollListener = new EndlessScrollListener();
        // This fragment is registered as the listener's BottomListener, so further pages are
        // requested through call.
        endlessScrollListener.setCheckBottomListener(this);
        listView.setOnScrollListener(endlessScrollListener);

    }

    private void displayMessage(JSONArray json) {
        try {

                // A fresh list replaces the old one and the adapter is built over it; call later
                // appends to this same list and then notifies the adapter.
                messageList = new ArrayList<>();
                messageList.addAll(parseMessageList(json));
                adapter = new MessageAdapter(getHostActivity(), messageList);
                // The footer is added before setAdapter, which ListView requires on platform
                // versions before API 19.
                listView.addFooterView(footerView);
                listView.setAdapter(adapter);

        } catch (Exception exp) {
            MiteRexSDKDebug.logMessage(exp.getMessage());
        }
    }

    private List<Message> parseMessageList(JSONArray json){
        List<Message> msgList = new ArrayList<>();
        try{
            // A null array throws here, and the method returns an empty list after logging. An
            // empty array throws at get(-1) after the loop, so order keeps its previous value.
            int msgSize = json.length();
            for (int i = 0; i < msgSize; i++) {
                JSONObject jsonObject = json.getJSONObject(i);
                Message message = new Message();
                // Missing fields fall back to an empty string or 0 through optString and optInt.
                message.title = jsonObject.optString("title");
                message.content = jsonObject.optString("content");
                message.id = jsonObject.optString("id");
                message.date = jsonObject.optString("date");
                message.read = jsonObject.optInt("read");
                message.order = jsonObject.optString("order");
                msgList.add(message);
            }
            // The last message's order is the paging cursor for the next request
            order = msgList.get(msgSize - 1).order;
        }catch (Exception exp){
            MiteRexSDKDebug.logMessage(exp.getMessage());
        }
        return msgList;
    }

    @Override
    public void onBackPress() {

    }

    @Override
    public void call(int page) {
        // Example: the first scroll to the bottom passes the gate and sets it false. Further
        // bottom calls are ignored until this request succeeds with data.
        if (isLoading) {
            isLoading = false;
            MessageListReq req = new MessageListReq(sdkInfoManager.getMytoken(), cateMailBoxId,order, limit);
            RequestAsyncTask loadMoreReq = new RequestAsyncTask<>(getHostActivity(), MessageListRes.class,
                    new RequestAsyncTask.OnRequestResponse<MessageListRes>() {
                        @Override
                        public void onSuccess(MessageListRes messageListRes) {
                            isLoading = true;
                            if (messageListRes.getMessageListJson() != null
                                    && messageListRes.getMessageListJson().length() != 0) {
                                // parseMessageList also advances order to the new last message, so
                                // the next call continues after it.
                                messageList.addAll(parseMessageList(messageListRes.getMessageListJson()));
                                adapter.notifyDataSetChanged();
                            } else {
                                // No more messages: stop paging
                                isLoading = false;
                                listView.removeFooterView(footerView);
                            }
                        }

                        @Override
                        public void onError(ErrorRes errorRes) {
                            // On error the footer is removed and isLoading stays false, so no
                            // later page is requested.
                            listView.removeFooterView(footerView);
                            handleCommonErrorRequest(errorRes);
                        }
                    });
            loadMoreReq.setShowLoading(false);
            loadMoreReq.execute(req);

        }
    }


}
