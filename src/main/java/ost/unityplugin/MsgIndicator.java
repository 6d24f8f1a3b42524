/*
 * Reuses CircleIndicator's dialog setup with another body: a horizontal row of a spinner and then
 * the message, centered vertically. CreateContent must be static, because it runs before the super
 * constructor, where no instance method may be called.
 */
package ost.unityplugin;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

// 메시지가 있는 로딩 인디케이터. 원형 프로그레스 옆에 메시지를 출력한다.
public class MsgIndicator extends CircleIndicator
{
    public MsgIndicator(Context _context, String _msg)
    {
        super(_context, CreateContent(_context, _msg));
    }

    private static View CreateContent(Context _context, String _msg)
    {
        LinearLayout layout = new LinearLayout(_context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.addView(new ProgressBar(_context));

        TextView text = new TextView(_context);
        text.setText(_msg);
        // setPadding takes pixels, so these 20 px are not scaled by screen density.
        text.setPadding(20, 0, 20, 0);
        layout.addView(text);
        return layout;
    }
}
