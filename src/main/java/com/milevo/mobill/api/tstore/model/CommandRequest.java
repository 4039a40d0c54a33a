/*
 * Immutable request objects for a signature check: a method name plus a Parameter holding an app
 * id, an optional action and a list of product ids, set only through the static factory methods.
 */
package com.milevo.mobill.api.tstore.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Request JSON Mapping class for checking Tstore Signature.
 */
public class CommandRequest {
    public final String method;
    public final Parameter param;

    private CommandRequest(String method, Parameter param) {
        this.method = method;
        this.param = param;
    }

    public static CommandRequest makeRequest(String method, Parameter param) {
        return new CommandRequest(method, param);
    }

    public static class Parameter {
        /**
         * Never null; starts empty and is filled from the varargs in order, so a null array leaves
         * it empty while null elements and duplicates are kept as given.
         */
        public final List<String> product_id = new ArrayList<String>();
        public final String appid;
        public final String action;

        private Parameter(String appid, String action, String... product_ids) {
            this.appid = appid;
            this.action = action;
            if (product_ids != null) {
                for (String pid : product_ids) {
                    this.product_id.add(pid);
                }
            }
        }

        private Parameter(String appid, String... product_ids) {
            this.appid = appid;
            this.action = null;
            if (product_ids != null) {
                for (String pid : product_ids) {
                    this.product_id.add(pid);
                }
            }
        }

        public static Parameter makeParam(String appid, String action, String[] product_ids) {
            return new Parameter(appid, action, product_ids);
        }

        /**
         * Java picks the three-argument overload only when the third argument is a String[];
         * separate strings after appid land here as product ids, e.g. makeParam("app", "p1", "p2")
         * gives action null and product_id [p1, p2].
         */
        public static Parameter makeParam(String appid, String... product_ids) {
            return new Parameter(appid, product_ids);
        }
    }
}
