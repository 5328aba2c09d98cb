package com.norvera.hercule.customviews;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvera.hercule.R;

import app.util.FormatUtils;

/**
 * Une case à cocher avec une image, dont l'arrière-plan prend la couleur définie
 * lorsqu'elle est sélectionnée et reste transparent sinon.
 */
public class RoundedImageCheckBoxWithColor extends LinearLayout implements Checkable {

    private Context context;
    private Resources resources;

    private boolean checked;
    private ImageView imageView;
    private Drawable checkedDrawable, uncheckedDrawable;

    private View.OnClickListener onClickListener;
    private int backgroundColor; // ID (R.color.xxx) de la couleur d'arrière-plan de la case

    private int imageResId; // ID de la ressource de type drawable de l'image
    private String text; // Text ou NULL si pas de libellé
    private boolean flagAttribute; // Attribut XML booléen, lu mais non utilisé

    /**
     * Construit la case à cocher à partir des attributs XML
     * @param context une instance de Context
     * @param attrs les attributs XML
     * @throws Exception si un attribut requis n'est pas défini
     */
    public RoundedImageCheckBoxWithColor(Context context, AttributeSet attrs) throws Exception {
        super(context, attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                com.norvera.hercule.R.styleable.RoundedImageCheckBoxWithColor, 0, 0);
        try {
            // Définition des attributs XML
            backgroundColor = a.getResourceId(R.styleable.RoundedImageCheckBoxWithColor_rcb_background_color, -1);
            imageResId = a.getResourceId(R.styleable.RoundedImageCheckBoxWithColor_rcb_src, -1);
            text = a.getString(R.styleable.RoundedImageCheckBoxWithColor_rcb_text);
            flagAttribute = a.getBoolean(R.styleable.RoundedImageCheckBoxWithColor_rcb_flag, false);

            // Gestion des exceptions
            if(backgroundColor < 0) throw new Exception("background_color XML attribute is required for " + getClass().getName());
            // -1 is the default returned when the attribute is absent, so any negative id means
            // the attribute was not set in XML.
            if(imageResId < 0) throw new Exception("src XML attribute is required for " + getClass().getName());
        } finally {
            // The TypedArray is recycled even when a required attribute is missing and the
            // constructor throws.
            a.recycle();
        }

        // Initialisation de la case à cocher
        inflateLayout(context);
    }

    /**
     * Initialisation de la case à cocher
     * @param context une instance de Context
     */
    private void inflateLayout(Context context) {
        // The Context and Resources are stored before any drawable is loaded, because loadDrawable
        // below needs resources.
        this.context = context;
        this.resources = context.getResources();

        // Inflate du layout
        LayoutInflater inflater = (getContext() instanceof Activity ?
                ((Activity)getContext()).getLayoutInflater() : LayoutInflater.from(getContext()));
        // With attachToRoot set to true, the inflated children are added to this LinearLayout, and
        // the returned view is this layout itself.
        View view = inflater.inflate(2131558704, this, true);

        // Gestion de l'image
        imageView = view.findViewById(R.id.image);
        imageView.setImageDrawable(FormatUtils.loadDrawable(resources, imageResId));

        // Gestion du texte
        TextView textView = view.findViewById(R.id.text);
        // A null text hides the label entirely (GONE), so it takes no space in the layout.
        if(text != null)  // Si le libellé est précisé
            textView.setText(text);
        else // Pas de libellé
            textView.setVisibility(GONE);

        // Forme de la case sélectionnée (de la couleur d'arrière-plan définie)
        checkedDrawable = FormatUtils.loadDrawable(resources, 2131231100);
        // Both states load the same drawable resource. mutate() gives each instance its own state,
        // so coloring one does not recolor the other or other users of that resource.
        checkedDrawable.mutate();
        // Only ShapeDrawable, GradientDrawable and ColorDrawable are tinted; any other drawable
        // type keeps its own color in both states.
        if (checkedDrawable instanceof ShapeDrawable) {
            ((ShapeDrawable) checkedDrawable).getPaint()
                    .setColor(resources.getColor(backgroundColor));
        } else if (checkedDrawable instanceof GradientDrawable) {
            ((GradientDrawable) checkedDrawable).setColor(resources.getColor(backgroundColor));
        } else if (checkedDrawable instanceof ColorDrawable) {
            ((ColorDrawable) checkedDrawable).setColor(resources.getColor(backgroundColor));
        }

        // Forme de la case non-sélectionnée (transparente)
        uncheckedDrawable = FormatUtils.loadDrawable(resources, 2131231100);
        uncheckedDrawable.mutate();
        if (uncheckedDrawable instanceof ShapeDrawable) {
            ((ShapeDrawable) uncheckedDrawable).getPaint()
                    .setColor(resources.getColor(android.R.color.transparent));
        } else if (uncheckedDrawable instanceof GradientDrawable) {
            ((GradientDrawable) uncheckedDrawable).setColor(resources.getColor(android.R.color.transparent));
        } else if (uncheckedDrawable instanceof ColorDrawable) {
            ((ColorDrawable) uncheckedDrawable).setColor(resources.getColor(android.R.color.transparent));
        }

        // A new box always starts unchecked, whatever the XML says.
        imageView.setBackground(uncheckedDrawable);

        // The view must be clickable for the internal listener below to receive clicks.
        setClickable(true);

        final RoundedImageCheckBoxWithColor checkBox = this;
        // The listener is registered on super, because this class's setOnClickListener only stores
        // the client listener. The state is toggled first, so the client listener sees the new
        // checked value.
        super.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
                if (onClickListener != null) {
                    // The listener receives the check box itself, not the internal view that was
                    // clicked.
                    onClickListener.onClick(checkBox);
                }
            }
        });
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean b) {
        // The background changes on every call, even when the value is unchanged; this does not
        // invoke the client listener.
        checked = b;
        imageView.setBackground(isChecked() ? checkedDrawable : uncheckedDrawable);
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // Stores the listener to call after each toggle instead of replacing the internal toggle
        // listener.
        onClickListener = l;
    }
}
