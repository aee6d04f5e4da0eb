/*
 * The parameters of a promotion condition as public fields: links, invite and share texts, ids,
 * hot and new flags held as ints, and a lucky wheel.
 */
package com.miterex.sdk.model.local.promotion;

public class FbConditionParam {
    public String link;
    public String inviteTitle;
    public String inviteMessage;
    public String shareTitle;
    public String APKLink;
    public String utmSource;
    public String gameId;
    public String appIdAndroid;
    public String GPId;
    public int isHot;
    public int isNew;
    public LuckyWheel luckyWheel;
}
