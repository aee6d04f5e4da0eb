/*
 * One mailbox message as public fields; it is Serializable, so it can go into an Intent extra or a
 * Bundle.
 */
package com.miterex.sdk.model.local.mailbox;

import java.io.Serializable;

public class Message implements Serializable {
    public String id;
    public String title;
    public String content;
    public String date;
    public int read;
    public String order;
}
