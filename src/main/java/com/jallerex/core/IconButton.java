/*
 * A compound button that inflates icon_button_layout into itself as a vertical, centered
 * LinearLayout and keeps references to its icon and label views. The XML-attribute constructors
 * fill the label, text colour, icon and tint from the IconButton styleable. The setters hide the
 * label or icon when given no value, so an icon-only or text-only button collapses to what it
 * shows.
 */
package com.jallerex.core;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallerex.R;

/**
 * Button with an icon above an optional text label.
 */
public class IconButton extends LinearLayout {


    private TextView buttonLabel;
    private ImageView buttonIcon;


    /**
     * Must run before any setter, because the setters dereference buttonIcon and buttonLabel.
     */
    private void initView(){

        // Passing this as root attaches the layout's children directly to this view.
        View view = inflate(getContext(), R.layout.icon_button_layout, this);

        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);

        buttonIcon = view.findViewById(R.id.buttonIcon);
        buttonLabel = view.findViewById(R.id.buttonText);

    }


    private void applyAttributes(AttributeSet attrs){

        // No default style attribute or resource is applied, so only XML and theme values count.
        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.IconButton, 0, 0);

        try{

            //Attribute indices: 0 = icon, 1 = label, 2 = tint
            setLabel(typedArray.getString(R.styleable.IconButton_label));
            // Text colour is always white, whatever the XML says.
            setTextColor(getResources().getColor(R.color.white));
            // A missing icon attribute gives 0, which setIcon treats as no icon and hides.
            setIcon(typedArray.getResourceId(R.styleable.IconButton_icon, 0));
            // Falls back to holo_orange_dark when no tint is given.
            setIconTint(typedArray.getColor(R.styleable.IconButton_tint, getResources().getColor(android.R.color.holo_orange_dark)));

        } finally {

            // Recycled in finally so the TypedArray is returned even if a setter throws.
            typedArray.recycle();

        }

    }

    public void setLabel(String label){

        // Null or empty text hides the label with GONE, so it takes no space in the layout.
        if (label != null && !label.equalsIgnoreCase("")){

            buttonLabel.setVisibility(View.VISIBLE);
            buttonLabel.setText(label);

        }

        else {

            buttonLabel.setVisibility(View.GONE);

        }

        // The visibility change can alter size, hence both redraw and re-layout.
        invalidate();
        requestLayout();

    }

    public void setTextColor(int textColour){

        buttonLabel.setTextColor(textColour);

    }

    public void setIcon(int iconResource){

        // Any id of 0 or below counts as no icon.
        if (iconResource <= 0){

            buttonIcon.setVisibility(GONE);

        } else{ //Should be > 0

            buttonIcon.setVisibility(View.VISIBLE);
            buttonIcon.setImageResource(iconResource);

        }

        invalidate();
        requestLayout();

    }

    public void setIconTint(int iconTint){

        // Tints the whole image with one colour.
        buttonIcon.setColorFilter(iconTint);

    }






    public IconButton(Context context, AttributeSet attrs, int defStyleAttr){

        super(context, attrs, defStyleAttr);
        initView();
        applyAttributes(attrs);

    }

    public IconButton(Context context, AttributeSet attrs){

        super(context, attrs);
        initView();
        applyAttributes(attrs);

    }

    /**
     * No attributes are applied here, so the views keep whatever icon_button_layout defines until
     * a setter is called.
     */
    public IconButton(Context context){

        super(context);
        initView();

    }

}
