/*
 * Holds one country's name, dialing number and sort key, deriving a compact dialing number once in
 * the constructor; later edits to the public fields do not update it.
 */
package mdb.chosecountry.country;

import android.graphics.drawable.Drawable;

/**
 * @category 国家信息（名称与拨号）
 */
public class CountryModel {

    public CountryModel(String countryName, String countryNumber, String countrySort) {
        this.countryName = countryName;
        this.countryNumber = countryNumber;
        this.countrySortKey = countrySort;
        if (countryNumber != null) {
            // Strips hyphens and whitespace, so "+1 268-4" becomes "+12684"; a null number leaves
            // simpleCountryNumber null.
            simpleCountryNumber = countryNumber.replaceAll("\\-|\\s", "");
        }
    }

    public String countryName;//国家名
    public String countryNumber;//国家拨号
    public String countrySortKey;//国家排序(key)

    /**
     * < 过滤了其中的"-" "空"
     */
    public String simpleCountryNumber;
    public Drawable contactPhoto;//联系头像
}
