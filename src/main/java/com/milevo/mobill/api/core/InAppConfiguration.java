/*
 * Holds package-wide static settings for the purchase client, namely the app id, market, user
 * channel and server, and maps channel and server to the API host that AbstractInAppRequester
 * uses.
 */
package com.milevo.mobill.api.core;

import com.milevo.mobill.api.model.UserChannel;
import com.milevo.mobill.util.ObjectUtils;

class InAppConfiguration {
    private static final String BETA_DOMAIN = "https://beta-mobill.pridalio.com";
    private static final String ALPHA_DOMAIN = "https://alpha-mobill.pridalio.com";
    private static final String REAL_DOMAIN = "https://mobill.pridalio.com";
    private static final String LOCAL_DOMAIN = "http://local-mobill.pridalio.com";

    private static final String TOAST_BETA_DOMAIN = "https://beta-api-iap.cloud.pridalio.com";
    private static final String TOAST_ALPHA_DOMAIN = "https://alpha-api-iap.cloud.pridalio.com";
    private static final String TOAST_REAL_DOMAIN = "https://api-iap.cloud.pridalio.com";

    static final String NELO_REPORT_SERVER = "nelo2-col.milevo.com";
    static final String NELO_PROJECT_ID = "mobill-android";

    static final int NELO_REPORT_SERVER_PORT = 10006;


    static long appId;

    static InAppMarket inAppMarket;

    /**
     * With these defaults, a fresh process targets the real server for the GF channel until the
     * fields are changed.
     */
    static UserChannel channel = UserChannel.GF;
    static InAppServer server = InAppServer.REAL;

    static boolean hasAppId() {
        return !ObjectUtils.isEmpty(appId);
    }

    static boolean isRealServer() {
        return server.equals(InAppServer.REAL);
    }

    /**
     * Each channel has its own set of hosts per server. An unexpected server value falls back to
     * that channel's beta host, and LOCAL maps to the same local host for both channels. For
     * example, channel HS with server ALPHA returns ALPHA_DOMAIN. Any channel other than HS or GF
     * throws a RuntimeException that names it.
     */
    static String getAPIHost() {
        String domain;

        if (channel.equals(UserChannel.HS)) {
            switch (server) {
                case BETA:
                    domain = BETA_DOMAIN;
                    break;
                case ALPHA:
                    domain = ALPHA_DOMAIN;
                    break;
                case LOCAL:
                    domain = LOCAL_DOMAIN;
                    break;
                case REAL:
                    domain = REAL_DOMAIN;
                    break;
                default:
                    domain = BETA_DOMAIN;
                    break;
            }
        } else if (channel.equals(UserChannel.GF)) {
            switch (server) {
                case BETA:
                    domain = TOAST_BETA_DOMAIN;
                    break;
                case ALPHA:
                    domain = TOAST_ALPHA_DOMAIN;
                    break;
                case LOCAL:
                    domain = LOCAL_DOMAIN;
                    break;
                case REAL:
                    domain = TOAST_REAL_DOMAIN;
                    break;
                default:
                    domain = TOAST_BETA_DOMAIN;
                    break;
            }
        } else {
            throw new RuntimeException("User channel value is invalid = " + channel);
        }

        return domain;
    }
}
