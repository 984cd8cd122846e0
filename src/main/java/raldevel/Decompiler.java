// Start class: turns the command-line arguments into decompile jobs, and holds the settings
// and class lookups the raldevel.javadis package reads.

package raldevel;

import java.io.*;
import java.net.*;
import java.util.*;
import java.util.zip.*;

import raldevel.javadis.AppletInfo;
import raldevel.javadis.ClassReader;
import raldevel.javadis.DisassemblerException;
import raldevel.javadis.WildcardFileList;

public class Decompiler
{
	// Settings read across the package; all off by default except showWarnings.
	public static boolean trace,debug,verbose,crlfLineEnds,debugExceptions,debugLoops,printBlocks,
		keepCodeBytes,dumpObfuscated,defaultsApplied,debugRegisters,debugFlow,classReaderOptionsSet;
	public static boolean showWarnings=true;

	// The output options of one run, handed to every reader by set_classreader_options.
	private static String outputSuffix,outputDirectory,proxyHost,proxyPort;
	/**
	 * writeToFile is set only by -d; without it, output goes where the reader sends unwritten
	 * classes.
	 */
	private static boolean writeToFile,overwriteAll,flatNames;

	public static void main(String[] args)
		{	if(args.length==0)
			{	System.out.println("usage: java raldevel.Decompiler [options] argument...\n"
					+"An argument is a .class file, a wildcard (\"dir/*.class\"), a .jar or .zip, a class name\n"
					+"on the class path (p.Foo), a class or jar URL, or an HTML page with applets.\n"
					+"  -d dir            write .java files into dir, in package folders\n"
					+"  -s suffix         file suffix (default .java)\n"
					+"  -flat             write dir/p.q.C.java instead of dir/p/q/C.java\n"
					+"  -y                overwrite existing files without asking\n"
					+"  -proxy host:port  HTTP proxy for URLs\n"
					+"  -crlf             CRLF line ends\n"
					+"  -blocks           method bodies as labelled blocks\n"
					+"  -obf              also write the class back to test.obf\n"
					+"  -verbose, -trace, -debug   diagnostics");
				return;
			}
			// The reset covers the output options and the diagnostic flags; showWarnings and the
			// flags not listed here keep their current values.
			outputSuffix=".java";
			outputDirectory=null;
			proxyHost=proxyPort="";
			writeToFile=overwriteAll=flatNames=false;
			crlfLineEnds=printBlocks=dumpObfuscated=keepCodeBytes=verbose=trace=false;
			debug=debugFlow=debugRegisters=debugExceptions=debugLoops=false;
			Vector names=new Vector(10);
			for(int i=0;i<args.length;++i)
			{	String a=args[i];
				// A value option takes the next argument only when one exists; a trailing "-d"
				// falls through to the unknown-option message.
				if((a.equals("-d")||a.equals("-s")||a.equals("-proxy"))&&i+1<args.length)
				{	String v=args[++i];
					if(a.equals("-d"))
					{	writeToFile=true;
						outputDirectory=v;
					}
					else if(a.equals("-s"))
						outputSuffix=v;
					else
					{	int pos=v.lastIndexOf(':');
						// The split is at the last colon, so "host:3128" gives host "host" and
						// port "3128"; with no colon the port is empty and getProxyInputStream
						// uses 80.
						proxyHost=pos<0 ? v : v.substring(0,pos);
						proxyPort=pos<0 ? "" : v.substring(pos+1);
					}
				}
				else if(a.equals("-flat"))
					flatNames=true;
				else if(a.equals("-y"))
					overwriteAll=true;
				else if(a.equals("-crlf"))
					crlfLineEnds=true;
				else if(a.equals("-blocks"))
					printBlocks=true;
				else if(a.equals("-obf"))
					dumpObfuscated=keepCodeBytes=true;
				else if(a.equals("-verbose"))
					verbose=true;
				else if(a.equals("-trace"))
					trace=true;
				else if(a.equals("-debug"))
					debug=debugFlow=debugRegisters=debugExceptions=debugLoops=true;
				else if(a.startsWith("-"))
					System.out.println("// unknown option or missing value: "+a);
				else
					names.addElement(a);
			}
			// Each name has its own try, so one failing argument is reported and the rest still
			// run.
			for(int i=0;i<names.size();++i)
			{	String a=(String)names.elementAt(i);
				try
				{	decompile(a);
				}
				catch(Exception e)
				{	System.out.println("// "+a+": "+e);
				}
			}
		}

