// Stand-in for the host application's class net.brirodor.gui.widget.FileHandlerExecutionContext.
package net.brirodor.gui.widget;

import java.awt.Container;

import net.brirodor.gui.DesktopApplication;
import net.brirodor.util.ReplacementMapper;

/**
 * What a handler opened from this context gets: settings, variables, the handler registry, and
 * the container that its dialogs are parented to.
 */
public class FileHandlerExecutionContext
{
	private final DesktopApplication mApplication;
	private DialogPropertyRegistry mSettings;
	private ReplacementMapper mVariables;
	private FileHandlerRegistry mHandlerRegistry;
	private Container mParent;

	public FileHandlerExecutionContext(DesktopApplication application)
	{
		mApplication = application;
	}

	DesktopApplication getApplication()
	{
		return mApplication;
	}

	public DialogPropertyRegistry getSettings()
	{
		return mSettings;
	}

	public void setSettings(DialogPropertyRegistry settings)
	{
		mSettings = settings;
	}

	public ReplacementMapper getVariables()
	{
		return mVariables;
	}

	public void setVariables(ReplacementMapper variables)
	{
		mVariables = variables;
	}

	public FileHandlerRegistry getHandlerRegistry()
	{
		return mHandlerRegistry;
	}

	public void setHandlerRegistry(FileHandlerRegistry registry)
	{
		mHandlerRegistry = registry;
	}

	public Container getParent()
	{
		return mParent;
	}

	public void setParent(Container parent)
	{
		mParent = parent;
	}
}
