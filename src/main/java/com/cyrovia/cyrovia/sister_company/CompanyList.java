/*
 * Gson model for the company list reply: a quota object under "companys" and the company rows
 * under "data". The nested Companys holds the allowed count, the used count and the price per
 * extra company. All three are boxed Integers that stay null when the reply leaves them out.
 */
package com.cyrovia.cyrovia.sister_company;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CompanyList {

    @SerializedName("companys")
    @Expose
    private Companys companys;

    @SerializedName("data")
    @Expose
    private List<CompanyDataModel> data = null;

    public List<CompanyDataModel> getData() {
        return data;
    }

    public void setData(List<CompanyDataModel> data) {
        this.data = data;
    }

    public Companys getCompanys() {
        return companys;
    }

    public static class Companys {

        @SerializedName("companys_allowed")
        @Expose
        private Integer companysAllowed;

        @SerializedName("companys_used")
        @Expose
        private Integer companysUsed;

        @SerializedName("rate_per_company")
        @Expose
        private Integer ratePerCompany;

        public Integer getCompanysAllowed() {
            return companysAllowed;
        }

        public Integer getCompanysUsed() {
            return companysUsed;
        }

        public Integer getRatePerCompany() {
            return ratePerCompany;
        }
    }
}