	/**
	 * The order of tests chooses the reader. HTML pages come first, even as URLs, then other URLs,
	 * wildcards, inner-class files, archives and plain files. Anything left is taken as a dotted
	 * class name on the class path.
	 */
	private static void decompile(String arg) throws Exception
		{	String low=arg.toLowerCase();
			// A "file:" argument counts as a URL even without "://".
			boolean isUrl=arg.indexOf("://")>=0||low.startsWith("file:");
			if(low.endsWith(".htm")||low.endsWith(".html"))
				readApplets(isUrl ? new URL(arg) : new File(arg).toURI().toURL());
			else if(isUrl)
			{	if(low.endsWith(".jar")||low.endsWith(".zip"))
				{	String jar=download(new URL(arg));
					if(jar!=null)
						readZip(jar);
				}
				else
					read(new ClassReader(arg,new URL(arg)));
			}
			else if(WildcardFileList.hasWildcard(arg))
			{	String[] paths=WildcardFileList.expandToArray(arg);
				if(paths==null)
					System.out.println("// no file matches "+arg);
				else
					for(int i=0;i<paths.length;++i)
						try
						{	readFile(paths[i]);
						}
						catch(Exception e)
						{	System.out.println("// "+paths[i]+": "+e);
						}
			}
			else if(low.endsWith(".class")&&new File(arg).isFile()&&new File(arg).getName().indexOf('$')>0)
			{	String name=new File(arg).getName();
				System.out.println("// "+arg+" is written with its outer class "
					+new File(new File(arg).getParentFile(),name.substring(0,name.indexOf('$'))+".class"));
			}
			else if(low.endsWith(".jar")||low.endsWith(".zip")||new File(arg).isFile())
				readFile(arg);
			else if(get_class_from_path(new StringTokenizer(arg),false)==null)
				System.out.println("// class "+arg+" not found");
		}

	/**
	 * Any class file with '$' in its name is skipped without a message, so a wildcard over a
	 * folder yields only outer classes.
	 */
	private static void readFile(String path) throws Exception
		{	String low=path.toLowerCase();
			if(low.endsWith(".jar")||low.endsWith(".zip"))
				readZip(path);
			else if(new File(path).getName().indexOf('$')<0)
				read(new ClassReader(path));
		}

	/**
	 * Names are gathered and the archive closed first, because get_class_from_zip opens the
	 * archive again for each class. An entry "p/Q.class" becomes "p.Q", and entries with '$' are
	 * left out.
	 */
	private static void readZip(String zipPath) throws IOException
		{	ZipFile zf=new ZipFile(zipPath);
			Vector names=new Vector(50);
			for(Enumeration e=zf.entries();e.hasMoreElements();)
			{	String n=((ZipEntry)e.nextElement()).getName();
				if(n.endsWith(".class")&&n.indexOf('$')<0)
					names.addElement(n.substring(0,n.length()-6).replace('/','.'));
			}
			zf.close();
			for(int i=0;i<names.size();++i)
				try
				{	get_class_from_zip(new StringTokenizer((String)names.elementAt(i)),false,zipPath);
				}
				catch(DisassemblerException e)
				{	System.out.println("// "+e.getMessage()+" in "+zipPath+" is not a class file");
				}
				catch(Exception e)
				{	System.out.println("// "+names.elementAt(i)+": "+e);
				}
		}

	private static void readApplets(URL page) throws Exception
		{	DataInputStream in=getProxyInputStream(page,proxyHost,proxyPort,page.toString());
			if(in==null)
				return;
			Vector applets=AppletInfo.getAppletsInfo(in);
			if(applets==null)
			{	System.out.println("// cannot read applets from "+page);
				return;
			}
			if(applets.size()==0)
				System.out.println("// no applets in "+page);
			for(int i=0;i<applets.size();++i)
			{	AppletInfo a=(AppletInfo)applets.elementAt(i);
				String cb=a.getCodeBase();
				// A slash is added so the codebase resolves as a folder: for page dir/p.html and
				// codebase "classes", base is dir/classes/.
				URL base=new URL(page,cb==null ? "./" : cb.endsWith("/") ? cb : cb+"/");
				String name=a.getCode();
				// CODE may be "a/B.class" or "a.B"; both end up as "a.B".
				if(name.endsWith(".class"))
					name=name.substring(0,name.length()-6);
				name=name.replace('/','.');
				ClassReader r=null;
				// Archives listed in ARCHIVE are tried in order until one holds the class;
				// otherwise the loose class file under the codebase is read.
				if(a.getArchive()!=null)
				{	StringTokenizer st=new StringTokenizer(a.getArchive(),", ");
					while(r==null&&st.hasMoreTokens())
					{	String jar=download(new URL(base,st.nextToken()));
						if(jar!=null)
							r=get_class_from_zip(new StringTokenizer(name),false,jar);
					}
				}
				if(r==null)
				{	URL u=new URL(base,name.replace('.','/')+".class");
					read(new ClassReader(u.toString(),u));
				}
			}
		}

