/*
 * Plain data record with public fields. The tests read it back from intents under the
 * "selected_offer" key and check its offerPath.
 */
package com.lorneto.ksaendeals.model;

import java.io.Serializable;

/**
 * One offer record of the server's offer replies, passed between screens as an intent extra.
 */
public class Offer implements Serializable {
    public String offerPath;
    public String title;
    public String marketName;
    public int pageCount;
    /** yyyy-MM-dd */
    public String endDate;
    public String views;
    public String marketId;
    public String thumbnail;
}
