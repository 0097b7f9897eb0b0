// Stand-in for the support library's GridLayout, which is served only as an AAR that clashes
// with support-v4 r7: it hands everything on to the platform's android.widget.GridLayout,
// whose LayoutParams and spec() it inherits.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class GridLayout extends android.widget.GridLayout {
	public GridLayout(Context context) {
		super(context);
	}

	public GridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GridLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
