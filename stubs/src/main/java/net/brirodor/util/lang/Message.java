// Stand-in for the host application's class net.brirodor.util.lang.Message.
package net.brirodor.util.lang;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * The text of key "&lt;class simple name&gt;.&lt;key&gt;" in the bundle "messages" of the class's
 * package.
 */
public class Message
{
	private final String mText;

	public Message(Class<?> clasz, String sKey)
	{
		ResourceBundle bundle = ResourceBundle.getBundle(clasz.getPackage().getName()+".messages", java.util.Locale.ROOT, clasz.getClassLoader());
		mText = bundle.getString(clasz.getSimpleName()+"."+sKey);
	}

	/**
	 * The text as it is, or with MessageFormat applied when arguments are given.
	 */
	public String format(Object... args)
	{
		return (args.length == 0) ? mText : MessageFormat.format(mText, args);
	}
}
