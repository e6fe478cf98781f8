/*
 * Indexes resources once at setup and later opens them by name through one shared instance. In jar
 * mode every entry of every .jar file directly inside the given folders is registered under its
 * entry name; in file mode the plain listing of each folder is registered under its path relative
 * to root. exists and getStream look names up in that index, and variation adds image extensions
 * to find the stored name.
 */
package com.ralretia.ui;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResourceManager
{
	private static Logger log=LoggerFactory.getLogger(ResourceManager.class);
	
	/**
	 * Holds either a jar entry with its open JarFile, or a plain file, depending on the mode.
	 */
	public class ResourceEntry {
		public JarEntry fEntry;
		public JarFile fJarFile;
		public File fFile;
	};
	
	/**
	 * Accumulates across setup calls; a later name overwrites an earlier one.
	 */
	private Map<String,ResourceEntry> fResourceMap=new HashMap<String, ResourceEntry>();
	
	/**
	 * true: names come from jar entries; false: from files on disk.
	 */
	private boolean fMode;

	private static ResourceManager fInstance=new ResourceManager(); 
	
	private ResourceManager()
	{
		
	}
	
	public static ResourceManager getInstance()
	{
		return fInstance;
	}
	
	/**
	 * Defaults to jar mode with the working directory as root.
	 */
	public void setup(File[] folder) throws IOException {
	  setup(folder, true);
	}
	
	public void setup(File[] folders, boolean mode) throws IOException
	{
		setup(new File("."), folders, mode);
	}
	
	public void setup(File root, File[] folders, boolean mode) throws IOException
	{
		fMode=mode;
		if (fMode)
		{
			for (int i=0; i < folders.length; i++)
			{
				File folder = new File(root, folders[i].getPath());
				File[] files = folder.listFiles(new FilenameFilter()
				{
					public boolean accept(File dir, String name) {
						return name.endsWith(".jar");
					};
				});
				
				for (int n=0; files != null && n < files.length; n++)
				{
					log.debug("scanning: {}", files[n]);
	
					scanJar(files[n]);
				}
			}
		}
		else
		{
			for (int i=0; i < folders.length; i++)
			{
				File folder = new File(root, folders[i].getPath());
				File[] files = folder.listFiles();
				
				for (int n=0; files != null && n < files.length; n++)
				{
					log.debug("scanning: {}", files[n]);
					ResourceEntry re = new ResourceEntry();
					re.fFile=files[n];
					
					// Root "." and "./img/a.png" give "img/a.png"; subfolders are registered as
					// entries themselves and not descended into.
					String path=files[n].getPath().substring(root.getPath().length()+1);
					
					fResourceMap.put(path, re);
				}
			}
		}
	}
	
	public boolean exists(String resource)
	{
		if (fMode)
		{
			return fResourceMap.containsKey(resource);
		}
		else
		{
			// Goes through File so the name uses the platform separator, as the stored keys do.
			File resFile = new File(resource);
			return fResourceMap.containsKey(resFile.getPath());
		}
	}
	
	/**
	 * Tried in order, so an exact name wins over one with an added extension.
	 */
	private static final String fVariations[]={
		"%s",
		"%s.png",
		"%s.jpg",
		"%s.gif"
	};
	
	public String  variation(String resource)
	{
		for (String variation:fVariations)
		{
			String test=String.format(variation, resource);
			if (exists(test))
			{
				return test;
			}
		}
		return resource;
	}
	
	public InputStream getStream(String resource) throws IOException
	{
		if (fMode)
		{
			ResourceEntry re=fResourceMap.get(resource);

			return new BufferedInputStream(re.fJarFile.getInputStream(re.fEntry));
		}
		else
		{
			File resFile = new File(resource);
			log.debug("Trying to access to: {} -> {}", resource, resFile.getPath());
			ResourceEntry re=fResourceMap.get(resFile.getPath());
			if (re == null)
			{
				log.error("Unknown resource: {}", resource);
				log.error("list of known resources: ");
				for (String key : fResourceMap.keySet()) {
					log.error("{} -> {}", key, fResourceMap.get(key));
				}
				// In file mode an unknown name logs the whole index before failing.
				throw new IllegalStateException("ResourceManager doesn't know " +
                        "anything about this resource: " + resource);
			}
			return new BufferedInputStream(new FileInputStream(re.fFile));	
		}
	}
	
	private void scanJar(File jarfile) throws IOException
	{
		// The JarFile stays open and is shared by all its entries, since getStream reads from it
		// later.
		JarFile jar=new JarFile(jarfile);
		Enumeration<JarEntry> je=jar.entries();
		while (je.hasMoreElements())
		{
			JarEntry entry=je.nextElement();
			ResourceEntry re=new ResourceEntry();
			re.fEntry=entry;
			re.fJarFile=jar;
			
			fResourceMap.put(entry.getName(), re);
		}
	}
}
