/*
 * Reports whether a runtime permission is granted, treating every permission as granted below
 * Android M (API 23), where runtime checks do not apply.
 */
package com.selmemex.smart_movement.helper;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;

public class PermissionHelper
{
	public static boolean checkPermission(String strPermission, Context ctx)
	{
		return ( android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||  
				 ContextCompat.checkSelfPermission(ctx, strPermission) == android.content.pm.PackageManager.PERMISSION_GRANTED );
	}
}
