package com.alvovan.text;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;

import com.alvovan.R;

public class TextData {

    private int textId = 0;
    private String text = "";
    private int textSizeSp = 24;		// text size
    private int color = Color.WHITE;	        // text color
    private Typeface typeface = Typeface.DEFAULT;
    private String fontFile = null;		// font file the typeface was created from

    /** Represents text data: text, size, colour and typeface
     */
    public TextData() {
    }

    /**
     * This returns the same shallow copy as copy(), and Object.clone is never reached, so
     * Cloneable is not needed.
     */
    @Override
    public Object clone() {
        return copy();
    }

    /**
     * @return the text
     */
    public String getText() {
        return text;
    }

    /**
     * @param text the text to set
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * @return the textSizeSp
     */
    public int getTextSizeSp() {
        return textSizeSp;
    }

    /**
     * @return the color
     */
    public int getColor() {
        return color;
    }

    /**
     * @param color the color to set
     */
    public void setColor(int color) {
        this.color = color;
    }

    /**
     * @return the typeface
     */
    public Typeface getTypeface() {
        return typeface;
    }

    /**
     * @param tf the typeface to set
     * @param story the font file the typeface was created from
     */
    public void setTypeface(Typeface tf, String story) {
        typeface = tf;
        fontFile = story;
    }

    public void reset(Activity activity) {
        // These are the field initialiser values, except that text comes from the HELLO resource
        // instead of being empty.
        color = Color.rgb(255, 255, 255);
        text = activity.getText(R.string.HELLO).toString();
        textSizeSp = 24;
        typeface = Typeface.DEFAULT;
        fontFile = null;
        textId = 0;
    }

    public TextData copy() {
        TextData copy = new TextData();
        copy.color = color;
        copy.text = text;
        copy.textSizeSp = textSizeSp;
        // The typeface is shared, not duplicated; the other fields are primitives or immutable
        // strings.
        copy.typeface = typeface;
        copy.fontFile = fontFile;
        copy.textId = textId;
        return copy;
    }

    /**
     * The typeface itself is not saved; restoreState rebuilds it from fontFile, so a typeface set
     * with a null file comes back as DEFAULT.
     */
    public void saveState(Bundle outState) {
        outState.putInt("m_TextId", textId);
        outState.putString("m_Text", text);
        outState.putInt("m_TextSizeSp", textSizeSp);
        outState.putInt("m_Color", color);
        outState.putString("m_FontFile", fontFile);
    }

    public void restoreState(Bundle savedInstanceState, Activity activity) {
        textId = savedInstanceState.getInt("m_TextId", 0);
        text = savedInstanceState.getString("m_Text");
        // A missing text falls back to the HELLO resource, matching reset.
        if (text == null) {
            text = activity.getText(R.string.HELLO).toString();
        }
        textSizeSp = savedInstanceState.getInt("m_TextSizeSp", 24);
        // Color.rgb(255, 255, 255) is opaque white, the same value as Color.WHITE.
        color = savedInstanceState.getInt("m_Color", Color.rgb(255, 255, 255));
        fontFile = savedInstanceState.getString("m_FontFile");
        if (fontFile == null) {
            typeface = Typeface.DEFAULT;
        } else {
            typeface = Typeface.createFromFile(fontFile);
        }
    }
}
