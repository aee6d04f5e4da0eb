/*
 * Shows promoted apps as list rows and drives the install, open and claim flow behind each row's
 * action button. getView reads the promoted package name GPId from the item's condition parameters
 * and looks up its stored PromotionApp in SDKInfoManager. That record, together with whether the
 * package is installed, picks the button label and background. A click then launches the app,
 * records the click and opens a download link through handleDownloadAPK, or sends a claim request
 * through claimGift. Launching another app or a link also finishes the hosting Activity.
 */
package com.miterex.sdk.uisdk.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.miterex.sdk.R;
import com.miterex.sdk.internal.MiteRexSDKDebug;
import com.miterex.sdk.internal.RequestAsyncTask;
import com.miterex.sdk.internal.lazyload.MultipleImageLoader;
import com.miterex.sdk.internal.storage.SDKInfoManager;
import com.miterex.sdk.model.local.dao.PromotionApp;
import com.miterex.sdk.model.local.promotion.PromotionDetails;
import com.miterex.sdk.model.req.PromotionClaimReq;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.model.res.PromotionClaimRes;
import com.miterex.sdk.uisdk.widget.LabelTextView;
import com.miterex.sdk.uisdk.widget.MMButtonView;
import com.miterex.sdk.uisdk.widget.MMTextView;
import com.miterex.sdk.utils.AppUtils;
import com.miterex.sdk.utils.UIUtils;

import java.net.URLEncoder;
import java.util.List;

public class CrossPromotionAdapter extends ArrayAdapter<PromotionDetails> {
	private LayoutInflater layoutInflater;

	private MultipleImageLoader multipleImageLoader;
	/**
	 * Kept as an Activity because starting another app or a link calls finish() on it.
	 */
	private Activity context;