	// An archive URL is copied to a temp file whose name keeps the .jar or .zip suffix, so that
	// inner classes are looked up in the same archive.
	private static String download(URL u) throws IOException
		{	DataInputStream in=getProxyInputStream(u,proxyHost,proxyPort,u.toString());
			if(in==null)
				return null;
			// The temp file takes its suffix from the URL path: .zip only when the path ends with
			// it, .jar otherwise.
			File f=File.createTempFile("decompiler",u.getPath().toLowerCase().endsWith(".zip") ? ".zip" : ".jar");
			f.deleteOnExit();
			FileOutputStream out=new FileOutputStream(f);
			out.write(readAll(in));
			out.close();
			return f.getPath();
		}

	private static byte[] readAll(InputStream in) throws IOException
		{	ByteArrayOutputStream out=new ByteArrayOutputStream();
			byte[] buf=new byte[4096];
			// Reads until end of stream, then closes the stream, so callers must not reuse it.
			for(int n;(n=in.read(buf))>0;)
				out.write(buf,0,n);
			in.close();
			return out.toByteArray();
		}

	private static void read(ClassReader r) throws IOException,DisassemblerException
		{	boolean d=debug;
			ClassReader.set_classreader_options(r,outputSuffix,outputDirectory,proxyHost,proxyPort,
				writeToFile,overwriteAll,flatNames,null);
			r.setDebug(d);
			r.read_class(true);
		}

	// The one token is a dotted class name. With lookupOnly the reader is only built for the
	// caller to read, else it is also read and written. Null when the archive lacks the class.
	public static ClassReader get_class_from_zip(StringTokenizer st,boolean lookupOnly,String zipPath)
		throws IOException,DisassemblerException
		{	String entry=st.nextToken().replace('.','/')+".class";
			ZipFile zf=new ZipFile(zipPath);
			ZipEntry e=zf.getEntry(entry);
			// The entry is read fully into memory so the archive can be closed before the reader
			// parses it.
			byte[] bytes=e==null ? null : readAll(zf.getInputStream(e));
			zf.close();
			if(bytes==null)
				return null;
			ClassReader r=new ClassReader(entry,new DataInputStream(new ByteArrayInputStream(bytes)),zipPath);
			if(!lookupOnly)
				read(r);
			return r;
		}

	// As get_class_from_zip, with the class found through the system class loader.
	public static ClassReader get_class_from_path(StringTokenizer st,boolean lookupOnly)
		throws IOException,DisassemblerException
		{	String name=st.nextToken();
			// The lookup goes through the system class loader, so it finds classes on the class
			// path the program runs with.
			InputStream in=ClassLoader.getSystemResourceAsStream(name.replace('.','/')+".class");
			if(in==null)
				return null;
			ClassReader r=new ClassReader(name,new DataInputStream(new BufferedInputStream(in)));
			if(!lookupOnly)
				read(r);
			return r;
		}

	// Opens the URL, through the HTTP proxy when a host is given; on failure prints one message
	// naming fileName and gives null.
	public static DataInputStream getProxyInputStream(URL url,String host,String port,String fileName)
		{	try
			{	URLConnection c;
				// The proxy is used only for protocols starting with "http", https included; other
				// URLs open directly even when a proxy is set.
				if(host!=null&&host.length()>0&&url.getProtocol().startsWith("http"))
					c=url.openConnection(new Proxy(Proxy.Type.HTTP,new InetSocketAddress(host,
						port==null||port.length()==0 ? 80 : Integer.parseInt(port))));
				else
					c=url.openConnection();
				return new DataInputStream(new BufferedInputStream(c.getInputStream()));
			}
			catch(Exception e)
			{	System.out.println("// cannot open "+fileName+": "+e);
				return null;
			}
		}
}
