/*
 * Carries a single flag saying whether a push message's text uses HTML styling. The flag is read
 * from the useHtmlStyle JSON key by from, or restored from a Parcel written by writeToParcel.
 */
package com.cynovio.android.push.message;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * Push 메시지의 스타일에 대한 정보를 표현 하는 클래스.
 */
public class StyleInfo implements Parcelable {

    /**
     * Html 스타일 사용 여부 반환
     *
     * @return Html 스타일 사용 여부
     */
    public boolean isUseHtml() {
        return useHtml;
    }

    /**
     * Html 스타일 사용 여부 설정
     *
     * @param useHtml Html 스타일 사용 여부
     */
    public void setUseHtml(boolean useHtml) {
        this.useHtml = useHtml;
    }

    @Nullable
    public static StyleInfo from(@Nullable JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        // optBoolean gives false when the key is absent, so a JSON object without the key yields a
        // non-null StyleInfo with useHtml false.
        return new StyleInfo(jsonObject.optBoolean(KEY_USE_HTML_STYLE));
    }

    @Override
    @NonNull
    public String toString() {
        return "StyleInfo{" +
                "useHtml='" + useHtml + '\'' +
                '}';
    }

    public StyleInfo(boolean useHtml) {
        this.useHtml = useHtml;
    }

    private StyleInfo(Parcel in) {
        // The flag travels as an int. Only 1 reads back as true; any other value reads back as
        // false.
        useHtml = in.readInt() == 1 ? true : false;
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes 1 for true and 0 for false, matching the read in the parcel constructor.
        dest.writeInt(useHtml ? 1 : 0);
    }

    public static final Creator<StyleInfo> CREATOR = new Creator<StyleInfo>() {
        @Override
        public StyleInfo createFromParcel(Parcel in) {
            return new StyleInfo(in);
        }

        @Override
        public StyleInfo[] newArray(int size) {
            return new StyleInfo[size];
        }
    };

    private boolean useHtml;
    /**
     * The only key that from reads.
     */
    private static final String KEY_USE_HTML_STYLE = "useHtmlStyle";
}
