/*
 * Binds mailbox messages to rows of the adapter_message layout. Each row shows the title, the
 * date, the content rendered as HTML, and a dot for messages not yet read. Recycled rows keep
 * their looked-up child views in a ViewHolderItem stored as the row's tag.
 */
package com.miterex.sdk.uisdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.miterex.sdk.R;
import com.miterex.sdk.internal.constant.Constant;
import com.miterex.sdk.model.local.mailbox.Message;
import com.miterex.sdk.uisdk.widget.MMTextView;

import java.util.List;

public class MessageAdapter extends ArrayAdapter<Message> {
	private LayoutInflater layoutInflater;

	public MessageAdapter(Context context, List<Message> messageList) {
		super(context, 0, messageList);
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderItem viewHolder;

		// Inflation happens only when no recycled row is offered. The holder created here lets
		// later binds skip findViewById.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.adapter_message,
					parent, false);
			viewHolder = new ViewHolderItem();
			viewHolder.tvMessageTitle = (MMTextView) convertView
					.findViewById(R.id.messageTitle);
			
			viewHolder.tvMessageContent = (MMTextView) convertView
					.findViewById(R.id.messageContent);
			viewHolder.tvMessageDate = (MMTextView) convertView
					.findViewById(R.id.messageDate);
			// The dot is held as a plain View because only its visibility changes.
			viewHolder.redDot = convertView.findViewById(R.id.readDot);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolderItem) convertView.getTag();
		}

		Message message = getItem(position);
		
		viewHolder.tvMessageTitle.setMyanmarText(message.title);
		viewHolder.tvMessageDate.setMyanmarText(message.date);
		// Content is trimmed before HTML rendering, so leading and trailing whitespace never
		// reaches the view. trim() is called directly, so every message must carry non-null
		// content.
		viewHolder.tvMessageContent.setMyanmarTextAsHtmlContent(message.content.trim());
		
		// Only READ hides the dot; any other value shows it. Both branches set the
		// visibility, so a reused row never keeps the previous message's state.
		if (message.read == Constant.READ_MESSAGE.READ) {
			viewHolder.redDot.setVisibility(View.GONE);
		} else {
			viewHolder.redDot.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	static class ViewHolderItem {
		public MMTextView tvMessageTitle;
		public MMTextView tvMessageContent;
		public MMTextView tvMessageDate;
		public View redDot;
	}
}
