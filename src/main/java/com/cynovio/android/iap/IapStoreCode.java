package com.cynovio.android.iap;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 인앱 결제 스토어 상수 어노테이션.
 */
@Retention(RetentionPolicy.SOURCE)
@StringDef({
        // Source retention makes this a lint check only; at run time any string is accepted. A new
        // code also needs its own branch in IapServices.newService.
        IapStoreCode.GOOGLE_PLAY_STORE,
        IapStoreCode.ONE_STORE,
        IapStoreCode.GALAXY_STORE,
        IapStoreCode.AMAZON_APP_STORE,
        IapStoreCode.HUAWEI_APP_GALLERY,
})
public @interface IapStoreCode {

    /**
     * Google Play for Android(Play 스토어) 결재를 위한 스토어 코드.
     *
     */
    String GOOGLE_PLAY_STORE = "GG";

    /**
     * OneStore for Android(원스토어) 결재를 위한 스토어 코드.
     *
     */
    String ONE_STORE = "ONESTORE";

    /**
     * Galaxy Store 결재를 위한 스토어 코드.
     *
     */
    String GALAXY_STORE = "GALAXY";

    /**
     * Amazon Appstore for Android(아마존 스토어) 결재를 위한 스토어 코드.
     *
     */
    String AMAZON_APP_STORE = "AMAZON";

    /**
     * AppGallery for Android(화웨이 스토어) 결재를 위한 스토어 코드.
     *
     */
    String HUAWEI_APP_GALLERY = "HUAWEI";
}
