package ext.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.dalratix.av.dtacontroller.R;

public class ThemeUtils {

    private static final int[] themeAttrs = {
            android.R.attr.theme, R.attr.theme
    };

    private static final int[] overlayAttrs = {
            R.attr.materialThemeOverlay
    };

    /**
     * Returns a context wrapped with the materialThemeOverlay style, or the given context
     * unchanged when no overlay is set or the context is already a ContextThemeWrapper whose
     * getThemeResId() equals that overlay id.
     */
    public static Context wrapContext(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, overlayAttrs, defStyleAttr, defStyleRes);
        int themeId = a.getResourceId(0, 0);
        a.recycle();
        // If we're not theming, just return the original context as is
        boolean themeApplied;
        if (context instanceof ContextThemeWrapper) {
            ContextThemeWrapper wrapper = (ContextThemeWrapper) context;
            themeApplied = wrapper.getThemeResId() == themeId;
        } else {
            themeApplied = false;
        }
        if (themeId != 0 && !themeApplied) {
            ContextThemeWrapper wrappedContext = new ContextThemeWrapper(context, themeId);
            // Check for a android:theme attributes that are set
            int androidThemeId;
            a = context.obtainStyledAttributes(attrs, themeAttrs);
            androidThemeId = a.getResourceId(0, 0);
            int mainThemeId = a.getResourceId(1, 0);
            a.recycle();
            // If we don't have one set yet, use our own theme
            if (androidThemeId == 0) {
                androidThemeId = mainThemeId;
            }
            // If we have one, overlay it on top
            if (androidThemeId != 0) {
                // Applied with force so the view's theme overrides values the overlay already set.
                wrappedContext.getTheme().applyStyle(androidThemeId, true);
            }
            context = wrappedContext;
        }
        return context;
    }

}
