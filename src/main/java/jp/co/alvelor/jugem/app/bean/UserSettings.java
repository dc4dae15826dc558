/*
 * Holds one account's settings, keyed by jugem id: image quality and size as enum values, an
 * automatic line-break flag, and an Instagram token and user name. UserSettingsDao turns the enums
 * into their indexes when writing and back through UserSettingsManager when reading.
 */
package jp.co.alvelor.jugem.app.bean;

/**
 * ユーザ設定クラスです。
 */
public class UserSettings
{
    /**
     * Fallback indexes used for new records and for unknown stored values: 0 maps to
     * ImageQuality.Highest and 2 to ImageSize.W320.
     */
    public static final int DEFAULT_IMAGE_QUALITY_INDEX = 0;
    public static final int DEFAULT_IMAGE_SIZE_INDEX = 2;

    /** JUGEM ID */
    private String jugemId = null;
    /** 画像品質 */
    private ImageQuality imageQuality = null;
    /** 画像サイズ */
    private ImageSize imageSize = null;
    /** 自動改行設定 */
    private boolean autoBreakFlg = false;
    /** Instagram アクセストークン */
    private String instagramToken = null;
    /** Instagram ユーザ名 */
    private String instagramUserName = null;

    public String getJugemId()
    {
        return jugemId;
    }

    public void setJugemId(String jugemId)
    {
        this.jugemId = jugemId;
    }

    /**
     * Null until set; UserSettingsDao calls getIndex on it, so both enum fields must be set before
     * the object is written.
     */
    public ImageSize getImageSize()
    {
        return imageSize;
    }

    public void setImageSize(ImageSize imageSize)
    {
        this.imageSize = imageSize;
    }

    public ImageQuality getImageQuality()
    {
        return imageQuality;
    }

    public void setImageQuality(ImageQuality imageQuality)
    {
        this.imageQuality = imageQuality;
    }

    public boolean getAutoBreakFlg()
    {
        return autoBreakFlg;
    }

    public void setAutoBreakFlg(boolean autoBreakFlg)
    {
        this.autoBreakFlg = autoBreakFlg;
    }

    public String getInstagramToken()
    {
        return instagramToken;
    }

    public void setInstagramToken(String instagramToken)
    {
        this.instagramToken = instagramToken;
    }

    public String getInstagramUserName()
    {
        return instagramUserName;
    }

    public void setInstagramUserName(String instagramUserName)
    {
        this.instagramUserName = instagramUserName;
    }
}
