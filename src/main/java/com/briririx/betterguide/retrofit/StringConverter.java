/*
 * Converts Retrofit 1 response bodies to one String by reading the stream line by line. Each line,
 * including the last, gets the platform line separator appended.
 */
package com.briririx.betterguide.retrofit;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

class StringConverter implements Converter
{
	/**
	 * InputStreamReader here uses the platform default charset, not the charset the response
	 * declares.
	 */
	private static String readStream(InputStream is) throws ConversionException
	{
		BufferedReader reader = new BufferedReader(
				new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		String sep = System.getProperty("line.separator");
		try
		{
			// readLine drops the original line endings, so a body "a\nb" becomes "a" + sep + "b" +
			// sep.
			while ((line = reader.readLine()) != null)
			{
				sb.append(line).append(sep);
			}
		}
		catch (IOException e)
		{
			throw new ConversionException(e);
		}
		return sb.toString();
	}

	@Override
	public Object fromBody(TypedInput body, Type type) throws ConversionException
	{
		String str = null;
		try
		{
			str = readStream(body.in());
		}
		catch (IOException e)
		{
			throw new ConversionException(e);
		}
		return str;
	}

	@Override
	public TypedOutput toBody(Object obj)
	{
		return null;
	}

}
