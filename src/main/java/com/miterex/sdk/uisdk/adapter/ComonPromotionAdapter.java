/*
 * Binds a list of PromotionDetails to rows of the adapter_promotion layout, one row per item, for
 * a list view. getView reuses a recycled row through the ViewHolderItem stored in its tag. It
 * hides the name, description and info block when the promotion has no description object, and
 * otherwise fills the two text views. The banner image goes to one MultipleImageLoader, which the
 * adapter creates once and shares across all rows.
 */
package com.miterex.sdk.uisdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.miterex.sdk.R;
import com.miterex.sdk.internal.lazyload.MultipleImageLoader;
import com.miterex.sdk.model.local.promotion.PromotionDetails;
import com.miterex.sdk.uisdk.widget.MMTextView;
import com.miterex.sdk.utils.Utils;

import java.util.List;

public class ComonPromotionAdapter extends ArrayAdapter<PromotionDetails> {
	private LayoutInflater layoutInflater;
	private MultipleImageLoader multipleImageLoader;
	public ComonPromotionAdapter(Context context, List<PromotionDetails> promotionDetailsList) {
		// Resource id 0 is passed because getView inflates its own layout, so ArrayAdapter's
		// default view creation is never used.
		super(context, 0, promotionDetailsList);
		layoutInflater = LayoutInflater.from(context);
		// One loader serves every row, and getView sets its corner value before each display call.
		multipleImageLoader = new MultipleImageLoader(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderItem viewHolder;

		// A null convertView means no recycled row was offered, so a row is inflated and its child
		// views are cached in a holder; later binds of that row then skip findViewById.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.adapter_promotion,
					parent, false);
			viewHolder = new ViewHolderItem();
			viewHolder.ivPromotion = (ImageView) convertView
					.findViewById(R.id.bannerPromotion);
			viewHolder.tvPromotionName = (MMTextView) convertView
					.findViewById(R.id.promotionName);
			viewHolder.tvPromotionDes = (MMTextView) convertView
					.findViewById(R.id.promotionDes);
			viewHolder.llPromotionInfo = (LinearLayout) convertView
							.findViewById(R.id.promotionInfo);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolderItem) convertView.getTag();
		}

		PromotionDetails promotionDetails = getItem(position);
		// The check is on the description object, not on its text. A null object hides all three
		// views, while an object with empty text still shows them, with an empty description.
		if (promotionDetails.promotionDescription == null) {
		    viewHolder.tvPromotionName.setVisibility(View.GONE);
		    viewHolder.tvPromotionDes.setVisibility(View.GONE);
		    viewHolder.llPromotionInfo.setVisibility(View.GONE);
		} else {
		    viewHolder.tvPromotionName.setVisibility(View.VISIBLE);
		    viewHolder.tvPromotionDes.setVisibility(View.VISIBLE);
		    viewHolder.llPromotionInfo.setVisibility(View.VISIBLE);
		    // An empty name or description text empties that view, so a reused row loses the
		    // previous promotion's text.
		    viewHolder.tvPromotionName.setText(Utils.isEmpty(promotionDetails.name) ? "" : promotionDetails.name);
		    viewHolder.tvPromotionDes.setText(Utils.isEmpty(promotionDetails.promotionDescription.text) ? "" : promotionDetails.promotionDescription.text);
		}
		
		// The corner is set on the shared loader before every display. The image is loaded for
		// every row, including rows whose text views are hidden.
		multipleImageLoader.setCorner(5);
		multipleImageLoader.DisplayImage(promotionDetails.image, viewHolder.ivPromotion);
		
		return convertView;
	}

	/**
	 * Holds the child views of one inflated row and is stored as the row's tag, so a recycled row
	 * can be rebound without looking its views up again.
	 */
	static class ViewHolderItem {
		public ImageView ivPromotion;
		public MMTextView tvPromotionName;
		public MMTextView tvPromotionDes;
		public LinearLayout llPromotionInfo;
	}

}
