/*
 * Lists four image widths in pixels, 640 down to 120, each with an index that is both the number
 * stored in user settings and the position of its label in image_size_entries.
 */
package jp.co.alvelor.jugem.app.bean;

import android.content.Context;

import jp.co.alvelor.jugem.app.R;

/**
 * 画像サイズ
 */
public enum ImageSize
{
    W640(0, 640),
    W480(1, 480),
    W320(2, 320),
    W120(3, 120),
    ;

    private static String[] imageSizeText = null;

    private int index = -1;
    private int width = -1;

    private ImageSize(int index, int width)
    {
        this.index = index;
        this.width = width;
    }
    
    public int getIndex()
    {
        return index;
    }
    
    public int getWidth()
    {
        return width;
    }
    
    /**
     * Labels are loaded on the first call and cached statically for later calls; W120 with index 3
     * needs at least four array entries.
     */
    public String getText(Context context)
    {
        if (imageSizeText == null)
        {
            imageSizeText =
                context.getResources().getStringArray(
                    R.array.image_size_entries);
        }
        
        return imageSizeText[index];
    }
}
