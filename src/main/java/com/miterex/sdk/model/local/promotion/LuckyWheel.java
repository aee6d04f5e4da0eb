/*
 * Serializable holder for a lucky wheel's status, round count, item list and background.
 */
package com.miterex.sdk.model.local.promotion;

import java.io.Serializable;
import java.util.List;

public class LuckyWheel implements Serializable {
    public int status;
    public int luckyRoundCount;
    public List<LuckyItemRes>luckyItemResList;
    public String background;
}
