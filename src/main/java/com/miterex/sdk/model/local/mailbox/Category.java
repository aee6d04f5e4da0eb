/*
 * Plain data for one mailbox category and its count of new messages.
 */
package com.miterex.sdk.model.local.mailbox;

public class Category {
    public String id;
    public String name;
    public String active;
    public int newMessage;
}
