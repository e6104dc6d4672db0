/*
 * Wraps android.util.Log under one fixed tag, adding printf-style formatting and a global switch.
 */
package jp.galdenia.util;

import android.util.Log;

public final
class LogCategory
{
	String tag;
	
	final
	static public boolean enabled=true;
	
	public
	LogCategory(String tag)
	{
		this.tag=tag;
	}

	final public void log(String fmt,Object[] args,int level)
	{
		// Formats only when arguments are given, so a message containing "%" and no arguments is
		// logged unchanged.
		String s = (args.length>0) ? String.format(fmt,args) : fmt;
		Log.println(level,this.tag,s);
	}
	
	final public void d(String fmt,Object... args)
	{
		if(enabled) log(fmt,args,Log.DEBUG);
	}
	
	final public void e(String fmt,Object... args)
	{
		if(enabled) log(fmt,args,Log.ERROR);
	}
	
	final public void i(String fmt,Object... args)
	{
		if(enabled) log(fmt,args,Log.INFO);
	}

	final public void v(String fmt,Object... args)
	{
		if(enabled) log(fmt,args,Log.VERBOSE);
	}
	
	final public void w(String fmt,Object... args)
	{
		if(enabled) log(fmt,args,Log.WARN);
	}

}
