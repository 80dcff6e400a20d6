/*
 * Holds a region, an integer per-country setting and a distributor, all set once by the
 * package-private constructor and never changed afterwards, since the class has no setters.
 */
package com.belnonex.pfu.scloud;

import java.io.Serializable;

public class CountryInfo implements Serializable
{
    /**
     * Fixed serialization id; changing it stops previously serialized instances from being read
     * back.
     */
    private static final long serialVersionUID = -4027184164235499634L;
    
    private String region;
    private int settings_for_country;
    private String distributor;
    
    CountryInfo(String region, int settings_for_country, String distributor) {
        this.region = region;
        this.settings_for_country = settings_for_country;
        this.distributor = distributor;
    }
    
    /**
     * get region
     *
     * @return region
     */
    public String getRegion() {
        return region;
    }
    
    /**
     * get settings for country
     *
     * @return settings for country
     */
    public int getSettingsForCountry() {
        return settings_for_country;
    }
    
    /**
     * get distributor
     *
     * @return distributor
     */
    public String getDistributor() {
        return distributor;
    }
}
