package mdb.chosecountry.country;

/**
 * @category 分类的sort类
 */
public class CountrySortToken {

    /**
     * All three fields start as empty strings rather than null.
     */
    public CountrySortToken() {
        simpleSpell = "";
        wholeSpell = "";
        chName = "";
    }

    /**
     * @field 简拼
     */
    public String simpleSpell;

    /**
     * @field 全拼
     */
    public String wholeSpell;

    /**
     * @field 未转换成拼音的中文部分
     */
    public String chName;

}
