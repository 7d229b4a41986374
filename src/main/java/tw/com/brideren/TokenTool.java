/*
 * Builds a daily access token. genAccessToken wraps the given token with fixed literals and
 * today's local date as yyyyMMdd, and genMD5Token then hashes that string to 32 lowercase hex
 * characters. The same input therefore gives a different token after each local midnight.
 */
package tw.com.brideren;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

public class TokenTool{
	
	public static final String genAccessToken( String token )
	{
		Calendar calendar = Calendar.getInstance();
		int year 		= calendar.get( Calendar.YEAR );
		// Calendar.MONTH counts from 0, so 1 is added; month 3 is then padded to 03, while day 12
		// stays 12.
		int month 		= calendar.get( Calendar.MONTH ) + 1;
		int day 		= calendar.get( Calendar.DAY_OF_MONTH );
		
		String date		= "";
		
		date			= year + "";
		
		if ( month < 10 )
			date 		= date + "0" + month;
		else
			date 		= date + month;
	
		if ( day < 10 )
			date 		= date + "0" + day;
		else
			date 		= date + day;
		
		String access_token		= "InnCOMaPP-" + date + "-DIANTHUs-" + token;
		access_token			= genMD5Token( access_token );

		return access_token;
	}

	public static final String genMD5Token( String token )
	{
		String MD5StrReturn	= "";
		try
		{
			MessageDigest md	= MessageDigest.getInstance( "MD5" );
			md.update( token.getBytes() );
			byte[] result		= md.digest( );
			StringBuilder sb	= new StringBuilder();
			
			for ( byte b : result )
			{
				// Masking with 0xff maps a negative byte to 0–255; byte 10 gives "a", which is
				// padded to "0a", so every byte adds exactly two characters.
				String _hex		= Integer.toHexString( 0xff & b );
				
				while ( _hex.length() < 2 )
					_hex		= "0" + _hex;

				sb.append( _hex );
			}
			
			MD5StrReturn		= sb.toString();
		}
		catch ( NoSuchAlgorithmException e )
		{
			// If MD5 is unavailable, the trace is printed and the empty initial string is
			// returned.
			e.printStackTrace();
		}
		
		return MD5StrReturn;
	}
	
}
