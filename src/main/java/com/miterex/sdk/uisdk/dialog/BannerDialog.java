/*
 * Pop-up that shows a banner image loaded from the banner's image URL and turns a tap on it into
 * an SDK action. The bitmap passed to the constructor is used only to size the window to its
 * aspect ratio; the image actually shown comes from the image loader's callback. A tapped action
 * either posts an event on the shared bus, opens the banner link in an in-app web dialog or an
 * external viewer, or does nothing; whenever the banner has an action, the tap also dismisses the
 * dialog. While the dialog is attached to its window the "bubble_clickabke" preference is false,
 * and closing or detaching sets it back to true.
 */
package com.miterex.sdk.uisdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.miterex.sdk.R;
import com.miterex.sdk.internal.EventBus;
import com.miterex.sdk.internal.MiteRexSDKDebug;
import com.miterex.sdk.internal.lazyload.SingleImageLoader;
import com.miterex.sdk.model.local.event.ActiveAccountEvent;
import com.miterex.sdk.model.local.event.CoinEvent;
import com.miterex.sdk.model.local.event.NotifyPromotionEvent;
import com.miterex.sdk.model.local.event.OpenMailNotificationEvent;
import com.miterex.sdk.model.local.event.PromotionEvent;
import com.miterex.sdk.model.local.event.UpdateSecretQuestionEvent;
import com.miterex.sdk.model.local.event.UpdateUserInfoEvent;
import com.miterex.sdk.model.res.Banner;
import com.miterex.sdk.utils.CacheUtils;
import com.miterex.sdk.utils.Utils;

public class BannerDialog extends Dialog implements SingleImageLoader.LoadImageListener {

    private ImageView imageView;
    private Bitmap bitmap;
    private ProgressBar progressBar;
    /**
     * Must be non-null by the time onCreate runs, which reads its image URL without a check.
     */
    private Banner banner;
    private FrameLayout flClose;

    public BannerDialog(Context context, Bitmap bm, Banner banner) {
        super(context);
        this.banner = banner;
        this.bitmap = bm;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.banner_layout);
        imageView = (ImageView) findViewById(R.id.image);
        progressBar = (ProgressBar) findViewById(R.id.progressLoadingImage);
        flClose = (FrameLayout) findViewById(R.id.close_img_popup);
        flClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The preference is set back to true before dismissing; onDetachedFromWindow sets
                // it to true again later.
                CacheUtils.setSharedPreferenceBoolean(getContext(), "bubble_clickabke", true);
                dismiss();
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a banner or an action the tap does nothing and the dialog stays open.
                if (null != banner && !Utils.isEmpty(banner.getAction())) {
                    String action = banner.getAction();
                    // String switch: each known action posts one event or opens a link, and any
                    // other action falls through to the prefix checks in default.
                    switch (action) {
                        case "payment":
                            EventBus.getInstance().post(new CoinEvent());
                            break;
                        case "promotion":
                            EventBus.getInstance().post(new PromotionEvent());
                            break;
                        // "empty" opens the link inside the app in a WebViewDialog, while
                        // "web_out" hands it to an external app through ACTION_VIEW; both skip an
                        // empty link.
                        case "empty":
                            if (!Utils.isEmpty(banner.getLink())) {
                                WebViewDialog webViewDialog = new WebViewDialog(getContext());
                                webViewDialog.setTargetUrl(banner.getLink());
                                webViewDialog.show();
                            }
                            break;
                        case "web_out":
                            if (!Utils.isEmpty(banner.getLink())) {
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(banner.getLink()));
                                getContext().startActivity(i);
                            }
                            break;
                        case "user_active":
                            EventBus.getInstance().post(new ActiveAccountEvent());
                            break;
                        case "user_edit":
                            EventBus.getInstance().post(new UpdateUserInfoEvent());
                            break;
                        case "user_secret":
                            EventBus.getInstance().post(new UpdateSecretQuestionEvent());
                            break;
                        default:
                            // For a mail action the full action string, "mail/" prefix included,
                            // goes into the event.
                            if (action.startsWith("mail/")) {
                                OpenMailNotificationEvent openMailNotificationEvent = new OpenMailNotificationEvent();
                                openMailNotificationEvent.setData(action);
                                EventBus.getInstance().post(openMailNotificationEvent);
                            } else if (action.startsWith("promotion_detail/")) {
                                // The second path segment is the promotion id;
                                // "promotion_detail/42" yields "42".
                                String[] arr = action.split("/");
                                NotifyPromotionEvent notifyPromotionEvent = new NotifyPromotionEvent();
                                notifyPromotionEvent.setPromotionId(arr[1]);
                                EventBus.getInstance().post(notifyPromotionEvent);

                            }
                            break;
                    }
                    // Runs for any non-empty action, including an unknown one that posted nothing.
                    dismiss();
                }
            }
        });
        SingleImageLoader singleImageLoader = new SingleImageLoader(getContext());
        singleImageLoader.setLoadImageListener(this);
        // Loading is asynchronous; the three LoadImageListener callbacks below update this
        // dialog's views as it progresses.
        singleImageLoader.loadImageByUrl(banner.getImage());
    }

    @Override
    public void show() {
        try {
            super.show();
            // Without a bitmap the window keeps its default size and background.
            if (null != bitmap) {
                DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(getWindow().getAttributes());
                // Portrait: width is 90% of the screen and height is width × bitmapHeight /
                // bitmapWidth, so a 1080 px screen and an 800×400 bitmap give 972 × 486.
                // Landscape: width is 70% and height is width × bitmapHeight / bitmapWidth, so a
                // 1920 px screen gives 1344 × 672.
                if (getContext().getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                    lp.width = (int) (displayMetrics.widthPixels * 0.9);
                    lp.height = (int) ((lp.width) * ((float) bitmap.getHeight() / bitmap.getWidth()));
                } else {
                    lp.width = (int) (displayMetrics.widthPixels * 0.7);
                    lp.height = (int) ((lp.width) * ((float) bitmap.getHeight() / bitmap.getWidth()));
                }

                // The attributes are applied after super.show(), once the window exists.
                getWindow().setAttributes(lp);
                getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        } catch (Exception exp) {
            // A failure while showing or sizing is logged and not thrown.
            MiteRexSDKDebug.logMessage(exp.getMessage());
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Blocks the bubble while the banner is on screen.
        CacheUtils.setSharedPreferenceBoolean(getContext(), "bubble_clickabke", false);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        CacheUtils.setSharedPreferenceBoolean(getContext(), "bubble_clickabke", true);
        // Also dismisses, so a detached dialog is never left showing.
        dismiss();
    }

    @Override
    public void onPrepareLoadingImage() {
        progressBar.setVisibility(View.VISIBLE);
        // The close button stays hidden until the image finishes loading.
        flClose.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onFinishLoadingImage(Bitmap bitmap) {
        progressBar.setVisibility(View.GONE);
        flClose.setVisibility(View.VISIBLE);
        imageView.setImageBitmap(bitmap);
    }

    @Override
    public void onErrorLoadingImage() {
        progressBar.setVisibility(View.GONE);
        // A load failure closes the dialog; the close button is never shown in this case.
        dismiss();
    }
}