	public CrossPromotionAdapter(Activity context,
			List<PromotionDetails> promotionDetailsList) {
		super(context, 0, promotionDetailsList);
		layoutInflater = LayoutInflater.from(context);
		multipleImageLoader = new MultipleImageLoader(context);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderItem viewHolder;

		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.adapter_promotion_app,
					parent, false);
			viewHolder = new ViewHolderItem();
			viewHolder.ivAppIcon = (ImageView) convertView
					.findViewById(R.id.appLogo);
			viewHolder.btnAction = (MMButtonView) convertView
					.findViewById(R.id.promotionAction);
			viewHolder.tvAppName = (MMTextView) convertView
					.findViewById(R.id.gameTitle);
			viewHolder.tvAppDescription = (MMTextView) convertView
					.findViewById(R.id.gameDescription);
			viewHolder.tvStatus = (LabelTextView) convertView.findViewById(R.id.status);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolderItem) convertView.getTag();
		}

		final PromotionDetails promotionDetails = getItem(position);

		viewHolder.tvAppName.setMyanmarText(promotionDetails.name);
		// promotionDescription and promotionCondition.fbConditionParam are dereferenced without
		// checks, so every item given to this adapter must carry them.
		viewHolder.tvAppDescription.setMyanmarText(promotionDetails.promotionDescription.text);
		multipleImageLoader.DisplayImage(promotionDetails.image,
				viewHolder.ivAppIcon);

		final String apkLink = promotionDetails.promotionCondition.fbConditionParam.APKLink;
		final String GPId = promotionDetails.promotionCondition.fbConditionParam.GPId;
		// The record is looked up once per bind, and the click listener captures this value. A
		// later change in storage reaches the click only after the row is bound again, which
		// notifyDataSetChanged in claimGift triggers.
		final PromotionApp promotionApp = SDKInfoManager
				.getInstance().getPromotionAppByPackageName(GPId);
		// The claimed state wins. If the app is installed, or is recorded as installed but not yet
		// claimed, the label is "Open". In any other case the label and background are set back to
		// the layout's "Install", which a reused row may have lost.
		if (promotionApp != null && promotionApp.claimed == 1) {// User already claim this app
			viewHolder.btnAction.setMyanmarText("Claimed Gift");
			viewHolder.btnAction.setBackgroundResource(R.drawable.bg_btn_claim);
		} else if (AppUtils.isPackageExisted(getContext(), GPId)
				|| (promotionApp != null && promotionApp.installed == 1 && promotionApp.claimed == 0)) {
			// If that app is installed, but user have not claimed yet
			viewHolder.btnAction.setMyanmarText("Open");
			viewHolder.btnAction.setBackgroundResource(R.drawable.bg_btn_claim);
		} else {
			viewHolder.btnAction.setMyanmarText(getContext().getString(R.string.install));
			viewHolder.btnAction.setBackgroundResource(R.drawable.bg_button);
		}
		
		
		// "Hot" is checked after "New", so an item with both flags set to 1 shows "Hot". An item
		// with neither flag shows no label.
		viewHolder.tvStatus.setVisibility(View.GONE);
		if (promotionDetails.promotionCondition.fbConditionParam.isNew == 1) {
			viewHolder.tvStatus.setVisibility(View.VISIBLE);
			viewHolder.tvStatus.setLabelText("New");
		}
		if (promotionDetails.promotionCondition.fbConditionParam.isHot == 1) {
			viewHolder.tvStatus.setVisibility(View.VISIBLE);
			viewHolder.tvStatus.setLabelText("Hot");
		}
		// A new listener is set on every bind and replaces the one from the row's previous item.
		// With no stored record for GPId, none of the branches below match and a click does
		// nothing.
		viewHolder.btnAction.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Recorded as not installed: if the package is present anyway, it is opened.
					// Otherwise the click time for GPId is stored before the user is sent to a
					// download source.
					if (promotionApp != null && promotionApp.installed == 0) {
						if (AppUtils.isPackageExisted(getContext(), GPId)) {
							// Already installed but not recorded as installed;
							// just open from here
							Intent launchIntent = context
									.getPackageManager()
									.getLaunchIntentForPackage(GPId);
							context.startActivity(launchIntent);
							context.finish();
						} else {
							PromotionApp app = new PromotionApp();
							app.userClicked = 1;
							app.timeUserClicked = System.currentTimeMillis();
							app.packageName = GPId;
							SDKInfoManager.getInstance().updateTimeUserClickInstallButton(app);

							// Open download app link promotion
							handleDownloadAPK(promotionDetails, GPId, apkLink);
						}
					} else if (promotionApp != null && promotionApp.installed == 1 && promotionApp.claimed == 1) {
						claimGift(promotionApp, GPId); // Claim Gift
					} else if (promotionApp != null && promotionApp.installed == 1 && promotionApp.claimed == 0) {
						// Recorded as installed but not claimed: the package is opened if it is
						// present, otherwise the download source is opened as for an uninstalled
						// app.
						if (AppUtils.isPackageExisted(getContext(), GPId)) {
							Intent launchIntent = context
									.getPackageManager()
									.getLaunchIntentForPackage(GPId);
							context.startActivity(launchIntent);
							context.finish();
						} else {
							handleDownloadAPK(promotionDetails, GPId, apkLink);
						}
					}
				} catch (Exception exp) {
					// Any exception while handling the click is printed and not passed on, so a
					// failed launch leaves the screen as it was.
					exp.printStackTrace();
				}
			}
		});
		return convertView;
	}

	/**
	 * Builds the download link, opens it with an ACTION_VIEW intent and finishes the Activity.
	 * When checkCHPlayInstalled is true, the link is a Play Store details page for GPId whose
	 * referrer carries the item's utmSource and this user's id. For example, GPId
	 * com.example.game, utmSource fb and id 42 give
	 * details?id=com.example.game&referrer=utm_source%3Dfb%26utm_medium%3D42. Otherwise the item's
	 * APKLink is used as given.
	 */
	private void handleDownloadAPK(PromotionDetails promotionDetails, String GPId, String apkLink) {
		try {

			String apkSourceLink;
			if (AppUtils.checkCHPlayInstalled(getContext())) {
				String gpLinkFormat = "https://play.google.com/store/apps/details?id=%s&referrer=%s";
				String trackingParamFormat = "utm_source=%s&utm_medium=%s";
				// The whole tracking string is URL-encoded, so its own '&' and '=' stay inside the
				// referrer value instead of becoming extra parameters of the outer link.
				apkSourceLink = String.format(gpLinkFormat, GPId, URLEncoder.encode(
								String.format(trackingParamFormat, promotionDetails.promotionCondition.fbConditionParam.utmSource, SDKInfoManager.getInstance().getMyID()),
								"UTF-8"));
			} else {
				apkSourceLink = apkLink;
			}

			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(apkSourceLink));
			context.startActivity(i);
			context.finish();
		} catch (Exception exp) {
			// Failures, such as no app able to view the link, are only logged. The Activity is not
			// finished then, because finish() comes after startActivity.
			MiteRexSDKDebug.logMessage(exp.getMessage());
		}
	}

	/**
	 * Sends a PromotionClaimReq with the record's promotionId and the stored token on a
	 * RequestAsyncTask, and the callbacks run when the reply arrives. On success, only a user
	 * status of 2 shows a popup. Dismissing it stores the package as installed and not claimed,
	 * and it refreshes the list so the row's button is recomputed.
	 */
	private void claimGift(final PromotionApp promotionApp,
			final String GPId) {
		PromotionClaimReq req = new PromotionClaimReq(
				promotionApp.promotionId, SDKInfoManager.getInstance()
						.getMytoken());
		new RequestAsyncTask<PromotionClaimRes>(context,
				PromotionClaimRes.class,
				new RequestAsyncTask.OnRequestResponse<PromotionClaimRes>() {
					@Override
					public void onSuccess(PromotionClaimRes promotionClaimRes) {
						if (promotionClaimRes.getUserStatus() == 2) {
							UIUtils.showAlertPopup(context, "Promotion", promotionClaimRes.getDescription(), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();

											PromotionApp app = new PromotionApp();
											app.packageName = GPId;
											app.claimed = 0;
											app.installed = 1;
											SDKInfoManager.getInstance().updateStatusPromotion(app);
											notifyDataSetChanged();//Just notify for updating Button
										}
									});
						}
					}

					@Override
					public void onError(ErrorRes errorRes) {
						// The error popup has no click listener, and stored state and the row stay
						// unchanged.
						UIUtils.showAlertPopup(context, "Error",
								errorRes.getErrMsg(), null);
					}
				}).execute(req);
	}

	static class ViewHolderItem {
		public ImageView ivAppIcon;
		public MMButtonView btnAction;
		public MMTextView tvAppName;
		public MMTextView tvAppDescription;
		public LabelTextView tvStatus;
	}
}
