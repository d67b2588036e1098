/*
 * Nests three levels of non-static inner classes, so
 * getSmartRecruiterResult().getAll().getContent() reaches a list whose items expose only a long
 * id.
 */
package com.cyrovia.cyrovia.model;

import java.util.List;

public class ModelDta {
    String env;
    SmartRecruiterResult smartRecruiterResult;

    public String getEnv() {
        return env;
    }

    public SmartRecruiterResult getSmartRecruiterResult() {
        return smartRecruiterResult;
    }

    public class SmartRecruiterResult {
        /**
         * If any level is null, the chained getter call throws NullPointerException.
         */
        public All all;

        public All getAll() {
            return all;
        }

        public class All {
            List<ContentData> content;

            public List<ContentData> getContent() {
                return content;
            }

            public class ContentData {
                private long id;

                public long getId() {
                    return id;
                }
            }
        }
    }
}
