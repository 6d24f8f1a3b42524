/*
 * An alert dialog with up to three buttons, shown as soon as it is built. Every button press goes
 * to onClick, which maps it to 0, 1 or 2, tells the game, and closes the dialog through Util.
 */
package ost.unityplugin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

// 다이얼로그. 생성과 동시에 출력되며 선택된 버튼을 Unity에 전달한다.
public class DialogPopup extends AlertDialog implements DialogInterface.OnClickListener
{
    public DialogPopup(Context _context, String _title, String _msg, String _left, String _center, String _right)
    {
        super(_context);
        setTitle(_title);
        setMessage(_msg);
        // Only a button or HideDialog closes it, so Util's reference stays true.
        setCancelable(false);
        AddButton(BUTTON_NEGATIVE, _left);
        AddButton(BUTTON_NEUTRAL, _center);
        AddButton(BUTTON_POSITIVE, _right);
        show();
    }

    // A null or empty label gives no button.
    private void AddButton(int _which, String _label)
    {
        if (_label != null && _label.isEmpty() == false)
            setButton(_which, _label, this);
    }

    @Override
    public void onClick(DialogInterface _dialog, int _which)
    {
        // left : "0", center : "1", right : "2".
        String result = "2";
        if (_which == BUTTON_NEGATIVE)
            result = "0";
        else if (_which == BUTTON_NEUTRAL)
            result = "1";

        Util.UnitySendMsg("OnDialogResult", result);
        // Closing goes through Util, so a pressed button ends the dialog the same way the game's
        // HideDialog call does.
        Util.HideDialog();
    }

    public void Destroy()
    {
        dismiss();
    }
}
