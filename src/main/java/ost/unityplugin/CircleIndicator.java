/*
 * Builds a dialog around a content view and shows it from the constructor, so creating one puts it
 * on screen. The public constructor uses a lone spinner; subclasses pass their own view through
 * the protected one.
 */
package ost.unityplugin;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

// 로딩 인디케이터. 생성과 동시에 출력되며 Util.StopActivityIndicator에서 닫는다.
public class CircleIndicator extends Dialog
{
    public CircleIndicator(Context _context)
    {
        this(_context, new ProgressBar(_context));
    }

    protected CircleIndicator(Context _context, View _content)
    {
        super(_context);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Only StopActivityIndicator closes it, so Util's reference stays true.
        setCancelable(false);
        setContentView(_content);
        show();
    }
}
