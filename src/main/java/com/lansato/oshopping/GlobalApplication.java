/*
 * Application subclass whose onCreate only runs BaseApplication's startup.
 */
package com.lansato.oshopping;

import com.cj.baseframeworks.BaseApplication;

public class GlobalApplication extends BaseApplication
{
	@Override
	public void onCreate()
	{
		super.onCreate();
	}
}
