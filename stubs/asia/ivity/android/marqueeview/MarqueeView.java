// Stands in for the MarqueeView library, which the registry does not serve. A plain stand-in:
// a container that lays out its child (the title text) and does not scroll it.
package asia.ivity.android.marqueeview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MarqueeView extends LinearLayout {
    public MarqueeView(Context context) {
        super(context);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
