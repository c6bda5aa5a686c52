package com.quabelor.tplinux.webapp.base;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.apache.log4j.Logger;

/**
 * Finds and calls the hooks of the sub-applications by name. A class name may start with "com.+."
 * (or "com. ." once a raw "+" is decoded), which stands for com.quabelor.tplinux.webapp.&lt;subApp&gt;.
 * A missing class or method means "no hook": it is logged and the call gives null.
 */
final class Hooks
{
	private static final Logger logger = Logger.getLogger( Hooks.class );

	private Hooks()
	{
	}

	/** The class named by name in sub-application subApp, or null. */
	static Class<?> find( String name, String subApp )
	{
		if( name == null || name.length() == 0 ) return null;
		if( name.startsWith( "com.+." ) || name.startsWith( "com. ." ) ) name = "com.quabelor.tplinux.webapp." + subApp + "." + name.substring( 6 );
		try
		{
			return Class.forName( name );
		}
		catch( ClassNotFoundException e )
		{
			logger.debug( "no hook class " + name );
			return null;
		}
	}

	/**
	 * Calls the public method name of c whose parameters take args (on target, or static when target
	 * is null); null when c is null or has no such method. A hook's own exception is thrown as it is.
	 */
	static Object call( Class<?> c, Object target, String name, Object... args ) throws Exception
	{
		Method m = method( c, name, args );
		if( m == null ) return null;
		try
		{
			return m.invoke( Modifier.isStatic( m.getModifiers() ) ? null : target, args );
		}
		catch( InvocationTargetException e )
		{
			throw e.getCause() instanceof Exception ? (Exception)e.getCause() : e;
		}
	}

	static Method method( Class<?> c, String name, Object... args )
	{
		if( c == null ) return null;
		for( Method m : c.getMethods() )
		{
			Class<?>[] types = m.getParameterTypes();
			if( !m.getName().equals( name ) || types.length != args.length ) continue;
			boolean fits = true;
			for( int i = 0; i < types.length; i++ )
				fits &= args[i] == null ? !types[i].isPrimitive() : wrap( types[i] ).isInstance( args[i] );
			if( fits ) return m;
		}
		return null;
	}

	private static Class<?> wrap( Class<?> type )
	{
		return type == int.class ? Integer.class : type == boolean.class ? Boolean.class : type == double.class ? Double.class : type;
	}
}
