/*
 * Formats the pageViewTime timestamp as a localized date or as a 24-hour time. Pattern k counts
 * hours 1 to 24, so ten seconds after midnight shows as 24:00:10.
 */
package com.fenvovex.rules;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class PageViewValue extends BaseValue
{
	public String getViewDate()
	{
        DateFormat fmt = this.getLocalizationUtils().getDateFormat();
        return fmt.format( getTimestamp("pageViewTime") );
	}

	public String getViewTime()
	{
        SimpleDateFormat dateFormat = new SimpleDateFormat("k:mm:ss");
        return dateFormat.format( getTimestamp("pageViewTime") );
	}
}
