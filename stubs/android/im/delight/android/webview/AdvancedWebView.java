// Stand-in for im.delight.android.webview.AdvancedWebView, which no registry here serves: the app
// only uses it as a WebView, so it is one, with the constructors a layout needs.
package im.delight.android.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class AdvancedWebView extends WebView {

    public AdvancedWebView(Context context) {
        super(context);
    }

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
