/*
 * AppCompat text view whose setTextAppearance also reads a pixel line height from the appearance
 * style and applies it.
 */
package widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import navigation.NavigationHelper;
import styleable.Styleables;
import theme.AccessibilityUtils;

public final class LineHeightTextView extends AppCompatTextView {
    
    @Override
    public final void setTextAppearance(Context context, int resId) {
        super.setTextAppearance(context, resId);
        
        // Applies the line height of the text appearance when the theme flag is on
        if (AccessibilityUtils.resolveBoolean(context, 2130969870, true)) {
            TypedArray ta = context.getTheme().obtainStyledAttributes(resId, Styleables.textAppearance);
            
            Context appContext = getContext();
            // Indices 1 and 2 of the styled array are tried in order with -1 meaning absent, so
            // the first non-negative size wins and the second is read only when the first is
            // missing.
            int[] attrs = {1, 2};
            int lineHeight = -1;
            
            for (int i = 0; i < 2 && lineHeight < 0; i++) {
                lineHeight = NavigationHelper.getDimensionPixelSize(appContext, ta, attrs[i], -1);
            }
            
            // The array is recycled before the result is used, and a style with neither attribute
            // leaves the current line height unchanged.
            ta.recycle();
            
            if (lineHeight >= 0) {
                setLineHeight(lineHeight);
            }
        }
    }

    public LineHeightTextView(Context context, AttributeSet set, int defStyleAttr) {
        super(context, set, defStyleAttr);
    }
}
