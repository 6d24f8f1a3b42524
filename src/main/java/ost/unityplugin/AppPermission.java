/*
 * Checks and requests the two external-storage permissions from a short-lived screen. Util starts
 * it, onCreate asks at once, and the answer callback reports true only if both are held.
 */
package ost.unityplugin;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

// 저장소 권한 체크 및 요청 Activity. 결과를 Unity에 전달하고 종료한다.
public class AppPermission extends Activity
{
    private static final int REQUEST_PERMISSIONS = 1;

    // _write : true면 쓰기 권한, false면 읽기 권한. API 23 미만은 설치 시 허용된다.
    public static boolean IsConfirmPermission(Context _context, boolean _write)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return true;

        String permission = _write ? Manifest.permission.WRITE_EXTERNAL_STORAGE : Manifest.permission.READ_EXTERNAL_STORAGE;
        return ContextCompat.checkSelfPermission(_context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onCreate(Bundle _savedInstanceState)
    {
        super.onCreate(_savedInstanceState);

        // Both are asked in one request so a single callback settles both.
        requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE }, REQUEST_PERMISSIONS);
    }

    /**
     * The request code and arrays it is given are ignored and the system is asked again, so a
     * partial grant such as write only reports false, whatever the caller passes.
     */
    @Override
    public void onRequestPermissionsResult(int _requestCode, String[] _permissions, int[] _grantResults)
    {
        // Both must be granted.
        boolean granted = IsConfirmPermission(this, true) && IsConfirmPermission(this, false);
        Util.UnitySendMsg("OnPermissionResult", "" + granted);
        finish();
    }
}
