/*
 * Turns a MobillProductDetails into an IapProduct by reading title, ID, sequence and type,
 * throwing a shared IapExceptions constant for the first one that is empty, then copying them with
 * the activation flag and extras into IapProduct.Builder.
 */
package com.cynovio.android.iap;

import androidx.annotation.NonNull;

import com.cynovio.android.iap.mobill.MobillProductDetails;
import com.cynovio.android.util.TextUtil;

/**
 * {@link IapProduct} 를 생성하는 팩토리 객체.
 */
public class IapProductFactory {
    /**
     * {@link MobillProductDetails} 을 기반으로 하는 {@link IapProduct} 객체를 생성한다.
     *
     * @param mobillProductDetails MobillProductDetails
     * @return IapProduct
     */
    @NonNull
    public static IapProduct newProduct(@NonNull MobillProductDetails mobillProductDetails) throws IapException {
        String title = mobillProductDetails.getTitle();
        String productId = mobillProductDetails.getId();
        String productSequence = mobillProductDetails.getSequence();
        String productType = mobillProductDetails.getType();

        // The checks run in this order, so a source that lacks both a title and an ID reports the
        // title error.
        if (TextUtil.isEmpty(title)) {
            throw IapExceptions.NULL_PRODUCT_TITLE;
        }

        if (TextUtil.isEmpty(productId)) {
            throw IapExceptions.NULL_PRODUCT_ID;
        }

        if (TextUtil.isEmpty(productSequence)) {
            throw IapExceptions.NULL_PRODUCT_SEQUENCE;
        }

        if (TextUtil.isEmpty(productType)) {
            throw IapExceptions.NULL_PRODUCT_TYPE;
        }

        // The title is also used as the description, and build() checks ID, sequence and type
        // again, which already pass here.
        return new IapProduct.Builder()
                .setProductId(productId)
                .setProductSequence(productSequence)
                .setProductType(productType)
                .setProductTitle(title)
                .setProductDescription(title)
                .setActivated(mobillProductDetails.isActivated())
                .setExtras(mobillProductDetails.getExtras())
                .build();
    }
}
