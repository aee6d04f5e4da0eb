/*
 * Binds promotion history entries to rows of the adapter_promotion_history layout, each showing a
 * promotion name and date. Every row uses the incoming icon. Recycled rows are rebound through the
 * ViewHolderItem kept in their tag, and each bind sets all three views.
 */
package com.miterex.sdk.uisdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.miterex.sdk.R;
import com.miterex.sdk.model.local.promotion.PromotionHistory;
import com.miterex.sdk.uisdk.widget.MMTextView;

import java.util.List;

public class PromotionHistoryAdapter extends ArrayAdapter<PromotionHistory> {
	private LayoutInflater layoutInflater;

	public PromotionHistoryAdapter(Context context,
			List<PromotionHistory> promotionHistoryList) {
		super(context, 0, promotionHistoryList);
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderItem viewHolder;

		if (convertView == null) {
			convertView = layoutInflater.inflate(
					R.layout.adapter_promotion_history, parent, false);
			viewHolder = new ViewHolderItem();
			// The icon uses the transactionIcon id, the same id the payment transaction adapters
			// look up in their layout.
			viewHolder.ivPaymentIcon = (ImageView) convertView
					.findViewById(R.id.transactionIcon);
			viewHolder.tvDate = (MMTextView) convertView
					.findViewById(R.id.date);
			viewHolder.tvName = (MMTextView) convertView
					.findViewById(R.id.promotionName);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolderItem) convertView.getTag();
		}

		PromotionHistory promotionHistory = getItem(position);
		// Every history entry shows the same in icon, set on each bind so nothing from a reused
		// row remains.
		viewHolder.ivPaymentIcon.setBackgroundResource(R.drawable.ic_in);
		viewHolder.tvDate.setMyanmarText(promotionHistory.date);
		viewHolder.tvName.setMyanmarText(promotionHistory.promotionName);
		
		return convertView;
	}

	static class ViewHolderItem {
		public ImageView ivPaymentIcon;
		public MMTextView tvName;
		public MMTextView tvDate;
	}
}
