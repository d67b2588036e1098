/*
 * Groups a list of date strings with a TotalTop and a TotalTransactions, each with a getter and
 * setter. It has the same shape as TopDatesTransaction, except that it holds TotalTop instead of
 * TopTotal.
 */
package com.cyrovia.cyrovia.model;

import java.util.List;

public class TotalTopAndTransactions {

    private List<String> dates;
    private TotalTop totalTop;
    private TotalTransactions totalTransactions;

    public List<String> getDates() {
        return dates;
    }

    public void setDates(List<String> dates) {
        this.dates = dates;
    }

    public TotalTop getTotalTop() {
        return totalTop;
    }

    public void setTotalTop(TotalTop totalTop) {
        this.totalTop = totalTop;
    }

    public TotalTransactions getTotalTransactions() {
        return totalTransactions;
    }

    public void setTotalTransactions(TotalTransactions totalTransactions) {
        this.totalTransactions = totalTransactions;
    }

}
