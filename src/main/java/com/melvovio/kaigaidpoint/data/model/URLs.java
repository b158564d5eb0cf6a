/*
 * Holds four URL strings, one each for the en, zhCN, zhTW and ko variants, set in the constructor
 * and only read afterwards through getters.
 */
package com.melvovio.kaigaidpoint.data.model;

public class URLs {
    private String en;
    private String zhCN;
    private String zhTW;
    private String ko;

    public URLs(String en, String zhCN, String zhTW, String ko) {
        this.en = en;
        this.zhCN = zhCN;
        this.zhTW = zhTW;
        this.ko = ko;
    }

    public String getEn() {
        return en;
    }

    public String getZhCN() {
        return zhCN;
    }

    public String getZhTW() {
        return zhTW;
    }

    public String getKo() {
        return ko;
    }
}
