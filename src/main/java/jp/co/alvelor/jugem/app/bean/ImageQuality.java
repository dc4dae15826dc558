/*
 * Lists five image quality levels, each pairing a stored index with a quality value from 100 down
 * to 20. It resolves a display label by using the index as a position in the image_quality_entries
 * string array.
 */
package jp.co.alvelor.jugem.app.bean;

import android.content.Context;

import jp.co.alvelor.jugem.app.R;

/**
 * 画像品質
 */
public enum ImageQuality
{
    Highest(0, 100),
    High(1, 80),
    Middle(2, 60),
    Low(3, 40),
    Lowest(4, 20),
    ;

    private static String[] imageQualityText = null;

    private int index = -1;
    private int quality = -1;

    private ImageQuality(int index, int quality)
    {
        this.index = index;
        this.quality = quality;
    }
    
    public int getIndex()
    {
        return index;
    }
    
    public int getQuality()
    {
        return quality;
    }
    
    /**
     * The label array is read once from the first context passed and kept in a static field, so
     * the index order must match that array's order.
     */
    public String getText(Context context)
    {
        if (imageQualityText == null)
        {
            imageQualityText =
                context.getResources().getStringArray(
                    R.array.image_quality_entries);
        }
        
        return imageQualityText[index];
    }
}
