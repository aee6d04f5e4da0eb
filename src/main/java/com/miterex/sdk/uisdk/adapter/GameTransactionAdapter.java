/*
 * Binds payment transactions to rows of the shared adapter_payment_transaction layout. Every row
 * is drawn as outgoing: the icon and state text are fixed to the out drawable and "Out", and only
 * the date and coin amount come from the item. Recycled rows are rebound through the
 * ViewHolderItem kept in the row's tag.
 */
package com.miterex.sdk.uisdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.miterex.sdk.R;
import com.miterex.sdk.model.local.payment.PaymentTransaction;
import com.miterex.sdk.uisdk.widget.MMTextView;

import java.util.List;

public class GameTransactionAdapter extends ArrayAdapter<PaymentTransaction> {
	private LayoutInflater layoutInflater;

	public GameTransactionAdapter(Context context,
			List<PaymentTransaction> paymentTransactionList) {
		// Resource id 0 is unused because getView inflates the layout itself.
		super(context, 0, paymentTransactionList);
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderItem viewHolder;

		if (convertView == null) {
			convertView = layoutInflater.inflate(
					R.layout.adapter_payment_transaction, parent, false);
			viewHolder = new ViewHolderItem();
			viewHolder.ivPaymentIcon = (ImageView) convertView
					.findViewById(R.id.transactionIcon);
			viewHolder.statePayment = (MMTextView) convertView
					.findViewById(R.id.state);
			viewHolder.tvDate = (MMTextView) convertView
					.findViewById(R.id.date);
			viewHolder.money = (MMTextView) convertView
					.findViewById(R.id.money);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolderItem) convertView.getTag();
		}

		PaymentTransaction transaction = getItem(position);
		// The icon and state are set on every bind even though they never vary, so a row is fully
		// defined whatever it showed before.
		viewHolder.ivPaymentIcon.setBackgroundResource(R.drawable.ic_out);
		viewHolder.statePayment.setMyanmarText("Out");
		viewHolder.tvDate.setMyanmarText(transaction.date);
		viewHolder.money.setMyanmarText(transaction.coin);
		
		return convertView;
	}

	static class ViewHolderItem {
		public ImageView ivPaymentIcon;
		public MMTextView statePayment;
		public MMTextView tvDate;
		public MMTextView money;
	}
}
