/*
 * Produces a PNG of the text "AlvoVan" sized for a video height. One file per text size is kept in
 * the custom directory, or in the default one when none is set. getWatermarkImage returns an
 * existing file's path or renders the file first, and returns null if writing fails.
 */
package com.alvovan.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.alvovan.AlvovanApplication;
import com.alvovan.videokit.AppConfig;
import com.alvovan.videokit.AppDirectories;

import java.io.FileOutputStream;
import java.util.Locale;

public class WatermarkUtil 
{	
	public static String getWatermarkImage(int videoHeight)
	{
		// Size is h/(h/100+14); e.g. h=1080 gives 1080/24.8≈43.5, rounded to 44, and h=720 gives
		// about 33.96, rounded to 34.
		final float dt = videoHeight / 100f;
		final float watermarkFraction = 14;
    	final int watermarkTextSize = Math.round(videoHeight / (dt + watermarkFraction));
    	
    	if (AppConfig.DEBUG_LOGGING)
		{
			AppLog.debug("WatermarkUtil.getWatermarkImage, videoHeight: " + videoHeight + " textSize: " + watermarkTextSize);
		}
		
		
		final String watermarkPath = getWatermarkPath(watermarkTextSize);
		
		String result = watermarkPath;
		if (FileUtils.exists(watermarkPath) == false)
		{
			result = createWatermarkImage(watermarkTextSize);
		}
		return result;
	}
	
	private static String getWatermarkPath(final int watermarkTextSize)
	{
		// "%3d" pads to three characters with spaces, e.g. 44 becomes "/watermark 44.png".
		String outFileName = String.format(Locale.US, "/watermark%3d.png", watermarkTextSize);
		
		String outDirPath = AppDirectories.getInstance().getCustomDirectory();
		if (outDirPath == null)
		{
			outDirPath = AppDirectories.getInstance().getDefaultDirectory();
		}
		
		final String watermarkPath = outDirPath + outFileName;
		return watermarkPath;
	}
	
	private static String createWatermarkImage(final int watermarkTextSize)
	{
		Typeface typeFace = Typeface.createFromAsset(AlvovanApplication.getAppContext().getAssets(), "fonts/Devonshire.ttf"); 
		final TextPaint fillTextPaint = new TextPaint();
        fillTextPaint.setColor(Color.WHITE);
        fillTextPaint.setTextSize(watermarkTextSize);
        fillTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        fillTextPaint.setTypeface(typeFace);
        
        Rect txtBound = new Rect();
        // 7 is the length of "AlvoVan".
        fillTextPaint.getTextBounds("AlvoVan", 0, 7, txtBound);
		        
        // The bitmap is the text bounds plus 5 pixels of width and 2 of height; the text starts at
        // x=2 with its baseline at height-2.
        Bitmap watermarkBmp = Bitmap.createBitmap(txtBound.width() + 5, txtBound.height() + 2, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(watermarkBmp);
        canvas.drawText("AlvoVan", 2, txtBound.height() - 2, fillTextPaint);
        
        final String watermarkPath = getWatermarkPath(watermarkTextSize);
        
        FileOutputStream fos = null;
        try
		{
			fos = new FileOutputStream(watermarkPath);
			watermarkBmp.compress(Bitmap.CompressFormat.PNG, 90, fos);
			fos.flush();
			fos.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
		finally
		{
			if (fos != null)
			{
				try
				{
					fos.close();
				}
				catch (Exception closeEx)
				{
					closeEx.printStackTrace();
				}
			}
			// The bitmap is freed whether writing succeeded or not, and the finally close also
			// covers failures before the close inside the try.
			watermarkBmp.recycle();
		}
        return watermarkPath;
	}
}
