package com.quabelor.tplinux.webapp.commonpt.additionalconfig;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.apache.cocoon.ProcessingException;

public class AuthorizationCodeValidator {

	
	public AuthorizationCodeValidator () {
		
	}

	
	/**
	 * Method to validate the entered authorization/confirmation code against the code derived from the current
	 * date.
	 * 
	 * @return true if the code matches, false for a missing, empty or wrong code
	 */
		public boolean validate ( final String _code, final Locale _locale ) throws ProcessingException {
			
			boolean _result = false;
			
			String _code2beat = null;
			
			if ( null == _code || 0 == _code.length () ) {
				
				return false;
			}
			
			_code2beat = this.getCode2Beat ( _locale );
			if ( null == _code2beat ) {
				
				throw new ProcessingException ( "Authorization Code is NULL! I cannot happen! Something is wrong" );
			}
			
			if ( _code2beat.equals ( _code ) ) {
				
				_result = true;
			}
			
			return _result;
		}
		
		/**
		 * Method to validate the entered authorization/confirmation code using the default locale.
		 */
			public boolean validate ( final String _code ) throws ProcessingException {
				return this.validate ( _code, Locale.getDefault () );
			}

		
		/**
		 * Method that builds the code for the current date <br><br>
		 * <code>MMWDD</code><br>
		 * where MM is the calendar month field + 2 (two digits), W is the day of the week field + 1 and DD is the
		 * day of the month + 1 (two digits)
		 * 
		 * @return String representation of code to beat
		 */
		private String getCode2Beat ( final Locale _locale ) {
			
			int _i_dow = -1;
			int _i_day = -1;
			int _i_month = -1;
			String _dow = null;
			String _month = null;
			String _day = null;
			String _result = null;
			
			Calendar _cal = new GregorianCalendar ( _locale );
			
			_i_dow = _cal.get ( Calendar.DAY_OF_WEEK ) + 1;
			_dow = Integer.toString ( _i_dow );
			
			_i_month = _cal.get ( Calendar.MONTH ) + 2;
			_month = String.format ( _locale, "%02d", Integer.valueOf ( _i_month ) );
			
			_i_day = _cal.get ( Calendar.DAY_OF_MONTH ) + 1;
			_day = String.format ( _locale, "%02d", Integer.valueOf ( _i_day ) );
			
			_result = _month + _dow + _day;
			
			return _result;
		}
		

}
