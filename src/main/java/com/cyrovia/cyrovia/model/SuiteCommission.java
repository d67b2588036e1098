/*
 * Nests commission details three levels deep. maindata is a list of Data, each Data wraps one data
 * object, and each data holds a heading, a pg_name, additional information text and a list of
 * suite_commissions name/value pairs. Every level has plain getters and setters, so a reader goes
 * through getMaindata(), then getData(), then getSuite_commissions() to reach the values.
 */
package com.cyrovia.cyrovia.model;

import java.util.List;

public class SuiteCommission {

    List<Data> maindata;

    public List<Data> getMaindata() {
        return maindata;
    }

    public void setMaindata(List<Data> maindata) {
        this.maindata = maindata;
    }

    public static class Data {
        /**
         * Static nested class named in lower case. Outside Data it is written as Data.data, as the
         * accessors below do.
         */
        public static class data {

            String heading;
            String pg_name;
            String additional_information;
            List<suite_commissions> suite_commissions;

            public String getHeading() {
                return heading;
            }

            public void setHeading(String heading) {
                this.heading = heading;
            }

            public String getPg_name() {
                return pg_name;
            }

            public String getAdditional_information() {
                return additional_information;
            }

            public void setAdditional_information(String additional_information) {
                this.additional_information = additional_information;
            }

            public void setPg_name(String pg_name) {
                this.pg_name = pg_name;
            }

            public List<suite_commissions> getSuite_commissions() {
                return suite_commissions;
            }

            public void setSuite_commissions(List<suite_commissions> suite_commissions) {
                this.suite_commissions = suite_commissions;
            }

            public static class suite_commissions{

                String name;
                double value;

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public double getValue() {
                    return value;
                }

                public void setValue(double value) {
                    this.value = value;
                }

            }

        }

        /**
         * The field has the same name as its type. The qualified Data.data in the accessors names
         * the type.
         */
        data data;

        public Data.data getData() {
            return data;
        }

        public void setData(Data.data data) {
            this.data = data;
        }

    }


}
