/*
 * Shows one mailbox message and marks it read on the server. onCreate takes the message and
 * category ids from the arguments, and onViewCreated fetches the details, fills the title and date
 * views and renders the content in a WebView. When a category id is present, it also sends an
 * update request for the message and posts a ReadMessageEvent once that succeeds.
 */
package com.miterex.sdk.uisdk.mailbox;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.miterex.sdk.R;
import com.miterex.sdk.internal.MiteRexSDKDebug;
import com.miterex.sdk.internal.RequestAsyncTask;
import com.miterex.sdk.internal.storage.SDKInfoManager;
import com.miterex.sdk.model.local.event.ReadMessageEvent;
import com.miterex.sdk.model.req.MessageDetailsReq;
import com.miterex.sdk.model.req.UpdateMessageReq;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.model.res.MessageDetailsRes;
import com.miterex.sdk.model.res.UpdateMessageRes;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.uisdk.widget.MMTextView;
import com.miterex.sdk.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class MailBoxMessageDetailFragment extends BaseFragment {
    /**
     * Argument keys filled by the list page's item click.
     */
    public static final String HTML_BODY = "HTML_BODY";
    public static final String MESSAGE_ID = "MESSAGE_ID";
    public static final String MESSAGE_TITLE = "MESSAGE_TITLE";
    public static final String DATE = "DATE";
    public static final String CATE_ID = "CATE_ID";
    private MMTextView tvMessageTitle;
    private MMTextView tvMessageDate;
    private WebView webView;
    private String messageId;
    private String cateId;


    public static MailBoxMessageDetailFragment newInstance() {
        MailBoxMessageDetailFragment fragment = new MailBoxMessageDetailFragment();
        return fragment;
    }

    public MailBoxMessageDetailFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the message id and category id are read; the title, date and body shown come from
        // the details response instead.
        if (getArguments() != null) {
            messageId = getArguments().getString(MESSAGE_ID);
            cateId = getArguments().getString(CATE_ID);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message_details, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvMessageTitle = (MMTextView) view.findViewById(R.id.messageTitle);
        tvMessageDate = (MMTextView) view.findViewById(R.id.messageDate);
        webView = (WebView) view.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
        // The details request and the update request below are started one after the other without
        // waiting, so their responses may arrive in either order.
        MessageDetailsReq messageDetailsReq = new MessageDetailsReq(SDKInfoManager.getInstance().getMytoken(),cateId,messageId);
        RequestAsyncTask task = new RequestAsyncTask<>(getHostActivity(), MessageDetailsRes.class,
                new RequestAsyncTask.OnRequestResponse<MessageDetailsRes>() {
                    @Override
                    public void onSuccess(MessageDetailsRes messageDetailsRes) {
                        if (messageDetailsRes != null) {
                            tvMessageTitle.setMyanmarText(messageDetailsRes.getTitle());
                            tvMessageDate.setMyanmarText(messageDetailsRes.getDate());
                            // The response content is wrapped in a body with white text. For
                            // example, content "<p>Hi</p>" ends up inside <body style="color:
                            // white"> within the html and head shell.
                            String htmlContent = "<html><head> "
                                    + "<title></title>"
                                    + "</head>"
                                    + "<body style=\"color: white\">"
                                    + messageDetailsRes.getContent()
                                    + "</body> "
                                    + "</html>";
                            // loadData takes the markup directly, with the given MIME type and
                            // encoding.
                            webView.loadData(htmlContent, "text/html", "utf-8");
                        }
                    }

                    @Override
                    public void onError(ErrorRes errorRes) {
                        handleCommonErrorRequest(errorRes);
                    }
                });
        task.execute(messageDetailsReq);
        // Mark the message as read on the server
        if (!Utils.isEmpty(cateId)){
            try{
                // The update payload maps the category id to an array of message ids; for example,
                // category "7" and message "42" give {"7":["42"]}.
                JSONObject dataRequest = new JSONObject();
                JSONArray messageIds = new JSONArray();
                messageIds.put(messageId);
                dataRequest.put(cateId,messageIds);
                UpdateMessageReq req = new UpdateMessageReq(sdkInfoManager.getMytoken(),dataRequest);
                RequestAsyncTask request = new RequestAsyncTask<>(getHostActivity(), UpdateMessageRes.class,
                        new RequestAsyncTask.OnRequestResponse<UpdateMessageRes>() {
                            @Override
                            public void onSuccess(UpdateMessageRes response) {
                                // ReadMessageEvent is posted only after the server accepts the
                                // update; a failure is only logged.
                                eventBus.post(new ReadMessageEvent());
                            }

                            @Override
                            public void onError(ErrorRes errorRes) {
                                if (errorRes != null){
                                    MiteRexSDKDebug.logMessage(errorRes.getErrMsg());
                                }
                            }
                        });
                request.setShowLoading(false);
                request.execute(req);
            }catch (Exception exp){
                MiteRexSDKDebug.logMessage(exp.getMessage());
            }
        }
    }

    @Override
    public void onBackPress() {

    }
}
